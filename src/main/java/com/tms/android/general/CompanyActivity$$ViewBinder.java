/*
 * Looks up each company-screen view by id in the source and stores it, cast to its field's type,
 * into the matching field of a CompanyActivity, and clears those fields again in unbind. The two
 * methods must stay in step: each field that bind assigns also needs a null assignment in unbind.
 */
package com.tms.android.general;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class CompanyActivity$$ViewBinder<T extends CompanyActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls finds a view by id and then casts it into the target field. The quoted
   * field name identifies which field failed when an id is absent from the source or the view has
   * the wrong type, for example if mainLayout is not a RelativeLayout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup because each view is stored into its field at once.
    View view;
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mRelativeLayout'");
    target.mRelativeLayout = finder.castView(view, R.id.mainLayout, "field 'mRelativeLayout'");
    view = finder.findRequiredView(source, R.id.companyName, "field 'tvCompanyName'");
    target.tvCompanyName = finder.castView(view, R.id.companyName, "field 'tvCompanyName'");
    view = finder.findRequiredView(source, R.id.companyAddress, "field 'tvCompanyAddress'");
    target.tvCompanyAddress = finder.castView(view, R.id.companyAddress, "field 'tvCompanyAddress'");
    view = finder.findRequiredView(source, R.id.companyWebsite, "field 'tvCompanyWebsite'");
    target.tvCompanyWebsite = finder.castView(view, R.id.companyWebsite, "field 'tvCompanyWebsite'");
    view = finder.findRequiredView(source, R.id.companyPhone, "field 'tvCompanyPhone'");
    target.tvCompanyPhone = finder.castView(view, R.id.companyPhone, "field 'tvCompanyPhone'");
    view = finder.findRequiredView(source, R.id.companyFax, "field 'tvCompanyFax'");
    target.tvCompanyFax = finder.castView(view, R.id.companyFax, "field 'tvCompanyFax'");
    view = finder.findRequiredView(source, R.id.companyType, "field 'tvCompanyType'");
    target.tvCompanyType = finder.castView(view, R.id.companyType, "field 'tvCompanyType'");
    view = finder.findRequiredView(source, R.id.companyIsLtl, "field 'tvCompanyIsLTL'");
    target.tvCompanyIsLTL = finder.castView(view, R.id.companyIsLtl, "field 'tvCompanyIsLTL'");
    view = finder.findRequiredView(source, R.id.companyScac, "field 'tvCompanyScac'");
    target.tvCompanyScac = finder.castView(view, R.id.companyScac, "field 'tvCompanyScac'");
  }

  /**
   * Sets to null the nine fields that bind filled, so the target no longer holds references to
   * those views after unbinding.
   */
  @Override public void unbind(T target) {
    target.mRelativeLayout = null;
    target.tvCompanyName = null;
    target.tvCompanyAddress = null;
    target.tvCompanyWebsite = null;
    target.tvCompanyPhone = null;
    target.tvCompanyFax = null;
    target.tvCompanyType = null;
    target.tvCompanyIsLTL = null;
    target.tvCompanyScac = null;
  }
}
