/*
 * Shows and edits the carrier pay for the movement passed in the "move" extra. It computes carrier
 * pay and total pay from the method, units and rate, checks the total against max and target pay
 * limits from dispatch control, and posts changes to the server. onCreate binds views, fills them
 * from the RowMovement, and hooks the spinner and rate field to recalculateTotals, which ends by
 * calling validateCarrierPay. The send menu item runs submit, which validates again and posts on a
 * worker thread. On success it finishes with RESULT_OK, or goes through sendTenderInfo first when
 * the payee uses EDI logistics. Worker threads hand UI work back through mUiHandler.
 */
package com.tms.android.dsp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.edi.EdiLogisticsTenderInfo;
import com.tms.android.edi.OutboundLoadTenderActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.filters.DecimalInputFilter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowDispatchControl;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.CustomCurrencyEdit;
import com.tms.android.lib.views.CustomEdit;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CarrierPayActivity extends LmeActivity {

    @Bind(R.id.mainLayout)
    ViewGroup mViewGroup;
    @Bind(R.id.targetPay)
    CustomCurrencyEdit editTargetPay;
    @Bind(R.id.targetPayThumb)
    Button targetPayThumb;
    @Bind(R.id.overrideTargetPay)
    CustomCurrencyEdit editOverrideTargetPay;
    @Bind(R.id.overrideTargetPayThumb)
    Button overrideTargetPayThumb;
    @Bind(R.id.maxPay)
    CustomCurrencyEdit editMaxPay;
    @Bind(R.id.maxPayThumb)
    Button maxPayThumb;
    @Bind(R.id.overrideMaxPay)
    CustomCurrencyEdit editOverrideMaxPay;
    @Bind(R.id.overrideMaxPayThumb)
    Button overrideMaxPayThumb;
    @Bind(R.id.overrideType)
    Spinner spinPayMethod;
    @Bind(R.id.overrideUnits)
    CustomEdit editPayUnits;
    @Bind(R.id.overridePayRate)
    CustomEdit editPayRate;
    @Bind(R.id.overridePayAmt)
    CustomCurrencyEdit editCarrierPay;
    @Bind(R.id.overridePayAmtThumb)
    Button overridePayAmtThumb;
    @Bind(R.id.overrideOtherPayAmt)
    CustomCurrencyEdit editOtherPay;
    @Bind(R.id.overrideOtherPayAmtThumb)
    Button overrideOtherPayAmtThumb;
    @Bind(R.id.overrideTotalPayAmt)
    CustomCurrencyEdit editTotalPay;
    @Bind(R.id.overrideTotalPayAmtThumb)
    Button overrideTotalPayAmtThumb;

    /**
     * Read from the intent in onCreate and used at once, so the extra must be present. It supplies
     * both the displayed values and the stored values that submit compares against.
     */
    private RowMovement mRowMovement;
    private ProgressDialog mProgressDialog;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the UI thread. The
     * workers in submit and sendTenderInfo rely on it for dialogs, toasts and starting activities.
     */
    private Handler mUiHandler;
    /**
     * Null when RowDispatchControl has no instance. validateCarrierPay then returns false and
     * submit refuses to send.
     */
    private TableRow mDispatchControl;
    /**
     * Request code for the tender screen. onActivityResult checks only the result code, not this
     * value.
     */
    private static int EDI_REQUEST = 0;
    public final String functionalArea = "D";

    /**
     * One shared filter array, applied in onCreate to the rate field, the units field and both
     * override fields.
     */
    static InputFilter[] sDecimalFilter = new InputFilter[1];

    static {
        sDecimalFilter[0] = new DecimalInputFilter();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carrier_pay, false, functionalArea);
        // Must follow setContentView so the bound ids resolve against the inflated layout.
        ButterKnife.bind(this);

        mRowMovement = (RowMovement) getIntent().getSerializableExtra("move");
        mUiHandler = new Handler();

        // Fields start read-only. The rate field is left editable here, the override max and
        // target fields are unlocked only from the menu, and units change through the spinner
        // listener.
        editTargetPay.setDisplayMode();
        editMaxPay.setDisplayMode();
        editOverrideMaxPay.setDisplayMode();
        editOverrideTargetPay.setDisplayMode();
        editPayUnits.setDisplayMode();
        editCarrierPay.setDisplayMode();
        editOtherPay.setDisplayMode();
        editTotalPay.setDisplayMode();

        setupThumbs();

        editTargetPay.setCurrency(mRowMovement.getCurrency("target_pay"));
        editMaxPay.setCurrency(mRowMovement.getCurrency("max_buy"));
        editOverrideMaxPay.setCurrency(mRowMovement.getCurrency("override_max_pay"));
        editOverrideTargetPay.setCurrency(mRowMovement.getCurrency("override_targetpay"));

        spinPayMethod.setSelection(mRowMovement.getTypeIndex(getResources()));
        editPayUnits.setText(mRowMovement.getString("override_units"));
        editPayRate.setText(mRowMovement.getString("override_pay_rate"));
        editCarrierPay.setCurrency(mRowMovement.getCurrency("override_pay_amt"));
        editOtherPay.setCurrency(mRowMovement.getCurrency("__otherPay"));
        editTotalPay.setCurrency(mRowMovement.getCurrency("__totalPay"));

        // Changing the method rewrites units and recalculates. Leaving the rate field recalculates
        // too.
        spinPayMethod.setOnItemSelectedListener(rateTypeListener);
        editPayRate.setOnFocusChangeListener(rateListener);

        // recalculateTotals parses the units text directly with new BigDecimal, which throws
        // NumberFormatException on non-numeric text. Units reach that field from the stored value
        // or from the Locale.US formatting in rateTypeListener.
        editPayRate.setFilters(sDecimalFilter);
        editPayUnits.setFilters(sDecimalFilter);
        editOverrideMaxPay.setFilters(sDecimalFilter);
        editOverrideTargetPay.setFilters(sDecimalFilter);

        LmeUtil.setFieldsHiddenByTable(mViewGroup, "movement");
        LmeUtil.setViewRowHidden(mViewGroup, editOtherPay, "driver_extra_pay", "rate");
        LmeUtil.setViewRowHidden(mViewGroup, editTotalPay, "movement", "override_pay_rate");

        // A missing dispatch control only shows a toast here; the screen still opens but cannot
        // submit.
        getDispatchControlSettings();
        // Runs after the display-mode setup, so a denied rate field ends up read-only even though
        // it was left editable above.
        setEditPermissions();
    }

    private void setupThumbs() {
        editTargetPay.setThumbBox(targetPayThumb);
        editOverrideTargetPay.setThumbBox(overrideTargetPayThumb);
        editMaxPay.setThumbBox(maxPayThumb);
        editOverrideMaxPay.setThumbBox(overrideMaxPayThumb);
        editCarrierPay.setThumbBox(overridePayAmtThumb);
        editOtherPay.setThumbBox(overrideOtherPayAmtThumb);
        editTotalPay.setThumbBox(overrideTotalPayAmtThumb);
    }

    /**
     * Matches each denied item for the movement table against the tags of the spinner and the rate
     * field. A match disables the spinner or makes the rate read-only. Both views need a tag in
     * the layout, since getTag().toString() throws on a null tag.
     */
    private void setEditPermissions() {
        for (TableRow tr : ContextWrapper.META.getTableEditDenies("movement")) {
            if (tr.getString("item").equals(spinPayMethod.getTag().toString())) {
                spinPayMethod.setEnabled(false);
            } else if (tr.getString("item").equals(editPayRate.getTag().toString())) {
                editPayRate.setDisplayMode();
            }
        }
    }

    private void getDispatchControlSettings() {
        mDispatchControl = RowDispatchControl.getInstance();
        if(mDispatchControl == null) {
            Toast.makeText(this, "Unable to get dispatch control settings.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Recalculates when the rate field loses focus, not on each keystroke. submit clears focus so
     * a pending rate edit is recalculated before validation.
     */
    View.OnFocusChangeListener rateListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus) {
                recalculateTotals();
            }
        }
    };

    /**
     * Each method change overwrites units with getRatingUnits, formatted with %f to six decimals,
     * so 123.45 becomes 123.450000. Locale.US keeps the dot separator that new BigDecimal in
     * recalculateTotals needs.
     */
    AdapterView.OnItemSelectedListener rateTypeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            editPayUnits.setText(String.format(Locale.US, "%f", getRatingUnits()));
            recalculateTotals();
        }
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {}
    };

    /**
     * Returns units for the selected method. Distance uses move_distance. CWT is total order
     * weight per 100 and Tons is weight per 2000, both rounded half up to 2 places; 12345
     * gives 123.45 CWT and 6.17 tons. Flat is 1. An empty distance or any other method gives 0.
     */
    private BigDecimal getRatingUnits() {
        // The selected text is compared with fixed English labels. A renamed or translated spinner
        // entry falls to the zero branch.
        String type = spinPayMethod.getSelectedItem().toString();
        BigDecimal units;

        if("Distance".equals(type) && !Util.isEmptyString(mRowMovement.getString("move_distance"))) {
            units = new BigDecimal(mRowMovement.getString("move_distance"));
        } else if("CWT".equals(type) && getOrdersWeight() != null){
            // getOrdersWeight starts from zero and never returns null. CWT and Tons therefore
            // always produce a value: 0.00 when no order has a weight.
            units = getOrdersWeight().divide(new BigDecimal(100.0), 2, BigDecimal.ROUND_HALF_UP);
        } else if("Tons".equals(type) && getOrdersWeight() != null){
            units = getOrdersWeight().divide(new BigDecimal(2000.0), 2, BigDecimal.ROUND_HALF_UP);
        } else if("Flat".equals(type)) {
            units = BigDecimal.ONE;
        } else {
            units = BigDecimal.ZERO;
        }

        return units;
    }

    /**
     * Sums weight over all orders of the movement, skipping orders whose weight text is empty. For
     * example, orders weighing 10000, empty and 2345 give 12345.
     */
    private BigDecimal getOrdersWeight() {
        BigDecimal weight = new BigDecimal(0);
        for(RowOrders o : mRowMovement.getOrders()) {
            if(!Util.isEmptyString(o.getString("weight"))) {
                weight = weight.add(o.getDecimal("weight"));
            }
        }
        return weight;
    }

    /**
     * Runs only when both units and rate are filled. Carrier pay is units times rate, so 123.45
     * units at a rate of 2.5 gives 308.625. The total adds other pay when that field is filled,
     * then validation runs and may toast a limit warning.
     */
    private void recalculateTotals() {
        if(!Util.isEmptyString(editPayUnits.getText().toString()) && !Util.isEmptyString(editPayRate.getText().toString())) {
            BigDecimal units = new BigDecimal(editPayUnits.getText().toString());
            BigDecimal rate = Util.formattedStringToDecimal(editPayRate.getText().toString());
            BigDecimal total = units.multiply(rate);

            // %f with the default locale writes six decimals, so 308.625 shows as 308.625000, and
            // the separator may be a comma. Later reads of this text go through
            // formattedStringToDecimal rather than new BigDecimal.
            editCarrierPay.setText(String.format(Locale.getDefault(), "%f", total));

            if(!Util.isEmptyString(editOtherPay.getText().toString())) {
                // Other pay comes from the field's currency value, not from its text.
                total = total.add(editOtherPay.getCurrency().getValue());
            }
            editTotalPay.setText(String.format(Locale.getDefault(), "%f", total));
            validateCarrierPay();
        }
    }

    /**
     * Returns false when dispatch control is missing or the total exceeds an enforced limit.
     * Filled override fields take precedence over the stored values. Max pay is checked first, and
     * a null max pay skips only that check.
     */
    private boolean validateCarrierPay() {
        BigDecimal maxPay = editMaxPay.getCurrency().getValue();
        // An empty override field falls back to the stored limit. The same holds for target pay
        // below.
        if(!Util.isEmptyString(editOverrideMaxPay.getText().toString()))
            maxPay = Util.formattedStringToDecimal(editOverrideMaxPay.getText().toString());

        BigDecimal targetPay = editTargetPay.getCurrency().getValue();
        if(!Util.isEmptyString(editOverrideTargetPay.getText().toString()))
            targetPay = Util.formattedStringToDecimal(editOverrideTargetPay.getText().toString());

        // Parsed from the text recalculateTotals wrote. If no recalculation has happened, it holds
        // the stored __totalPay value set in onCreate.
        BigDecimal totalPay = Util.formattedStringToDecimal(editTotalPay.getText().toString());

        if(mDispatchControl != null) {
            if (mDispatchControl.getBoolean("enforce_max_pay")) {
                // Without a max pay there is nothing to enforce here; the target pay is still checked.
                if (maxPay != null && totalPay != null && totalPay.compareTo(maxPay) > 0) {
                    showMessageToast("Total pay is greater than max pay. You will not be able to submit these changes.");
                    return false;
                }
            }

            // A null target returns true without further checks. The max check has already run
            // above, so nothing else is skipped.
            if (mDispatchControl.getBoolean("enforce_target_pay")) {
                if (targetPay == null) {
                    return true;
                } else if (totalPay != null && totalPay.compareTo(targetPay) > 0) {
                    showMessageToast("Total pay is greater than target pay. You will not be able to submit these changes.");
                    return false;
                }
            }

            return true;
        }
        return false;
    }

    private void showMessageToast(final String msg) {
        // Posting through mUiHandler lets worker threads call this method. The toast appears 500
        // ms later on the main thread.
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }, 500);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Hides each unlock item whose override action the user may not perform. Other inflated
        // items are left as they are.
        getMenuInflater().inflate(R.menu.carrier_pay, menu);
        for(int x = 0; x < menu.size(); x++) {
            switch (menu.getItem(x).getItemId()) {
                case R.id.menuUnlockOverride:
                    if(!ContextWrapper.META.isAllowed("Action", "Brokerage.Max pay override")) {
                        menu.getItem(x).setVisible(false);
                    }
                    break;
                case R.id.menuUnlockTarget:
                    if(!ContextWrapper.META.isAllowed("Action", "Brokerage.Target pay override")) {
                        menu.getItem(x).setVisible(false);
                    }
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuSend:
                submit();
                break;
            // Unlocking only switches the override field to edit mode. submit sends its value once
            // it differs from the stored override.
            case R.id.menuUnlockOverride:
                editOverrideMaxPay.setEditMode();
                break;
            case R.id.menuUnlockTarget:
                editOverrideTargetPay.setEditMode();
                break;
        }
        return true;
    }

    public void submit() {
        if(mDispatchControl == null) {
            showMessageToast("Unable to get dispatch control settings. Cannot submit changes. Please reload this screen to try again.");
        } else {
            // Clearing focus from the rate field fires rateListener, so carrier pay and total pay
            // reflect the latest rate before validateCarrierPay reads them.
            if(editPayRate.hasFocus())
                editPayRate.clearFocus();
            if(editPayUnits.hasFocus())
                editPayUnits.clearFocus();
            if(editOverrideMaxPay.hasFocus())
                editOverrideMaxPay.clearFocus();
            if(editOverrideTargetPay.hasFocus())
                editOverrideTargetPay.clearFocus();

            // A failed validation returns here after its own toast. Only a passing check shows the
            // progress dialog and starts the request thread.
            if(validateCarrierPay()) {
                mProgressDialog = ProgressDialog.show(this, "", "Updating carrier pay information...", true);
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        HashMap<String, String> params = new HashMap<String, String>();

                        // An override max pay is sent only when it parses, is non-zero, and either
                        // no stored override exists or it differs from the stored one. Stored 1500
                        // and typed 1500.00 are equal under compareTo, so nothing is sent, and a
                        // typed 0 is never sent.
                        BigDecimal maxPay = Util.formattedStringToDecimal(editOverrideMaxPay.getText().toString());
                        if(((mRowMovement.getCurrency("override_max_pay") == null && maxPay != null) ||
                                (maxPay != null && (mRowMovement.getCurrency("override_max_pay").getValue() == null ||
                                        mRowMovement.getCurrency("override_max_pay").getValue().compareTo(maxPay) != 0))) &&
                                BigDecimal.ZERO.compareTo(maxPay) != 0) {
                            params.put("overrideMaxPay", maxPay.toString());
                        }

                        // Same rule for the override target pay.
                        BigDecimal targetPay = Util.formattedStringToDecimal(editOverrideTargetPay.getText().toString());
                        if(((mRowMovement.getCurrency("override_targetpay") == null && targetPay != null) ||
                                (targetPay != null && (mRowMovement.getCurrency("override_targetpay").getValue() == null ||
                                        mRowMovement.getCurrency("override_targetpay").getValue().compareTo(targetPay) != 0))) &&
                                BigDecimal.ZERO.compareTo(targetPay) != 0) {
                            params.put("overrideTargetPay", targetPay.toString());
                        }

                        // Only send the rating fields when the carrier pay differs from the stored override pay amount
                        BigDecimal carrierPay = Util.formattedStringToDecimal(editCarrierPay.getText().toString());
                        if(carrierPay != null &&
                                (mRowMovement.getCurrency("override_pay_amt") == null ||
                                        (mRowMovement.getCurrency("override_pay_amt").getValue() == null ||
                                        mRowMovement.getCurrency("override_pay_amt").getValue().compareTo(carrierPay) != 0))) {
                            // The spinner label is mapped to its database value by position in the
                            // two string arrays, so both arrays must list methods in the same
                            // order. A label missing from the display array gives index -1, and
                            // get throws.
                            List<String> overrideTypeValues = Arrays.asList(getResources().getStringArray(R.array.movement_override_type));
                            List<String> overrideTypeDBValues = Arrays.asList(getResources().getStringArray(R.array.movement_override_type_db_values));
                            params.put("method", overrideTypeDBValues.get(overrideTypeValues.indexOf(spinPayMethod.getSelectedItem().toString())));
                            params.put("units", editPayUnits.getText().toString());
                            params.put("rate", editPayRate.getText().toString());
                            params.put("carrierPay", carrierPay.toString());
                        }

                        boolean success = false;
                        String body = "";
                        try {
                            // Posts to setPay for the movement id. Success needs a non-empty body
                            // and a status below 400; on failure the body is kept for the toast. A
                            // connection exception leaves the body empty.
                            final HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/carrierDispatch/setPay/" + mRowMovement.getString("id"), params, null);

                            success = !request.isBodyEmpty() && request.code() < 400;
                            if (!success) {
                                body = request.body();
                            }
                        } catch (HttpRequest.HttpRequestException e) {
                            success = false;
                        }
                        // On success the dialog is dismissed. When the movement has an override
                        // payee and EDI logistics is on, tender handling runs on the main thread;
                        // otherwise the activity finishes with an empty message.
                        if (success) {
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                }
                            });

                            if(!Util.isEmptyString(mRowMovement.getString("override_payee_id")) && ContextWrapper.META.getBoolean("hasEDILogistics")) {
                                mUiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendTenderInfo();
                                    }
                                });
                            } else {
                                finishOk("");
                            }
                        } else {
                            final String message = body;
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    showMessageToast("Unable to update carrier pay. " + message);
                                }
                            });
                        }
                    }
                };
                t.start();
            }
        }
    }

    /**
     * Fetches the next tender info for the override payee on a worker thread. With no info the
     * screen stays open, and with an error it finishes OK. With auto send it posts the tender and
     * finishes with the server reply or a retry notice. Otherwise it opens
     * OutboundLoadTenderActivity and waits for onActivityResult.
     */
    private void sendTenderInfo() {
        mProgressDialog = ProgressDialog.show(this, "", "Getting carrier tender information...");


        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final EdiLogisticsTenderInfo info = EdiLogisticsTenderInfo.getNextTenderInfo(getApplicationContext(), mRowMovement, mRowMovement.getString("override_payee_id"));
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                    }
                });
                if (info != null) {
                    if(!Util.isEmptyString(info.getError())) {
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                finishOk("");
                            }
                        });
                    } else if (info.isAutoSendTender()) {
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The send dialog and its later dismiss are posted from the same
                                // thread in order. The handler therefore shows it before it
                                // removes it, even though the request starts before either runs.
                                mProgressDialog = ProgressDialog.show(CarrierPayActivity.this, "", "Sending EDI tender...");
                            }
                        });

                        HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/carrierDispatch/logisticsTender/sendNonCancelTender/" + info.getAutoSendQueryString(mRowMovement, EdiLogisticsTenderInfo.PURPOSE_CHANGE, true), null);
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                            }
                        });
                        // Both branches finish OK because the pay itself was already saved. Only
                        // the message tells the caller whether the EDI send worked.
                        if (!request.isBodyEmpty()) {
                            finishOk(request.body());
                        } else {
                            finishOk("Could not send EDI notification. Please retry manually from the movement screen.");
                        }
                    } else {
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent i = new Intent();
                                i.setClass(getApplicationContext(), OutboundLoadTenderActivity.class);
                                i.putExtra("move", mRowMovement);
                                i.putExtra("info", info);
                                startActivityForResult(i, EDI_REQUEST);
                            }
                        });
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Completed paths end here with RESULT_OK and result true. msg carries the server reply or
     * notice, and is empty otherwise.
     */
    private void finishOk(String msg) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", true);
        returnIntent.putExtra("msg", msg);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any OK result from the tender screen finishes this one. A cancel leaves it open, with
        // the pay already saved.
        if (resultCode == RESULT_OK)
        {
            finishOk("");
        }
    }
}
