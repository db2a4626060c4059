/*
 * Connects DriverApplicationStep4's endorsement toggles, experience fields and assignment spinner
 * to the views of an inflated layout, and releases them afterwards. bind resolves each required
 * view by resource id and casts it to the field's type, naming the field in any failure message.
 * unbind nulls all nine fields, so it only makes sense on a target that bind has already filled.
 */
package com.tms.android.drivers;

import android.view.View;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.YesNoToggle;

public class DriverApplicationStep4$$ViewBinder<T extends com.tms.android.drivers.DriverApplicationStep4> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Toggles come in yes/no pairs per endorsement (hazmat, doubles/triples, tanks). Each half of
    // a pair is a separate view with its own id.
    view = (View) finder.findRequiredView(source, R.id.isHazmat, "field 'isHazmat'");
    target.isHazmat = (YesNoToggle) finder.castView(view, R.id.isHazmat, "field 'isHazmat'");
    view = (View) finder.findRequiredView(source, R.id.isNotHazmat, "field 'isNotHazmat'");
    target.isNotHazmat = (YesNoToggle) finder.castView(view, R.id.isNotHazmat, "field 'isNotHazmat'");
    view = (View) finder.findRequiredView(source, R.id.isDoublesTriples, "field 'isDoublesTriples'");
    target.isDoublesTriples = (YesNoToggle) finder.castView(view, R.id.isDoublesTriples, "field 'isDoublesTriples'");
    view = (View) finder.findRequiredView(source, R.id.isNotDoublesTriples, "field 'isNotDoublesTriples'");
    target.isNotDoublesTriples = (YesNoToggle) finder.castView(view, R.id.isNotDoublesTriples, "field 'isNotDoublesTriples'");
    view = (View) finder.findRequiredView(source, R.id.isTanks, "field 'isTanks'");
    target.isTanks = (YesNoToggle) finder.castView(view, R.id.isTanks, "field 'isTanks'");
    view = (View) finder.findRequiredView(source, R.id.isNotTanks, "field 'isNotTanks'");
    target.isNotTanks = (YesNoToggle) finder.castView(view, R.id.isNotTanks, "field 'isNotTanks'");
    view = (View) finder.findRequiredView(source, R.id.monthsExperience, "field 'editMonthExperience'");
    target.editMonthExperience = (CustomEdit) finder.castView(view, R.id.monthsExperience, "field 'editMonthExperience'");
    view = (View) finder.findRequiredView(source, R.id.numberOfLicenses, "field 'editNumLicenses'");
    target.editNumLicenses = (CustomEdit) finder.castView(view, R.id.numberOfLicenses, "field 'editNumLicenses'");
    // The assignment field is a plain Spinner, so a view of any other class under this id makes
    // the cast fail.
    view = (View) finder.findRequiredView(source, R.id.assignment, "field 'spinAssignment'");
    target.spinAssignment = (Spinner) finder.castView(view, R.id.assignment, "field 'spinAssignment'");
  }

  @Override public void unbind(T target) {
    // Clearing these references lets the fragment drop its views; reading a field afterwards gives
    // null.
    target.isHazmat = null;
    target.isNotHazmat = null;
    target.isDoublesTriples = null;
    target.isNotDoublesTriples = null;
    target.isTanks = null;
    target.isNotTanks = null;
    target.editMonthExperience = null;
    target.editNumLicenses = null;
    target.spinAssignment = null;
  }
}
