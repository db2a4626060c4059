/*
 * Shows, adds or edits one other charge belonging to an order and hands the edited record back to
 * the screen that started it. onCreate reads the mode, the charge and the order from the intent,
 * then fills the fields from the record, makes them editable, or both. Choosing or typing a charge
 * code runs SetChargeCodeDataTask to resolve the code, then RecalcRatesTask to load its details,
 * after which updateRateDetails fills in units, rate and amount. On send, getChanges copies the
 * field values into the record, which is returned together with the caller's position; delete
 * returns a delete flag instead.
 */
package com.tms.android.dsp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.ar.CustomerActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.Currency;
import com.tms.android.lib.models.RowCustomer;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowOtherCharge;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.models.Thumb;
import com.tms.android.lib.parsers.ChargeCodeParser;
import com.tms.android.lib.parsers.CustomerParser;
import com.tms.android.lib.parsers.ThumbParser;
import com.tms.android.lib.views.CustomCurrencyEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.YesNoToggle;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activity for creating and modifying other charge records in a dispatch context
 */
public class OrderOtherChargeActivity extends LmeActivity
{
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * a charge code pick from a customer pick.
     */
    private static final int CHARGE_CODE_REQUEST = 0;
    private static final int CUSTOMER_REQUEST = 1;
    // 0 = add, 1 = edit, 2 = view
    static int MODE;
    /**
     * Static and created once, in onCreate on the main thread, so worker threads post UI work
     * through it to the main looper.
     */
    private static Handler sHandler;
    /**
     * Same value that onCreate passes to setContentView.
     */
    public final String functionalArea = "D";
    @Bind(R.id.chargeId)
    CustomThumbEdit editChargeId;
    @Bind(R.id.chargeIdThumb)
    ImageButton chargeIdThumb;
    @Bind(R.id.units)
    CustomEdit editUnits;
    @Bind(R.id.calcMethod)
    CustomEdit editCalcMethod;
    @Bind(R.id.rate)
    CustomEdit editRate;
    @Bind(R.id.amount)
    CustomCurrencyEdit editAmount;
    @Bind(R.id.amountThumb)
    Button amountThumb;
    @Bind(R.id.customerId)
    CustomThumbEdit editCustomerId;
    @Bind(R.id.customerIdThumb)
    ImageButton customerIdThumb;
    @Bind(R.id.isEstFuelSurcharge)
    YesNoToggle isEstFuelSurcharge;
    @Bind(R.id.isNotEstFuelSurcharge)
    YesNoToggle isNotEstFuelSurcharge;
    @Bind(R.id.mainLayout)
    ViewGroup mViewGroup;
    /**
     * Record being shown or edited. It comes from the "charge" extra, or is created new in add
     * mode, and is what saveChanges returns.
     */
    private RowOtherCharge mRowOtherCharge;
    private ProgressDialog mProgressDialog;
    /**
     * Charge code details loaded by RecalcRatesTask. It stays null until a code is looked up, and
     * getChanges only writes the code, description and calc method while it is set.
     */
    private TableRow mCode;
    /**
     * Last rate used to recompute the amount. It stops the rate focus listener from recalculating
     * when the rate has not changed.
     */
    private BigDecimal mOldRate;
    /**
     * Last charge code id loaded or looked up. The charge field's focus listener compares against
     * it to decide whether a new lookup is needed.
     */
    private String mOldChargeCodeId = "";
    private String mShownCustomer;
    /**
     * Order from the intent. updateRateDetails passes it to the record to work out rating units.
     */
    private RowOrders mRowOrders;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The three-argument setContentView belongs to LmeActivity. ButterKnife.bind must follow
        // it, since the bound views live in that layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_charge, false, "D");
        ButterKnife.bind(this);

        if (sHandler == null)
            sHandler = new Handler();
        // Mode defaults to 2 (view) when the extra is absent. getExtras() is dereferenced
        // directly, so this screen expects the intent to carry extras.
        MODE = getIntent().getIntExtra("mode", 2);
        mRowOtherCharge = (RowOtherCharge) getIntent().getExtras().getSerializable("charge");
        mRowOrders = (RowOrders) getIntent().getSerializableExtra("order");
        // Units, calc method and amount are always display only; they are filled from the charge
        // code or by rate calculation, never typed.
        editCalcMethod.setDisplayMode();
        editAmount.setThumbBox(amountThumb);
        editAmount.setDisplayMode();
        isEstFuelSurcharge.setEnabled(false);
        isNotEstFuelSurcharge.setEnabled(false);
        editUnits.setDisplayMode();

        // hide rows configured as hidden for other charges
        LmeUtil.setRowHidden(mViewGroup, "other_charge");
        // Toggles are wired before setupDisplay sets their checked state, so loading the record
        // also marks the estimated-fuel toggle as changed.
        setupToggles();
        // View mode only displays. Add with no record creates an empty one and opens it for
        // editing. Edit, or add with a supplied record, first fills the fields from the record and
        // then makes them editable.
        if (MODE == 2)
            setupDisplay();
        else if (MODE == 0 && mRowOtherCharge == null)
        {
            mRowOtherCharge = new RowOtherCharge();
            setupAdd();
        }
        else
        {
            setupDisplay();
            setupAdd();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.send_cancel_delete, menu);
        // Menu visibility follows the intent's mode: view hides the whole group, add hides only
        // delete, and edit keeps send, cancel and delete.
        Intent i = getIntent();
        if (i.getIntExtra("mode", 2) == 2)
            menu.setGroupVisible(R.id.menuGroup_all, false);
        else if (i.getIntExtra("mode", 2) == 0)
            menu.findItem(R.id.menu_delete).setVisible(false);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
        case R.id.menu_cancel:
            cancelEdit();
            break;
        case R.id.menu_delete:
            deleteRecord();
            break;
        case R.id.menu_send:
            saveChanges();
            break;
        }

        // Every selection is reported as handled, including ids not in the switch.
        return true;
    }

    private void setupToggles()
    {
        // Each toggle is registered as the other's companion, so both act as one yes/no pair.
        isEstFuelSurcharge.addCompanionToggle(isNotEstFuelSurcharge);
        isEstFuelSurcharge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (mRowOtherCharge != null)
                    mRowOtherCharge.setBoolean(isEstFuelSurcharge.getTag().toString(), isEstFuelSurcharge.isChecked());
                isEstFuelSurcharge.setHasChanged(true);
            }
        });
        isNotEstFuelSurcharge.addCompanionToggle(isEstFuelSurcharge);
        isNotEstFuelSurcharge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Also reads the Est toggle, not the one clicked, so either side of the pair
                // updates the same single flag in the record.
                if (mRowOtherCharge != null)
                    mRowOtherCharge.setBoolean(isEstFuelSurcharge.getTag().toString(), isEstFuelSurcharge.isChecked());
                isEstFuelSurcharge.setHasChanged(true);
            }
        });
    }

    /**
     * Rate and customer follow enable. The charge code follows it only in add mode; in edit and
     * view modes the final check always puts it back in display mode.
     */
    private void setFieldsEnabled(boolean enable)
    {
        if (enable)
        {
            editRate.setEditMode();
            editCustomerId.setEditMode();
            if (MODE == 0)
                editChargeId.setEditMode();
        }
        else
        {
            editRate.setDisplayMode();
            editCustomerId.setDisplayMode();
            if (MODE == 0)
                editChargeId.setDisplayMode();
        }
        if (MODE == 1 || MODE == 2)
            editChargeId.setDisplayMode();
    }

    private void setupDisplay()
    {
        final RowCustomer rowCustomer = mRowOtherCharge.getCustomer();
        setFieldsEnabled(false);
        StringBuilder b = new StringBuilder();
        // Builds "id: descr", for example "FUEL: Fuel surcharge", or just the description when the
        // record has no charge id.
        if (!Util.isEmptyString(mRowOtherCharge.getString("charge_id")))
            b.append(mRowOtherCharge.getString("charge_id")).append(": ");
        b.append(mRowOtherCharge.getString("descr"));
        editChargeId.setText(b.toString());
        // Holds the bare id even though the field shows "id: descr"; the charge field's focus
        // listener compares this value with the field text.
        mOldChargeCodeId = mRowOtherCharge.getString("charge_id");
        editUnits.setText(mRowOtherCharge.getString(editUnits.getTag().toString()));
        editCalcMethod.setText(mRowOtherCharge.getString(editCalcMethod.getTag().toString()));
        editRate.setText(mRowOtherCharge.getString(editRate.getTag().toString()));
        // Each field reads the record column whose name is stored in that view's tag.
        editAmount.setCurrency(mRowOtherCharge.getCurrency(editAmount.getTag().toString()));
        // Exactly one toggle of the pair is checked; a record without the flag set shows as "not
        // estimated".
        if (mRowOtherCharge.getBoolean(isEstFuelSurcharge.getTag().toString()))
        {
            isEstFuelSurcharge.setChecked(true);
            isNotEstFuelSurcharge.setChecked(false);
        }
        else
        {
            isEstFuelSurcharge.setChecked(false);
            isNotEstFuelSurcharge.setChecked(true);
        }
        if (rowCustomer != null)
        {
            editCustomerId
                    .setText(getString(R.string.activity_oc_customer_id, rowCustomer.getId(), rowCustomer.getString("name")));
            // check permissions
            try
            {
                // Opening the customer detail requires permission for the customer entry screen.
                // If the check is denied or throws, the field only gets the primary text color and
                // no click action.
                if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.ar.EntryCustomer"))
                {
                    editCustomerId.setEditMode();
                    editCustomerId.setOnClickListener(new View.OnClickListener()
                    {

                        public void onClick(View view)
                        {
                            mProgressDialog = ProgressDialog.show(OrderOtherChargeActivity.this, "", "Searching", true);

                            Thread t = new Thread()
                            {
                                @Override
                                public void run()
                                {
                                    // A Looper is prepared because this is a plain worker thread.
                                    // UI work is still routed through sHandler to the main thread.
                                    Looper.prepare();
                                    HttpRequest request = null;
                                    try
                                    {

                                        request = TmsHttpRequest.get(getApplicationContext(),
                                                "/customers/" + mRowOtherCharge.getString("customer_id"), null);
                                        // Opens the customer screen only for a non-empty body with
                                        // a status below 400 that parses to at least one customer;
                                        // otherwise the dialog just closes.
                                        if (!request.isBodyEmpty() && request.code() < 400)
                                        {
                                            CustomerParser cParser = new CustomerParser(CustomerParser.CUSTOMER_DETAIL);
                                            final List<RowCustomer> singleCustomer = cParser.parseDataSet(request.body());

                                            if (!singleCustomer.isEmpty())
                                                sHandler.post(new Runnable()
                                            {

                                                public void run()
                                                {
                                                    Intent customerActivity = new Intent();
                                                    customerActivity.setClass(getApplicationContext(), CustomerActivity.class);
                                                    customerActivity.putExtra("data", singleCustomer.get(0));
                                                    OrderOtherChargeActivity.this.startActivity(customerActivity);
                                                }
                                            });
                                        }
                                    }
                                    catch (Exception parseException)
                                    {
                                        // The return still runs the finally block, so the progress
                                        // dialog is dismissed on failure as well.
                                        Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
                                        return;
                                    }
                                    finally
                                    {
                                        // Dismissal is posted to the main thread because dialogs
                                        // must be touched from the thread that created them.
                                        sHandler.post(new Runnable()
                                        {

                                            public void run()
                                            {
                                                mProgressDialog.dismiss();
                                            }
                                        });
                                    }
                                }
                            };

                            t.start();
                        }
                    });
                }
                else
                    editCustomerId.setTextColor(Util.getTextColorPrimary(getApplicationContext()));
            }
            catch (Exception e)
            {
                editCustomerId.setTextColor(Util.getTextColorPrimary(getApplicationContext()));
            }

        }
        else
            editCustomerId.setText(" ");
        // The customer text shown is "id name"; getChanges saves the field only once it differs.
        mShownCustomer = editCustomerId.getText().toString();
    }

    private void setupAdd()
    {
        // New charges default to "not estimated" before any user input.
        isNotEstFuelSurcharge.setChecked(true);
        setFieldsEnabled(true);

        editChargeId.setThumbBox(chargeIdThumb);
        editChargeId.setThumbKind("OTHER_CHARGE", "Other Charges");
        editChargeId.setButtonOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Opens the full-row chooser only while the field is focusable; the pick comes
                // back in onActivityResult under CHARGE_CODE_REQUEST.
                if (editChargeId.isFocusable())
                {
                    editChargeId.getIntent().setClass(getApplicationContext(), ThumbListFullRowActivity.class);
                    startActivityForResult(editChargeId.getIntent(), CHARGE_CODE_REQUEST);
                }
            }
        });
        editChargeId.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // only if focuschange is onloss
                if (!hasFocus)
                {
                    // Compared case-insensitively with the last loaded or looked-up charge code.
                    // Leaving the field without a change does not trigger a network lookup.
                    if (!mOldChargeCodeId.equalsIgnoreCase(editChargeId.getText().toString()))
                    {
                        // selected new charge code
                        new SetChargeCodeDataTask().execute(editChargeId.getText().toString());

                    }
                }
            }
        });
        editCustomerId.setThumbBox(customerIdThumb);
        editCustomerId.setThumbKind("CUSTOMER", "Customer");
        editCustomerId.setButtonOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (editCustomerId.isFocusable())
                {
                    // Uses the intent prepared by setThumbKind; the result is written straight
                    // into the field.
                    startActivityForResult(editCustomerId.getIntent(), CUSTOMER_REQUEST);

                }
            }
        });
        editRate.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // only if focuschange is onloss
                if (!hasFocus)
                {
                    // Recomputes amount as rate × units, for example 2.50 × 4 = 10.00. This
                    // happens only when the rate and units are non-empty and the rate numerically
                    // differs from the last rate used. compareTo ignores scale, so 2.5 and 2.50
                    // count as equal.
                    if (!Util.isEmptyString(editRate.getText().toString())
                            && !Util.isEmptyString(editUnits.getText().toString()))
                    {
                        // The rate and units text must parse as BigDecimal; non-numeric text makes
                        // new BigDecimal throw NumberFormatException.
                        if (mOldRate == null
                                || mOldRate.compareTo(new BigDecimal(editRate.getText().toString())) != 0)
                        {
                            BigDecimal rateAmount = new BigDecimal(editRate.getText().toString());
                            BigDecimal ratingUnits = new BigDecimal(editUnits.getText().toString());

                            // The amount currency is fixed as "USD", whatever currency the record
                            // already has.
                            editAmount.setCurrency( new Currency(rateAmount.multiply(ratingUnits), "USD"));
                            mOldRate = rateAmount;
                        }
                    }
                }

            }
        });
        // Runs last so that edit denies override the edit mode setFieldsEnabled turned on.
        setEditPermissions();
    }

    private void setEditPermissions()
    {
        // determines whether fields are editable based on user
        // permissions
        for (TableRow row : ContextWrapper.META.getTableEditDenies("other_charge"))
        {
            // Each deny row names a field by its tag, and only the charge code, rate and customer
            // fields are checked against it.
            if (row.getString("item").equals(editChargeId.getTag().toString()))
                editChargeId.setDisplayMode();
            else if (row.getString("item").equals(editRate.getTag().toString()))
                editRate.setDisplayMode();
            else if (row.getString("item").equals(editCustomerId.getTag().toString()))
                editCustomerId.setDisplayMode();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored and leave the fields as they were.
        if (resultCode == RESULT_OK)
            switch (requestCode)
            {
            case CHARGE_CODE_REQUEST:
                setChargeCodeData((Thumb.Row) data.getSerializableExtra("result"));
                break;
            case CUSTOMER_REQUEST:
                editCustomerId.setText(data.getStringExtra("result"));
                break;
            }
    }

    private void setChargeCodeData(Thumb.Row row)
    {
        // A null row, for example when SetChargeCodeDataTask found no match, leaves every field
        // unchanged.
        if (row != null)
        {
            // Replaces the "id: descr" text with the bare id, which getChanges later stores as
            // charge_id.
            editChargeId.setText(row.getRowData().get("id"));
            editCalcMethod.setText(RowOtherCharge.getRateTypeDescription(row.getRowData().get("charge_rate_method")));

            // The calc method is shown at once; units, rate and amount wait for RecalcRatesTask to
            // load the code's details.
            new RecalcRatesTask().execute(row.getRowData().get("id"));
        }
    }

    /**
     * Requires mCode, which RecalcRatesTask sets. Units come from the record relative to
     * mRowOrders. %f gives six decimals with '.', so 4 shows as "4.000000". The
     * amount is always in USD.
     */
    private void updateRateDetails()
    {
        // Writing the method into the record here means getChanges finds calc_method already equal
        // to the code's method.
        mRowOtherCharge.setString("calc_method", mCode.getString("charge_rate_method"));
        BigDecimal ratingUnits = mRowOtherCharge.getRatingUnits(mRowOrders);
        BigDecimal rateAmount = mCode.getDecimal("amount");
        // Locale.US keeps '.' as the decimal separator, so the rate focus listener can parse the
        // text back with BigDecimal.
        editUnits.setText(String.format(Locale.US, "%f", ratingUnits));
        editRate.setText(String.format(Locale.US, "%f", rateAmount));
        editAmount.setCurrency( new Currency(ratingUnits.multiply(rateAmount),"USD"));
    }

    private void saveChanges()
    {
        // validate required charge code and amount
        if (Util.isEmptyString(editChargeId.getText().toString()))
            Toast.makeText(this, "A charge code type is required to save this record", Toast.LENGTH_SHORT).show();
        else
            if (editAmount.getCurrency()==null)
                Toast.makeText(this, "An amount is required to save this record", Toast.LENGTH_SHORT).show();
            else
            {
                // The boolean from getChanges is ignored here: the record is returned even when
                // nothing changed.
                getChanges();
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", mRowOtherCharge);
                // Echoes the caller's position so the caller can put the record back in its place.
                returnIntent.putExtra("position", getIntent().getStringExtra("position"));
                setResult(RESULT_OK, returnIntent);

                finish();
            }
    }

    private void cancelEdit()
    {
        // With no differences the screen closes at once; otherwise the user confirms the discard.
        // getChanges has already written the fields into mRowOtherCharge, but finish without
        // setResult returns nothing.
        if (!getChanges())
            finish();
        else
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
            alert.setMessage(getResources().getString(R.string.cancel_message));
            alert.setCancelable(true)
                    .setPositiveButton(getResources().getString(R.string.menu_discard), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            finish();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.menu_cancel), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    private void deleteRecord()
    {
        // Uses the same message and button labels as the cancel confirmation.
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
        alert.setMessage(getResources().getString(R.string.cancel_message));
        alert.setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.menu_discard), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent returnIntent = new Intent();
                        // Returns a delete flag and the position instead of a record; removing the
                        // charge is left to the caller.
                        returnIntent.putExtra("delete", true);
                        returnIntent.putExtra("position", getIntent().getStringExtra("position"));
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.menu_cancel), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }).show();

    }

    /**
     * Copies the field values into mRowOtherCharge and returns true if any differ. The code, its
     * description and calc method come from a charge code loaded by RecalcRatesTask, so without one
     * (mCode null, as when an existing charge is edited) they stay as they are, and so does the
     * customer until the shown text is replaced.
     */
    private boolean getChanges()
    {
        boolean hasChanged = false;
        if (mCode != null && Util.hasChanged(mRowOtherCharge.getString("charge_id"), editChargeId.getText().toString()))
        {
            mRowOtherCharge.put("charge_id", editChargeId.getText().toString());
            mRowOtherCharge.put("descr", mCode.get("descr"));

            hasChanged = true;
        }
        // Units, rate and amount are compared as text against the record, so the same value
        // written with a different format, such as "4" and "4.000000", counts as a change.
        if (Util.hasChanged(mRowOtherCharge.getString("units"), editUnits.getText().toString()))
        {
            mRowOtherCharge.put("units", editUnits.getText().toString());
            hasChanged = true;
        }
        if (mCode != null && Util.hasChanged(mRowOtherCharge.getString("calc_method"), mCode.getString("charge_rate_method")))
        {
            mRowOtherCharge.put("calc_method", mCode.getString("charge_rate_method"));
            hasChanged = true;
        }
        if (Util.hasChanged(mRowOtherCharge.getString("rate"), editRate.getText().toString()))
        {
            mRowOtherCharge.put("rate", editRate.getText().toString());
            hasChanged = true;
        }
        // The amount is first normalized through sanitizeDecimal, and the result's string form is
        // what gets compared and stored.
        String amount = Util.sanitizeDecimal(editAmount.getText().toString()).toString();
        if (Util.hasChanged(mRowOtherCharge.getString("amount"), amount))
        {
            mRowOtherCharge.put("amount", amount);
            mRowOtherCharge.put("amount_n", amount);
            // When the amount changes, the amount, amount_n and amount_r columns are all rewritten
            // together.
            mRowOtherCharge.put("amount_r", "1");
            // Currency and date are filled in only when empty, so an existing record keeps its own
            // currency and date.
            if (Util.isEmptyString(mRowOtherCharge.get("amount_c")))
                mRowOtherCharge.put("amount_c", "USD");
            if (Util.isEmptyString(mRowOtherCharge.get("amount_d")))
                mRowOtherCharge.put("amount_d", DataFormatter.dateXmlConvert(new Date()));
            hasChanged = true;
        }
        // The first check skips the "id name" text set by setupDisplay, so an untouched customer
        // is not overwritten with that display string.
        if (!editCustomerId.getText().toString().equals(mShownCustomer)
                && Util.hasChanged(mRowOtherCharge.getString("customer_id"), editCustomerId.getText().toString()))
        {
            mRowOtherCharge.put("customer_id", editCustomerId.getText().toString());
            hasChanged = true;
        }
        return hasChanged;
    }

    @Override
    public void onBackPressed()
    {
        // Add and edit go through cancelEdit so unsaved changes ask for confirmation; view mode
        // just closes.
        if (MODE == 0 || MODE == 1)
            cancelEdit();
        else
            super.onBackPressed();
    }

    /**
     * Resolves typed charge code text to a row of the OTHER_CHARGE list, then hands it to
     * setChargeCodeData on the main thread.
     */
    private class SetChargeCodeDataTask extends AsyncTask<String, Void, Thumb.Row>
    {
        @Override
        protected void onPreExecute()
        {
            // show dialog so they can't do anything else
            mProgressDialog = ProgressDialog.show(OrderOtherChargeActivity.this, "", "Getting charge code details...");
        }

        @Override
        protected Thumb.Row doInBackground(String... params)
        {
            // get the charge codes again and reset selected
            ThumbParser parser = new ThumbParser();
            // Stored upper-cased before the lookup, so leaving the field again with the same text
            // in any case does not start another lookup.
            mOldChargeCodeId = params[0].toUpperCase();
            try
            {
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/thumbs/OTHER_CHARGE", null);
                if (!request.isBodyEmpty())
                    if (request.code() < 400)
                    {
                        List<Thumb> thumbs = parser.parseDataSet(request.body());
                        // Only the first list's rows are searched. The id match ignores case, so
                        // "fuel" finds "FUEL".
                        if (thumbs.size() > 0)
                        {
                            List<Thumb.Row> rows = thumbs.get(0).getRows();

                            for (Thumb.Row r : rows)
                            {
                                if (r.getRowData().get("id").equalsIgnoreCase(mOldChargeCodeId))
                                {
                                    return r;
                                }
                            }
                            return null;
                        }

                    }
            }
            catch (HttpRequest.HttpRequestException e)
            {
                Log.e(Util.getTag(getApplicationContext()), "Unable to get charge codes");
            }

            // An empty body, a status of 400 or above, an empty list or a request error all yield
            // null.
            return null;
        }

        @Override
        protected void onPostExecute(Thumb.Row result)
        {
            // The dialog is dismissed before setChargeCodeData, which may start RecalcRatesTask
            // and its own dialog.
            mProgressDialog.dismiss();
            setChargeCodeData(result);

        }

    }

    /**
     * Loads the full detail of one charge code by id into mCode and, on success, updates the rate
     * fields.
     */
    private class RecalcRatesTask extends AsyncTask<String, Void, Boolean>
    {
        @Override
        protected void onPreExecute()
        {
            mProgressDialog = ProgressDialog.show(OrderOtherChargeActivity.this, "", "Getting rate details...", true);
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            try
            {
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/otherCharges/codes/" + params[0], null);
                if (!request.isBodyEmpty())
                    if (request.code() < 400)
                    {
                        ChargeCodeParser parser = new ChargeCodeParser(ChargeCodeParser.DETAIL);
                        List<TableRow> codes = parser.parseDataSet(request.body());
                        // Only the first parsed code is kept; an empty result leaves any earlier
                        // mCode in place and returns false.
                        if (codes.size() > 0)
                        {
                            mCode = codes.get(0);
                            return true;
                        }
                    }
            }
            catch (HttpRequest.HttpRequestException e)
            {
                Log.e(Util.getTag(getApplicationContext()), "Unable to get rate details");
            }
            return false;

        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            mProgressDialog.dismiss();
            // On false nothing is updated, so units, rate and amount keep their previous values
            // while the calc method already shows the new code.
            if (result)
            {
                updateRateDetails();
            }

        }
    }

}
