/*
 * Fills the customer general fragment's widget fields from its inflated layout and clears them
 * again. bind runs one lookup-and-cast pair per field. findRequiredView fetches the view by
 * resource id and castView converts it to the field's declared type. The quoted field description
 * is what ButterKnife reports when a view is missing or has the wrong type. unbind sets the same
 * 31 fields back to null, so the fragment holds no view references once its view is destroyed. The
 * two methods must list the same fields; a field present in only one of them is either never bound
 * or keeps a stale view.
 */
package com.tms.android.ar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomCityEdit;
import com.tms.android.lib.views.CustomCurrencyEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.GeocodedEdit;
import com.tms.android.lib.views.UrlEdit;
import com.tms.android.lib.views.YesNoToggle;

public class CustomerActivity$CustomerGeneralFragment$$ViewBinder<T extends com.tms.android.ar.CustomerActivity.CustomerGeneralFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The fragment passes its inflated root view as source, so each id is searched only inside that
   * layout. findRequiredView throws on the first id it cannot find, and every field after it stays
   * unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // A single scratch variable is reused for every lookup; each value is only needed until the
    // following castView call.
    View view;
    // The root container is what the fragment hands to LmeUtil, both to hide fields by table and
    // to collect search values, so it is bound before the widgets inside it.
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
    target.mViewGroup = finder.castView(view, R.id.mainLayout, "field 'mViewGroup'");
    view = finder.findRequiredView(source, R.id.code, "field 'editCustomerId'");
    target.editCustomerId = finder.castView(view, R.id.code, "field 'editCustomerId'");
    view = finder.findRequiredView(source, R.id.name, "field 'editName'");
    target.editName = finder.castView(view, R.id.name, "field 'editName'");
    view = finder.findRequiredView(source, R.id.address1, "field 'editAddress1'");
    target.editAddress1 = finder.castView(view, R.id.address1, "field 'editAddress1'");
    view = finder.findRequiredView(source, R.id.address2, "field 'editAddress2'");
    target.editAddress2 = finder.castView(view, R.id.address2, "field 'editAddress2'");
    view = finder.findRequiredView(source, R.id.csz, "field 'editCsz'");
    target.editCsz = finder.castView(view, R.id.csz, "field 'editCsz'");
    // Each thumb button is bound as a separate view. The fragment links it to its edit field
    // through setThumbBox after binding, so both ids must exist in the layout.
    view = finder.findRequiredView(source, R.id.cszThumb, "field 'btnCszThumb'");
    target.btnCszThumb = finder.castView(view, R.id.cszThumb, "field 'btnCszThumb'");
    view = finder.findRequiredView(source, R.id.website, "field 'editWebsite'");
    target.editWebsite = finder.castView(view, R.id.website, "field 'editWebsite'");
    view = finder.findRequiredView(source, R.id.hours, "field 'editBusinessHours'");
    target.editBusinessHours = finder.castView(view, R.id.hours, "field 'editBusinessHours'");
    view = finder.findRequiredView(source, R.id.salesperson, "field 'editSalesperson'");
    target.editSalesperson = finder.castView(view, R.id.salesperson, "field 'editSalesperson'");
    view = finder.findRequiredView(source, R.id.salespersonThumb, "field 'btnSalespersonThumb'");
    target.btnSalespersonThumb = finder.castView(view, R.id.salespersonThumb, "field 'btnSalespersonThumb'");
    // The currency fields and their thumb buttons alternate here; each pair is linked later by the
    // fragment, and the currency fields also receive the search-mode flag.
    view = finder.findRequiredView(source, R.id.balance, "field 'editBalance'");
    target.editBalance = finder.castView(view, R.id.balance, "field 'editBalance'");
    view = finder.findRequiredView(source, R.id.balanceThumb, "field 'btnBalanceThumb'");
    target.btnBalanceThumb = finder.castView(view, R.id.balanceThumb, "field 'btnBalanceThumb'");
    view = finder.findRequiredView(source, R.id.highBalance, "field 'editHighBalance'");
    target.editHighBalance = finder.castView(view, R.id.highBalance, "field 'editHighBalance'");
    view = finder.findRequiredView(source, R.id.highBalanceThumb, "field 'btnHighBalanceThumb'");
    target.btnHighBalanceThumb = finder.castView(view, R.id.highBalanceThumb, "field 'btnHighBalanceThumb'");
    view = finder.findRequiredView(source, R.id.pastDue, "field 'editPastDue'");
    target.editPastDue = finder.castView(view, R.id.pastDue, "field 'editPastDue'");
    view = finder.findRequiredView(source, R.id.pastDueThumb, "field 'btnPastDueThumb'");
    target.btnPastDueThumb = finder.castView(view, R.id.pastDueThumb, "field 'btnPastDueThumb'");
    view = finder.findRequiredView(source, R.id.lastShipDate, "field 'editLastShipDate'");
    target.editLastShipDate = finder.castView(view, R.id.lastShipDate, "field 'editLastShipDate'");
    view = finder.findRequiredView(source, R.id.lastBillDate, "field 'editLastBillDate'");
    target.editLastBillDate = finder.castView(view, R.id.lastBillDate, "field 'editLastBillDate'");
    view = finder.findRequiredView(source, R.id.lastPayment, "field 'editLastPayment'");
    target.editLastPayment = finder.castView(view, R.id.lastPayment, "field 'editLastPayment'");
    view = finder.findRequiredView(source, R.id.ordersBilled, "field 'editOrdersBilled'");
    target.editOrdersBilled = finder.castView(view, R.id.ordersBilled, "field 'editOrdersBilled'");
    view = finder.findRequiredView(source, R.id.ordersPaid, "field 'editOrdersPaid'");
    target.editOrdersPaid = finder.castView(view, R.id.ordersPaid, "field 'editOrdersPaid'");
    view = finder.findRequiredView(source, R.id.averageBill, "field 'editAverageBill'");
    target.editAverageBill = finder.castView(view, R.id.averageBill, "field 'editAverageBill'");
    view = finder.findRequiredView(source, R.id.averageBillThumb, "field 'btnAverageBillThumb'");
    target.btnAverageBillThumb = finder.castView(view, R.id.averageBillThumb, "field 'btnAverageBillThumb'");
    view = finder.findRequiredView(source, R.id.averagePayDays, "field 'editAveragePayDays'");
    target.editAveragePayDays = finder.castView(view, R.id.averagePayDays, "field 'editAveragePayDays'");
    view = finder.findRequiredView(source, R.id.creditLimit, "field 'editCreditLimit'");
    target.editCreditLimit = finder.castView(view, R.id.creditLimit, "field 'editCreditLimit'");
    view = finder.findRequiredView(source, R.id.creditLimitThumb, "field 'btnCreditLimitThumb'");
    target.btnCreditLimitThumb = finder.castView(view, R.id.creditLimitThumb, "field 'btnCreditLimitThumb'");
    // The two yes/no toggles are bound independently. The fragment registers each one as the
    // other's companion only after both fields are set.
    view = finder.findRequiredView(source, R.id.isAppReceived, "field 'isAppReceived'");
    target.isAppReceived = finder.castView(view, R.id.isAppReceived, "field 'isAppReceived'");
    view = finder.findRequiredView(source, R.id.isNotAppReceived, "field 'isNotAppReceived'");
    target.isNotAppReceived = finder.castView(view, R.id.isNotAppReceived, "field 'isNotAppReceived'");
    view = finder.findRequiredView(source, R.id.creditCheckDate, "field 'editCreditCheckDate'");
    target.editCreditCheckDate = finder.castView(view, R.id.creditCheckDate, "field 'editCreditCheckDate'");
    // The credit status spinner is looked up last. The fragment sets its position from the record,
    // reads its selected position and uses its tag as an XML attribute name.
    view = finder.findRequiredView(source, R.id.creditStatus, "field 'spinCreditStatus'");
    target.spinCreditStatus = finder.castView(view, R.id.creditStatus, "field 'spinCreditStatus'");
  }

  /**
   * Called through ButterKnife.unbind from the fragment's onDestroyView; after it runs, any
   * fragment code that touches these fields finds null.
   */
  @Override public void unbind(T target) {
    target.mViewGroup = null;
    target.editCustomerId = null;
    target.editName = null;
    target.editAddress1 = null;
    target.editAddress2 = null;
    target.editCsz = null;
    target.btnCszThumb = null;
    target.editWebsite = null;
    target.editBusinessHours = null;
    target.editSalesperson = null;
    target.btnSalespersonThumb = null;
    target.editBalance = null;
    target.btnBalanceThumb = null;
    target.editHighBalance = null;
    target.btnHighBalanceThumb = null;
    target.editPastDue = null;
    target.btnPastDueThumb = null;
    target.editLastShipDate = null;
    target.editLastBillDate = null;
    target.editLastPayment = null;
    target.editOrdersBilled = null;
    target.editOrdersPaid = null;
    target.editAverageBill = null;
    target.btnAverageBillThumb = null;
    target.editAveragePayDays = null;
    target.editCreditLimit = null;
    target.btnCreditLimitThumb = null;
    target.isAppReceived = null;
    target.isNotAppReceived = null;
    target.editCreditCheckDate = null;
    target.spinCreditStatus = null;
  }
}
