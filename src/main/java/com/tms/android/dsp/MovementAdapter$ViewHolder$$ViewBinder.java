/*
 * Fills and clears the eight TextView fields of a MovementAdapter row holder. ButterKnife.bind,
 * called from the holder's constructor, runs bind with the row view as the source. bind finds each
 * view by id, fails with a message naming the field if that id is missing from the row layout, and
 * casts it to TextView. unbind sets the same eight fields back to null.
 */
package com.tms.android.dsp;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class MovementAdapter$ViewHolder$$ViewBinder<T extends MovementAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup and cast pair handles one field. A view that exists but is not a TextView fails in
   * castView, and the error names the field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.moveId, "field 'tvMoveId'");
    target.tvMoveId = (TextView) finder.castView(view, R.id.moveId, "field 'tvMoveId'");
    view = finder.findRequiredView(source, R.id.moveStatus, "field 'tvMoveStatus'");
    target.tvMoveStatus = (TextView) finder.castView(view, R.id.moveStatus, "field 'tvMoveStatus'");
    view = finder.findRequiredView(source, R.id.overridePayeeId, "field 'tvMoveOverridePayeeId'");
    target.tvMoveOverridePayeeId = (TextView) finder.castView(view, R.id.overridePayeeId, "field 'tvMoveOverridePayeeId'");
    view = finder.findRequiredView(source, R.id.isBrokerage, "field 'tvIsBrokerage'");
    target.tvIsBrokerage = (TextView) finder.castView(view, R.id.isBrokerage, "field 'tvIsBrokerage'");
    view = finder.findRequiredView(source, R.id.originIDName, "field 'originIDName'");
    target.originIDName = (TextView) finder.castView(view, R.id.originIDName, "field 'originIDName'");
    view = finder.findRequiredView(source, R.id.originCityStZip, "field 'originCityStZip'");
    target.originCityStZip = (TextView) finder.castView(view, R.id.originCityStZip, "field 'originCityStZip'");
    view = finder.findRequiredView(source, R.id.destinationIDName, "field 'destinationIDName'");
    target.destinationIDName = (TextView) finder.castView(view, R.id.destinationIDName, "field 'destinationIDName'");
    view = finder.findRequiredView(source, R.id.destinationCityStZip, "field 'destinationCityStZip'");
    target.destinationCityStZip = (TextView) finder.castView(view, R.id.destinationCityStZip, "field 'destinationCityStZip'");
  }

  /**
   * Clears all eight references so a released holder no longer points at its views.
   */
  @Override public void unbind(T target) {
    target.tvMoveId = null;
    target.tvMoveStatus = null;
    target.tvMoveOverridePayeeId = null;
    target.tvIsBrokerage = null;
    target.originIDName = null;
    target.originCityStZip = null;
    target.destinationIDName = null;
    target.destinationCityStZip = null;
  }
}
