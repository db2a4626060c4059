/*
 * Connects each view field of the split-stop screen to its view in the inflated layout, and later
 * releases those fields. bind looks up every view by resource id through the finder, casts it to
 * the field's declared type and stores it on the target. unbind sets the same fourteen fields back
 * to null, so it only makes sense after a matching bind.
 */
package com.tms.android.dsp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomCityEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.PhoneNumberEdit;

/**
 * Binds a CreateSplitStopActivity or a subclass of it. It assigns the activity's package-visible
 * fields directly, so those fields cannot be private and their names and types must match what is
 * written here.
 */
public class CreateSplitStopActivity$$ViewBinder<T extends CreateSplitStopActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // Each view is fetched with findRequiredView, which treats a missing id as an error
        // instead of leaving the field null. castView then checks the view against the field's
        // type. The quoted field name is passed along only for the finder's error messages.
        View view = (View) finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
        target.mViewGroup = (ViewGroup) finder.castView(view, R.id.mainLayout, "field 'mViewGroup'");
        View view2 = (View) finder.findRequiredView(source, R.id.locationId, "field 'editLocationId'");
        // The location id field and its thumb button are bound separately. The activity later
        // links them with setThumbBox, so both ids must exist in the layout.
        target.editLocationId = (CustomThumbEdit) finder.castView(view2, R.id.locationId, "field 'editLocationId'");
        View view3 = (View) finder.findRequiredView(source, R.id.locationIdThumb, "field 'locationIdThumb'");
        target.locationIdThumb = (ImageButton) finder.castView(view3, R.id.locationIdThumb, "field 'locationIdThumb'");
        View view4 = (View) finder.findRequiredView(source, R.id.locationName, "field 'editLocationName'");
        target.editLocationName = (CustomEdit) finder.castView(view4, R.id.locationName, "field 'editLocationName'");
        View view5 = (View) finder.findRequiredView(source, R.id.locationAddress, "field 'editLocationAddress'");
        target.editLocationAddress = (CustomEdit) finder.castView(view5, R.id.locationAddress, "field 'editLocationAddress'");
        View view6 = (View) finder.findRequiredView(source, R.id.locationCsz, "field 'editLocationCsz'");
        target.editLocationCsz = (CustomCityEdit) finder.castView(view6, R.id.locationCsz, "field 'editLocationCsz'");
        View view7 = (View) finder.findRequiredView(source, R.id.locationCszThumb, "field 'locationCszThumb'");
        target.locationCszThumb = (ImageButton) finder.castView(view7, R.id.locationCszThumb, "field 'locationCszThumb'");
        View view8 = (View) finder.findRequiredView(source, R.id.contactName, "field 'editContactName'");
        target.editContactName = (CustomEdit) finder.castView(view8, R.id.contactName, "field 'editContactName'");
        View view9 = (View) finder.findRequiredView(source, R.id.contactPhone, "field 'editContactPhone'");
        target.editContactPhone = (PhoneNumberEdit) finder.castView(view9, R.id.contactPhone, "field 'editContactPhone'");
        View view10 = (View) finder.findRequiredView(source, R.id.status, "field 'spinStatus'");
        target.spinStatus = (Spinner) finder.castView(view10, R.id.status, "field 'spinStatus'");
        View view11 = (View) finder.findRequiredView(source, R.id.scheduledArrivalEarly, "field 'editSchedArriveEarly'");
        target.editSchedArriveEarly = (CustomDateEdit) finder.castView(view11, R.id.scheduledArrivalEarly, "field 'editSchedArriveEarly'");
        View view12 = (View) finder.findRequiredView(source, R.id.scheduledArrivalLate, "field 'editSchedArriveLate'");
        target.editSchedArriveLate = (CustomDateEdit) finder.castView(view12, R.id.scheduledArrivalLate, "field 'editSchedArriveLate'");
        View view13 = (View) finder.findRequiredView(source, R.id.actualArrival, "field 'editActualArrival'");
        target.editActualArrival = (CustomDateEdit) finder.castView(view13, R.id.actualArrival, "field 'editActualArrival'");
        View view14 = (View) finder.findRequiredView(source, R.id.actualDeparture, "field 'editActualDeparture'");
        target.editActualDeparture = (CustomDateEdit) finder.castView(view14, R.id.actualDeparture, "field 'editActualDeparture'");
    }

    /**
     * Clears every field that bind set, in the same order, so the activity keeps no references to
     * views after unbinding. A field added to bind must also be nulled here.
     */
    @Override
    public void unbind(T target) {
        target.mViewGroup = null;
        target.editLocationId = null;
        target.locationIdThumb = null;
        target.editLocationName = null;
        target.editLocationAddress = null;
        target.editLocationCsz = null;
        target.locationCszThumb = null;
        target.editContactName = null;
        target.editContactPhone = null;
        target.spinStatus = null;
        target.editSchedArriveEarly = null;
        target.editSchedArriveLate = null;
        target.editActualArrival = null;
        target.editActualDeparture = null;
    }
}
