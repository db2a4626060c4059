package com.tms.android.dsp;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

/**
 * Binds the five row text views from stop_listrow. Each must exist and be a TextView, otherwise
 * binding throws and names the field.
 */
public class StopAdapter$ViewHolder$$ViewBinder<T extends StopAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.stopType, "field 'stopType'");
    target.stopType = (TextView) finder.castView(view, R.id.stopType, "field 'stopType'");
    view = finder.findRequiredView(source, R.id.stopStatus, "field 'stopStatus'");
    target.stopStatus = (TextView) finder.castView(view, R.id.stopStatus, "field 'stopStatus'");
    view = finder.findRequiredView(source, R.id.stopDate, "field 'stopDate'");
    target.stopDate = (TextView) finder.castView(view, R.id.stopDate, "field 'stopDate'");
    view = finder.findRequiredView(source, R.id.stopName, "field 'stopName'");
    target.stopName = (TextView) finder.castView(view, R.id.stopName, "field 'stopName'");
    view = finder.findRequiredView(source, R.id.stopCSZ, "field 'stopCSZ'");
    target.stopCSZ = (TextView) finder.castView(view, R.id.stopCSZ, "field 'stopCSZ'");
  }

  /**
   * Clears all five view references set in bind.
   */
  @Override public void unbind(T target) {
    target.stopType = null;
    target.stopStatus = null;
    target.stopDate = null;
    target.stopName = null;
    target.stopCSZ = null;
  }
}
