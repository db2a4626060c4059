/*
 * Connects the welcome screen's layout views to its annotated fields. bind looks up each view by
 * resource id in the given source, casts it to the field's type and assigns it. unbind sets the
 * same nine fields back to null. bind must therefore run before any field is used, and after
 * unbind no field still points at a view of the old layout.
 */
package com.tms.android;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class WelcomeScreenActivity$$ViewBinder<T extends WelcomeScreenActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup is required, so a layout without one of these ids stops binding here, and
        // the quoted field name goes into the error message. The single view variable is reused
        // for every lookup.
        view = (View) finder.findRequiredView(source, R.id.btnSignIn, "field 'btnSignIn'");
        target.btnSignIn = finder.castView(view, R.id.btnSignIn, "field 'btnSignIn'");
        view = (View) finder.findRequiredView(source, R.id.btnContactUs, "field 'btnContactUs'");
        target.btnContactUs = finder.castView(view, R.id.btnContactUs, "field 'btnContactUs'");
        view = (View) finder.findRequiredView(source, R.id.btnOptions, "field 'btnOptions'");
        target.btnOptions = finder.castView(view, R.id.btnOptions, "field 'btnOptions'");
        view = (View) finder.findRequiredView(source, R.id.btnAbout, "field 'btnAbout'");
        target.btnAbout = finder.castView(view, R.id.btnAbout, "field 'btnAbout'");
        view = (View) finder.findRequiredView(source, R.id.btnDriverApplication, "field 'btnDriverApplication'");
        target.btnDriverApplication = finder.castView(view, R.id.btnDriverApplication, "field 'btnDriverApplication'");
        view = (View) finder.findRequiredView(source, R.id.btnReturnToMenu, "field 'btnReturnToMenu'");
        target.btnReturnToMenu = finder.castView(view, R.id.btnReturnToMenu, "field 'btnReturnToMenu'");
        view = (View) finder.findRequiredView(source, R.id.custLogo, "field 'mCustLogo'");
        target.mCustLogo = finder.castView(view, R.id.custLogo, "field 'mCustLogo'");
        view = (View) finder.findRequiredView(source, R.id.textLogo, "field 'mTextLogo'");
        target.mTextLogo = finder.castView(view, R.id.textLogo, "field 'mTextLogo'");
        view = (View) finder.findRequiredView(source, R.id.btn_add_load_with_pin, "field 'btnAddLoadWithPin'");
        target.btnAddLoadWithPin = finder.castView(view, R.id.btn_add_load_with_pin, "field 'btnAddLoadWithPin'");
    }

    @Override
    public void unbind(T target) {
        target.btnSignIn = null;
        target.btnContactUs = null;
        target.btnOptions = null;
        target.btnAbout = null;
        target.btnDriverApplication = null;
        target.btnReturnToMenu = null;
        target.mCustLogo = null;
        target.mTextLogo = null;
        target.btnAddLoadWithPin = null;
    }
}
