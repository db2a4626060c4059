/*
 * Fills a grid cell holder's four view fields from the inflated item layout: the card container,
 * the chart image, the caption text and the progress bar. Each lookup is required, so a layout
 * missing one of these ids fails in bind rather than leaving a null field, and each view is cast
 * to its field's type. unbind sets all four fields back to null.
 */
package com.tms.android.dsp.report;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class VitalSignsChartsGridFragment$ImageAdapter$ViewHolder$$ViewBinder<T extends VitalSignsChartsGridFragment.ImageAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.vital_signs_griditem, "field 'viewContainer'");
    target.viewContainer = (CardView) finder.castView(view, R.id.vital_signs_griditem, "field 'viewContainer'");
    view = (View) finder.findRequiredView(source, R.id.image, "field 'imageChart'");
    target.imageChart = (ImageView) finder.castView(view, R.id.image, "field 'imageChart'");
    view = (View) finder.findRequiredView(source, R.id.caption, "field 'tvCaption'");
    target.tvCaption = (TextView) finder.castView(view, R.id.caption, "field 'tvCaption'");
    view = (View) finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = (ProgressBar) finder.castView(view, R.id.progress, "field 'progressBar'");
  }

  @Override public void unbind(T target) {
    target.viewContainer = null;
    target.imageChart = null;
    target.tvCaption = null;
    target.progressBar = null;
  }
}
