/*
 * Connects the menu activity's two SubMenuButton fields to their views and clears them again on
 * unbind.
 */
package com.tms.android.edi;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.SubMenuButton;

// Generated code from Butter Knife. Do not modify!
public class EdiStatusMenuActivity$$ViewBinder<T extends EdiStatusMenuActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup requires the view to exist in the source before it is cast and assigned to the
   * target field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnSearchStatus, "field 'btnSearchStatus'");
    target.btnSearchStatus = finder.castView(view, R.id.btnSearchStatus, "field 'btnSearchStatus'");
    view = finder.findRequiredView(source, R.id.btnRetransmitStatus, "field 'btnRetransmitStatus'");
    target.btnRetransmitStatus = finder.castView(view, R.id.btnRetransmitStatus, "field 'btnRetransmitStatus'");
  }

  /**
   * Drops the view references so the target no longer holds them.
   */
  @Override public void unbind(T target) {
    target.btnSearchStatus = null;
    target.btnRetransmitStatus = null;
  }
}
