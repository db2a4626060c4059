/*
 * Copies the views of the LoadMaster layout into that activity's fields, and clears them again.
 * bind looks up each of 24 view ids through the supplied Finder, casts each view to its field's
 * type and stores it on the target. unbind sets the same 24 fields to null. bind has to run after
 * the target's layout exists, because findRequiredView stops binding with an exception when an id
 * is absent.
 */
package com.tms.android;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * The type parameter ties the binder to LoadMaster or a subclass, so every field written here has
 * to stay non-private in that class for these assignments to compile.
 */
public class LoadMaster$$ViewBinder<T extends com.tms.android.LoadMaster> implements ButterKnife.ViewBinder<T> {
  /**
   * source is whatever holds the views (the activity itself when onCreate calls
   * ButterKnife.bind(this)), and finder knows how to search it. The one local view is reused, so
   * each pair of lines is a lookup followed by a cast-and-store.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the target field and only shows up in the error raised when the id is
    // missing or the view cannot be cast, so it must track the field name, not the id.
    view = finder.findRequiredView(source, R.id.btnCustomers, "field 'btnCustomer'");
    target.btnCustomer = finder.castView(view, R.id.btnCustomers, "field 'btnCustomer'");
    view = finder.findRequiredView(source, R.id.btnLocation, "field 'btnLocation'");
    target.btnLocation = finder.castView(view, R.id.btnLocation, "field 'btnLocation'");
    view = finder.findRequiredView(source, R.id.btnOrders, "field 'btnOrder'");
    target.btnOrder = finder.castView(view, R.id.btnOrders, "field 'btnOrder'");
    view = finder.findRequiredView(source, R.id.btnMovements, "field 'btnMovements'");
    target.btnMovements = finder.castView(view, R.id.btnMovements, "field 'btnMovements'");
    view = finder.findRequiredView(source, R.id.btnTractors, "field 'btnTractors'");
    target.btnTractors = finder.castView(view, R.id.btnTractors, "field 'btnTractors'");
    view = finder.findRequiredView(source, R.id.btnTrailers, "field 'btnTrailers'");
    target.btnTrailers = finder.castView(view, R.id.btnTrailers, "field 'btnTrailers'");
    view = finder.findRequiredView(source, R.id.btnDrivers, "field 'btnDrivers'");
    target.btnDrivers = finder.castView(view, R.id.btnDrivers, "field 'btnDrivers'");
    view = finder.findRequiredView(source, R.id.btnCarriers, "field 'btnCarriers'");
    target.btnCarriers = finder.castView(view, R.id.btnCarriers, "field 'btnCarriers'");
    view = finder.findRequiredView(source, R.id.btnUsers, "field 'btnUsers'");
    target.btnUsers = finder.castView(view, R.id.btnUsers, "field 'btnUsers'");
    view = finder.findRequiredView(source, R.id.btnRapidAlert, "field 'btnRapidAlert'");
    target.btnRapidAlert = finder.castView(view, R.id.btnRapidAlert, "field 'btnRapidAlert'");
    view = finder.findRequiredView(source, R.id.btnEdi, "field 'btnEdi'");
    target.btnEdi = finder.castView(view, R.id.btnEdi, "field 'btnEdi'");
    view = finder.findRequiredView(source, R.id.btnEdiStatus, "field 'btnEdiStatus'");
    target.btnEdiStatus = finder.castView(view, R.id.btnEdiStatus, "field 'btnEdiStatus'");
    // Here the id and the field are named differently (btnMobileComm fills btnMcMenu). The same
    // holds for btnCustomers, btnOrders, btnWire, btnVitalSigns, btnUtilities and btnSignIn, so
    // renaming either side means changing both together.
    view = finder.findRequiredView(source, R.id.btnMobileComm, "field 'btnMcMenu'");
    target.btnMcMenu = finder.castView(view, R.id.btnMobileComm, "field 'btnMcMenu'");
    view = finder.findRequiredView(source, R.id.btnVitalSigns, "field 'btnVitalSignsMenu'");
    target.btnVitalSignsMenu = finder.castView(view, R.id.btnVitalSigns, "field 'btnVitalSignsMenu'");
    view = finder.findRequiredView(source, R.id.btnUtilities, "field 'btnUtilitiesMenu'");
    target.btnUtilitiesMenu = finder.castView(view, R.id.btnUtilities, "field 'btnUtilitiesMenu'");
    view = finder.findRequiredView(source, R.id.btnCRM, "field 'btnCRM'");
    target.btnCRM = finder.castView(view, R.id.btnCRM, "field 'btnCRM'");
    view = finder.findRequiredView(source, R.id.btnWire, "field 'btnWires'");
    target.btnWires = finder.castView(view, R.id.btnWire, "field 'btnWires'");
    view = finder.findRequiredView(source, R.id.btnSignIn, "field 'btnLogout'");
    target.btnLogout = finder.castView(view, R.id.btnSignIn, "field 'btnLogout'");
    view = finder.findRequiredView(source, R.id.btnContactUs, "field 'btnContactUs'");
    target.btnContactUs = finder.castView(view, R.id.btnContactUs, "field 'btnContactUs'");
    view = finder.findRequiredView(source, R.id.btnAbout, "field 'btnAbout'");
    target.btnAbout = finder.castView(view, R.id.btnAbout, "field 'btnAbout'");
    view = finder.findRequiredView(source, R.id.btnOptions, "field 'btnOptions'");
    target.btnOptions = finder.castView(view, R.id.btnOptions, "field 'btnOptions'");
    // castView returns the type of the field being assigned. These two are therefore stored as
    // ImageView and TextView while all the others are Buttons, and a layout view of another type
    // fails at this cast.
    view = finder.findRequiredView(source, R.id.custLogo, "field 'mCustLogo'");
    target.mCustLogo = finder.castView(view, R.id.custLogo, "field 'mCustLogo'");
    view = finder.findRequiredView(source, R.id.textLogo, "field 'mTextLogo'");
    target.mTextLogo = finder.castView(view, R.id.textLogo, "field 'mTextLogo'");
    view = finder.findRequiredView(source, R.id.btnMotorAccidents, "field 'btnMotorAccidents'");
    target.btnMotorAccidents = finder.castView(view, R.id.btnMotorAccidents, "field 'btnMotorAccidents'");
  }

  /**
   * Nulls every field set in bind, in the same order, so the activity keeps no reference to its
   * old views afterwards. A field added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.btnCustomer = null;
    target.btnLocation = null;
    target.btnOrder = null;
    target.btnMovements = null;
    target.btnTractors = null;
    target.btnTrailers = null;
    target.btnDrivers = null;
    target.btnCarriers = null;
    target.btnUsers = null;
    target.btnRapidAlert = null;
    target.btnEdi = null;
    target.btnEdiStatus = null;
    target.btnMcMenu = null;
    target.btnVitalSignsMenu = null;
    target.btnUtilitiesMenu = null;
    target.btnCRM = null;
    target.btnWires = null;
    target.btnLogout = null;
    target.btnContactUs = null;
    target.btnAbout = null;
    target.btnOptions = null;
    target.mCustLogo = null;
    target.mTextLogo = null;
    target.btnMotorAccidents = null;
  }
}
