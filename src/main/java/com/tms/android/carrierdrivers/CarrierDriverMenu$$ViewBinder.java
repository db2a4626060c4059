/*
 * Binds the one button field of CarrierDriverMenu to the view with id btnCurrentMovement, and
 * clears it in unbind.
 */
package com.tms.android.carrierdrivers;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.tms.android.R;

// Generated code from Butter Knife. Do not modify!
public class CarrierDriverMenu$$ViewBinder<T extends CarrierDriverMenu> implements ButterKnife.ViewBinder<T> {
  /**
   * Raises an error naming field 'btnCurrent' if that id is missing or is not a Button.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.btnCurrentMovement, "field 'btnCurrent'");
    target.btnCurrent = (Button) finder.castView(view, R.id.btnCurrentMovement, "field 'btnCurrent'");
  }

  @Override public void unbind(T target) {
    target.btnCurrent = null;
  }
}
