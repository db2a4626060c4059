/*
 * Shows one extra-pay or other-pay record for a movement, either read-only from a record passed in
 * the intent or as an editable form that creates a new record. onCreate reads the "move" row and
 * an optional "extraPay" row, binds the views, prepares the driver/carrier spinner and then calls
 * either setupViewMode or setupCreateMode. In create mode, edits to units and rate, and a deduct
 * code picked through DeductCodeListActivity, update mUnits and mRate, and updateAmounts keeps the
 * amount field equal to their product. The create menu item calls submit, which turns the fields
 * into one XML element, sends it with an HTTP PUT on a worker thread and posts the outcome to
 * handleResult through the static handler.
 */
package com.tms.android.dsp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.drs.DeductCodeListActivity;
import com.tms.android.general.UserActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.filters.DecimalInputFilter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowDeductCode;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.CustomCurrencyEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;

public class ExtraPayActivity extends LmeActivity
{
   /**
    * Shared by all instances and created by the first onCreate, so it is bound to the thread that
    * runs onCreate. The worker thread in submit uses it to run results and toasts on that thread.
    */
   private static Handler sHandler;
   /**
    * Request code for the deduct-code picker, matched again in onActivityResult.
    */
   static final int CODE_THUMB = 0;
   /**
    * One filter array is shared by the units field and the rate field.
    */
   static InputFilter[] sDecimalFilter = { new DecimalInputFilter() };

   /**
    * Non-null only when the intent carries "extraPay". View mode reads every displayed value from
    * it.
    */
   private TableRow mExtraPay;
   private RowMovement mRowMovement;
   /**
    * True exactly when the intent has an "extraPay" extra. It selects view mode or create mode.
    */
   private boolean mIsViewMode;

   @Bind(R.id.mainLayout) ViewGroup mViewGroup;

   @Bind(R.id.orderManifestIdLabel) TextView tvOrderManifestId;
   @Bind(R.id.driverCarrierLabel) TextView tvDriverCarrierId;

   @Bind(R.id.orderId) CustomEdit editOrderId;
   @Bind(R.id.moveId) CustomEdit editMoveId;
   @Bind(R.id.driverId) Spinner spinDriverId;
   @Bind(R.id.issuedBy) CustomEdit editIssuedBy;
   @Bind(R.id.date) CustomDateEdit editDate;
   @Bind(R.id.memoNumber) CustomEdit editMemoNumber;
   @Bind(R.id.deductCode) CustomThumbEdit editDeductCode;
   @Bind(R.id.deductCodeThumb) ImageButton deductCodeThumb;
   @Bind(R.id.description) CustomEdit editDescription;
   @Bind(R.id.units) CustomEdit editUnits;
   @Bind(R.id.rate) CustomEdit editRate;
   @Bind(R.id.amount) CustomCurrencyEdit editAmount;
   @Bind(R.id.amountThumb) Button amountThumb;

   /**
    * Numeric state behind the units, rate and amount fields. It is set only in create mode, where
    * mAmount is kept equal to mUnits times mRate.
    */
   private BigDecimal mUnits;
   private BigDecimal mRate;
   private BigDecimal mAmount;
   /**
    * Assigned only in setupCreateMode. dataToXml sends it as transaction_date.
    */
   private Date mTransactionDate;

   private ArrayAdapter<String> mDriverIdAdapter;

   private DataFormatter mDataFormatter;
   public final String functionalArea = "D";
   /**
    * Shown by submit and closed by dismissPDRunnable.
    */
   private ProgressDialog mProgressDialog;

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // The layout must be set before ButterKnife.bind, or the bound ids cannot be found.
      this.setContentView(R.layout.activity_extra_pay, Boolean.FALSE, functionalArea);
      ButterKnife.bind(this);
      
      // The handler is built only once, on the thread running onCreate, so posted runnables run on
      // that thread's looper.
      if (sHandler == null)
         sHandler = new Handler();
      mDataFormatter = new DataFormatter();

      Intent i = this.getIntent();
      
      // Only the presence of this extra decides view mode. Its value is cast to TableRow.
      if (i.hasExtra("extraPay"))
      {
         mExtraPay = (TableRow)i.getSerializableExtra("extraPay");
         mIsViewMode = true;
      }
      
      // The "move" row is read in both modes and used without a null check below, so every caller
      // must supply it.
      mRowMovement = (RowMovement)i.getSerializableExtra("move");

      mDriverIdAdapter = new ArrayAdapter<>(this,
            android.R.layout.simple_spinner_item);
      mDriverIdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      spinDriverId.setAdapter(mDriverIdAdapter);

      // With more than one order the id field is labelled as a manifest. Create mode then fills it
      // with manifest_id.
      if (mRowMovement.getOrders().size() > 1)
         tvOrderManifestId.setText(getString(R.string.extra_pay_manifest));
      // The brokerage flag switches the label from driver to carrier. The same flag also selects
      // payee_id or driver_id, the source of the spinner entries and the progress text in submit.
      if (mRowMovement.getBoolean("brokerage"))
         tvDriverCarrierId.setText(getString(R.string.extra_pay_carrier_id));
      
      editAmount.setThumbBox(amountThumb);
      LmeUtil.setFieldsHiddenByTable(mViewGroup, "driver_extra_pay");

      if (mIsViewMode)
         setupViewMode();
      else
         setupCreateMode();
   }

   private void setupViewMode()
   {
      // All fields are put into display mode before any value is filled in.
      setFieldsEnabled(false);

      editOrderId.setText(mExtraPay.getString("order_id"));
      editMoveId.setText(mExtraPay.getString("movement_id"));
      //driver id spinner is set below
      editIssuedBy.setText(mExtraPay.getChildRows().get("enteredByUser").toString());
      editDate.setText(mExtraPay.getDateTimeAsString("transaction_date"));
      editMemoNumber.setText(mExtraPay.getString("reference_no"));
      editDeductCode.setText(mExtraPay.getString("deduct_code_id"));
      editDescription.setText(mExtraPay.getString("short_desc"));
      editUnits.setText(mExtraPay.getString("units"));
      editRate.setText(mExtraPay.getString("rate"));
      editAmount.setCurrency(mExtraPay.getCurrency("amount"));
      
      // In view mode the spinner holds exactly one entry: payee_id for brokerage, otherwise
      // driver_id.
      if (mRowMovement.getBoolean("brokerage"))
         mDriverIdAdapter.add(mExtraPay.getString("payee_id"));
      else
         mDriverIdAdapter.add(mExtraPay.getString("driver_id"));

      //IssuedBy user is a clickable link
      editIssuedBy.setTextColor(Util.getTextColorLink(getApplicationContext()));
      // Tapping the issued-by value opens UserActivity with the entering user's row as "data".
      editIssuedBy.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            Intent i = new Intent();
            i.setClass(getApplicationContext(), UserActivity.class);
            i.putExtra("data", 
                  (RowUsers)mExtraPay.getChildRows().get("enteredByUser"));
            startActivity(i);
         }
      });
   }
   
   private void setupCreateMode()
   {
      setFieldsEnabled(true);
      
      // Spinner entries are the carrier id for brokerage. Otherwise they are driver 1 plus driver
      // 2 when present, so the user can pick between two drivers.
      if (mRowMovement.getBoolean("brokerage"))
         mDriverIdAdapter.add(mRowMovement.getCarrier().getId());
      else
      {
         mDriverIdAdapter.add(mRowMovement.getDriver1().getId());
         if (mRowMovement.getDriver2() != null)
            mDriverIdAdapter.add(mRowMovement.getDriver2().getId());
      }

      // Exactly one order fills in that order's id. Any other count, including zero, falls back to
      // the movement's manifest_id.
      if (mRowMovement.getOrders().size() == 1)
         editOrderId.setText(mRowMovement.getOrders().get(0).getString("id"));
      else 
         editOrderId.setText(mRowMovement.getString("manifest_id"));
      editMoveId.setText(mRowMovement.getString("id"));
      editIssuedBy.setText(RowUsers.getCurrentUser().getId());
      // The transaction date is fixed when the form opens, not when it is submitted. It is shown
      // formatted here and sent through dateXmlConvert.
      mTransactionDate = new Date();
      editDate.setText(mDataFormatter.dateOutConvert(mTransactionDate, true));
      editUnits.setText("1");
      
      // Starting values match the units text "1". Rate and amount start at zero, so the first
      // product is zero until a rate is entered or picked.
      mUnits = BigDecimal.ONE;
      mRate = BigDecimal.ZERO;
      mAmount = BigDecimal.ZERO;
      
      editDeductCode.setThumbBox(deductCodeThumb);
      // The thumb edit's intent is pointed at DeductCodeListActivity. Its button then launches
      // that intent for a result under CODE_THUMB.
      editDeductCode.getIntent().setClass(getApplicationContext(), 
            DeductCodeListActivity.class);
      editDeductCode.setButtonOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View arg0)
         {
            ExtraPayActivity.this.startActivityForResult(   //Start my new activity, bring the selection back
                  editDeductCode.getIntent(), CODE_THUMB);
         }
      });
      
      //Add filter for entering decimal values only in EditText field
      editUnits.setFilters(sDecimalFilter);
      editUnits.setOnFocusChangeListener(new View.OnFocusChangeListener()
      {
         @Override
         public void onFocusChange(View v, boolean hasFocus)
         {
            // The value is parsed only when focus leaves a non-empty field. Clearing the field
            // keeps the previous mUnits, so the amount is not reset.
            if (!hasFocus && !Util.isEmptyString(editUnits.getText().toString()))
            {
               mUnits = new BigDecimal(editUnits.getText().toString());
               // For example, leaving units with "2.5" while mRate is 40 gives an mAmount of
               // 100.0, shown as "100.000000".
               updateAmounts();
            }
         }
      });
      
      editRate.setFilters(sDecimalFilter);
      editRate.setOnFocusChangeListener(new View.OnFocusChangeListener()
      {
         @Override
         public void onFocusChange(View v, boolean hasFocus)
         {
            // Follows the same rule as units: an empty field keeps the previous rate when focus
            // leaves.
            if (!hasFocus && !Util.isEmptyString(editRate.getText().toString()))
            {
               mRate = new BigDecimal(editRate.getText().toString());
               updateAmounts();
            }
         }
      });

      // Runs after setFieldsEnabled(true), so deny rows override the edit mode just set.
      setEditPermissions();
   }

   //set permissions
   private void setEditPermissions()
   {
      // Each deny row's item is compared with the tag of the spinner and of five edits. The first
      // match in the chain makes that view read-only, and an item that matches none is ignored.
      // Every view compared here needs a tag, because toString is called on it.
      for (TableRow row : ContextWrapper.META.getTableEditDenies("driver_extra_pay"))
      {
         if (row.getString("item").equals(spinDriverId.getTag().toString()))
         {
            spinDriverId.setEnabled(false);
         }
         else if (row.getString("item").equals(editMemoNumber.getTag().toString()))
         {
            editMemoNumber.setDisplayMode();
         }
         else if (row.getString("item").equals(editDeductCode.getTag().toString()))
         {
            editDeductCode.setDisplayMode();
         }
         else if (row.getString("item").equals(editDescription.getTag().toString()))
         {
            editDescription.setDisplayMode();
         }
         else if (row.getString("item").equals(editUnits.getTag().toString()))
         {
            editUnits.setDisplayMode();
         }
         else if (row.getString("item").equals(editRate.getTag().toString()))
         {
            editRate.setDisplayMode();
         }
      }
   }
   
   /**
    * Only the spinner, memo, deduct code, description, units and rate follow the flag. Order id,
    * move id, issued by, date and amount always stay in display mode, so the amount changes only
    * through updateAmounts.
    */
   private void setFieldsEnabled(boolean enabled)
   {
      spinDriverId.setEnabled(enabled);
      
      if (enabled)
      {
         editMemoNumber.setEditMode();
         editDeductCode.setEditMode();
         editDescription.setEditMode();
         editUnits.setEditMode();
         editRate.setEditMode();
      }
      else
      {
         editMemoNumber.setDisplayMode();
         editDeductCode.setDisplayMode();
         editDescription.setDisplayMode();
         editUnits.setDisplayMode();
         editRate.setDisplayMode();
      }

      editOrderId.setDisplayMode();
      editMoveId.setDisplayMode();
      editIssuedBy.setDisplayMode();
      editDate.setDisplayMode();
      editAmount.setDisplayMode();
   }
   
   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      getMenuInflater().inflate(R.menu.extra_pay, menu);

      // When an existing record is being viewed, this menu group is hidden.
      if (getIntent().hasExtra("extraPay"))
         menu.setGroupVisible(R.id.menuGroup_extra_pay_6, false);

      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      switch (item.getItemId()) 
      {
      // This is the only item acted on. Every selection still returns true.
      case R.id.menu_create_extra_pay:
         // Create the extra pay.
         submit();
         break;
      }

      return true;
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      // Results that are not RESULT_OK, such as a cancelled picker, leave the form unchanged.
      if (resultCode == RESULT_OK)
      {
         switch (requestCode)
         {
         case CODE_THUMB:            
            // The picked deduct code comes back as the "result" extra and fills both the code and
            // the description.
            RowDeductCode rowDeductCode = (RowDeductCode)data.getSerializableExtra("result");
            editDeductCode.setText(rowDeductCode.getString("id"));
            editDescription.setText(rowDeductCode.getString("short_desc"));

            //Save deduct code rate amount & update total amount
            BigDecimal codeRate = rowDeductCode.getDecimal("amount");
            // For a null or zero amount the previous rate and the rate text are both kept.
            if (codeRate != null && codeRate.compareTo(BigDecimal.ZERO) != 0)
            {
               mRate = codeRate;
               // Locale.US keeps '.' as the decimal separator, so the text can be parsed again by
               // new BigDecimal. For example, a code amount of 12.5 shows as "12.500000".
               editRate.setText(String.format(Locale.US, "%f", mRate));
            }
            // Runs even when the rate was kept, so the amount reflects the current units.
            updateAmounts(); //update the amounts to reflect a possible change in rate
            break;
         default:
            break;
         }
      }
   }

   private void updateAmounts()
   {
      // Both values are null outside create mode. For example, 3 units times a rate of 12.5 stores
      // 37.5 and shows "37.500000".
      if (mUnits != null && mRate != null)
      {
         mAmount = mUnits.multiply(mRate);
         editAmount.setText(String.format(Locale.US, "%f", mAmount));
      }
   }
   
   /**
    * Posted from the worker's finally block after the result runnable, so the dialog closes after
    * handleResult runs, on success and on failure.
    */
   private Runnable dismissPDRunnable = new Runnable()
   {
      @Override
      public void run()
      {
         mProgressDialog.dismiss();
      }
   };
   
   private void submit()
   {
      // Clearing focus fires the focus listeners, so a units or rate value still being typed is
      // parsed and the amount updated before the XML is built.
      if (editUnits.hasFocus()) editUnits.clearFocus();
      if (editRate.hasFocus()) editRate.clearFocus();
      // The XML is built here on the calling thread because it reads view contents. The worker
      // thread only sends it.
      final String xml = dataToXml();
      Log.d(Util.getTag(getApplicationContext()), xml);
      // Shows an indeterminate progress dialog whose text depends on the brokerage flag.
      mProgressDialog = ProgressDialog.show(this, "", 
            mRowMovement.getBoolean("brokerage") ? 
                  "Creating carrier other pay..." : 
               "Creating driver extra pay", true);

      Thread t = new Thread()
      {
         @Override
         public void run()
         {
            Looper.prepare();

            try
            {
               // Sends a PUT to /movements/{id}/otherPay with the XML as the body. body() and
               // code() read the response on this worker thread.
               final HttpRequest request = TmsHttpRequest.put(getApplicationContext(), 
                     "/movements/" + mRowMovement.getString("id") + "/otherPay", xml);
               final String responseMessage = request.body();
               final int code = request.code();

               // The status code and body are handed to handleResult on the handler's thread,
               // because that method touches views and the activity.
               sHandler.post(new Runnable()
               {
                  @Override
                  public void run()
                  {
                     handleResult(code, responseMessage);
                  }
               });
            }
            catch (Exception ex)
            {
               // On an exception a log entry is written and a message is shown. The screen stays
               // open.
               sHandler.post(new Runnable()
               {
                  @Override
                  public void run()
                  {
                     Toast.makeText(getApplicationContext(), "Unable to send extra/other pay.",
                           Toast.LENGTH_SHORT).show();
                  }
               });
               Log.e(Util.getTag(getApplicationContext()), "Unable to send extra/other pay.");
               Log.e(Util.getTag(getApplicationContext()), ex.getMessage());
            }
            finally
            {
               // Runs on every path, so the progress dialog is always closed.
               sHandler.post(dismissPDRunnable);
            }
         }
      };
      t.start();
   }

   /**
    * Builds a single self-closing driver_extra_pay element with its attributes in a fixed order.
    * Every text value is escaped, so a description of A & B is sent as short_desc="A &amp; B". The
    * amount is sent as the text shown in editAmount, for example "37.500000". The spinner
    * selection goes out as payee_id for brokerage and as driver_id otherwise.
    */
   private String dataToXml()
   {
      StringBuilder builder = new StringBuilder("<driver_extra_pay ");
      builder.append("amount=\"").append(escapeXml(String.valueOf(editAmount.getText()))).append("\" ");
      builder.append("deduct_code_id=\"").append(escapeXml(String.valueOf(editDeductCode.getText()))).append("\" ");
      builder.append("entered_user_id=\"").append(escapeXml(editIssuedBy.getText().toString())).append("\" ");
      builder.append("movement_id=\"").append(escapeXml(editMoveId.getText().toString())).append("\" ");
      builder.append("order_id=\"").append(escapeXml(editOrderId.getText().toString())).append("\" ");
      builder.append("rate=\"").append(escapeXml(editRate.getText().toString())).append("\" ");
      builder.append("reference_no=\"").append(escapeXml(editMemoNumber.getText().toString())).append("\" ");
      builder.append("short_desc=\"").append(escapeXml(editDescription.getText().toString())).append("\" ");
      builder.append("units=\"").append(escapeXml(editUnits.getText().toString())).append("\" ");
      // The date is written through dateXmlConvert without escaping.
      builder.append("transaction_date=\"").append(DataFormatter.dateXmlConvert(mTransactionDate)).append("\" ");
      if (mRowMovement.getBoolean("brokerage"))
         builder.append("payee_id=\"").append(escapeXml(spinDriverId.getSelectedItem().toString())).append("\" ");
      else
         builder.append("driver_id=\"").append(escapeXml(spinDriverId.getSelectedItem().toString())).append("\" ");
      builder.append(" />");

      return (builder.toString());
   }

   // Escapes characters that are not allowed inside an XML attribute value
   private static String escapeXml(String value)
   {
      // "&" is replaced first so the entities added by the later replacements are not escaped
      // again. For example, "<" becomes "&lt;", not "&amp;lt;".
      return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;");
   }

   private void handleResult(int result, String responseMessage)
   {
      // Only 201 Created counts as success. Any other code, including 200, shows the response body
      // as a toast and keeps the screen open.
      if (result == java.net.HttpURLConnection.HTTP_CREATED)
      {
         Intent resultData = new Intent();
         // The caller receives the server's response body as "message" together with result=true.
         resultData.putExtra("message", responseMessage);
         resultData.putExtra("result", true);
         this.setResult(RESULT_OK, resultData);
         finish();
      }
      else
      {
         Toast.makeText(getApplicationContext(), responseMessage, Toast.LENGTH_SHORT).show();
      }
   }
}
