/*
 * Shows and edits the pieces, weight and minimum weight of the order held statically in
 * CustomerOrderActivity.sRowOrders. One cached instance is handed out by getInstance until
 * clearInstance drops it. onCreateView binds the views, takes MODE from the EDI or the customer
 * order activity, and runs search (3), display (2) or edit (0) setup. onResume repeats that setup
 * and falls back to edit for any other mode. In edit mode, focus listeners write changed values
 * back into the shared order and re-rate its charges when the weight fields change. Customer
 * lookups run off the UI thread and post their results back through a Handler or an AsyncTask.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.ar.CustomerActivity;
import com.tms.android.edi.EdiOrderActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.filters.DateInputFilter;
import com.tms.android.lib.filters.DecimalInputFilter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowCustomer;
import com.tms.android.lib.models.RowOtherCharge;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.CustomerParser;
import com.tms.android.lib.views.CustomEdit;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

public class OrderCustRatingFragment extends Fragment {

  /**
   * Creates the instance on first call; later calls return that same object until clearInstance,
   * after which the next call creates a fresh one.
   */
  public static OrderCustRatingFragment getInstance() {
    if (sOrderRatingFragment == null) {
      sOrderRatingFragment = new OrderCustRatingFragment();
    }
    return sOrderRatingFragment;
  }

  public static void clearInstance() {
    sOrderRatingFragment = null;
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.fragment_cust_rating, container,
        false);

    // Must come before any setup below, since every setup method reads the bound fields.
    ButterKnife.bind(this, rootView);

    mParentActivity = getActivity();
    // Picks which activity's static MODE governs this fragment.
    if (mParentActivity instanceof EdiOrderActivity) {
      mCalledFromEdi = true;
    }
    LmeUtil.setFieldsHiddenByTable(mRelativeLayout, "orders");
    if (mCalledFromEdi) {
      MODE = EdiOrderActivity.MODE;
    } else {
      MODE = CustomerOrderActivity.MODE;
    }

    setupThumbs();
    setupToggles();
    // MODE values other than 3, 2 and 0 get no setup here, although onResume treats them as edit.
    if (MODE == 3) {
      setupSearch();
    } else if (MODE == 2) {
      setupDisplay();
    } else if (MODE == 0) {
      setupEdit();
    }
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // After this the bound fields are null, so no setup method may run again on this instance.
    ButterKnife.unbind(this);
  }

  private void setFieldsEnabled(boolean enabled) {
    editPieces.setEnabledMode(enabled);
    editWeight.setEnabledMode(enabled);
    editMinWeight.setEnabledMode(enabled);
  }

  private void setupThumbs() {
  }

  private void setupToggles() {
    
  }

  /**
   * Enables all three fields and limits their input with the shared decimal filter.
   */
  void setupSearch() {
    setFieldsEnabled(true);
    editPieces.setFilters(sDecimalFilter);
    editWeight.setFilters(sDecimalFilter);
    editMinWeight.setFilters(sDecimalFilter);
  }

  /**
   * Read-only view of the order; nothing is filled when sRowOrders is null.
   */
  void setupDisplay() {
    setFieldsEnabled(false);
    if (CustomerOrderActivity.sRowOrders != null) {
      mRowCustomer = CustomerOrderActivity.sRowOrders.getCustomer();
      if (mRowCustomer != null) {
      }
      // The pieces field's tag serves as the order key, so the layout must give it a tag.
      editPieces.setText(CustomerOrderActivity.sRowOrders.getString(editPieces.getTag().toString()));
      editWeight.setText(CustomerOrderActivity.sRowOrders.getWeightDescriptionString());
      editMinWeight.setText(CustomerOrderActivity.sRowOrders.getMinWeightDescriptionString());
    }
  }

  public RelativeLayout getLayout() {
    return mRelativeLayout;
  }
  

  /**
   * Clears customer_id and shows progress, then fetches /customers/{id} in the background; the
   * first parsed customer, or null, is written back on the UI thread.
   */
  private class UpdateCustomerFieldsTask extends
      AsyncTask<String, Void, RowCustomer> {

    @Override
    protected void onPreExecute() {
      updateCustomerFields(null);
      mProgressDialog = ProgressDialog.show(getActivity(), "",
          "Getting customer details...");
    }

    @Override
    protected RowCustomer doInBackground(String[] params) {
      RowCustomer customer = null;
      HttpRequest request = TmsHttpRequest.get(
          getActivity().getApplicationContext(),
          "/customers/" + params[0], null);
      // Only an OK response with a non-empty body is parsed; anything else yields null, which
      // keeps customer_id empty.
      if (!request.isBodyEmpty() && request.code() == HttpURLConnection.HTTP_OK) {
        CustomerParser parser = new CustomerParser(CustomerParser.CUSTOMER_DETAIL);
        List<RowCustomer> custs = parser.parseDataSet(request.body());
        if (custs.size() > 0) {
          customer = custs.get(0);
        }
      }
      return customer;
    }

    @Override
    protected void onPostExecute(RowCustomer cust) {
      mProgressDialog.dismiss();
      updateCustomerFields(cust);
    }
  }

  /**
   * Unlike setupDisplay, this assumes sRowOrders is non-null. onResume calls it again, so each
   * listener is added only when the field has none yet.
   */
  void setupEdit() {
    setFieldsEnabled(true);
    editWeight.setText(CustomerOrderActivity.sRowOrders.getString("weight"));
    if (editWeight.getOnFocusChangeListener() == null)
    editWeight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      // Captured on focus gain and compared on focus loss: typing "100" over "80" stores "100"
      // under weight and re-rates, while leaving the text unchanged does nothing.
      private String mOldValue = "";

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          mOldValue = editWeight.getText().toString();
        } else {
          if (!mOldValue.equals(editWeight.getText().toString())) {
            CustomerOrderActivity.sRowOrders.setString("weight", editWeight.getText().toString());
            recalculateTotals();
          }
        }
      }
    });

    // The minimum weight is read from and written to the rate_min_weight key.
    editMinWeight.setText(CustomerOrderActivity.sRowOrders.getString("rate_min_weight"));
    // When the field loses focus, re-rate the order.
    if (editMinWeight.getOnFocusChangeListener() == null)
      editMinWeight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        private String mOldValue = "";

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          if (hasFocus) {
            mOldValue = editMinWeight.getText().toString();
          } else {
            if (!mOldValue.equals(editMinWeight.getText().toString())) {
              CustomerOrderActivity.sRowOrders.setString("rate_min_weight", editMinWeight.getText().toString());
              recalculateTotals();
            }
          }
        }
      });

    // A change to pieces is saved but does not trigger re-rating.
    if (editPieces.getOnFocusChangeListener() == null)
    editPieces.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      private String mOldValue = "";

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          mOldValue = editPieces.getText().toString();
        } else {
          if (!mOldValue.equals(editPieces.getText().toString())) {
            CustomerOrderActivity.sRowOrders.setString("pieces", editPieces.getText().toString());
          }
        }
      }
    });

    // Runs after the fields are enabled, so the deny list overrides edit mode.
    setEditPermissions();
  }

  /**
   * Each deny row's item is compared with the fields' tags; a match switches that field to display
   * mode, and a row affects at most one field.
   */
  private void setEditPermissions() {
    List<TableRow> editDenies = ContextWrapper.META.getTableEditDenies("orders");
    for (TableRow row:editDenies) {
      if (row.getString("item").equals(editPieces.getTag().toString())) {
        editPieces.setDisplayMode();
      }
      else if (row.getString("item").equals(editWeight.getTag().toString())) {
        editWeight.setDisplayMode();
      }
      else if (row.getString("item").equals(editMinWeight.getTag().toString())) {
        editMinWeight.setDisplayMode();
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The result extra carries the customer id that the task appends to its request path.
    if (resultCode == Activity.RESULT_OK) {
      switch(requestCode) {
        case CUSTOMER_REQUEST:
          // Fetch the selected customer's details.
          new UpdateCustomerFieldsTask().execute(data.getStringExtra("result"));
          break;
        default:
          break;
      }
    }
  }

  /**
   * A null customer sets customer_id to an empty string; this covers both the reset in
   * onPreExecute and a failed lookup.
   */
  private void updateCustomerFields(RowCustomer cust) {
    if (cust != null) {
      CustomerOrderActivity.sRowOrders.put("customer_id", cust.getId());
    } else {
      CustomerOrderActivity.sRowOrders.put("customer_id", "");
    }
  }

  /**
   * Runs after onCreateView as well, so the mode setup happens twice on first display.
   */
  public void onResume() {
    super.onResume();

    if (MODE == 3) {
      setupSearch();
    } else if (MODE == 2) {
      setupDisplay();
    } else  {
      setupEdit();
    }
  }

  /**
   * Reports no errors for any mode.
   */
  boolean dataHasErrors(int MODE) {
    return false;
  }

  /**
   * Triggered when the weight/minWeight change in edit mode; re-rates the other charges.
   */
  void recalculateTotals() {
    // Each other charge recomputes its rate from the order's current values.
    for (RowOtherCharge charge : CustomerOrderActivity.sRowOrders.getOtherCharges()) {
      charge.updateRate(CustomerOrderActivity.sRowOrders);
    }
    if (CustomerOrderActivity.sRowOrders.containsKey("rate_units")) {
      if (CustomerOrderActivity.sRowOrders.containsKey("rate")) {
        BigDecimal unitsAmt = CustomerOrderActivity.sRowOrders.getDecimal("rate_units");
        BigDecimal rateAmt = CustomerOrderActivity.sRowOrders.getDecimal("rate");
        unitsAmt.multiply(rateAmt);
      }
    }
  }

  /**
   * Determines the weight (weight or minimum weight) that is highest.
   * @return BigDecimal
   */
  private BigDecimal getHighestWeight() {
    // compareTo != 1 means weight <= minimum, so the minimum wins; for example, weight 80 and
    // minimum 100 give 100, while 150 and 100 give 150.
    BigDecimal weightAmount = Util.sanitizeDecimal(editWeight.getText().toString());
    BigDecimal minWeightAmount = Util.sanitizeDecimal(editMinWeight.getText().toString());

    if (weightAmount.compareTo(minWeightAmount) != 1) {
      weightAmount = minWeightAmount;
    }
    return weightAmount;
  }

  @Bind(R.id.mainLayout)
  RelativeLayout mRelativeLayout;
  @Bind(R.id.pieces)
  CustomEdit editPieces;
  @Bind(R.id.weight)
  CustomEdit editWeight;
  @Bind(R.id.minWeight)
  CustomEdit editMinWeight;

  /**
   * Shared cached instance returned by getInstance.
   */
  static OrderCustRatingFragment sOrderRatingFragment = null;

  private ProgressDialog mProgressDialog;
  /**
   * Tied to the looper of the thread that constructs the fragment; the worker thread posts its UI
   * work here.
   */
  private Handler mUiHandler = new Handler();
  private RowCustomer mRowCustomer;
  private boolean mCalledFromEdi;
  private Activity mParentActivity;

  /**
   * Copied from the parent activity in onCreateView and read again by onResume.
   */
  static int MODE;


  private static final int CUSTOMER_REQUEST = 20;

  // Lookup the customer.
  private View.OnClickListener customerListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {

      mProgressDialog = ProgressDialog.show(mParentActivity,
          "", "Searching", true);

      Thread t = new Thread() {
        public void run() {
          Looper.prepare();

          // Go to the Customer activity, so it will handle all state.
          try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("includeComments", "true");
            params.put("includeContacts", "true");
            HttpRequest request = TmsHttpRequest.get(
                getActivity().getApplicationContext(),
                "/customers/" + mRowCustomer.getId(), params);
            if (!request.isBodyEmpty()) {
              CustomerParser cParser = new CustomerParser(CustomerParser.CUSTOMER_DETAIL);
              final List<RowCustomer> singleCustomer = cParser
                  .parseDataSet(request.body());

              // When no customer is parsed, nothing is launched and only the final dismiss runs.
              if (!singleCustomer.isEmpty())
              mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                  Intent customerActivity = new Intent();
                  customerActivity.setClass(getActivity().getApplicationContext(),
                      CustomerActivity.class);
                  customerActivity.putExtra("data", singleCustomer.get(0));
                  customerActivity.putExtra("mode", 2);
                  customerActivity.putExtra("addCommentEnabled", ContextWrapper.META.isAllowed("com.tms.client.loadmaster.ar.EntryCustomer", "commentsGrid:buttonAdd"));
                  // Start CustomerActivity.
                  mProgressDialog.dismiss();
                  startActivity(customerActivity);
                }
              });
            }
          } catch (Exception e) {
            // Any failure is logged and falls through to the dismiss below.
            Log.e(
                Util.getTag(getActivity()
                    .getApplicationContext()),
                "Unable to parse results");
          }
          // Posted on every path, so the progress dialog closes whether or not an activity was
          // started.
          mUiHandler.post(new Runnable() {
            @Override
            public void run() {
              mProgressDialog.dismiss();
            }
          });
        }
      };
      t.start();
    }
  };

  /**
   * Static arrays shared by every field that uses them.
   */
  static InputFilter[] sDateFilter = {new DateInputFilter()};
  static InputFilter[] sDecimalFilter = {new DecimalInputFilter()};
}
