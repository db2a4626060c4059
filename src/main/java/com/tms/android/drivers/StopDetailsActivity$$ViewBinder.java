/*
 * Connects StopDetailsActivity's view fields to the views of its inflated layout, and wires the
 * three address views and the phone view to click handlers. bind looks up each id in source
 * through the finder, casts the view to the field's declared type and stores it on the target.
 * unbind sets the same fields back to null so the activity stops holding the views. bind must run
 * after the layout holding these ids is in place, and unbind mirrors bind field for field, so a
 * field added to one must also be added to the other.
 */
package com.tms.android.drivers;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tms.android.R;

/**
 * T is bounded to StopDetailsActivity so the binder can write the activity's package-private
 * fields directly, which is why it has to sit in the same package.
 */
public class StopDetailsActivity$$ViewBinder<T extends StopDetailsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call throws an exception carrying the quoted description when the id is
   * absent from source. A layout missing any of these ids therefore stops bind at that id rather
   * than leaving a null field. The single view local is reused for every lookup; its value matters
   * beyond the cast only for the views that also get a listener.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvStopName, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tvStopName, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tvStopAddress1, "field 'tvAddress1' and method 'launchAddress'");
    target.tvAddress1 = finder.castView(view, R.id.tvStopAddress1, "field 'tvAddress1'");
    // DebouncingOnClickListener drops a click that arrives right after another, so a double tap
    // opens the map once. The clicked view p0 is ignored because launchAddress reads the stop, not
    // the view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.launchAddress();
      }
    });
    // Same handler as tvAddress1, so each of the three address lines opens the same map position.
    view = finder.findRequiredView(source, R.id.tvStopAddress2, "field 'tvAddress2' and method 'launchAddress'");
    target.tvAddress2 = finder.castView(view, R.id.tvStopAddress2, "field 'tvAddress2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.launchAddress();
      }
    });
    view = finder.findRequiredView(source, R.id.tvStopCSZ, "field 'tvCSZ' and method 'launchAddress'");
    target.tvCSZ = finder.castView(view, R.id.tvStopCSZ, "field 'tvCSZ'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.launchAddress();
      }
    });
    view = finder.findRequiredView(source, R.id.tvStopContact, "field 'tvContact'");
    target.tvContact = finder.castView(view, R.id.tvStopContact, "field 'tvContact'");
    // The phone view both shows the number and triggers launchPhone, which reads the number back
    // from this same field.
    view = finder.findRequiredView(source, R.id.tvContactPhone, "field 'tvContactPhone' and method 'launchPhone'");
    target.tvContactPhone = finder.castView(view, R.id.tvContactPhone, "field 'tvContactPhone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.launchPhone();
      }
    });
    view = finder.findRequiredView(source, R.id.tvStopStatus, "field 'tvStatus'");
    target.tvStatus = finder.castView(view, R.id.tvStopStatus, "field 'tvStatus'");
    view = finder.findRequiredView(source, R.id.tvStopType, "field 'tvType'");
    target.tvType = finder.castView(view, R.id.tvStopType, "field 'tvType'");
    view = finder.findRequiredView(source, R.id.tvStopSchedArrivalEarly, "field 'tvSchedArriveEarly'");
    target.tvSchedArriveEarly = finder.castView(view, R.id.tvStopSchedArrivalEarly, "field 'tvSchedArriveEarly'");
    view = finder.findRequiredView(source, R.id.tvStopSchedArrivalLate, "field 'tvSchedArriveLate'");
    target.tvSchedArriveLate = finder.castView(view, R.id.tvStopSchedArrivalLate, "field 'tvSchedArriveLate'");
    view = finder.findRequiredView(source, R.id.tvStopActArrival, "field 'tvActArrival'");
    target.tvActArrival = finder.castView(view, R.id.tvStopActArrival, "field 'tvActArrival'");
    view = finder.findRequiredView(source, R.id.tvStopActDepart, "field 'tvActDeparture'");
    target.tvActDeparture = finder.castView(view, R.id.tvStopActDepart, "field 'tvActDeparture'");
    view = finder.findRequiredView(source, R.id.tvCasesPieces, "field 'tvCasesPieces'");
    target.tvCasesPieces = finder.castView(view, R.id.tvCasesPieces, "field 'tvCasesPieces'");
    view = finder.findRequiredView(source, R.id.tvWeight, "field 'tvWeight'");
    target.tvWeight = finder.castView(view, R.id.tvWeight, "field 'tvWeight'");
    view = finder.findRequiredView(source, R.id.tvVolume, "field 'tvVolume'");
    target.tvVolume = finder.castView(view, R.id.tvVolume, "field 'tvVolume'");
    view = finder.findRequiredView(source, R.id.tvHub, "field 'tvHub'");
    target.tvHub = finder.castView(view, R.id.tvHub, "field 'tvHub'");
    view = finder.findRequiredView(source, R.id.tvDirections, "field 'tvDirections'");
    target.tvDirections = finder.castView(view, R.id.tvDirections, "field 'tvDirections'");
    view = finder.findRequiredView(source, R.id.tvLoadingInstructions, "field 'tvLoadingInstructions'");
    target.tvLoadingInstructions = finder.castView(view, R.id.tvLoadingInstructions, "field 'tvLoadingInstructions'");
    view = finder.findRequiredView(source, R.id.tvUnloadingInstructions, "field 'tvUnloadingInstructions'");
    target.tvUnloadingInstructions = finder.castView(view, R.id.tvUnloadingInstructions, "field 'tvUnloadingInstructions'");
    view = finder.findRequiredView(source, R.id.tvPalletsIn, "field 'tvPalletsIn'");
    target.tvPalletsIn = finder.castView(view, R.id.tvPalletsIn, "field 'tvPalletsIn'");
    view = finder.findRequiredView(source, R.id.tvPalletsOut, "field 'tvPalletsOut'");
    target.tvPalletsOut = finder.castView(view, R.id.tvPalletsOut, "field 'tvPalletsOut'");
    // The two RecyclerView fields are only bound here; their layout managers, dividers and
    // adapters are set later by the activity.
    view = finder.findRequiredView(source, R.id.stopNotesList, "field 'mStopNotesList'");
    target.mStopNotesList = finder.castView(view, R.id.stopNotesList, "field 'mStopNotesList'");
    view = finder.findRequiredView(source, R.id.referenceNumbersList, "field 'mReferenceNumbersList'");
    target.mReferenceNumbersList = finder.castView(view, R.id.referenceNumbersList, "field 'mReferenceNumbersList'");
  }

  /**
   * The click listeners set in bind are not removed here; they stay attached to the views
   * themselves.
   */
  @Override public void unbind(T target) {
    target.tvName = null;
    target.tvAddress1 = null;
    target.tvAddress2 = null;
    target.tvCSZ = null;
    target.tvContact = null;
    target.tvContactPhone = null;
    target.tvStatus = null;
    target.tvType = null;
    target.tvSchedArriveEarly = null;
    target.tvSchedArriveLate = null;
    target.tvActArrival = null;
    target.tvActDeparture = null;
    target.tvCasesPieces = null;
    target.tvWeight = null;
    target.tvVolume = null;
    target.tvHub = null;
    target.tvDirections = null;
    target.tvLoadingInstructions = null;
    target.tvUnloadingInstructions = null;
    target.tvPalletsIn = null;
    target.tvPalletsOut = null;
    target.mStopNotesList = null;
    target.mReferenceNumbersList = null;
  }
}
