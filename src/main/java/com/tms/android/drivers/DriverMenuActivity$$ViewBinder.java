/*
 * Connects the driver menu activity's widget fields to views in its layout and releases them
 * again. bind looks up each required view by resource id in source through the finder, casts it to
 * the field's declared type and stores it on the target. unbind nulls the same fields so the
 * activity stops holding the views. The layout must already be set before bind runs, since every
 * lookup is a required one and a missing id makes it fail.
 */
package com.tms.android.drivers;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

/**
 * The binder is typed on T so it serves DriverMenuActivity or any subclass, writing straight into
 * the package-access fields that the activity declares.
 */
public class DriverMenuActivity$$ViewBinder<T extends DriverMenuActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup. Each pair of calls finds the view, then casts it
        // to the type of the field being assigned (Button, ImageView or TextView), which the
        // compiler infers from the assignment.
        View view;
        view = finder.findRequiredView(source, R.id.btnCurrentMovement, "field 'btnCurrentMove'");
        target.btnCurrentMove = finder.castView(view, R.id.btnCurrentMovement, "field 'btnCurrentMove'");
        view = finder.findRequiredView(source, R.id.btnMyAssignments, "field 'btnMyAssignments'");
        target.btnMyAssignments = finder.castView(view, R.id.btnMyAssignments, "field 'btnMyAssignments'");
        view = finder.findRequiredView(source, R.id.btnSettlementSummary, "field 'btnSettlementSummary'");
        target.btnSettlementSummary = finder.castView(view, R.id.btnSettlementSummary, "field 'btnSettlementSummary'");
        view = finder.findRequiredView(source, R.id.btnMobileCommunications, "field 'btnMobileComm'");
        target.btnMobileComm = finder.castView(view, R.id.btnMobileCommunications, "field 'btnMobileComm'");
        view = finder.findRequiredView(source, R.id.btnMotorAccidents, "field 'btnMotorAccidents'");
        target.btnMotorAccidents = finder.castView(view, R.id.btnMotorAccidents, "field 'btnMotorAccidents'");
        view = finder.findRequiredView(source, R.id.btnOSD, "field 'btnOSD'");
        target.btnOSD = finder.castView(view, R.id.btnOSD, "field 'btnOSD'");
        view = finder.findRequiredView(source, R.id.btnEditProfile, "field 'btnEditProfile'");
        target.btnEditProfile = finder.castView(view, R.id.btnEditProfile, "field 'btnEditProfile'");
        view = finder.findRequiredView(source, R.id.btnGeotab, "field 'btnGeotab'");
        target.btnGeotab = finder.castView(view, R.id.btnGeotab, "field 'btnGeotab'");
        // The logout field is filled from the btnSignIn id. The quoted description names the field
        // rather than the id, so a failure message points at btnLogout.
        view = finder.findRequiredView(source, R.id.btnSignIn, "field 'btnLogout'");
        target.btnLogout = finder.castView(view, R.id.btnSignIn, "field 'btnLogout'");
        view = finder.findRequiredView(source, R.id.btnContactUs, "field 'btnContactUs'");
        target.btnContactUs = finder.castView(view, R.id.btnContactUs, "field 'btnContactUs'");
        view = finder.findRequiredView(source, R.id.btnOptions, "field 'btnOptions'");
        target.btnOptions = finder.castView(view, R.id.btnOptions, "field 'btnOptions'");
        view = finder.findRequiredView(source, R.id.btnAbout, "field 'btnAbout'");
        target.btnAbout = finder.castView(view, R.id.btnAbout, "field 'btnAbout'");
        view = finder.findRequiredView(source, R.id.custLogo, "field 'mCustLogo'");
        target.mCustLogo = finder.castView(view, R.id.custLogo, "field 'mCustLogo'");
        view = finder.findRequiredView(source, R.id.textLogo, "field 'mTextLogo'");
        target.mTextLogo = finder.castView(view, R.id.textLogo, "field 'mTextLogo'");
        view = finder.findRequiredView(source, R.id.btnLocationSettings, "field 'btnLocationSettings'");
        target.btnLocationSettings = finder.castView(view, R.id.btnLocationSettings, "field 'btnLocationSettings'");
    }

    @Override
    public void unbind(T target) {
        target.btnCurrentMove = null;
        target.btnMyAssignments = null;
        target.btnSettlementSummary = null;
        target.btnMobileComm = null;
        target.btnMotorAccidents = null;
        target.btnOSD = null;
        target.btnEditProfile = null;
        target.btnGeotab = null;
        target.btnLogout = null;
        target.btnContactUs = null;
        target.btnOptions = null;
        target.btnAbout = null;
        target.mCustLogo = null;
        target.mTextLogo = null;
        target.btnLocationSettings = null;
    }
}
