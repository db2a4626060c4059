/*
 * Binds the five option buttons of an OptionsMenuActivity to views from the layout and clears them
 * again. bind looks each id up with findRequiredView and casts the view into the target's field.
 * unbind sets the same fields back to null, so the activity must not touch these buttons after
 * unbinding.
 */
package com.tms.android;

import android.view.View;

import butterknife.ButterKnife;

public class OptionsMenuActivity$$ViewBinder<T extends OptionsMenuActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnPreferences, "field 'btnPreferences'");
    target.btnPreferences = finder.castView(view, R.id.btnPreferences, "field 'btnPreferences'");
    // The R.id.btnSysInfo view fills the btnAbout field, matching the @Bind on that field in the
    // activity; the quoted string is only the label the finder uses in its error messages.
    view = finder.findRequiredView(source, R.id.btnSysInfo, "field 'btnAbout'");
    target.btnAbout = finder.castView(view, R.id.btnSysInfo, "field 'btnAbout'");
    view = finder.findRequiredView(source, R.id.btnEmailLog, "field 'btnEmailLog'");
    target.btnEmailLog = finder.castView(view, R.id.btnEmailLog, "field 'btnEmailLog'");
    view = finder.findRequiredView(source, R.id.btnEmailTransLog, "field 'btnEmailTransLog'");
    target.btnEmailTransLog = finder.castView(view, R.id.btnEmailTransLog, "field 'btnEmailTransLog'");
    view = finder.findRequiredView(source, R.id.btnClearTransLog, "field 'btnClearTransLog'");
    target.btnClearTransLog = finder.castView(view, R.id.btnClearTransLog, "field 'btnClearTransLog'");
  }

  @Override public void unbind(T target) {
    target.btnPreferences = null;
    target.btnAbout = null;
    target.btnEmailLog = null;
    target.btnEmailTransLog = null;
    target.btnClearTransLog = null;
  }
}
