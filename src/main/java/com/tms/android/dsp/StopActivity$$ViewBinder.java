/*
 * Wires the views of a StopActivity layout into the activity's package-visible fields and clears
 * them again. bind looks up each view by resource id in the given source, casts it to the field's
 * declared type and assigns it. unbind sets the same fields back to null. bind must run before any
 * code reads these fields, and after unbind any code that touches them gets a
 * NullPointerException.
 */
package com.tms.android.dsp;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

/**
 * The bound T extends StopActivity so the binder can assign the fields directly. That only works
 * from the same package, because the fields have default access.
 */
public class StopActivity$$ViewBinder<T extends StopActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, naming the quoted field, when the id is absent from the source. A
    // layout missing any of these views therefore stops binding at the first absent one, and the
    // fields assigned before it stay set.
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
    // castView casts to the field's type. A view of another class makes it throw with the same
    // field description rather than a bare ClassCastException.
    target.mViewGroup = finder.castView(view, R.id.mainLayout, "field 'mViewGroup'");
    view = finder.findRequiredView(source, R.id.locationId, "field 'editLocationId'");
    target.editLocationId = finder.castView(view, R.id.locationId, "field 'editLocationId'");
    view = finder.findRequiredView(source, R.id.locationIdThumb, "field 'locationIdThumb'");
    target.locationIdThumb = finder.castView(view, R.id.locationIdThumb, "field 'locationIdThumb'");
    view = finder.findRequiredView(source, R.id.locationName, "field 'editLocationName'");
    target.editLocationName = finder.castView(view, R.id.locationName, "field 'editLocationName'");
    view = finder.findRequiredView(source, R.id.locationAddress, "field 'editLocationAddress'");
    target.editLocationAddress = finder.castView(view, R.id.locationAddress, "field 'editLocationAddress'");
    view = finder.findRequiredView(source, R.id.locationCsz, "field 'editLocationCsz'");
    target.editLocationCsz = finder.castView(view, R.id.locationCsz, "field 'editLocationCsz'");
    view = finder.findRequiredView(source, R.id.locationCszThumb, "field 'cszThumb'");
    target.cszThumb = finder.castView(view, R.id.locationCszThumb, "field 'cszThumb'");
    view = finder.findRequiredView(source, R.id.locationZone, "field 'editLocationZone'");
    target.editLocationZone = finder.castView(view, R.id.locationZone, "field 'editLocationZone'");
    view = finder.findRequiredView(source, R.id.contactName, "field 'editContactName'");
    target.editContactName = finder.castView(view, R.id.contactName, "field 'editContactName'");
    view = finder.findRequiredView(source, R.id.contactPhone, "field 'editContactPhone'");
    target.editContactPhone = finder.castView(view, R.id.contactPhone, "field 'editContactPhone'");
    view = finder.findRequiredView(source, R.id.ediLoc, "field 'editEdiLoc'");
    target.editEdiLoc = finder.castView(view, R.id.ediLoc, "field 'editEdiLoc'");
    // The two spinners are bound like the edits; no adapter or listener is attached here.
    view = finder.findRequiredView(source, R.id.status, "field 'spinStatus'");
    target.spinStatus = finder.castView(view, R.id.status, "field 'spinStatus'");
    view = finder.findRequiredView(source, R.id.type, "field 'spinType'");
    target.spinType = finder.castView(view, R.id.type, "field 'spinType'");
    view = finder.findRequiredView(source, R.id.scheduledArrivalEarly, "field 'editScheduledArrivalEarly'");
    target.editScheduledArrivalEarly = finder.castView(view, R.id.scheduledArrivalEarly, "field 'editScheduledArrivalEarly'");
    // The quoted description follows the field name, editScheduledArriveLate, rather than the id
    // name, so a failure here reports that field.
    view = finder.findRequiredView(source, R.id.scheduledArrivalLate, "field 'editScheduledArriveLate'");
    target.editScheduledArriveLate = finder.castView(view, R.id.scheduledArrivalLate, "field 'editScheduledArriveLate'");
    view = finder.findRequiredView(source, R.id.actualArrival, "field 'editActualArrival'");
    target.editActualArrival = finder.castView(view, R.id.actualArrival, "field 'editActualArrival'");
    view = finder.findRequiredView(source, R.id.actualDeparture, "field 'editActualDeparture'");
    target.editActualDeparture = finder.castView(view, R.id.actualDeparture, "field 'editActualDeparture'");
    // Four YesNoToggle views follow, a yes and a no for each of two questions, each with its own
    // id and field; StopActivity links each pair as companions after binding.
    view = finder.findRequiredView(source, R.id.isApptRequired, "field 'isApptRequired'");
    target.isApptRequired = finder.castView(view, R.id.isApptRequired, "field 'isApptRequired'");
    view = finder.findRequiredView(source, R.id.isNotApptRequired, "field 'isNotApptRequired'");
    target.isNotApptRequired = finder.castView(view, R.id.isNotApptRequired, "field 'isNotApptRequired'");
    view = finder.findRequiredView(source, R.id.isApptConfirmed, "field 'isApptConfirmed'");
    target.isApptConfirmed = finder.castView(view, R.id.isApptConfirmed, "field 'isApptConfirmed'");
    view = finder.findRequiredView(source, R.id.isNotApptConfirmed, "field 'isNotApptConfirmed'");
    target.isNotApptConfirmed = finder.castView(view, R.id.isNotApptConfirmed, "field 'isNotApptConfirmed'");
    view = finder.findRequiredView(source, R.id.stopCases, "field 'editCases'");
    target.editCases = finder.castView(view, R.id.stopCases, "field 'editCases'");
    view = finder.findRequiredView(source, R.id.stopWeight, "field 'editWeight'");
    target.editWeight = finder.castView(view, R.id.stopWeight, "field 'editWeight'");
    view = finder.findRequiredView(source, R.id.stopVolume, "field 'editVolume'");
    target.editVolume = finder.castView(view, R.id.stopVolume, "field 'editVolume'");
    view = finder.findRequiredView(source, R.id.stopHub, "field 'editHub'");
    target.editHub = finder.castView(view, R.id.stopHub, "field 'editHub'");
  }

  /**
   * Clears exactly the fields bind assigned, in the same order, without touching the views
   * themselves. Afterwards the target is usable only by code that does not read these fields.
   */
  @Override
  public void unbind(T target) {
    target.mViewGroup = null;
    target.editLocationId = null;
    target.locationIdThumb = null;
    target.editLocationName = null;
    target.editLocationAddress = null;
    target.editLocationCsz = null;
    target.cszThumb = null;
    target.editLocationZone = null;
    target.editContactName = null;
    target.editContactPhone = null;
    target.editEdiLoc = null;
    target.spinStatus = null;
    target.spinType = null;
    target.editScheduledArrivalEarly = null;
    target.editScheduledArriveLate = null;
    target.editActualArrival = null;
    target.editActualDeparture = null;
    target.isApptRequired = null;
    target.isNotApptRequired = null;
    target.isApptConfirmed = null;
    target.isNotApptConfirmed = null;
    target.editCases = null;
    target.editWeight = null;
    target.editVolume = null;
    target.editHub = null;
  }
}
