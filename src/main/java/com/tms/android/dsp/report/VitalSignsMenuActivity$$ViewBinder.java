/*
 * Looks up the two vital-signs sub-menu buttons in the source by resource id and stores them, cast
 * to SubMenuButton, in the target activity's fields. unbind sets both fields back to null, so the
 * activity must not touch the buttons after it.
 */
package com.tms.android.dsp.report;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.SubMenuButton;

public class VitalSignsMenuActivity$$ViewBinder<T extends com.tms.android.dsp.report.VitalSignsMenuActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent, so a layout without
    // this button stops binding here.
    view = finder.findRequiredView(source, R.id.assetvitalSigns, "field 'btnVitalSigns'");
    target.btnVitalSigns = (SubMenuButton) finder.castView(view, R.id.assetvitalSigns, "field 'btnVitalSigns'");
    view = finder.findRequiredView(source, R.id.brokerageVitalSigns, "field 'btnBrokerageVitalSigns'");
    target.btnBrokerageVitalSigns = (SubMenuButton) finder.castView(view, R.id.brokerageVitalSigns, "field 'btnBrokerageVitalSigns'");
  }

  @Override public void unbind(T target) {
    target.btnVitalSigns = null;
    target.btnBrokerageVitalSigns = null;
  }
}
