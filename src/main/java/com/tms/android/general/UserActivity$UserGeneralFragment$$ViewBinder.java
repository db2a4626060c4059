/*
 * Binds seven views of the user general layout to the fragment's fields by resource ID and nulls
 * all seven on unbind. Each lookup is required, so a missing ID stops binding with an error naming
 * the field, and castView hands back the view as the field's own type: CustomEdit,
 * PhoneNumberEdit, EmailEdit or ViewGroup.
 */
package com.tms.android.general;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class UserActivity$UserGeneralFragment$$ViewBinder<T extends UserActivity.UserGeneralFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.id, "field 'editId'");
    target.editId = finder.castView(view, R.id.id, "field 'editId'");
    view = finder.findRequiredView(source, R.id.userName, "field 'editUserName'");
    target.editUserName = finder.castView(view, R.id.userName, "field 'editUserName'");
    view = finder.findRequiredView(source, R.id.phone, "field 'editPhone'");
    target.editPhone = finder.castView(view, R.id.phone, "field 'editPhone'");
    view = finder.findRequiredView(source, R.id.extension, "field 'editExtension'");
    target.editExtension = finder.castView(view, R.id.extension, "field 'editExtension'");
    view = finder.findRequiredView(source, R.id.fax, "field 'editFax'");
    target.editFax = finder.castView(view, R.id.fax, "field 'editFax'");
    view = finder.findRequiredView(source, R.id.email, "field 'editEmail'");
    target.editEmail = finder.castView(view, R.id.email, "field 'editEmail'");
    // mainLayout is the container the fragment later scans for hidden fields and for search
    // values.
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
    target.mViewGroup = finder.castView(view, R.id.mainLayout, "field 'mViewGroup'");
  }

  @Override public void unbind(T target) {
    // ButterKnife.unbind in the fragment's onDestroy lands here, so after that every bound field
    // is null until the next bind.
    target.editId = null;
    target.editUserName = null;
    target.editPhone = null;
    target.editExtension = null;
    target.editFax = null;
    target.editEmail = null;
    target.mViewGroup = null;
  }
}
