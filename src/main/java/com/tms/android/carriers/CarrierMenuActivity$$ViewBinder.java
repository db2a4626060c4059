/*
 * Copies each view the carrier menu layout needs into the matching field of a CarrierMenuActivity,
 * and clears those fields again on unbind. bind runs the same two steps for every field:
 * findRequiredView looks the id up in source, then castView converts it to the field's declared
 * type. The quoted field name goes into the error ButterKnife raises if the view is missing or has
 * the wrong type. unbind has to mirror bind, since any field left out of it keeps a reference to
 * the old view.
 */
package com.tms.android.carriers;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class CarrierMenuActivity$$ViewBinder<T extends CarrierMenuActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Lookups run in declaration order, and a failure throws at that field, so the fields after it
    // stay unset.
    view = finder.findRequiredView(source, R.id.btnAvailableLoads, "field 'btnAvailableLoads'");
    target.btnAvailableLoads = finder.castView(view, R.id.btnAvailableLoads, "field 'btnAvailableLoads'");
    view = finder.findRequiredView(source, R.id.btnMovements, "field 'btnMovements'");
    target.btnMovements = finder.castView(view, R.id.btnMovements, "field 'btnMovements'");
    view = finder.findRequiredView(source, R.id.btnAvailableTractors, "field 'btnAvailableTractors'");
    target.btnAvailableTractors = finder.castView(view, R.id.btnAvailableTractors, "field 'btnAvailableTractors'");
    view = finder.findRequiredView(source, R.id.btnOfferedLoads, "field 'btnOfferedLoads'");
    target.btnOfferedLoads = finder.castView(view, R.id.btnOfferedLoads, "field 'btnOfferedLoads'");
    view = finder.findRequiredView(source, R.id.btnManageCarrierDrivers, "field 'btnManageCarrierDrivers'");
    target.btnManageCarrierDrivers = finder.castView(view, R.id.btnManageCarrierDrivers, "field 'btnManageCarrierDrivers'");
    view = finder.findRequiredView(source, R.id.btnManagePreferredLanes, "field 'btnManagePreferredLanes'");
    target.btnManagePreferredLanes = finder.castView(view, R.id.btnManagePreferredLanes, "field 'btnManagePreferredLanes'");
    view = finder.findRequiredView(source, R.id.btnManageEquipmentPreferences, "field 'btnManageEquipmentPreferences'");
    target.btnManageEquipmentPreferences = finder.castView(view, R.id.btnManageEquipmentPreferences, "field 'btnManageEquipmentPreferences'");
    view = finder.findRequiredView(source, R.id.btnOSD, "field 'btnOSD'");
    target.btnOSD = finder.castView(view, R.id.btnOSD, "field 'btnOSD'");
    view = finder.findRequiredView(source, R.id.btnSettlements, "field 'btnSettlements'");
    target.btnSettlements = finder.castView(view, R.id.btnSettlements, "field 'btnSettlements'");
    view = finder.findRequiredView(source, R.id.btnEditProfile, "field 'btnEditProfile'");
    target.btnEditProfile = finder.castView(view, R.id.btnEditProfile, "field 'btnEditProfile'");
    // btnLogout is found by the btn_sign_in id, not by an id matching its name, so that layout id
    // has to stay on the logout button.
    view = finder.findRequiredView(source, R.id.btn_sign_in, "field 'btnLogout'");
    target.btnLogout = finder.castView(view, R.id.btn_sign_in, "field 'btnLogout'");
    view = finder.findRequiredView(source, R.id.btn_contact_us, "field 'btnContactUs'");
    target.btnContactUs = finder.castView(view, R.id.btn_contact_us, "field 'btnContactUs'");
    view = finder.findRequiredView(source, R.id.btn_about, "field 'btnAbout'");
    target.btnAbout = finder.castView(view, R.id.btn_about, "field 'btnAbout'");
    // The two logo views are bound like the buttons; castView makes the one generic call fit both
    // the ImageView and the TextView field.
    view = finder.findRequiredView(source, R.id.custLogo, "field 'mCustLogo'");
    target.mCustLogo = finder.castView(view, R.id.custLogo, "field 'mCustLogo'");
    view = finder.findRequiredView(source, R.id.textLogo, "field 'mTextLogo'");
    target.mTextLogo = finder.castView(view, R.id.textLogo, "field 'mTextLogo'");
  }

  @Override public void unbind(T target) {
    // Nulling every field lets the views be collected once the target is done with them, so the
    // target must not use these fields after unbind.
    target.btnAvailableLoads = null;
    target.btnMovements = null;
    target.btnAvailableTractors = null;
    target.btnOfferedLoads = null;
    target.btnManageCarrierDrivers = null;
    target.btnManagePreferredLanes = null;
    target.btnManageEquipmentPreferences = null;
    target.btnOSD = null;
    target.btnSettlements = null;
    target.btnEditProfile = null;
    target.btnLogout = null;
    target.btnContactUs = null;
    target.btnAbout = null;
    target.mCustLogo = null;
    target.mTextLogo = null;
  }
}
