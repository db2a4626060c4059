/*
 * Looks up ten TextViews on an AboutActivity by layout id and stores each in the matching field.
 * unbind clears those fields again. bind must run after the activity's layout is set, because
 * every lookup is required and a missing view stops the binding.
 */
package com.tms.android;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class AboutActivity$$ViewBinder<T extends AboutActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of lines finds the view for one id and casts it to the field's type. The quoted text
   * names the field in the error raised when the view is absent or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.appVersion, "field 'tvAppVersion'");
    target.tvAppVersion = finder.castView(view, R.id.appVersion, "field 'tvAppVersion'");
    view = finder.findRequiredView(source, R.id.appBuildNumber, "field 'tvBuildNumber'");
    target.tvBuildNumber = finder.castView(view, R.id.appBuildNumber, "field 'tvBuildNumber'");
    view = finder.findRequiredView(source, R.id.serviceVersion, "field 'tvServiceVersion'");
    target.tvServiceVersion = finder.castView(view, R.id.serviceVersion, "field 'tvServiceVersion'");
    view = finder.findRequiredView(source, R.id.loadmasterVersion, "field 'tvLMEVersion'");
    target.tvLMEVersion = finder.castView(view, R.id.loadmasterVersion, "field 'tvLMEVersion'");
    view = finder.findRequiredView(source, R.id.transmitDataUsage, "field 'tvTransmitDataUsage'");
    target.tvTransmitDataUsage = finder.castView(view, R.id.transmitDataUsage, "field 'tvTransmitDataUsage'");
    view = finder.findRequiredView(source, R.id.receiveDataUsage, "field 'tvReceiveDataUsage'");
    target.tvReceiveDataUsage = finder.castView(view, R.id.receiveDataUsage, "field 'tvReceiveDataUsage'");
    view = finder.findRequiredView(source, R.id.url, "field 'tvUrl'");
    target.tvUrl = finder.castView(view, R.id.url, "field 'tvUrl'");
    view = finder.findRequiredView(source, R.id.companyID, "field 'tvCompanyId'");
    target.tvCompanyId = finder.castView(view, R.id.companyID, "field 'tvCompanyId'");
    view = finder.findRequiredView(source, R.id.currentUser, "field 'tvCurrentUser'");
    target.tvCurrentUser = finder.castView(view, R.id.currentUser, "field 'tvCurrentUser'");
    view = finder.findRequiredView(source, R.id.deviceId, "field 'tvDeviceId'");
    target.tvDeviceId = finder.castView(view, R.id.deviceId, "field 'tvDeviceId'");
  }

  /**
   * Nulls every field that bind set, so the activity stops holding its views. The views themselves
   * are left as they are.
   */
  @Override public void unbind(T target) {
    target.tvAppVersion = null;
    target.tvBuildNumber = null;
    target.tvServiceVersion = null;
    target.tvLMEVersion = null;
    target.tvTransmitDataUsage = null;
    target.tvReceiveDataUsage = null;
    target.tvUrl = null;
    target.tvCompanyId = null;
    target.tvCurrentUser = null;
    target.tvDeviceId = null;
  }
}
