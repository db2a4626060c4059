/*
 * Assigns the remarks fragment's single CustomEdit field from its inflated root when the fragment
 * binds, throwing if the remarks id is missing or has another type, and nulls it on unbind. The
 * fragment binds before it hides or fills the field.
 */
package com.tms.android.crm;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

// Generated code from Butter Knife. Do not modify!
public class ProspectActionActivity$ProspectActionRemarksFragment$$ViewBinder<T extends ProspectActionActivity.ProspectActionRemarksFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.remarks, "field 'editRemarks'");
    target.editRemarks = (CustomEdit) finder.castView(view, R.id.remarks, "field 'editRemarks'");
  }

  @Override public void unbind(T target) {
    target.editRemarks = null;
  }
}
