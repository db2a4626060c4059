/*
 * Shows the override and carrier section of a movement inside MovementActivity, either as
 * read-only values from the intent's "data" row or as an editable search form when the intent has
 * a "searchMode" extra. onCreateView binds the views and reads both extras. It then runs
 * setOverrideTabDetails, setupThumbs and finally setupSearch or setupDisplay; this order lets
 * search mode hide again some rows that the brokerage branch just showed. setOverrideTabDetails
 * picks payee or carrier wording and row visibility from the pager adapter's isBrokerage flag.
 * Outside search mode it makes the payee and locked-user fields clickable; a click fetches the
 * record on a worker thread and opens it through MovementActivity's static handler. Each view's
 * tag string is the key for reading RowMovement values and for finding the row that LmeUtil shows
 * or hides.
 */
package com.tms.android.dsp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.drs.CarrierActivity;
import com.tms.android.general.UserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.filters.DateInputFilter;
import com.tms.android.lib.filters.DecimalInputFilter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowPayee;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.PayeeParser;
import com.tms.android.lib.parsers.UserParser;
import com.tms.android.lib.views.CustomCurrencyEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.PhoneNumberEdit;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class MovementOverrideFragment extends Fragment {

    /**
     * The constructor sets this, so it always points to the most recently constructed instance,
     * including any the framework constructs when it recreates the fragment. getInstance keeps
     * returning it until clearInstance resets it.
     */
    private static MovementOverrideFragment sMovementOverrideFragment;

    /**
     * Filled by the generated view binder, which is why these fields are package-private. They are
     * null until onCreateView binds them and become null again after onDestroy unbinds.
     */
    @Bind(R.id.overridePayeeId) CustomEdit editOverridePayeeId;
    @Bind(R.id.overrideType) Spinner spinOverrideType;
    @Bind(R.id.overrideUnits) CustomEdit editOverrideUnits;
    @Bind(R.id.overridePayRate) CustomEdit editOverridePayRate;
    @Bind(R.id.overridePayAmt) CustomCurrencyEdit editOverridePayAmount;
    @Bind(R.id.overridePayAmtThumb) Button btnOverridePayAmtThumb;
    @Bind(R.id.overrideOtherPayAmt) CustomCurrencyEdit editOverrideOtherPayAmount;
    @Bind(R.id.overrideOtherPayAmtThumb) Button btnOverrideOtherPayAmtThumb;
    @Bind(R.id.overrideTotalPayAmt) CustomCurrencyEdit editOverrideTotalPayAmount;
    @Bind(R.id.overrideTotalPayAmtThumb) Button btnOverrideTotalPayAmtThumb;
    @Bind(R.id.overrideMaxPay) CustomCurrencyEdit editOverrideMaxPay;
    @Bind(R.id.overrideMaxPayThumb) Button btnOverrideMaxPayThumb;
    @Bind(R.id.targetPay) CustomCurrencyEdit editTargetPay;
    @Bind(R.id.targetPayThumb) Button btnTargetPayThumb;
    @Bind(R.id.overrideTargetPay) CustomCurrencyEdit editOverrideTargetPay;
    @Bind(R.id.overrideTargetPayThumb) Button btnOverrideTargetPayThumb;
    @Bind(R.id.maxPay) CustomCurrencyEdit editMaxPay;
    @Bind(R.id.maxPayThumb) Button btnMaxPayThumb;
    @Bind(R.id.xfer2settleDate) CustomDateEdit editXfer2SettleDate;
    @Bind(R.id.freightCharges) CustomCurrencyEdit editFreightCharges;
    @Bind(R.id.freightChargesThumb) Button btnFreightChargesThumb;
    @Bind(R.id.otherCharges) CustomCurrencyEdit editOtherCharges;
    @Bind(R.id.otherChargesThumb) Button btnOtherChargesThumb;
    @Bind(R.id.totalCharges) CustomCurrencyEdit editTotalCharges;
    @Bind(R.id.totalChargesThumb) Button btnTotalChargesThumb;
    @Bind(R.id.profit) CustomCurrencyEdit editProfit;
    @Bind(R.id.profitThumb) Button btnProfitThumb;
    @Bind(R.id.profitPercentage) CustomEdit editProfitPercentage;
    @Bind(R.id.carrierTractor) CustomEdit editCarrierTractor;
    @Bind(R.id.carrierDriver) CustomEdit editCarrierDriver;
    @Bind(R.id.carrierTrailer) CustomEdit editCarrierTrailer;
    @Bind(R.id.driverCellNumber) PhoneNumberEdit editCarrierDriverCellNumber;

    @Bind(R.id.overridePayeeIdLabel) TextView tvOverridePayeeIdLabel;
    @Bind(R.id.overridePayAmtLabel) TextView tvPayAmountLabel;
    @Bind(R.id.lockedUserId) CustomEdit editLockedUserId;
    @Bind(R.id.unlockTime) CustomDateEdit editUnlockTime;
    @Bind(R.id.lblRevenue) TextView tvRevenue;
    @Bind(R.id.lblCarrierDetails) TextView tvCarrierDetails;
    @Bind(R.id.mainLayout) ViewGroup mViewGroup;


    /**
     * Set to the activity's intent in onCreateView; setIntent can replace it afterwards, and
     * setupDisplay reads its row from this intent.
     */
    private Intent mIntent;
    private MovementActivity mMovementActivity;
    private View mRootView;
    /**
     * Stays null when the intent has no "data" extra. Outside search mode, setOverrideTabDetails,
     * setupDisplay and the click listeners dereference it without a check.
     */
    private RowMovement mRowMovement;
    /**
     * True when the intent has a "searchMode" extra at all; the extra's value is never read.
     */
    private boolean mSearchMode;

    /**
     * A static shared array, so every field it is applied to receives the same filter object.
     */
    static InputFilter[] sDateFilter = new InputFilter[] {
            new DateInputFilter()
    };

    static InputFilter[] sDecimalFilter = new InputFilter[] {
            new DecimalInputFilter()
    };

    /**
     * Returns the tracked instance if there is one. Otherwise the fragment created here registers
     * itself through the constructor, so the next call returns that same object.
     */
    public static MovementOverrideFragment getInstance() {
        return sMovementOverrideFragment == null ? new MovementOverrideFragment() : sMovementOverrideFragment;
    }

    /**
     * After this, getInstance builds a fresh fragment. An instance that already exists keeps
     * working but is no longer returned.
     */
    public static void clearInstance() {
        sMovementOverrideFragment = null;
    }

    public MovementOverrideFragment() {
        sMovementOverrideFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_movement_override, container, false);
        // Every setup call below uses the bound fields, so this bind must come before them.
        ButterKnife.bind(this, mRootView);

        // Throws ClassCastException under any other host activity. The fragment depends on
        // MovementActivity for its intent, pager adapter, static progress bar and handler, and the
        // other-pay launch.
        mMovementActivity = (MovementActivity) getActivity();
        mIntent = mMovementActivity.getIntent();
        // Only presence is checked. Outside search mode the "data" extra is effectively required,
        // because later code uses mRowMovement without a null check.
        if (mIntent.hasExtra("data")) {
            mRowMovement = (RowMovement) mIntent.getSerializableExtra("data");
        }
        mSearchMode = mIntent.hasExtra("searchMode");

        // Runs before setupSearch, so in search mode a brokerage movement has its revenue,
        // charges, profit, other pay and total pay rows hidden again by setupSearch.
        setOverrideTabDetails(mMovementActivity.getPagerAdapter().isBrokerage());
        setupThumbs();
        if (mSearchMode) {
            setupSearch();
        } else {
            setupDisplay();
        }



        return mRootView;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Unbinding nulls all bound view fields. The worker threads started by the click listeners
        // use only the static progress bar, the activity and mRowMovement, not these fields.
        ButterKnife.unbind(this);
    }

    /**
     * Pairs each of the eleven currency fields with the button beside it. Runs in both modes,
     * before setupSearch calls setSearchMode on the same fields.
     */
    private void setupThumbs() {
        editOverridePayAmount.setThumbBox(btnOverridePayAmtThumb);
        editOverrideOtherPayAmount.setThumbBox(btnOverrideOtherPayAmtThumb);
        editOverrideTotalPayAmount.setThumbBox(btnOverrideTotalPayAmtThumb);
        editOverrideMaxPay.setThumbBox(btnOverrideMaxPayThumb);
        editTargetPay.setThumbBox(btnTargetPayThumb);
        editOverrideTargetPay.setThumbBox(btnOverrideTargetPayThumb);
        editMaxPay.setThumbBox(btnMaxPayThumb);
        editFreightCharges.setThumbBox(btnFreightChargesThumb);
        editOtherCharges.setThumbBox(btnOtherChargesThumb);
        editTotalCharges.setThumbBox(btnTotalChargesThumb);
        editProfit.setThumbBox(btnProfitThumb);

    }

    /**
     * Enables input and limits typing: seven fields get the decimal filter and the settle date
     * gets the date filter. setFilters replaces any filters the view already had. Other pay, total
     * pay, charges and profit get search mode but no decimal filter.
     */
    private void setupSearch() {
        setFieldsEnabled(true);

        editOverrideUnits.setFilters(sDecimalFilter);
        editOverridePayRate.setFilters(sDecimalFilter);
        editOverridePayAmount.setFilters(sDecimalFilter);
        editMaxPay.setFilters(sDecimalFilter);
        editOverrideMaxPay.setFilters(sDecimalFilter);
        editTargetPay.setFilters(sDecimalFilter);
        editOverrideTargetPay.setFilters(sDecimalFilter);
        editXfer2SettleDate.setFilters(sDateFilter);

        // The same eleven currency fields as in setupThumbs, including ones whose rows are hidden
        // just below.
        editOverridePayAmount.setSearchMode();
        editOverrideOtherPayAmount.setSearchMode();
        editOverrideTotalPayAmount.setSearchMode();
        editMaxPay.setSearchMode();
        editOverrideMaxPay.setSearchMode();
        editTargetPay.setSearchMode();
        editOverrideTargetPay.setSearchMode();
        editFreightCharges.setSearchMode();
        editOtherCharges.setSearchMode();
        editTotalCharges.setSearchMode();
        editProfit.setSearchMode();

        // These hides run after setOverrideTabDetails, so in search mode the total pay, other pay,
        // revenue, charges and profit rows stay hidden even for brokerage. The max pay, target
        // pay, carrier and locked-user rows keep the state setOverrideTabDetails gave them.
        LmeUtil.setRowHidden(mViewGroup, editOverrideTotalPayAmount.getTag().toString());
        LmeUtil.setRowHidden(mViewGroup, editOverrideOtherPayAmount.getTag().toString());
        tvRevenue.setVisibility(View.GONE);
        LmeUtil.setRowHidden(mViewGroup, editFreightCharges.getTag().toString());
        LmeUtil.setRowHidden(mViewGroup, editOtherCharges.getTag().toString());
        LmeUtil.setRowHidden(mViewGroup, editTotalCharges.getTag().toString());
        LmeUtil.setRowHidden(mViewGroup, editProfit.getTag().toString());
        LmeUtil.setRowHidden(mViewGroup, editProfitPercentage.getTag().toString());

    }

    /**
     * Disables editing and fills each field from the movement row, using the field's tag as key.
     * Currency fields go through getCurrency and the two date fields through getDateTimeAsString.
     * The method is public and re-reads "data" from mIntent, so calling it after setIntent shows
     * the new intent's row.
     */
    public void setupDisplay() {
        setFieldsEnabled(false);

        mRowMovement = (RowMovement) mIntent.getSerializableExtra("data");
        editOverridePayeeId.setText(mRowMovement.getString(editOverridePayeeId.getTag().toString()));
        spinOverrideType.setSelection(mRowMovement.getTypeIndex(getResources()));
        editOverrideUnits.setText(mRowMovement.getString(editOverrideUnits.getTag().toString()));
        editOverridePayRate.setText(mRowMovement.getString(editOverridePayRate.getTag().toString()));
        editOverridePayAmount.setCurrency(mRowMovement.getCurrency(editOverridePayAmount.getTag().toString()));
        editOverrideOtherPayAmount.setCurrency(mRowMovement.getCurrency(editOverrideOtherPayAmount.getTag().toString()));
        editOverrideTotalPayAmount.setCurrency(mRowMovement.getCurrency(editOverrideTotalPayAmount.getTag().toString()));
        editMaxPay.setCurrency(mRowMovement.getCurrency(editMaxPay.getTag().toString()));
        editOverrideMaxPay.setCurrency(mRowMovement.getCurrency(editOverrideMaxPay.getTag().toString()));
        editTargetPay.setCurrency(mRowMovement.getCurrency(editTargetPay.getTag().toString()));
        editOverrideTargetPay.setCurrency(mRowMovement.getCurrency(editOverrideTargetPay.getTag().toString()));
        editXfer2SettleDate.setText(mRowMovement.getDateTimeAsString(editXfer2SettleDate.getTag().toString()));
        editFreightCharges.setCurrency(mRowMovement.getCurrency(editFreightCharges.getTag().toString()));
        editOtherCharges.setCurrency(mRowMovement.getCurrency(editOtherCharges.getTag().toString()));
        editTotalCharges.setCurrency(mRowMovement.getCurrency(editTotalCharges.getTag().toString()));
        editProfit.setCurrency(mRowMovement.getCurrency(editProfit.getTag().toString()));
        editProfitPercentage.setText(mRowMovement.getString(editProfitPercentage.getTag().toString()));
        editCarrierTractor.setText(mRowMovement.getString(editCarrierTractor.getTag().toString()));
        editCarrierDriver.setText(mRowMovement.getString(editCarrierDriver.getTag().toString()));
        editCarrierTrailer.setText(mRowMovement.getString(editCarrierTrailer.getTag().toString()));
        editCarrierDriverCellNumber.setText(mRowMovement.getString(editCarrierDriverCellNumber.getTag().toString()));

        // The dial listener is added only when the row has a cell number. At click time it reads
        // mRowMovement again, so it uses the number of the current row. ACTION_DIAL opens a dialer
        // with the number filled in and does not place the call. If no app can handle the intent,
        // a toast is shown instead of the exception propagating.
        if (!Util.isEmptyString(mRowMovement.getString(editCarrierDriverCellNumber.getTag().toString()))) {
            editCarrierDriverCellNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + mRowMovement.getString(editCarrierDriverCellNumber.getTag().toString())));
                    try {
                        startActivity(callIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), "No phone application found", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        editLockedUserId.setText(mRowMovement.getString(editLockedUserId.getTag().toString()));
        editUnlockTime.setText(mRowMovement.getDateTimeAsString(editUnlockTime.getTag().toString()));

    }

    /**
     * Switches every value field on or off together: the spinner through setEnabled, all other
     * fields through the custom views' setEnabledMode. The labels and thumb buttons are left
     * unchanged.
     */
    private void setFieldsEnabled(boolean fieldsEnabled) {
        spinOverrideType.setEnabled(fieldsEnabled);

        editOverridePayeeId.setEnabledMode(fieldsEnabled);
        editOverrideUnits.setEnabledMode(fieldsEnabled);
        editOverridePayRate.setEnabledMode(fieldsEnabled);
        editOverridePayAmount.setEnabledMode(fieldsEnabled);
        editOverrideOtherPayAmount.setEnabledMode(fieldsEnabled);
        editOverrideTotalPayAmount.setEnabledMode(fieldsEnabled);
        editMaxPay.setEnabledMode(fieldsEnabled);
        editOverrideMaxPay.setEnabledMode(fieldsEnabled);
        editTargetPay.setEnabledMode(fieldsEnabled);
        editOverrideTargetPay.setEnabledMode(fieldsEnabled);
        editXfer2SettleDate.setEnabledMode(fieldsEnabled);
        editFreightCharges.setEnabledMode(fieldsEnabled);
        editOtherCharges.setEnabledMode(fieldsEnabled);
        editTotalCharges.setEnabledMode(fieldsEnabled);
        editProfit.setEnabledMode(fieldsEnabled);
        editProfitPercentage.setEnabledMode(fieldsEnabled);
        editCarrierTractor.setEnabledMode(fieldsEnabled);
        editCarrierDriver.setEnabledMode(fieldsEnabled);
        editCarrierTrailer.setEnabledMode(fieldsEnabled);
        editLockedUserId.setEnabledMode(fieldsEnabled);
        editUnlockTime.setEnabledMode(fieldsEnabled);
        editCarrierDriverCellNumber.setEnabledMode(fieldsEnabled);

    }

    /**
     * Both getters return bound views, so they return null before onCreateView and after onDestroy
     * unbinds.
     */
    public ViewGroup getLayout() {
        return mViewGroup;
    }

    public TextView getTvOverridePayeeIdLabel() {
        return tvOverridePayeeIdLabel;
    }

    /**
     * The brokerage branch uses carrier wording and shows the revenue, charges, profit, other and
     * total pay, max and target pay, carrier and lock rows. The other branch uses payee wording
     * and hides them. Both branches find rows in mViewGroup by the field's tag string. The
     * table-based calls at the end run after either branch, so whatever they hide stays hidden
     * regardless of the branch taken.
     */
    protected void setOverrideTabDetails(boolean isBrokerage) {
        if (isBrokerage) {
            tvOverridePayeeIdLabel.setText(getString(R.string.activity_move_carrier_details_header));
            tvPayAmountLabel.setText(getString(R.string.activity_cp_carrier_pay));

            tvRevenue.setVisibility(View.VISIBLE);
            LmeUtil.setRowVisible(mViewGroup, editFreightCharges.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editOtherCharges.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editTotalCharges.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editProfit.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editProfitPercentage.getTag().toString());

            LmeUtil.setRowVisible(mViewGroup, editOverrideOtherPayAmount.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editOverrideTotalPayAmount.getTag().toString());

            LmeUtil.setRowVisible(mViewGroup, editMaxPay.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editOverrideMaxPay.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editTargetPay.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editOverrideTargetPay.getTag().toString());

            tvCarrierDetails.setVisibility(View.VISIBLE);
            LmeUtil.setRowVisible(mViewGroup, editCarrierTractor.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editCarrierTrailer.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editCarrierDriver.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editCarrierDriverCellNumber.getTag().toString());

            LmeUtil.setRowVisible(mViewGroup, editLockedUserId.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editUnlockTime.getTag().toString());


            // mRowMovement is read inside this block, so outside search mode the intent must carry
            // "data".
            if (!mSearchMode) {
                // this stuff isn't live when in search mode.  Don't bother with the instantiations.
                if (!Util.isEmptyString(mRowMovement.getString("override_payee_id"))) {
                    // The id is captured once, when the listener is set, so later clicks use it
                    // even if mRowMovement is replaced. The locked-user listener below reads
                    // mRowMovement on each click instead.
                    final String carrierId = mRowMovement.getString("override_payee_id");
                    editOverridePayeeId.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each click shows the shared progress bar and starts a new thread, so
                            // repeated clicks send requests in parallel.
                            MovementActivity.sProgressBar.setVisibility(View.VISIBLE);

                            Thread t = new Thread() {
                                public void run() {
                                    Looper.prepare(); //For Preparing Message Pool for the child Thread
                                    try {
                                        HashMap<String,String> params = new HashMap<String,String>();
                                        params.put("includeComments", "true");
                                        params.put("includeContacts", "true");
                                        // URLEncoder uses form encoding, which turns a space into
                                        // "+", so the replace gives path-style escaping: the id
                                        // "ABC CO" becomes "ABC+CO" and then "ABC%20CO". A literal
                                        // "+" in the id is already "%2B" before the replace, so it
                                        // is kept. getActivity() is called on this worker thread;
                                        // if it returns null, the resulting exception is caught
                                        // below like any other failure.
                                        HttpRequest request = TmsHttpRequest.get(
                                                MovementOverrideFragment.this.getActivity().getApplicationContext(),
                                                "/payees/" + URLEncoder.encode(carrierId,"UTF-8").replace("+", "%20"),
                                                params);
                                        // An empty body posts nothing here; only the unconditional
                                        // post after the catch hides the progress bar.
                                        if (!request.isBodyEmpty()) {
                                            final PayeeParser parser = new PayeeParser(PayeeParser.CARRIER_DETAIL);
                                            final List<RowPayee> carriers = parser.parseDataSet(request.body());
                                            // View changes and startActivity are posted to
                                            // MovementActivity.sHandler rather than run on this
                                            // worker thread. Only the first parsed payee is
                                            // opened; an empty list, or a fragment no longer on
                                            // its screen, just hides the progress bar.
                                            MovementActivity.sHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MovementActivity.sProgressBar.setVisibility(View.GONE);
                                                    if (isAdded() && carriers.size() > 0) {
                                                        Intent carrierActivity = new Intent();
                                                        carrierActivity.setClass(MovementOverrideFragment.this.getActivity().getApplicationContext(), CarrierActivity.class);
                                                        carrierActivity.putExtra("data", carriers.get(0));
                                                        startActivity(carrierActivity);
                                                    }
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        // Encoding, network, parsing and null-activity failures
                                        // are all only logged. The user sees the progress bar
                                        // disappear and nothing opens.
                                        Log.e(Util.getTag(), "Unable to parse results");
                                    }
                                    // run anyway
                                    MovementActivity.sHandler.post(new Runnable() {
                                        public void run() {
                                            MovementActivity.sProgressBar.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            };
                            t.start();

                        }
                    });
                }

                // Same fetch pattern as the payee click, but against "/users/" with no params,
                // parsed in UserParser's USER_DETAIL mode and opened in UserActivity.
                if (!Util.isEmptyString(mRowMovement.getString("locked_user_id"))) {
                    editLockedUserId.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MovementActivity.sProgressBar.setVisibility(View.VISIBLE);

                            Thread t = new Thread() {
                                public void run() {
                                    Looper.prepare(); //For Preparing Message Pool for the child Thread
                                    try {
                                        // The user id is read from mRowMovement here, at click
                                        // time and on the worker thread, and gets the same "+" to
                                        // "%20" swap as the payee id.
                                        HttpRequest request = TmsHttpRequest.get(
                                                MovementOverrideFragment.this.getActivity().getApplicationContext(),
                                                "/users/" + URLEncoder.encode(mRowMovement.getString("locked_user_id"),"UTF-8").replace("+", "%20"),
                                                null);
                                        if (!request.isBodyEmpty()) {
                                            UserParser parser = new UserParser(UserParser.USER_DETAIL);
                                            final List<RowUsers> users = parser.parseDataSet(request.body());
                                            MovementActivity.sHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MovementActivity.sProgressBar.setVisibility(View.GONE);
                                                    // Only the first parsed user is opened; an empty
                                                    // list, or a fragment no longer on its screen,
                                                    // just hides the progress bar.
                                                    if (isAdded() && users.size() > 0) {
                                                        Intent userActivity = new Intent();
                                                        userActivity.setClass(MovementOverrideFragment.this.getActivity().getApplicationContext(), UserActivity.class);
                                                        userActivity.putExtra("data", users.get(0));
                                                        startActivity(userActivity);
                                                    }
                                                }
                                            });
                                        }

                                    } catch (Exception e) {
                                        Log.e(Util.getTag(), "Unable to parse results");
                                    }
                                    // run anyway
                                    MovementActivity.sHandler.post(new Runnable() {
                                        public void run() {
                                            MovementActivity.sProgressBar.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            };
                            t.start();

                        }
                    });
                }
            }
        } else {
            // This branch does not touch the other pay row. Its visibility comes from the layout,
            // the exception call at the end of this method and, in search mode, setupSearch.
            tvOverridePayeeIdLabel.setText(getString(R.string.activity_move_payee));
            tvPayAmountLabel.setText(getString(R.string.activity_move_pay_amt));

            tvRevenue.setVisibility(View.GONE);
            LmeUtil.setRowHidden(mViewGroup, editFreightCharges.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editOtherCharges.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editTotalCharges.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editProfit.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editProfitPercentage.getTag().toString());

            LmeUtil.setRowHidden(mViewGroup, editOverrideTotalPayAmount.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editMaxPay.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editOverrideMaxPay.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editTargetPay.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editOverrideTargetPay.getTag().toString());

            tvCarrierDetails.setVisibility(View.GONE);
            LmeUtil.setRowHidden(mViewGroup, editCarrierTractor.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editCarrierTrailer.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editCarrierDriver.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editCarrierDriverCellNumber.getTag().toString());

            LmeUtil.setRowHidden(mViewGroup, editLockedUserId.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editUnlockTime.getTag().toString());

            // drop the stuff that isn't part of the payee tab
            if (mSearchMode) {
                // In search mode the hidden fields are emptied, so a value they held does not stay
                // behind as invisible input. Other pay is cleared too, even though this branch
                // leaves its row alone.
                editFreightCharges.getText().clear();
                editOtherCharges.getText().clear();
                editTotalCharges.getText().clear();
                editProfit.getText().clear();
                editProfitPercentage.getText().clear();

                editOverrideOtherPayAmount.getText().clear();
                editOverrideTotalPayAmount.getText().clear();

                editMaxPay.getText().clear();
                editOverrideMaxPay.getText().clear();
                editTargetPay.getText().clear();
                editOverrideTargetPay.getText().clear();

                editCarrierTractor.getText().clear();
                editCarrierTrailer.getText().clear();
                editCarrierDriver.getText().clear();
                editCarrierDriverCellNumber.getText().clear();

                editLockedUserId.getText().clear();
                editUnlockTime.getText().clear();
            }
        }

        // Wired in both display and search mode whenever MovementActivity allows it, and
        // independent of the brokerage flag.
        if (mMovementActivity.isOkForOtherPay()) {
            // clicking on the other pay amount launches the other pay screen
            editOverrideOtherPayAmount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMovementActivity.launchOtherPayActivity();
                }
            });
        }

        // hide all fields not pertinent to the movement table
        LmeUtil.setFieldsHiddenByTable(mViewGroup, "movement");
        
        // some exceptions
        LmeUtil.setViewRowHidden(mViewGroup, editOverrideOtherPayAmount, "driver_extra_pay", "rate");
        // Both exception calls run after the table-wide hiding above, so they act on its result
        // for the other pay and total pay rows. Each call passes a view plus a table and column
        // name.
        LmeUtil.setViewRowHidden(mViewGroup, editOverrideTotalPayAmount, "movement", "override_pay_rate");

    }

    /**
     * onCreateView overwrites mIntent with the activity's intent, so an intent set before the view
     * is created is lost. One set afterwards takes effect on the next setupDisplay call.
     */
    public void setIntent(Intent intent) {
        mIntent = intent;
    }
}
