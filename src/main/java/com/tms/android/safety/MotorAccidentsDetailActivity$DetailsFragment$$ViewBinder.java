/*
 * Connects the details tab's root layout and its description field: bind finds each required id in
 * source, casts it to RelativeLayout or CustomEdit and assigns it, and unbind nulls both, which is
 * what the activity's null check on editDescription detects.
 */
package com.tms.android.safety;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

public class MotorAccidentsDetailActivity$DetailsFragment$$ViewBinder<T extends com.tms.android.safety.MotorAccidentsDetailActivity.DetailsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'layout'");
    target.layout = (RelativeLayout) finder.castView(view, R.id.mainLayout, "field 'layout'");
    view = finder.findRequiredView(source, R.id.description, "field 'editDescription'");
    target.editDescription = (CustomEdit) finder.castView(view, R.id.description, "field 'editDescription'");
  }

  @Override public void unbind(T target) {
    target.layout = null;
    target.editDescription = null;
  }
}
