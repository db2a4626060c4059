/*
 * Wires the ten annotated view fields of CustomerMenuActivity to views in its layout and clears
 * them again. bind looks up each view by resource id in the source through the finder, casts it to
 * the field's type and stores it on the target. unbind sets the same ten fields back to null so
 * the target stops holding those views. The string passed with each lookup names the field for the
 * finder's error message.
 */
package com.tms.android.customers;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

/**
 * Generic over T extends CustomerMenuActivity, so subclasses of the activity bind through this
 * same code.
 */
public class CustomerMenuActivity$$ViewBinder<T extends CustomerMenuActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each view is required: a layout lacking one of these ids makes the finder report an
        // error at that view rather than leave the field null.
        view = finder.findRequiredView(source, R.id.btnEntryOrder, "field \'btnEntryOrder\'");
        target.btnEntryOrder = finder.castView(view, R.id.btnEntryOrder, "field \'btnEntryOrder\'");
        view = finder.findRequiredView(source, R.id.btnTrackOrders, "field \'btnTrackOrder\'");
        target.btnTrackOrder = finder.castView(view, R.id.btnTrackOrders, "field \'btnTrackOrder\'");
        view = finder.findRequiredView(source, R.id.btnViewAged, "field \'btnViewAged\'");
        target.btnViewAged = finder.castView(view, R.id.btnViewAged, "field \'btnViewAged\'");
        view = finder.findRequiredView(source, R.id.btnGetQuotes, "field \'btnGetQuotes\'");
        target.btnGetQuotes = finder.castView(view, R.id.btnGetQuotes, "field \'btnGetQuotes\'");
        view = finder.findRequiredView(source, R.id.btnRateReq, "field \'btnRateReq\'");
        target.btnRateReq = finder.castView(view, R.id.btnRateReq, "field \'btnRateReq\'");
        // The logout field is filled from the btnSignIn id, matching the @Bind on btnLogout in the
        // activity.
        view = finder.findRequiredView(source, R.id.btnSignIn, "field \'btnLogout\'");
        target.btnLogout = finder.castView(view, R.id.btnSignIn, "field \'btnLogout\'");
        view = finder.findRequiredView(source, R.id.btnContactUs, "field \'btnContactUs\'");
        target.btnContactUs = finder.castView(view, R.id.btnContactUs, "field \'btnContactUs\'");
        view = finder.findRequiredView(source, R.id.btnAbout, "field \'btnAbout\'");
        target.btnAbout = finder.castView(view, R.id.btnAbout, "field \'btnAbout\'");
        view = finder.findRequiredView(source, R.id.custLogo, "field \'mCustLogo\'");
        target.mCustLogo = finder.castView(view, R.id.custLogo, "field \'mCustLogo\'");
        view = finder.findRequiredView(source, R.id.textLogo, "field \'mTextLogo\'");
        target.mTextLogo = finder.castView(view, R.id.textLogo, "field \'mTextLogo\'");
    }

    @Override
    public void unbind(T target) {
        // After this the target must not use these fields until it is bound again.
        target.btnEntryOrder = null;
        target.btnTrackOrder = null;
        target.btnViewAged = null;
        target.btnGetQuotes = null;
        target.btnRateReq = null;
        target.btnLogout = null;
        target.btnContactUs = null;
        target.btnAbout = null;
        target.mCustLogo = null;
        target.mTextLogo = null;
    }
}
