/*
 * Connects the general-details fragment's layout to its fields: bind looks up each id in the given
 * source, one after another, and stores the matching view in the field for that role, and unbind
 * sets every one of those fields back to null. Text fields, thumb views, spinners and paired flag
 * views all go through the same lookup-then-cast pattern. bind has to run before the fragment
 * reads any of these fields, and after unbind they must not be used until bind runs again.
 */
package com.tms.android.dsp;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class LocationActivity$LocationGeneralFragment$$ViewBinder<T extends LocationActivity.LocationGeneralFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each step first asks the finder for the view with the given id inside source, then casts it to
   * the declared type of the target field; the quoted string only feeds error messages and names
   * the field rather than the id. Because assignments happen one at a time, a failure partway
   * through leaves the earlier fields set and the later ones untouched.
   */
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    // One local is reused for every lookup; it holds only the latest found view and is not read
    // again after the matching cast.
    View view;
    // The id mainLayout is also looked up by the directions fragment's binder; each search is
    // limited to the source handed to bind, so each fragment gets the view from its own layout.
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mRelativeLayout'");
    target.mRelativeLayout = finder.castView(view, R.id.mainLayout, "field 'mRelativeLayout'");
    // The code and name lookups are required: if the layout lacks either id, findRequiredView
    // throws instead of leaving the field null, so later code can rely on a non-null field.
    view = finder.findRequiredView(source, R.id.code, "field 'editCode'");
    target.editCode = finder.castView(view, R.id.code, "field 'editCode'");
    view = finder.findRequiredView(source, R.id.name, "field 'editName'");
    target.editName = finder.castView(view, R.id.name, "field 'editName'");
    // address1 and address2 are separate views bound to separate fields, so each must exist in the
    // layout on its own.
    view = finder.findRequiredView(source, R.id.address1, "field 'editAddress1'");
    target.editAddress1 = finder.castView(view, R.id.address1, "field 'editAddress1'");
    view = finder.findRequiredView(source, R.id.address2, "field 'editAddress2'");
    target.editAddress2 = finder.castView(view, R.id.address2, "field 'editAddress2'");
    // Several text fields come with a companion thumb view bound right after them (csz, billTo,
    // salesperson, category, commodity, insurance); both views of a pair are required, and each is
    // cast to its own field type independently.
    view = finder.findRequiredView(source, R.id.csz, "field 'editCsz'");
    target.editCsz = finder.castView(view, R.id.csz, "field 'editCsz'");
    view = finder.findRequiredView(source, R.id.cszThumb, "field 'btnCszThumb'");
    target.btnCszThumb = finder.castView(view, R.id.cszThumb, "field 'btnCszThumb'");
    view = finder.findRequiredView(source, R.id.billTo, "field 'editBillTo'");
    target.editBillTo = finder.castView(view, R.id.billTo, "field 'editBillTo'");
    view = finder.findRequiredView(source, R.id.billToThumb, "field 'btnBillToThumb'");
    target.btnBillToThumb = finder.castView(view, R.id.billToThumb, "field 'btnBillToThumb'");
    view = finder.findRequiredView(source, R.id.salesperson, "field 'editSalesperson'");
    target.editSalesperson = finder.castView(view, R.id.salesperson, "field 'editSalesperson'");
    view = finder.findRequiredView(source, R.id.salespersonThumb, "field 'btnSalespersonThumb'");
    target.btnSalespersonThumb = finder.castView(view, R.id.salespersonThumb, "field 'btnSalespersonThumb'");
    // From here on many settings are bound as two views each, an is-view and an isNot-view with
    // matching ids such as isProspect and isNotProspect; both halves are required, so a layout
    // missing either one stops bind with an exception.
    view = finder.findRequiredView(source, R.id.isProspect, "field 'isProspect'");
    target.isProspect = finder.castView(view, R.id.isProspect, "field 'isProspect'");
    view = finder.findRequiredView(source, R.id.isNotProspect, "field 'isNotProspect'");
    target.isNotProspect = finder.castView(view, R.id.isNotProspect, "field 'isNotProspect'");
    // The customs broker and manual exchange posting pairs follow the same two-view pattern as the
    // prospect pair.
    view = finder.findRequiredView(source, R.id.isCustomsBroker, "field 'isCustomsBroker'");
    target.isCustomsBroker = finder.castView(view, R.id.isCustomsBroker, "field 'isCustomsBroker'");
    view = finder.findRequiredView(source, R.id.isNotCustomsBroker, "field 'isNotCustomsBroker'");
    target.isNotCustomsBroker = finder.castView(view, R.id.isNotCustomsBroker, "field 'isNotCustomsBroker'");
    view = finder.findRequiredView(source, R.id.isManualExchangePosting, "field 'isManualExchangePosting'");
    target.isManualExchangePosting = finder.castView(view, R.id.isManualExchangePosting, "field 'isManualExchangePosting'");
    view = finder.findRequiredView(source, R.id.isNotManualExchangePosting, "field 'isNotManualExchangePosting'");
    target.isNotManualExchangePosting = finder.castView(view, R.id.isNotManualExchangePosting, "field 'isNotManualExchangePosting'");
    // category and commodity each bind a text view and then its thumb view, in the same order as
    // the earlier csz pair.
    view = finder.findRequiredView(source, R.id.category, "field 'editCategory'");
    target.editCategory = finder.castView(view, R.id.category, "field 'editCategory'");
    view = finder.findRequiredView(source, R.id.categoryThumb, "field 'btnCategoryThumb'");
    target.btnCategoryThumb = finder.castView(view, R.id.categoryThumb, "field 'btnCategoryThumb'");
    view = finder.findRequiredView(source, R.id.commodity, "field 'editCommodity'");
    target.editCommodity = finder.castView(view, R.id.commodity, "field 'editCommodity'");
    view = finder.findRequiredView(source, R.id.commodityThumb, "field 'btnCommodityThumb'");
    target.btnCommodityThumb = finder.castView(view, R.id.commodityThumb, "field 'btnCommodityThumb'");
    // The shipper, consignee, terminal, distribution center, drop yard and customer pairs are
    // bound back to back, each is-view before its isNot counterpart.
    view = finder.findRequiredView(source, R.id.isShipper, "field 'isShipper'");
    target.isShipper = finder.castView(view, R.id.isShipper, "field 'isShipper'");
    view = finder.findRequiredView(source, R.id.isNotShipper, "field 'isNotShipper'");
    target.isNotShipper = finder.castView(view, R.id.isNotShipper, "field 'isNotShipper'");
    view = finder.findRequiredView(source, R.id.isConsignee, "field 'isConsignee'");
    target.isConsignee = finder.castView(view, R.id.isConsignee, "field 'isConsignee'");
    view = finder.findRequiredView(source, R.id.isNotConsignee, "field 'isNotConsignee'");
    target.isNotConsignee = finder.castView(view, R.id.isNotConsignee, "field 'isNotConsignee'");
    view = finder.findRequiredView(source, R.id.isTerminal, "field 'isTerminal'");
    target.isTerminal = finder.castView(view, R.id.isTerminal, "field 'isTerminal'");
    view = finder.findRequiredView(source, R.id.isNotTerminal, "field 'isNotTerminal'");
    target.isNotTerminal = finder.castView(view, R.id.isNotTerminal, "field 'isNotTerminal'");
    view = finder.findRequiredView(source, R.id.isDistributionCenter, "field 'isDistributionCenter'");
    target.isDistributionCenter = finder.castView(view, R.id.isDistributionCenter, "field 'isDistributionCenter'");
    view = finder.findRequiredView(source, R.id.isNotDistributionCenter, "field 'isNotDistributionCenter'");
    target.isNotDistributionCenter = finder.castView(view, R.id.isNotDistributionCenter, "field 'isNotDistributionCenter'");
    view = finder.findRequiredView(source, R.id.isDropYard, "field 'isDropYard'");
    target.isDropYard = finder.castView(view, R.id.isDropYard, "field 'isDropYard'");
    view = finder.findRequiredView(source, R.id.isNotDropYard, "field 'isNotDropYard'");
    target.isNotDropYard = finder.castView(view, R.id.isNotDropYard, "field 'isNotDropYard'");
    view = finder.findRequiredView(source, R.id.isCustomer, "field 'isCustomer'");
    target.isCustomer = finder.castView(view, R.id.isCustomer, "field 'isCustomer'");
    view = finder.findRequiredView(source, R.id.isNotCustomer, "field 'isNotCustomer'");
    target.isNotCustomer = finder.castView(view, R.id.isNotCustomer, "field 'isNotCustomer'");
    // Appointment required, trip starter and steamship line continue the paired pattern; the
    // lookup order does not change the final result, only which fields are left unset if one
    // lookup fails.
    view = finder.findRequiredView(source, R.id.isApptRequired, "field 'isApptRequired'");
    target.isApptRequired = finder.castView(view, R.id.isApptRequired, "field 'isApptRequired'");
    view = finder.findRequiredView(source, R.id.isNotApptRequired, "field 'isNotApptRequired'");
    target.isNotApptRequired = finder.castView(view, R.id.isNotApptRequired, "field 'isNotApptRequired'");
    view = finder.findRequiredView(source, R.id.isTripStarter, "field 'isTripStarter'");
    target.isTripStarter = finder.castView(view, R.id.isTripStarter, "field 'isTripStarter'");
    view = finder.findRequiredView(source, R.id.isNotTripStarter, "field 'isNotTripStarter'");
    target.isNotTripStarter = finder.castView(view, R.id.isNotTripStarter, "field 'isNotTripStarter'");
    view = finder.findRequiredView(source, R.id.isSteamshipLine, "field 'isSteamshipLine'");
    target.isSteamshipLine = finder.castView(view, R.id.isSteamshipLine, "field 'isSteamshipLine'");
    view = finder.findRequiredView(source, R.id.isNotSteamshipLine, "field 'isNotSteamshipLine'");
    target.isNotSteamshipLine = finder.castView(view, R.id.isNotSteamshipLine, "field 'isNotSteamshipLine'");
    // insurance is the last text field in this fragment that comes with a thumb view.
    view = finder.findRequiredView(source, R.id.insurance, "field 'editInsurance'");
    target.editInsurance = finder.castView(view, R.id.insurance, "field 'editInsurance'");
    view = finder.findRequiredView(source, R.id.insuranceThumb, "field 'btnInsuranceThumb'");
    target.btnInsuranceThumb = finder.castView(view, R.id.insuranceThumb, "field 'btnInsuranceThumb'");
    // The id fuelRegion differs from the field name spinFuelRegion; the cast target is whatever
    // type that field declares, and a view of another type in the layout makes castView throw with
    // a message naming the field.
    view = finder.findRequiredView(source, R.id.fuelRegion, "field 'spinFuelRegion'");
    target.spinFuelRegion = finder.castView(view, R.id.fuelRegion, "field 'spinFuelRegion'");
    // The pallets required pair follows the same two-view rule as the earlier flags.
    view = finder.findRequiredView(source, R.id.isPalletsRequired, "field 'isPalletsRequired'");
    target.isPalletsRequired = finder.castView(view, R.id.isPalletsRequired, "field 'isPalletsRequired'");
    view = finder.findRequiredView(source, R.id.isNotPalletsRequired, "field 'isNotPalletsRequired'");
    target.isNotPalletsRequired = finder.castView(view, R.id.isNotPalletsRequired, "field 'isNotPalletsRequired'");
    // The max and current balance views are only bound here; nothing in this code reads or checks
    // their contents, which is left to the fragment.
    view = finder.findRequiredView(source, R.id.maxBalance, "field 'editMaxBalance'");
    target.editMaxBalance = finder.castView(view, R.id.maxBalance, "field 'editMaxBalance'");
    view = finder.findRequiredView(source, R.id.currentBalance, "field 'editCurrentBalance'");
    target.editCurrentBalance = finder.castView(view, R.id.currentBalance, "field 'editCurrentBalance'");
    // loadingTime and unloadingTime each get their own field, separate from the directions
    // fragment's loading and unloading instruction fields.
    view = finder.findRequiredView(source, R.id.loadingTime, "field 'editLoadingTime'");
    target.editLoadingTime = finder.castView(view, R.id.loadingTime, "field 'editLoadingTime'");
    view = finder.findRequiredView(source, R.id.unloadingTime, "field 'editUnloadingTime'");
    target.editUnloadingTime = finder.castView(view, R.id.unloadingTime, "field 'editUnloadingTime'");
    // The id loadUnloadParameter maps to the field spinLoadUnloadParam; since the description
    // string carries the field name, an error reports spinLoadUnloadParam rather than the id.
    view = finder.findRequiredView(source, R.id.loadUnloadParameter, "field 'spinLoadUnloadParam'");
    target.spinLoadUnloadParam = finder.castView(view, R.id.loadUnloadParameter, "field 'spinLoadUnloadParam'");
    // loadUnloadCount is bound right after the parameter spinner; the two are separate views that
    // must both exist.
    view = finder.findRequiredView(source, R.id.loadUnloadCount, "field 'editLoadUnloadCount'");
    target.editLoadUnloadCount = finder.castView(view, R.id.loadUnloadCount, "field 'editLoadUnloadCount'");
    // The exclude pair is the last two-view flag bound before the weekly hours.
    view = finder.findRequiredView(source, R.id.isExclude, "field 'isExclude'");
    target.isExclude = finder.castView(view, R.id.isExclude, "field 'isExclude'");
    view = finder.findRequiredView(source, R.id.isNotExclude, "field 'isNotExclude'");
    target.isNotExclude = finder.castView(view, R.id.isNotExclude, "field 'isNotExclude'");
    // Opening hours follow as seven open and close pairs, Sunday through Saturday, each day's open
    // view bound before its close view; a missing id for any day stops binding there, so the later
    // days' fields stay unset.
    view = finder.findRequiredView(source, R.id.sundayOpen, "field 'editSundayOpen'");
    target.editSundayOpen = finder.castView(view, R.id.sundayOpen, "field 'editSundayOpen'");
    view = finder.findRequiredView(source, R.id.sundayClose, "field 'editSundayClose'");
    target.editSundayClose = finder.castView(view, R.id.sundayClose, "field 'editSundayClose'");
    view = finder.findRequiredView(source, R.id.mondayOpen, "field 'editMondayOpen'");
    target.editMondayOpen = finder.castView(view, R.id.mondayOpen, "field 'editMondayOpen'");
    view = finder.findRequiredView(source, R.id.mondayClose, "field 'editMondayClose'");
    target.editMondayClose = finder.castView(view, R.id.mondayClose, "field 'editMondayClose'");
    view = finder.findRequiredView(source, R.id.tuesdayOpen, "field 'editTuesdayOpen'");
    target.editTuesdayOpen = finder.castView(view, R.id.tuesdayOpen, "field 'editTuesdayOpen'");
    view = finder.findRequiredView(source, R.id.tuesdayClose, "field 'editTuesdayClose'");
    target.editTuesdayClose = finder.castView(view, R.id.tuesdayClose, "field 'editTuesdayClose'");
    view = finder.findRequiredView(source, R.id.wednesdayOpen, "field 'editWednesdayOpen'");
    target.editWednesdayOpen = finder.castView(view, R.id.wednesdayOpen, "field 'editWednesdayOpen'");
    view = finder.findRequiredView(source, R.id.wednesdayClose, "field 'editWednesdayClose'");
    target.editWednesdayClose = finder.castView(view, R.id.wednesdayClose, "field 'editWednesdayClose'");
    view = finder.findRequiredView(source, R.id.thursdayOpen, "field 'editThursdayOpen'");
    target.editThursdayOpen = finder.castView(view, R.id.thursdayOpen, "field 'editThursdayOpen'");
    view = finder.findRequiredView(source, R.id.thursdayClose, "field 'editThursdayClose'");
    target.editThursdayClose = finder.castView(view, R.id.thursdayClose, "field 'editThursdayClose'");
    view = finder.findRequiredView(source, R.id.fridayOpen, "field 'editFridayOpen'");
    target.editFridayOpen = finder.castView(view, R.id.fridayOpen, "field 'editFridayOpen'");
    view = finder.findRequiredView(source, R.id.fridayClose, "field 'editFridayClose'");
    target.editFridayClose = finder.castView(view, R.id.fridayClose, "field 'editFridayClose'");
    // Saturday's pair holds the last lookups, so editSaturdayClose is set only when every earlier
    // lookup has succeeded.
    view = finder.findRequiredView(source, R.id.saturdayOpen, "field 'editSaturdayOpen'");
    target.editSaturdayOpen = finder.castView(view, R.id.saturdayOpen, "field 'editSaturdayOpen'");
    view = finder.findRequiredView(source, R.id.saturdayClose, "field 'editSaturdayClose'");
    target.editSaturdayClose = finder.castView(view, R.id.saturdayClose, "field 'editSaturdayClose'");
  }

  /**
   * Clears each field that bind assigned, in the same order, so the fragment stops holding
   * references to these views; reading any of these fields after this call yields null.
   */
  @Override public void unbind(T target) {
    // This only nulls the fields; it does not change the views themselves or their state.
    target.mRelativeLayout = null;
    target.editCode = null;
    target.editName = null;
    target.editAddress1 = null;
    target.editAddress2 = null;
    target.editCsz = null;
    target.btnCszThumb = null;
    target.editBillTo = null;
    target.btnBillToThumb = null;
    target.editSalesperson = null;
    target.btnSalespersonThumb = null;
    target.isProspect = null;
    target.isNotProspect = null;
    target.isCustomsBroker = null;
    target.isNotCustomsBroker = null;
    target.isManualExchangePosting = null;
    target.isNotManualExchangePosting = null;
    target.editCategory = null;
    target.btnCategoryThumb = null;
    target.editCommodity = null;
    target.btnCommodityThumb = null;
    target.isShipper = null;
    target.isNotShipper = null;
    target.isConsignee = null;
    target.isNotConsignee = null;
    target.isTerminal = null;
    target.isNotTerminal = null;
    target.isDistributionCenter = null;
    target.isNotDistributionCenter = null;
    target.isDropYard = null;
    target.isNotDropYard = null;
    target.isCustomer = null;
    target.isNotCustomer = null;
    target.isApptRequired = null;
    target.isNotApptRequired = null;
    target.isTripStarter = null;
    target.isNotTripStarter = null;
    target.isSteamshipLine = null;
    target.isNotSteamshipLine = null;
    target.editInsurance = null;
    target.btnInsuranceThumb = null;
    target.spinFuelRegion = null;
    target.isPalletsRequired = null;
    target.isNotPalletsRequired = null;
    target.editMaxBalance = null;
    target.editCurrentBalance = null;
    target.editLoadingTime = null;
    target.editUnloadingTime = null;
    target.spinLoadUnloadParam = null;
    target.editLoadUnloadCount = null;
    target.isExclude = null;
    target.isNotExclude = null;
    // The fourteen opening-hours fields are cleared last, mirroring their order in bind.
    target.editSundayOpen = null;
    target.editSundayClose = null;
    target.editMondayOpen = null;
    target.editMondayClose = null;
    target.editTuesdayOpen = null;
    target.editTuesdayClose = null;
    target.editWednesdayOpen = null;
    target.editWednesdayClose = null;
    target.editThursdayOpen = null;
    target.editThursdayClose = null;
    target.editFridayOpen = null;
    target.editFridayClose = null;
    target.editSaturdayOpen = null;
    target.editSaturdayClose = null;
  }
}
