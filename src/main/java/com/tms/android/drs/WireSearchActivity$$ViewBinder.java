/*
 * Connects WireSearchActivity's four view fields to views in its layout through ButterKnife, and
 * clears them again on unbind.
 */
package com.tms.android.drs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

public class WireSearchActivity$$ViewBinder<T extends com.tms.android.drs.WireSearchActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field is looked up by id in source and cast to its declared type; a missing or mismatched
   * view fails with the quoted field name as its description.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.resultsBar, "field 'mResultsBar'");
    target.mResultsBar = (TextView) finder.castView(view, R.id.resultsBar, "field 'mResultsBar'");
    view = finder.findRequiredView(source, R.id.txtSearch, "field 'mTxtSearch'");
    target.mTxtSearch = (CustomEdit) finder.castView(view, R.id.txtSearch, "field 'mTxtSearch'");
    view = finder.findRequiredView(source, R.id.wiresList, "field 'mRecyclerViewWires'");
    target.mRecyclerViewWires = (RecyclerView) finder.castView(view, R.id.wiresList, "field 'mRecyclerViewWires'");
    view = finder.findRequiredView(source, R.id.totalWires, "field 'mTVTotalWires'");
    target.mTVTotalWires = (TextView) finder.castView(view, R.id.totalWires, "field 'mTVTotalWires'");
  }

  /**
   * Nulls every field bound above so the activity holds no views after unbinding.
   */
  @Override public void unbind(T target) {
    target.mResultsBar = null;
    target.mTxtSearch = null;
    target.mRecyclerViewWires = null;
    target.mTVTotalWires = null;
  }
}
