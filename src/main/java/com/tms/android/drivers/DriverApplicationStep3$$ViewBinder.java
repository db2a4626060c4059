/*
 * Connects DriverApplicationStep3's widget fields to the views of an inflated layout, and later
 * releases them. bind finds each required view by its resource id and casts it to the field's
 * widget type, using the quoted field text to describe any failure. unbind nulls the same seven
 * fields, so the fragment no longer refers to its views.
 */
package com.tms.android.drivers;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.YesNoToggle;

public class DriverApplicationStep3$$ViewBinder<T extends com.tms.android.drivers.DriverApplicationStep3> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Lookup and cast are paired per field. A missing id or a view of an unexpected class stops
    // binding at that field, before the later fields are set.
    view = (View) finder.findRequiredView(source, R.id.isFelonyConviction, "field 'isFelonyConviction'");
    target.isFelonyConviction = (YesNoToggle) finder.castView(view, R.id.isFelonyConviction, "field 'isFelonyConviction'");
    view = (View) finder.findRequiredView(source, R.id.isNotFelonyConviction, "field 'isNotFelonyConviction'");
    target.isNotFelonyConviction = (YesNoToggle) finder.castView(view, R.id.isNotFelonyConviction, "field 'isNotFelonyConviction'");
    view = (View) finder.findRequiredView(source, R.id.explainFelony, "field 'editFelonyConvictionExplain'");
    target.editFelonyConvictionExplain = (CustomEdit) finder.castView(view, R.id.explainFelony, "field 'editFelonyConvictionExplain'");
    view = (View) finder.findRequiredView(source, R.id.numberOfTickets, "field 'editNumTickets'");
    target.editNumTickets = (CustomEdit) finder.castView(view, R.id.numberOfTickets, "field 'editNumTickets'");
    view = (View) finder.findRequiredView(source, R.id.explainTickets, "field 'editNumTicketsExplain'");
    target.editNumTicketsExplain = (CustomEdit) finder.castView(view, R.id.explainTickets, "field 'editNumTicketsExplain'");
    view = (View) finder.findRequiredView(source, R.id.numberOfAccidents, "field 'editNumAccidents'");
    target.editNumAccidents = (CustomEdit) finder.castView(view, R.id.numberOfAccidents, "field 'editNumAccidents'");
    view = (View) finder.findRequiredView(source, R.id.explainAccidents, "field 'editNumAccidentsExplain'");
    target.editNumAccidentsExplain = (CustomEdit) finder.castView(view, R.id.explainAccidents, "field 'editNumAccidentsExplain'");
  }

  @Override public void unbind(T target) {
    // After this, every field set in bind is null until bind runs again.
    target.isFelonyConviction = null;
    target.isNotFelonyConviction = null;
    target.editFelonyConvictionExplain = null;
    target.editNumTickets = null;
    target.editNumTicketsExplain = null;
    target.editNumAccidents = null;
    target.editNumAccidentsExplain = null;
  }
}
