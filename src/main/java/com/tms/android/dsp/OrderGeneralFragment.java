/*
 * Shows and edits the header of one freight order plus its first and last stops, called shipper
 * and consignee here, in one of three layouts chosen by the static MODE copied from the host
 * activity: search, read-only display, or edit. Display loads the order from the activity intent's
 * "data" extra into the static OrderActivity.sRowOrders, and edit mode writes changes back into
 * that same object, puts it into the intent again and redraws the activity's stop list. Thumb
 * buttons open pickers whose results return through onActivityResult by request code, while
 * location and commodity ids are resolved over HTTP off the main thread before fields are filled.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.edi.EdiOrderActivity;
import com.tms.android.general.UserActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.filters.DateInputFilter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.models.RowLocation;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.models.Thumb;
import com.tms.android.lib.parsers.LocationParser;
import com.tms.android.lib.parsers.ThumbParser;
import com.tms.android.lib.views.CustomCityEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.GeocodedEdit;
import com.tms.android.lib.views.PhoneNumberEdit;
import com.tms.android.lib.views.YesNoToggle;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class OrderGeneralFragment extends Fragment {
    /**
     * Static, so this one filter array is shared by every instance; setupSearch applies it to the
     * actual ship, actual delivery and ordered date editors so search input passes through
     * DateInputFilter.
     */
    static InputFilter[] dateFilter = new InputFilter[]{new DateInputFilter()};

    /**
     * Copied from EdiOrderActivity.MODE or OrderActivity.MODE in onCreateView and again in
     * setFieldsEnabled. onCreateView maps 3 to setupSearch, 2 to setupDisplay and 0 to setupEdit,
     * and setupEdit, onActivityResult, onResume and dataHasErrors branch on it again. Being
     * static, the value is shared by every instance of the fragment.
     */
    static int MODE;

    /**
     * Request codes handed to startActivityForResult by the thumb buttons in setupThumbs and
     * setupEdit and matched by the switch in onActivityResult; each must stay distinct, or a
     * picker result would be routed to the wrong field.
     */
    public static final int RECURRING_ORDER_REQUEST = 0;
    public static final int REVENUE_CODE_REQUEST = 1;
    public static final int ORDER_TYPE_REQUEST = 2;
    public static final int OPERATIONS_USER_REQUEST = 3;
    public static final int TRAILER_TYPE_REQUEST = 4;
    public static final int TRACTOR_TYPE_REQUEST = 5;
    public static final int COMMODITY_REQUEST = 6;
    public static final int HAZMAT_CODE_REQUEST = 7;
    public static final int SHIPPER_REQUEST = 8;
    public static final int CONSIGNEE_REQUEST = 9;
    public static final int SHIPPER_CITY_REQUEST = 10;
    public static final int CONS_CITY_REQUEST = 11;
    public static final int AGENT_PAYEE_REQUEST = 12;

    /**
     * ButterKnife fills these in onCreateView. For many of them the view tag doubles as the column
     * key in sRowOrders or a stop row, read through getTag().toString() when loading, saving and
     * applying edit denials, so the layout tags must match those column names.
     */
    @Bind(R.id.agentPayeeId)
    CustomThumbEdit editAgentPayeeId;
    @Bind(R.id.blnum)
    CustomEdit editBOL;
    @Bind(R.id.commodity)
    CustomThumbEdit editCommodity;
    @Bind(R.id.commodityDescr)
    CustomEdit editCommodityDescr;
    @Bind(R.id.consigneeAddress)
    GeocodedEdit editConsigneeAddress;
    @Bind(R.id.consigneeAddress2)
    GeocodedEdit editConsigneeAddress2;
    @Bind(R.id.consigneeContactName)
    CustomEdit editConsigneeContactName;
    @Bind(R.id.consigneeContactPhone)
    PhoneNumberEdit editConsigneeContactPhone;
    @Bind(R.id.consigneeCsz)
    CustomCityEdit editConsigneeCsz;
    @Bind(R.id.consigneeDriverLoadUnload)
    CustomEdit editConsigneeDriverLoadUnload;
    @Bind(R.id.consigneeId)
    CustomThumbEdit editConsigneeId;
    @Bind(R.id.consigneeName)
    CustomEdit editConsigneeName;
    @Bind(R.id.consigneeRefno)
    CustomEdit editConsigneeRef;
    @Bind(R.id.consigneeZone)
    CustomEdit editConsigneeZone;
    @Bind(R.id.enteredBy)
    CustomEdit editEnteredByUser;
    @Bind(R.id.hazmatCode)
    CustomThumbEdit editHazmatCode;
    @Bind(R.id.holdReason)
    CustomEdit editHoldReason;
    @Bind(R.id.operationsUser)
    CustomThumbEdit editOperationsUser;
    @Bind(R.id.id)
    CustomEdit editOrderId;
    @Bind(R.id.orderTypeId)
    CustomThumbEdit editOrderType;
    @Bind(R.id.orderedDate)
    CustomDateEdit editOrderedDate;
    @Bind(R.id.planningComment)
    CustomEdit editPlanningComment;
    @Bind(R.id.recurringOrderId)
    CustomThumbEdit editRecurringOrder;
    @Bind(R.id.revenueCodeId)
    CustomThumbEdit editRevenueCode;
    @Bind(R.id.shipperAddress)
    GeocodedEdit editShipperAddress;
    @Bind(R.id.shipperAddress2)
    GeocodedEdit editShipperAddress2;
    @Bind(R.id.shipperContactName)
    CustomEdit editShipperContactName;
    @Bind(R.id.shipperContactPhone)
    PhoneNumberEdit editShipperContactPhone;
    @Bind(R.id.shipperCsz)
    CustomCityEdit editShipperCsz;
    @Bind(R.id.shipperDriverLoadUnload)
    CustomEdit editShipperDriverLoadUnload;
    @Bind(R.id.shipperId)
    CustomThumbEdit editShipperId;
    @Bind(R.id.shipperZone)
    CustomEdit editShipperZone;
    @Bind(R.id.tractorType)
    CustomThumbEdit editTractorType;
    @Bind(R.id.trailerType)
    CustomThumbEdit editTrailerType;
    @Bind(R.id.actualShipDate)
    CustomDateEdit editActualShipDate;
    @Bind(R.id.actualDelDate)
    CustomDateEdit editActualDelDate;
    @Bind(R.id.scheduledDelEarly)
    CustomDateEdit editScheduledDelEarly;
    @Bind(R.id.scheduledDelLate)
    CustomDateEdit editScheduledDelLate;
    @Bind(R.id.scheduledShipEarly)
    CustomDateEdit editScheduledShipEarly;
    @Bind(R.id.scheduledShipLate)
    CustomDateEdit editScheduledShipLate;
    @Bind(R.id.shipperName)
    CustomEdit editShipperName;

    /**
     * Toggles come in yes/no pairs; setupToggles links each to its opposite with
     * addCompanionToggle, and the hold, hazmat and consignee pairs also write their state into the
     * order or the consignee stop.
     */
    @Bind(R.id.consigneeIsApptRequired)
    YesNoToggle consigneeIsApptRequired;
    @Bind(R.id.consigneeIsConfirmed)
    YesNoToggle consigneeIsConfirmed;
    @Bind(R.id.consigneeIsNotApptRequired)
    YesNoToggle consigneeIsNotApptRequired;
    @Bind(R.id.consigneeIsNotConfirmed)
    YesNoToggle consigneeIsNotConfirmed;
    @Bind(R.id.isHazmat)
    YesNoToggle isHazmat;
    @Bind(R.id.isNotHazmat)
    YesNoToggle isNotHazmat;
    @Bind(R.id.isNotOnHold)
    YesNoToggle isNotOnHold;
    @Bind(R.id.isOnHold)
    YesNoToggle isOnHold;
    @Bind(R.id.shipperIsApptRequired)
    YesNoToggle shipperIsApptRequired;
    @Bind(R.id.shipperIsConfirmed)
    YesNoToggle shipperIsConfirmed;
    @Bind(R.id.shipperIsNotApptRequired)
    YesNoToggle shipperIsNotApptRequired;
    @Bind(R.id.shipperIsNotConfirmed)
    YesNoToggle shipperIsNotConfirmed;

    /**
     * Each button is attached to its editor by setThumbBox in setupThumbs, and clicking it opens
     * that editor's picker.
     */
    @Bind(R.id.agentPayeeIdThumb)
    ImageButton btnAgentPayeeIdThumb;
    @Bind(R.id.commodityThumb)
    ImageButton btnCommodityThumb;
    @Bind(R.id.consigneeCszThumb)
    ImageButton btnConsigneeCszThumb;
    @Bind(R.id.consigneeIdThumb)
    ImageButton btnConsigneeIdThumb;
    @Bind(R.id.hazmatCodeThumb)
    ImageButton btnHazmatCodeThumb;
    @Bind(R.id.operationsUserThumb)
    ImageButton btnOperationsUserThumb;
    @Bind(R.id.orderTypeIdThumb)
    ImageButton btnOrderTypeThumb;
    @Bind(R.id.recurringOrderIdThumb)
    ImageButton btnRecurringOrderThumb;
    @Bind(R.id.revenueCodeIdThumb)
    ImageButton btnRevenueCodeThumb;
    @Bind(R.id.shipperCszThumb)
    ImageButton btnShipperCszThumb;
    @Bind(R.id.shipperIdThumb)
    ImageButton btnShipperIdThumb;
    @Bind(R.id.tractorTypeThumb)
    ImageButton btnTractorTypeThumb;
    @Bind(R.id.trailerTypeThumb)
    ImageButton btnTrailerTypeThumb;

    /**
     * Root of the bound layout; LmeUtil hides rows and fields inside it in onCreateView, and
     * getLayout exposes it to callers.
     */
    @Bind(R.id.mainLayout)
    ViewGroup mViewGroup;

    /**
     * Its selection comes from getStatusIndex in setupDisplay; setupEdit always disables it, and
     * the orders edit-deny metadata can also disable it by tag.
     */
    @Bind(R.id.status)
    Spinner spinStatus;

    /**
     * Holder for the single instance handed out by getInstance and dropped by clearInstance.
     */
    static OrderGeneralFragment sOrderGeneralFragment;
    /**
     * Set in onCreateView and used for titles, the progress dialog in launchLocationActivity and
     * the instanceof check that detects an EDI host.
     */
    private Activity mParentActivity;
    /**
     * Shipper and consignee stops, taken from sRowOrders in setupDisplay. The MODE 1 branch of
     * setupEdit reads their status, and the consignee toggle listeners write into mConsignee, so
     * both must be set by setupDisplay before those run.
     */
    private RowStop mShipper;
    private RowStop mConsignee;
    /**
     * The host activity's intent, captured in onCreateView; setupDisplay reads the order from its
     * "data" extra.
     */
    private Intent mIntent;
    /**
     * Set in onCreateView when the host is EdiOrderActivity; it decides which activity's MODE is
     * read, which rows are hidden and which titles are used.
     */
    private boolean mCalledFromEdi;
    /**
     * Entered-by and operations users taken from the order in setupDisplay; the click listeners
     * pass them to UserActivity as the "data" extra.
     */
    private RowUsers mEnteredUser;
    private RowUsers mOpsUser;
    /**
     * Last shipper id seen when the id field lost focus or a lookup started or finished. The focus
     * listener compares against it, ignoring case, so an unchanged id does not start a second
     * lookup.
     */
    private String mOldShipperId;
    /**
     * Creates the shared instance lazily on first call and returns the same object until
     * clearInstance sets the holder back to null, after which the next call creates a fresh
     * fragment.
     */
    public static OrderGeneralFragment getInstance() {
        if (sOrderGeneralFragment == null) {
            sOrderGeneralFragment = new OrderGeneralFragment();
        }

        return sOrderGeneralFragment;
    }

    public static void clearInstance() {
        sOrderGeneralFragment = null;
    }

    /**
     * Binding must come first because every later step touches bound views. setupThumbs runs
     * before the mode-specific setup so that setupEdit can replace listeners it set; in MODE 0,
     * for instance, setupEdit swaps the recurring order button's direct picker launch for one that
     * asks for confirmation first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_general, container, false);
        ButterKnife.bind(this, rootView);

        mParentActivity = getActivity();
        // Kept so setupDisplay can later read the serialized order from this intent's extras.
        mIntent = mParentActivity.getIntent();

        if (mParentActivity instanceof EdiOrderActivity) {
            mCalledFromEdi = true;
        }

        // In an EDI host the recurring order, status, entered-by and operations user rows are
        // removed, each located by its editor's tag.
        if (mCalledFromEdi) {
            LmeUtil.setRowHidden(mViewGroup, editRecurringOrder.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, spinStatus.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editEnteredByUser.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editOperationsUser.getTag().toString());
        }

        // Hides whichever fields the metadata marks as hidden for the orders and stop tables, on
        // top of the EDI rows hidden above.
        LmeUtil.setFieldsHiddenByTable(mViewGroup, "orders");
        LmeUtil.setFieldsHiddenByTable(mViewGroup, "stop");

        if (mCalledFromEdi) {
            MODE = EdiOrderActivity.MODE;
        } else {
            MODE = OrderActivity.MODE;
        }

        setupThumbs();
        setupToggles();

        // Only 3, 2 and 0 get a setup call here; any other value leaves the fields as setupThumbs
        // and setupToggles left them.
        if (MODE == 3) {
            setupSearch();
        } else if (MODE == 2) {
            setupDisplay();
        } else if (MODE == 0) {
            setupEdit();
        }

        Log.d(Util.getTag(getActivity()), "MODE=" + MODE);

        return rootView;
    }

    /**
     * Releases the ButterKnife bindings after the base class finishes its own teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    /**
     * Root view group of the inflated layout, used by callers that walk or hide its rows.
     */
    public ViewGroup getLayout() {
        return mViewGroup;
    }

    /**
     * Re-reads MODE first so callers outside onCreateView work with the host's current mode.
     * Custom editors go through setEnabledMode while toggles and the spinner use the plain
     * setEnabled; every field is switched to the same state, and callers such as setupEdit then
     * narrow that with setDisplayMode on individual fields.
     */
    public void setFieldsEnabled(boolean mode) {

        if (mCalledFromEdi) {
            MODE = EdiOrderActivity.MODE;
        } else {
            MODE = OrderActivity.MODE;
        }

        editOrderId.setEnabledMode(mode);
        editRecurringOrder.setEnabledMode(mode);
        spinStatus.setEnabled(mode);

        editRevenueCode.setEnabledMode(mode);
        editOrderType.setEnabledMode(mode);
        isOnHold.setEnabled(mode);
        isNotOnHold.setEnabled(mode);
        editHoldReason.setEnabledMode(mode);

        editShipperId.setEnabledMode(mode);
        editShipperName.setEnabledMode(mode);
        editShipperAddress.setEnabledMode(mode);
        editShipperAddress2.setEnabledMode(mode);
        editShipperCsz.setEnabledMode(mode);
        editShipperZone.setEnabledMode(mode);
        editShipperContactName.setEnabledMode(mode);
        editShipperContactPhone.setEnabledMode(mode);
        editShipperDriverLoadUnload.setEnabledMode(mode);

        editScheduledShipEarly.setEnabledMode(mode);
        editScheduledShipLate.setEnabledMode(mode);
        editActualShipDate.setEnabledMode(mode);

        shipperIsApptRequired.setEnabled(mode);
        shipperIsNotApptRequired.setEnabled(mode);
        shipperIsConfirmed.setEnabled(mode);
        shipperIsNotConfirmed.setEnabled(mode);

        editConsigneeId.setEnabledMode(mode);
        editConsigneeName.setEnabledMode(mode);
        editConsigneeAddress.setEnabledMode(mode);
        editConsigneeAddress2.setEnabledMode(mode);
        editConsigneeCsz.setEnabledMode(mode);
        editConsigneeZone.setEnabledMode(mode);
        editConsigneeContactName.setEnabledMode(mode);
        editConsigneeContactPhone.setEnabledMode(mode);
        editConsigneeDriverLoadUnload.setEnabledMode(mode);

        editScheduledDelEarly.setEnabledMode(mode);
        editScheduledDelLate.setEnabledMode(mode);
        editActualDelDate.setEnabledMode(mode);

        consigneeIsApptRequired.setEnabled(mode);
        consigneeIsNotApptRequired.setEnabled(mode);
        consigneeIsConfirmed.setEnabled(mode);
        consigneeIsNotConfirmed.setEnabled(mode);

        editEnteredByUser.setEnabledMode(mode);
        editOperationsUser.setEnabledMode(mode);
        editAgentPayeeId.setEnabledMode(mode);

        editTrailerType.setEnabledMode(mode);
        editTractorType.setEnabledMode(mode);
        editCommodity.setEnabledMode(mode);
        editCommodityDescr.setEnabledMode(mode);

        isHazmat.setEnabled(mode);
        isNotHazmat.setEnabled(mode);

        editHazmatCode.setEnabledMode(mode);
        editBOL.setEnabledMode(mode);
        editConsigneeRef.setEnabledMode(mode);
        editOrderedDate.setEnabledMode(mode);

        editPlanningComment.setEnabledMode(mode);
    }

    /**
     * Enables everything, then locks fields the user never edits, then applies mode-specific
     * rules, wires the write-through focus listeners, and finally calls setEditPermissions so
     * metadata denials win over anything enabled earlier.
     */
    void setupEdit() {
        setFieldsEnabled(Boolean.TRUE);

        // Order id, ordered date, entered-by user and both actual dates are shown read-only in
        // edit mode, and the status spinner is disabled as well.
        editOrderId.setDisplayMode();
        editOrderedDate.setDisplayMode();
        editEnteredByUser.setDisplayMode();
        editActualShipDate.setDisplayMode();
        editActualDelDate.setDisplayMode();
        spinStatus.setEnabled(Boolean.FALSE);

        // For MODE 1 the recurring order is locked, and shipper and consignee details stay
        // editable only while the order's status is "A". Each stop's scheduled window becomes
        // read-only unless that stop's own status is "A", so mShipper and mConsignee must already
        // be loaded.
        if (MODE == 1) {
            editRecurringOrder.setDisplayMode();
            editOperationsUser.setUpdateText();
            editAgentPayeeId.setUpdateText();
            editTractorType.setUpdateText();
            editTrailerType.setUpdateText();

            // The null check comes first so a missing order takes the else branch and locks both
            // stops instead of throwing.
            if (OrderActivity.sRowOrders != null && "A".equals(OrderActivity.sRowOrders.getString("status"))) {
                setShipperFieldsEditable(Boolean.TRUE);
                setConsigneeFieldsEditable(Boolean.TRUE);
            } else {
                setShipperFieldsEditable(Boolean.FALSE);
                setConsigneeFieldsEditable(Boolean.FALSE);
            }

            if (!"A".equals(mShipper.getString("status"))) {
                editScheduledShipEarly.setDisplayMode();
                editScheduledShipLate.setDisplayMode();
            }
        
            if (!"A".equals(mConsignee.getString("status"))) {
                editScheduledDelEarly.setDisplayMode();
                editScheduledDelLate.setDisplayMode();
            }
        
        } else if (MODE == 0) {
            isNotOnHold.setChecked(true);
            editRecurringOrder.setThumbBox(btnRecurringOrderThumb);
            editRecurringOrder.setThumbKind("RECURRING_ORDER_ID", "Recurring Orders");
            editRecurringOrder.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs)
                            .setMessage("Selecting a recurring ID will erase any changes made to this order.")
                            .setCancelable(false)
                            .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The picker result comes back through onActivityResult under
                                    // RECURRING_ORDER_REQUEST.
                                    startActivityForResult(editRecurringOrder.getIntent(), RECURRING_ORDER_REQUEST);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                // Cancel does nothing beyond the dialog's own dismissal, so no
                                // picker is opened.
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .show();
                }
            });
        } else {
            // Modes other than 1 and 0 keep the recurring order read-only.
            editRecurringOrder.setDisplayMode();
        }

        // On leaving the field with non-empty text that differs, ignoring case, from the last seen
        // id, the user confirms before updateRecurringOrderInfo runs. The stored id is updated on
        // every focus loss, even after Cancel: with stored null, leaving with "R1" prompts, and
        // leaving again with "r1" does not.
        editRecurringOrder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!Util.isEmptyString(((CustomEdit) v).getText().toString())) {
                        if (mOldRecurringOrderId == null || !mOldRecurringOrderId.equalsIgnoreCase(((CustomEdit) v).getText().toString())) {
                            new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs)
                                    .setMessage("Selecting a recurring ID will erase any changes made to this order.")
                                    .setCancelable(false)
                                    .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            ((OrderActivity) getActivity()).updateRecurringOrderInfo(editRecurringOrder.getText().toString());
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    })
                                    .show();
                        }
                    }

                    mOldRecurringOrderId = editRecurringOrder.getText().toString();
                }
            }
        });

        // A lookup starts when the old or the new id is non-empty and they differ ignoring case;
        // when both are blank nothing happens. Clearing a field that held "ABC" therefore runs
        // SetCommodityDataTask with an empty id, and if no row matches, onPostExecute clears the
        // commodity and hazmat data.
        editCommodity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!Util.isEmptyString(mOldCommodityId) || !Util.isEmptyString(editCommodity.getText().toString())) {
                        if (!editCommodity.getText().toString().equalsIgnoreCase(mOldCommodityId)) {
                            editCommodity.setText(editCommodity.getText().toString().toUpperCase()); // Stops saving an id with incorrect case
                            new SetCommodityDataTask().execute(editCommodity.getText().toString());
                        }
                    }
                }
            }
        });

        // Three cases on focus loss: the id was cleared, so shipper fields and stop details are
        // wiped; the id is new or differs ignoring case, so UpdateShipperFieldsTask fetches the
        // location; or it is unchanged, so nothing runs. The id is then remembered, and an empty
        // id re-enables the shipper detail fields for hand entry.
        editShipperId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (Util.isEmptyString(((CustomEdit) v).getText().toString()) && !Util.isEmptyString(mOldShipperId)) {
                        updateShipperFields(null);
                    } else if (!Util.isEmptyString(((CustomEdit) v).getText().toString()) &&
                            (mOldShipperId == null || !mOldShipperId.equalsIgnoreCase(((CustomEdit) v).getText().toString()))) {
                        // The task's onPreExecute also records the id and blanks the shipper
                        // fields before the fetch, so stale details never stay next to a new id.
                        new UpdateShipperFieldsTask().execute(((CustomEdit) v).getText().toString());
                    }

                    mOldShipperId = ((CustomEdit) v).getText().toString();

                    if (Util.isEmptyString(((CustomEdit) v).getText().toString())) {
                        setShipperFieldsEditable(true);
                    }
                }
            }
        });

        // Mirrors the shipper listener for the consignee: wipe when cleared, fetch when new or
        // different ignoring case, remember the id, and re-enable the detail fields when the id is
        // empty.
        editConsigneeId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (Util.isEmptyString(((CustomEdit) v).getText().toString()) && !Util.isEmptyString(mOldConsigneeId)) {
                        updateConsigneeFields(null);
                    } else if (!Util.isEmptyString(((CustomEdit) v).getText().toString()) &&
                            (mOldConsigneeId == null || !mOldConsigneeId.equalsIgnoreCase(((CustomEdit) v).getText().toString()))) {
                        new UpdateConsigneeFieldsTask().execute(((CustomEdit) v).getText().toString());
                    }

                    mOldConsigneeId = ((CustomEdit) v).getText().toString();

                    if (Util.isEmptyString(((CustomEdit) v).getText().toString())) {
                        setConsigneeFieldsEditable(true);
                    }
                }
            }
        });

        // Each scheduled date gets its own listener class that converts the typed text and writes
        // the parsed date into the first stop for ship dates and the last stop for delivery dates.
        editScheduledShipEarly.setOnFocusChangeListener(new OnSchedShipEarlyFocusChangedListener());

        editScheduledShipLate.setOnFocusChangeListener(new OnSchedShipLateFocusChangedListener());

        editScheduledDelEarly.setOnFocusChangeListener(new OnSchedDelEarlyFocusChangedListener());

        editScheduledDelLate.setOnFocusChangeListener(new OnSchedDelLateFocusChangedListener());

        // There is no hasFocus check, so the comparison runs on both gaining and losing focus;
        // writes happen only when Util.hasChanged reports a difference from the last stored name.
        // The shipper is stop 0, so the name goes there, the order is put back into the intent's
        // "data" extra, and the stops list fragment redraws.
        editShipperName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (Util.hasChanged(mOldShipperName, ((CustomEdit) v).getText().toString())) {
                    mOldShipperName = ((CustomEdit) v).getText().toString();
                    OrderActivity.sRowOrders.getStops().get(0)
                            .setString("location_name", ((CustomEdit) v).getText().toString());
                    getActivity().getIntent().putExtra("data", OrderActivity.sRowOrders);
                    ((OrderActivity) getActivity()).mStopsListFragment.setupDisplay();
                }
            }        
        });

        // Same write-through as the name, for the shipper's first address line into the "address"
        // column of stop 0.
        editShipperAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (Util.hasChanged(mOldShipperAddress, ((CustomEdit) v).getText().toString())) {
                    mOldShipperAddress = ((CustomEdit) v).getText().toString();
                    OrderActivity.sRowOrders.getStops().get(0)
                            .setString("address", ((CustomEdit) v).getText().toString());
                    getActivity().getIntent().putExtra("data", OrderActivity.sRowOrders);
                    ((OrderActivity) getActivity()).mStopsListFragment.setupDisplay();
                }
            }        
        });

        // Same write-through for the second address line, into the "address2" column of stop 0.
        editShipperAddress2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (Util.hasChanged(mOldShipperAddress2, ((CustomEdit) v).getText().toString())) {
                    mOldShipperAddress2 = ((CustomEdit) v).getText().toString();
                    OrderActivity.sRowOrders.getStops().get(0)
                            .setString("address2", ((CustomEdit) v).getText().toString());
                    getActivity().getIntent().putExtra("data", OrderActivity.sRowOrders);
                    ((OrderActivity) getActivity()).mStopsListFragment.setupDisplay();
                }
            }        
        });

        // Same write-through for the contact name, into the "contact_name" column of stop 0.
        editShipperContactName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (Util.hasChanged(mOldShipperContactName, ((CustomEdit) v).getText().toString())) {
                    mOldShipperContactName = ((CustomEdit) v).getText().toString();
                    OrderActivity.sRowOrders.getStops().get(0)
                            .setString("contact_name", ((CustomEdit) v).getText().toString());
                    getActivity().getIntent().putExtra("data", OrderActivity.sRowOrders);
                    ((OrderActivity) getActivity()).mStopsListFragment.setupDisplay();
                }
            }        
        });

        // Same write-through for the contact phone, into the "phone" column of stop 0.
        editShipperContactPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (Util.hasChanged(mOldShipperContactPhone, ((CustomEdit) v).getText().toString())) {
                    mOldShipperContactPhone = ((CustomEdit) v).getText().toString();
                    OrderActivity.sRowOrders.getStops().get(0)
                            .setString("phone", ((CustomEdit) v).getText().toString());
                    getActivity().getIntent().putExtra("data", OrderActivity.sRowOrders);
                    ((OrderActivity) getActivity()).mStopsListFragment.setupDisplay();
                }
            }        
        });

        // The consignee is the last stop, found with size() - 1, so the order needs at least one
        // stop; with a single stop the shipper and consignee listeners write into the same row.
        editConsigneeName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (Util.hasChanged(mOldConsName, ((CustomEdit) v).getText().toString())) {
                    mOldConsName = ((CustomEdit) v).getText().toString();
                    OrderActivity.sRowOrders.getStops().get(OrderActivity.sRowOrders.getStops().size() - 1)
                            .setString("location_name", ((CustomEdit) v).getText().toString());
                    getActivity().getIntent().putExtra("data", OrderActivity.sRowOrders);
                    ((OrderActivity) getActivity()).mStopsListFragment.setupDisplay();
                }
            }        
        });

        // Consignee first address line written through to the last stop's "address" column, then
        // the intent and stops list are refreshed.
        editConsigneeAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (Util.hasChanged(mOldConsAddress, ((CustomEdit) v).getText().toString())) {
                    mOldConsAddress = ((CustomEdit) v).getText().toString();
                    OrderActivity.sRowOrders.getStops().get(OrderActivity.sRowOrders.getStops().size() - 1)
                            .setString("address", ((CustomEdit) v).getText().toString());
                    getActivity().getIntent().putExtra("data", OrderActivity.sRowOrders);
                    ((OrderActivity) getActivity()).mStopsListFragment.setupDisplay();
                }
            }        
        });

        // Consignee second address line written through to the last stop's "address2" column.
        editConsigneeAddress2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (Util.hasChanged(mOldConsAddress2, ((CustomEdit) v).getText().toString())) {
                    mOldConsAddress2 = ((CustomEdit) v).getText().toString();
                    OrderActivity.sRowOrders.getStops().get(OrderActivity.sRowOrders.getStops().size() - 1)
                            .setString("address2", ((CustomEdit) v).getText().toString());
                    getActivity().getIntent().putExtra("data", OrderActivity.sRowOrders);
                    ((OrderActivity) getActivity()).mStopsListFragment.setupDisplay();
                }
            }        
        });

        // Consignee contact name written through to the last stop's "contact_name" column.
        editConsigneeContactName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (Util.hasChanged(mOldConsContactName, ((CustomEdit) v).getText().toString())) {
                    mOldConsContactName = ((CustomEdit) v).getText().toString();
                    OrderActivity.sRowOrders.getStops().get(OrderActivity.sRowOrders.getStops().size() - 1)
                            .setString("contact_name", ((CustomEdit) v).getText().toString());
                    getActivity().getIntent().putExtra("data", OrderActivity.sRowOrders);
                    ((OrderActivity) getActivity()).mStopsListFragment.setupDisplay();
                }
            }        
        });

        // Consignee contact phone written through to the last stop's "phone" column.
        editConsigneeContactPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (Util.hasChanged(mOldConsContactPhone, ((CustomEdit) v).getText().toString())) {
                    mOldConsContactPhone = ((CustomEdit) v).getText().toString();
                    OrderActivity.sRowOrders.getStops().get(OrderActivity.sRowOrders.getStops().size() - 1)
                            .setString("phone", ((CustomEdit) v).getText().toString());
                    getActivity().getIntent().putExtra("data", OrderActivity.sRowOrders);
                    ((OrderActivity) getActivity()).mStopsListFragment.setupDisplay();
                }
            }        
        });

        // The appointment and confirmed toggles are pointed at their stop rows: the shipper pair
        // at stop 0 and the consignee pair at the last stop. Without a loaded order this step is
        // skipped.
        if (OrderActivity.sRowOrders!=null) {
            shipperIsApptRequired.setMasterRow(OrderActivity.sRowOrders.getStops().get(0));
            shipperIsConfirmed.setMasterRow(OrderActivity.sRowOrders.getStops().get(0));
            consigneeIsApptRequired.setMasterRow(OrderActivity.sRowOrders.getStops().get(OrderActivity.sRowOrders.getStops().size() - 1));
            consigneeIsConfirmed.setMasterRow(OrderActivity.sRowOrders.getStops().get(OrderActivity.sRowOrders.getStops().size() - 1));
        }

        // Each field gets its own listener instance because the listener keeps the value seen on
        // focus gain in a field; one shared instance would mix values between fields.
        editRevenueCode.setOnFocusChangeListener(new EditTextFocusChangeListener());

        editOrderType.setOnFocusChangeListener(new EditTextFocusChangeListener());

        editOperationsUser.setOnFocusChangeListener(new EditTextFocusChangeListener());

        editAgentPayeeId.setOnFocusChangeListener(new EditTextFocusChangeListener());

        editHoldReason.setOnFocusChangeListener(new EditTextFocusChangeListener());

        editTrailerType.setOnFocusChangeListener(new EditTextFocusChangeListener());

        editTractorType.setOnFocusChangeListener(new EditTextFocusChangeListener());

        editHazmatCode.setOnFocusChangeListener(new EditTextFocusChangeListener());

        editBOL.setOnFocusChangeListener(new EditTextFocusChangeListener());

        editConsigneeRef.setOnFocusChangeListener(new EditTextFocusChangeListener());

        editPlanningComment.setOnFocusChangeListener(new EditTextFocusChangeListener());

        // Runs last so metadata denials override the enabling done by setFieldsEnabled and the
        // mode branches above.
        setEditPermissions();
    }

    /**
     * Every field is enabled for entering criteria; phone, address and city editors switch to
     * their search behavior, and the three date fields get the shared date filter.
     */
    void setupSearch() {
        setFieldsEnabled(true);

        if (mCalledFromEdi) {
            mParentActivity.setTitle("EDI Order Search");
        } else {
            mParentActivity.setTitle("Order Search");
        }

        editShipperContactPhone.setSearchMode();
        editConsigneeContactPhone.setSearchMode();

        editShipperAddress.setSearchMode();
        editShipperAddress2.setSearchMode();
        editShipperCsz.setSearchMode();
        editConsigneeAddress.setSearchMode();
        editConsigneeAddress2.setSearchMode();
        editConsigneeCsz.setSearchMode();

        editActualShipDate.setFilters(dateFilter);
        editActualDelDate.setFilters(dateFilter);
        editOrderedDate.setFilters(dateFilter);
    }

    /**
     * Reads the order from the intent's "data" extra into the static sRowOrders, replacing
     * whatever was there, then fills every field from the order and its shipper and consignee
     * stops. onResume calls it again in MODE 2, so the screen reloads from the intent each time it
     * resumes; the intent must carry extras holding a non-null "data" order.
     */
    public void setupDisplay() {
        setFieldsEnabled(false);

        OrderActivity.sRowOrders = (RowOrders) mIntent.getExtras().getSerializable("data");
        // The title shows the order id, read with the id editor's tag as the column key.
        String orderIdStr = OrderActivity.sRowOrders.getString(editOrderId.getTag().toString());

        if (mCalledFromEdi) {
            mParentActivity.setTitle("EDI Load Tender " + orderIdStr);
        } else {
            mParentActivity.setTitle("Order " + orderIdStr);
        }

        mShipper = OrderActivity.sRowOrders.getShipper();
        mConsignee = OrderActivity.sRowOrders.getConsignee();

        editOrderId.setText(OrderActivity.sRowOrders.getString(editOrderId.getTag().toString()));
        editRecurringOrder.setText(OrderActivity.sRowOrders.getString(editRecurringOrder.getTag().toString()));
        spinStatus.setSelection(OrderActivity.sRowOrders.getStatusIndex());
        editRevenueCode.setText(OrderActivity.sRowOrders.getString(editRevenueCode.getTag().toString()));
        editOrderType.setText(OrderActivity.sRowOrders.getString(editOrderType.getTag().toString()));

        editShipperName.setText(mShipper.getString("location_name"));
        // Name and id become links to the location screen only when the stop has a location id,
        // the location entry screen is allowed and the service version is at least 5. Without
        // braces, the nested if here governs only the listener call, which gives the same effect
        // as the braced id block below.
        if (!Util.isEmptyString(mShipper.getString("location_id"))) {
            if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryLocation") &&
                    ContextWrapper.SERVICE_VERSION >= 5)
            editShipperName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchLocationActivity(mShipper.getString("location_id"));
                }
            });
        }
        editShipperId.setText(mShipper.getString("location_id"));
        if (!Util.isEmptyString(mShipper.getString("location_id"))) {
            if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryLocation") &&
                    ContextWrapper.SERVICE_VERSION >= 5) {
                editShipperId.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchLocationActivity(mShipper.getString("location_id"));
                    }
                });
            }
        }
        // The address editors and both city editors get the stop row through setGeocodable, and
        // the city editor is given the stop's RowCity.
        editShipperAddress.setText(mShipper.getAddr1());
        editShipperAddress.setGeocodable(mShipper);
        editShipperAddress2.setText(mShipper.getAddr2());
        editShipperAddress2.setGeocodable(mShipper);
        editShipperCsz.setGeocodable(mShipper);
        editShipperCsz.setCity(mShipper.getRowCity());
        // Zone is shown as "id : description", combining the zone_id column with the "__zoneDescr"
        // column; driver load/unload below uses the same pattern.
        editShipperZone.setText(mShipper.getString("zone_id") + " : "
                + mShipper.getString("__zoneDescr"));
        editShipperContactName.setText(mShipper.getString("contact_name"));
        editShipperContactPhone.setText(mShipper.getString("phone"));
        editShipperDriverLoadUnload.setText(mShipper.getString("driver_load_unload") + " : "
                + mShipper.getString("__loadUnloadDescr"));

        // Scheduled early and late arrival and the actual arrival are formatted by the stop's
        // getDateTimeAsString; the delivery dates below come from the consignee stop the same way.
        editScheduledShipEarly.setText(mShipper.getDateTimeAsString("sched_arrive_early"));
        editScheduledShipLate.setText(mShipper.getDateTimeAsString("sched_arrive_late"));
        editActualShipDate.setText(mShipper.getDateTimeAsString("actual_arrival"));
        // Each toggle's tag is the stop column holding its boolean.
        shipperIsApptRequired.setChecked(mShipper.getBoolean(shipperIsApptRequired.getTag().toString()));
        shipperIsConfirmed.setChecked(mShipper.getBoolean(shipperIsConfirmed.getTag().toString()));

        editConsigneeName.setText(mConsignee.getString("location_name"));
        if (!Util.isEmptyString(mConsignee.getString("location_id"))) {
            if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryLocation") &&
                    ContextWrapper.SERVICE_VERSION >= 5) {
                editConsigneeName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchLocationActivity(mConsignee.getString("location_id"));
                    }
                });
            }
        }
        editConsigneeId.setText(mConsignee.getString("location_id"));
        if (!Util.isEmptyString(mConsignee.getString("location_id"))) {
            if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryLocation") &&
                    ContextWrapper.SERVICE_VERSION >= 5) {
                editConsigneeId.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchLocationActivity(mConsignee.getString("location_id"));
                    }
                });
            }
        }
        editConsigneeAddress.setText(mConsignee.getAddr1());
        editConsigneeAddress.setGeocodable(mConsignee);
        editConsigneeAddress2.setText(mConsignee.getAddr2());
        editConsigneeAddress2.setGeocodable(mConsignee);
        editConsigneeCsz.setCity(mConsignee.getRowCity());
        editConsigneeCsz.setGeocodable(mConsignee);
        editConsigneeZone.setText(mConsignee.getString("zone_id") + " : "
                + mConsignee.getString("__zoneDescr"));
        editConsigneeContactName.setText(mConsignee.getString("contact_name"));
        editConsigneeContactPhone.setText(mConsignee.getString("phone"));
        editConsigneeDriverLoadUnload.setText(mConsignee.getString("driver_load_unload") + " : "
                + mConsignee.getString("__loadUnloadDescr"));

        editScheduledDelEarly.setText(mConsignee.getDateTimeAsString("sched_arrive_early"));
        editScheduledDelLate.setText(mConsignee.getDateTimeAsString("sched_arrive_late"));
        editActualDelDate.setText(mConsignee.getDateTimeAsString("actual_arrival"));
        consigneeIsApptRequired.setChecked(mConsignee.getBoolean(consigneeIsApptRequired.getTag().toString()));
        consigneeIsConfirmed.setChecked(mConsignee.getBoolean(consigneeIsConfirmed.getTag().toString()));

        // Priming the stored commodity id makes the commodity focus listener treat the loaded
        // value as unchanged, so no lookup starts until the user types a different id.
        mOldCommodityId = OrderActivity.sRowOrders.getString("commodity_id");
        editCommodity.setText(mOldCommodityId);
        editCommodityDescr.setText(OrderActivity.sRowOrders.getString("commodity"));
        editBOL.setText(OrderActivity.sRowOrders.getString(editBOL.getTag().toString()));
        editConsigneeRef.setText(OrderActivity.sRowOrders.getString(editConsigneeRef.getTag().toString()));
        
        // The operations user field opens UserActivity with that user when the user entry screen
        // is allowed; there is no MODE check here, unlike the entered-by user below.
        mOpsUser = OrderActivity.sRowOrders.getOperationsUser();
        if (mOpsUser != null) {
            editOperationsUser.setText(mOpsUser.toString());
            if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser")) {
                editOperationsUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent userActivity = new Intent();
                        userActivity.setClass(getActivity().getApplicationContext(), UserActivity.class);
                        userActivity.putExtra("data", mOpsUser);
                        startActivity(userActivity);
                    }
                });
            }
        }
        
        editAgentPayeeId.setText(OrderActivity.sRowOrders.getString(editAgentPayeeId.getTag().toString()));
        
        mEnteredUser = OrderActivity.sRowOrders.getEnteredByUser();
        // MODE 0 shows just the user's id, other modes its toString text, and the field links to
        // UserActivity only in MODE 2 and only when that screen is allowed.
        if (mEnteredUser != null) {
            if (MODE == 0) {
                editEnteredByUser.setText(mEnteredUser.getId());
            } else {
                editEnteredByUser.setText(mEnteredUser.toString());
            }
            
            if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser")) {
                if (MODE == 2) {
                    editEnteredByUser.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent userActivity = new Intent();
                            userActivity.setClass(getActivity().getApplicationContext(), UserActivity.class);
                            userActivity.putExtra("data", mEnteredUser);
                            startActivity(userActivity);
                        }
                    });
                }
            }
        }
        editHazmatCode.setText(OrderActivity.sRowOrders.getString(editHazmatCode.getTag().toString()));
        // Trailer and tractor fields show the order's combined type-and-description strings rather
        // than a raw column.
        editTrailerType.setText(OrderActivity.sRowOrders.getEquipmentTypeAndDescription());
        editTractorType.setText(OrderActivity.sRowOrders.getTractorTypeAndDescription());
        editOrderedDate.setText(OrderActivity.sRowOrders.getDateTimeAsString(editOrderedDate.getTag().toString()));
        isHazmat.setChecked(OrderActivity.sRowOrders.getBoolean(isHazmat.getTag().toString()));
        isOnHold.setChecked(OrderActivity.sRowOrders.getBoolean(isOnHold.getTag().toString()));
        editHoldReason.setText(OrderActivity.sRowOrders.getString(editHoldReason.getTag().toString()));

        // City editors are bound to stop rows only when the order has at least one stop; the
        // shipper gets stop 0 and the consignee the last stop.
        if (OrderActivity.sRowOrders != null) {
            if (OrderActivity.sRowOrders.getStops() != null) {
                if (OrderActivity.sRowOrders.getStops().size() > 0) {
                    editShipperCsz.setRow(OrderActivity.sRowOrders.getStops().get(0));
                    editConsigneeCsz.setRow(OrderActivity.sRowOrders.getStops().get(OrderActivity.sRowOrders.getStops().size() - 1));
                }
            }
        }
        
        editPlanningComment.setText(OrderActivity.sRowOrders.getString(editPlanningComment.getTag().toString()));
    }

    /**
     * Shows a progress dialog and starts a worker thread that fetches the location with comments
     * and contacts, parses it, and posts back to the UI thread to open LocationActivity with the
     * first result. The id is URL-encoded as UTF-8 so characters such as spaces or slashes stay in
     * one path segment.
     */
    private void launchLocationActivity(final String locationId) {
        mProgressDialog = ProgressDialog.show(mParentActivity, "", "Searching", true);

        Thread thread = new Thread() {

            @Override
            public void run() {
                // Gives this worker thread its own Looper.
                Looper.prepare();

                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("includeComments", "true");
                    params.put("includeContacts", "true");

                    HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(),
                            "/locations/" + URLEncoder.encode(locationId, "UTF-8"), params);

                    // An empty body skips parsing and the screen launch; the dismissal posted
                    // below still runs, so the dialog never stays up.
                    if (!request.isBodyEmpty()) {

                        LocationParser parser = new LocationParser(LocationParser.LOCATION_DETAILS);
                        final List<RowLocation> singleLocation = parser.parseDataSet(request.body());

                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty parse result returns without opening anything; the
                                // second posted runnable dismisses the dialog.
                                if (singleLocation.isEmpty()) {
                                    return;
                                }
                                Intent locationActivity = new Intent();
                                locationActivity.setClass(getActivity().getApplicationContext(), LocationActivity.class);
                                locationActivity.putExtra("data", singleLocation.get(0));
                                // The dialog is dismissed here and again by the runnable posted
                                // afterwards; both go through the same handler and run in posting
                                // order.
                                mProgressDialog.dismiss();
                                startActivity(locationActivity);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure, including encoding or parsing, is only logged; the user sees
                    // the dialog close with no screen opened.
                    Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to parse results");
                }

                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment;
     * worker threads post UI work through it.
     */
    private Handler mUiHandler = new Handler();
    /**
     * One slot shared by launchLocationActivity and all three AsyncTasks; each new dialog replaces
     * the reference, so each task dismisses whatever dialog is stored at the moment it finishes.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Gives each lookup editor its button, a thumb kind with a title, and a click handler that
     * launches the editor's picker intent with its request code. City editors get no kind and
     * return a RowCity under "CITY"; the commodity picker is redirected so it returns a whole row.
     */
    private void setupThumbs() {
        editRecurringOrder.setThumbBox(btnRecurringOrderThumb);
        editRecurringOrder.setThumbKind("RECURRING_ORDER_ID", "Recurring Orders");
        // setupEdit replaces this listener in MODE 0 with one that confirms first; the launch
        // itself is the same.
        editRecurringOrder.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(editRecurringOrder.getIntent(), RECURRING_ORDER_REQUEST);
            }
       });

        editHazmatCode.setThumbBox(btnHazmatCodeThumb);
        editHazmatCode.setThumbKind("HAZMAT_CODE", "Hazmat Codes");
        editHazmatCode.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(editHazmatCode.getIntent(), HAZMAT_CODE_REQUEST);
            }
        });

        editShipperId.setThumbBox(btnShipperIdThumb);
        editShipperId.setThumbKind("LOCATION", "Locations");
        editShipperId.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(editShipperId.getIntent(), SHIPPER_REQUEST);
            }
        });

        editRevenueCode.setThumbBox(btnRevenueCodeThumb);
        editRevenueCode.setThumbKind("REVENUECODE", "Revenue Codes");
        editRevenueCode.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(editRevenueCode.getIntent(), REVENUE_CODE_REQUEST);
            }
        });

        editOrderType.setThumbBox(btnOrderTypeThumb);
        editOrderType.setThumbKind("ORDER_TYPE", "Order Types");
        editOrderType.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(editOrderType.getIntent(), ORDER_TYPE_REQUEST);
            }
        });

        editOperationsUser.setThumbBox(btnOperationsUserThumb);
        editOperationsUser.setThumbKind("USER", "Users");
        editOperationsUser.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(editOperationsUser.getIntent(), OPERATIONS_USER_REQUEST);
            }
        });
        
        editAgentPayeeId.setThumbBox(btnAgentPayeeIdThumb);
        editAgentPayeeId.setThumbKind("AGENT_PAYEE", "Agents");
        editAgentPayeeId.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(editAgentPayeeId.getIntent(), AGENT_PAYEE_REQUEST);
            }
        });
        
        editTrailerType.setThumbBox(btnTrailerTypeThumb);
        editTrailerType.setThumbKind("TRAILER_EQUIPTYPE", "Trailer Types");
        editTrailerType.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(editTrailerType.getIntent(), TRAILER_TYPE_REQUEST);
            }
        });

        editTractorType.setThumbBox(btnTractorTypeThumb);
        editTractorType.setThumbKind("TRACTOR_EQUIPTYPE", "Tractor Types");
        editTractorType.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(editTractorType.getIntent(), TRACTOR_TYPE_REQUEST);
            }
        });

        editCommodity.setThumbBox(btnCommodityThumb);
        editCommodity.setThumbKind("COMMODITY", "Commodity Codes");
        editCommodity.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor's intent is retargeted to ThumbListFullRowActivity so the result is a
                // serialized Thumb.Row, which onActivityResult reads for the id and the hazmat
                // data.
                editCommodity.getIntent().setClass(getActivity().getApplicationContext(),
                        ThumbListFullRowActivity.class);
                startActivityForResult(editCommodity.getIntent(), COMMODITY_REQUEST);
            }
        });

        editConsigneeId.setThumbBox(btnConsigneeIdThumb);
        editConsigneeId.setThumbKind("LOCATION", "Locations");
        editConsigneeId.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(editConsigneeId.getIntent(), CONSIGNEE_REQUEST);
            }
        });

        editShipperCsz.setThumbBox(btnShipperCszThumb);
        editShipperCsz.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(editShipperCsz.getIntent(), SHIPPER_CITY_REQUEST);
            }
        });

        editConsigneeCsz.setThumbBox(btnConsigneeCszThumb);
        editConsigneeCsz.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(editConsigneeCsz.getIntent(), CONS_CITY_REQUEST);
            }
        });
    }

    /**
     * Links each yes/no pair so they act as opposites. The hold and hazmat listeners store the
     * positive toggle's state whichever one of the pair fired, so the stored value always follows
     * isOnHold and isHazmat. The consignee listeners write into mConsignee, and the negative ones
     * store the inverse.
     */
    private void setupToggles() {

        isOnHold.addCompanionToggle(isNotOnHold);

        isOnHold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (OrderActivity.sRowOrders != null) {
                    // If no order is loaded, for example in search mode, the state is only marked
                    // as changed and nothing is stored.
                    OrderActivity.sRowOrders.setBoolean(isOnHold.getTag().toString(), isOnHold.isChecked());
                }
                isOnHold.setHasChanged(true);
            }
        });

        isNotOnHold.addCompanionToggle(isOnHold);

        isNotOnHold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (OrderActivity.sRowOrders != null) {
                    // Stores isOnHold's state, not this toggle's, under the on-hold tag; after the
                    // companion has flipped, unchecking not-on-hold leaves isOnHold checked, and
                    // true is stored.
                    OrderActivity.sRowOrders.setBoolean(isOnHold.getTag().toString(), isOnHold.isChecked());
                }
                isNotOnHold.setHasChanged(true);
            }
        });

        isHazmat.addCompanionToggle(isNotHazmat);

        isHazmat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (OrderActivity.sRowOrders != null) {
                    OrderActivity.sRowOrders.setBoolean("hazmat", isHazmat.isChecked());
                }
                
                // The hazmat code is enabled only while hazmat is checked, so checking or
                // unchecking the pair also locks or unlocks the code field.
                if (isHazmat.isChecked()) {
                    editHazmatCode.setEnabled(true);
                } else {
                    editHazmatCode.setEnabled(false);
                }
                
                isHazmat.setHasChanged(true);
            }
        });

        isNotHazmat.addCompanionToggle(isHazmat);

        isNotHazmat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (OrderActivity.sRowOrders != null) {
                    OrderActivity.sRowOrders.setBoolean("hazmat", isHazmat.isChecked());
                }

                isNotHazmat.setHasChanged(true);
            }
        });

        // The shipper pairs are linked only as companions here; their values reach the stop row
        // through the master row set in setupEdit.
        shipperIsApptRequired.addCompanionToggle(shipperIsNotApptRequired);
        shipperIsNotApptRequired.addCompanionToggle(shipperIsApptRequired);

        shipperIsConfirmed.addCompanionToggle(shipperIsNotConfirmed);
        shipperIsNotConfirmed.addCompanionToggle(shipperIsConfirmed);

        consigneeIsApptRequired.addCompanionToggle(consigneeIsNotApptRequired);
        consigneeIsApptRequired.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mConsignee != null) {
                    mConsignee.setBoolean("appt_required", consigneeIsApptRequired.isChecked());
                }

                consigneeIsApptRequired.setHasChanged(true);
            }
        });

        consigneeIsNotApptRequired.addCompanionToggle(consigneeIsApptRequired);
        consigneeIsNotApptRequired.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mConsignee != null) {
                    // Stored inverted, so checking not-required stores appt_required false.
                    mConsignee.setBoolean("appt_required", !consigneeIsNotApptRequired.isChecked());
                }

                consigneeIsNotApptRequired.setHasChanged(true);
            }
        });

        consigneeIsConfirmed.addCompanionToggle(consigneeIsNotConfirmed);
        consigneeIsConfirmed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mConsignee != null) {
                    mConsignee.setBoolean("confirmed", consigneeIsConfirmed.isChecked());
                }

                consigneeIsConfirmed.setHasChanged(true);
            }
        });

        consigneeIsNotConfirmed.addCompanionToggle(consigneeIsConfirmed);
        consigneeIsNotConfirmed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mConsignee != null) {
                    // Stored inverted, so checking not-confirmed stores confirmed false.
                    mConsignee.setBoolean("confirmed", !consigneeIsNotConfirmed.isChecked());
                }

                consigneeIsNotConfirmed.setHasChanged(true);
            }
        });
    }

    /**
     * Walks the edit-deny rows for the stop and orders tables and locks each named field. A stop
     * column locks both the shipper and consignee versions, since both stops share one table;
     * orders items are matched against the views' tags. When META is null nothing is locked, and
     * items that match no field are ignored.
     */
    private void setEditPermissions() {
        TableRow tr;
        if (ContextWrapper.META != null) {
            List<TableRow> metaList = ContextWrapper.META.getTableEditDenies("stop");
            Iterator stopMetaItr = metaList.iterator();
            while (stopMetaItr.hasNext()) {
                tr = (TableRow) stopMetaItr.next();
                if (tr.getString("item").equals("location_id")) {
                    editShipperId.setDisplayMode();
                    editConsigneeId.setDisplayMode();
                } else if (tr.getString("item").equals("location_name")) {
                    editShipperName.setDisplayMode();
                    editConsigneeName.setDisplayMode();
                } else if (tr.getString("item").equals("address")) {
                    editShipperAddress.setDisplayMode();
                    editConsigneeAddress.setDisplayMode();
                } else if (tr.getString("item").equals("address2")) {
                    editShipperAddress2.setDisplayMode();
                    editConsigneeAddress2.setDisplayMode();
                } else if (tr.getString("item").equals("city_name")) {
                    editShipperCsz.setDisplayMode();
                    editConsigneeCsz.setDisplayMode();
                } else if (tr.getString("item").equals("zone_id")) {
                    editShipperZone.setDisplayMode();
                    editConsigneeZone.setDisplayMode();
                } else if (tr.getString("item").equals("contact_name")) {
                    editShipperContactName.setDisplayMode();
                    editConsigneeContactName.setDisplayMode();
                } else if (tr.getString("item").equals("phone")) {
                    editShipperContactPhone.setDisplayMode();
                    editConsigneeContactPhone.setDisplayMode();
                } else if (tr.getString("item").equals("driver_load_unload")) {
                    editShipperDriverLoadUnload.setDisplayMode();
                    editConsigneeDriverLoadUnload.setDisplayMode();
                } else if (tr.getString("item").equals("sched_arrive_early")) {
                    editScheduledShipEarly.setDisplayMode();
                    editScheduledDelEarly.setDisplayMode();
                } else if (tr.getString("item").equals("sched_arrive_late")) {
                    editScheduledShipLate.setDisplayMode();
                    editScheduledDelLate.setDisplayMode();
                } else if (tr.getString("item").equals(shipperIsApptRequired.getTag().toString())) {
                    shipperIsApptRequired.setEnabled(false);
                    shipperIsNotApptRequired.setEnabled(false);
                    consigneeIsApptRequired.setEnabled(false);
                    consigneeIsNotApptRequired.setEnabled(false);
                } else if (tr.getString("item").equals(shipperIsConfirmed.getTag().toString())) {
                    shipperIsConfirmed.setEnabled(false);
                    shipperIsNotConfirmed.setEnabled(false);
                    consigneeIsConfirmed.setEnabled(false);
                    consigneeIsNotConfirmed.setEnabled(false);
                }
            }

            // The orders loop compares each item with the editors' tags rather than literal column
            // names, so renaming a tag in the layout changes which deny row applies.
            metaList = ContextWrapper.META.getTableEditDenies("orders");
            Iterator orderMetaItr = metaList.iterator();
            while (orderMetaItr.hasNext()) {
                tr = (TableRow) orderMetaItr.next();

                if (tr.getString("item").equals(editRecurringOrder.getTag().toString())) {
                    editRecurringOrder.setDisplayMode();
                } else if (tr.getString("item").equals(spinStatus.getTag().toString())) {
                    spinStatus.setEnabled(false);
                } else if (tr.getString("item").equals(editRevenueCode.getTag().toString())) {
                    editRevenueCode.setDisplayMode();
                } else if (tr.getString("item").equals(editOrderType.getTag().toString())) {
                    editOrderType.setDisplayMode();
                } else if (tr.getString("item").equals(isOnHold.getTag().toString())) {
                    isOnHold.setEnabled(false);
                    isNotOnHold.setEnabled(false);
                } else if (tr.getString("item").equals(editHoldReason.getTag().toString())) {
                    editHoldReason.setDisplayMode();
                } else if (tr.getString("item").equals(editOperationsUser.getTag().toString())) {
                    editOperationsUser.setDisplayMode();
                } else if (tr.getString("item").equals(editAgentPayeeId.getTag().toString())) {
                    editAgentPayeeId.setDisplayMode();
                } else if (tr.getString("item").equals(editTrailerType.getTag().toString())) {
                    editTrailerType.setDisplayMode();
                } else if (tr.getString("item").equals(editTractorType.getTag().toString())) {
                    editTractorType.setDisplayMode();
                } else if (tr.getString("item").equals(editCommodity.getTag().toString())) {
                    editCommodity.setDisplayMode();
                } else if (tr.getString("item").equals(editCommodityDescr.getTag().toString())) {
                    editCommodityDescr.setDisplayMode();
                } else if (tr.getString("item").equals(isHazmat.getTag().toString())) {
                    isHazmat.setEnabled(false);
                    isNotHazmat.setEnabled(false);
                } else if (tr.getString("item").equals(shipperIsApptRequired.getTag().toString())) {
                    shipperIsApptRequired.setEnabled(false);
                    shipperIsNotApptRequired.setEnabled(false);
                    consigneeIsApptRequired.setEnabled(false);
                    consigneeIsNotApptRequired.setEnabled(false);
                } else if (tr.getString("item").equals(shipperIsConfirmed.getTag().toString())) {
                    shipperIsConfirmed.setEnabled(false);
                    shipperIsNotConfirmed.setEnabled(false);
                    consigneeIsConfirmed.setEnabled(false);
                    consigneeIsNotConfirmed.setEnabled(false);
                } else if (tr.getString("item").equals(editHazmatCode.getTag().toString())) {
                    editHazmatCode.setDisplayMode();
                } else if (tr.getString("item").equals(editBOL.getTag().toString())) {
                    editBOL.setDisplayMode();
                } else if (tr.getString("item").equals(editConsigneeRef.getTag().toString())) {
                    editConsigneeRef.setDisplayMode();
                } else if (tr.getString("item").equals(editPlanningComment.getTag().toString())) {
                    editPlanningComment.setDisplayMode();
                }
            }
        }
    }

    /**
     * Only RESULT_OK results are handled. In search mode, MODE 3, most branches just show the
     * picked value; otherwise the value is also stored in sRowOrders, or a lookup or update is
     * started that fills several fields at once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RECURRING_ORDER_REQUEST:
                    // Outside search mode the picked recurring id goes straight to the activity's
                    // updateRecurringOrderInfo instead of the field.
                    if (MODE == 3) {
                        editRecurringOrder.setText(data.getStringExtra("result"));
                    } else {
                        String newId = data.getStringExtra("result");
                        ((OrderActivity)getActivity()).updateRecurringOrderInfo(newId);
                    }
                    break;
                case REVENUE_CODE_REQUEST:
                    if (MODE != 3) {
                        // The column key is the editor's tag; the edit text is set after the order
                        // so both show the same value.
                        OrderActivity.sRowOrders.setString(editRevenueCode.getTag().toString(), data.getStringExtra("result"));
                    }
                    editRevenueCode.setText(data.getStringExtra("result"));
                    break;
                case ORDER_TYPE_REQUEST:
                    if (MODE != 3) {
                        OrderActivity.sRowOrders.setString(editOrderType.getTag().toString(), data.getStringExtra("result"));
                    }
                    editOrderType.setText(data.getStringExtra("result"));
                    break;
                case OPERATIONS_USER_REQUEST:
                    if (MODE != 3) {
                        OrderActivity.sRowOrders.setString(editOperationsUser.getTag().toString(), data.getStringExtra("result"));
                    }
                    editOperationsUser.setText(data.getStringExtra("result"));
                    break;
                case TRAILER_TYPE_REQUEST:
                    if (MODE != 3) {
                        OrderActivity.sRowOrders.setString(editTrailerType.getTag().toString(), data.getStringExtra("result"));
                    }
                    editTrailerType.setText(data.getStringExtra("result"));
                    break;
                case TRACTOR_TYPE_REQUEST:
                    if (MODE != 3) {
                        OrderActivity.sRowOrders.setString(editTractorType.getTag().toString(), data.getStringExtra("result"));
                    }
                    editTractorType.setText(data.getStringExtra("result"));
                    break;
                case COMMODITY_REQUEST:
                    if (MODE != 3) {
                        // The commodity picker returns a whole Thumb.Row. Outside search mode
                        // setCommodityData copies its id and hazmat data into fields and order;
                        // search mode keeps just the id.
                        Thumb.Row row = (Thumb.Row) data.getSerializableExtra("result");
                        setCommodityData(row);
                    } else {
                        Thumb.Row row = (Thumb.Row) data.getSerializableExtra("result");
                        editCommodity.setText(row.getRowData().get("id"));
                    }
                    break;
                case HAZMAT_CODE_REQUEST:
                    if (MODE != 3) {
                        OrderActivity.sRowOrders.setString(editHazmatCode.getTag().toString(), data.getStringExtra("result"));
                    }
                    editHazmatCode.setText(data.getStringExtra("result"));
                    break;
                case SHIPPER_REQUEST:
                    if (MODE == 3) {
                        editShipperId.setText(data.getStringExtra("result"));
                    } else {
                        // Outside search mode the picked id is resolved to full location details
                        // by the task, which also writes them into stop 0.
                        new UpdateShipperFieldsTask().execute(data.getStringExtra("result"));
                    }
                    break;
                case CONSIGNEE_REQUEST:
                    if (MODE == 3) {
                        editConsigneeId.setText(data.getStringExtra("result"));
                    } else {
                        new UpdateConsigneeFieldsTask().execute(data.getStringExtra("result"));
                    }
                    break;
                case SHIPPER_CITY_REQUEST:
                    // City pickers return a RowCity under "CITY". Only the editor is updated here,
                    // and outside search mode the stops list is redrawn.
                    RowCity rowCity = (RowCity) data.getSerializableExtra("CITY");
                    editShipperCsz.setCity(rowCity);
                    if (MODE != 3) {
                        ((OrderActivity) getActivity()).mStopsListFragment.setupDisplay();
                    }
                    break;
                case CONS_CITY_REQUEST:
                    rowCity = (RowCity) data.getSerializableExtra("CITY");
                    editConsigneeCsz.setCity(rowCity);
                    if (MODE != 3) {
                        ((OrderActivity) getActivity()).mStopsListFragment.setupDisplay();
                    }
                    break;
                case AGENT_PAYEE_REQUEST:
                    if (MODE != 3) {
                        OrderActivity.sRowOrders.setString(editAgentPayeeId.getTag().toString(), data.getStringExtra("result"));
                    }
                    editAgentPayeeId.setText(data.getStringExtra("result"));
                    break;
            }
        }
    }
    
    /**
     * Last commodity id that was loaded or resolved; the commodity focus listener compares against
     * it to decide whether a lookup is needed.
     */
    private String mOldCommodityId;
    
    /**
     * Copies the id into the field and order, then takes the hazmat flag ("Y" means hazmat) and
     * number from the row. Checking isHazmat fires its listener, which also stores "hazmat" and
     * enables the code field. hazmat_number is written last from the editor, so a non-hazmat
     * commodity stores an empty number.
     */
    private void setCommodityData(Thumb.Row row) {
        mOldCommodityId = row.getRowData().get("id");
        editCommodity.setText(mOldCommodityId);
        OrderActivity.sRowOrders.setString(editCommodity.getTag().toString(),
                editCommodity.getText().toString());
        
        if ("Y".equals(row.getRowData().get("hazmat"))) {
            isHazmat.setChecked(true);
            OrderActivity.sRowOrders.setBoolean("hazmat", true);
            editHazmatCode.setText(row.getRowData().get("hazmat_number"));
        } else {
            isHazmat.setChecked(false);
            OrderActivity.sRowOrders.setBoolean("hazmat", false);
            editHazmatCode.setText("");
        }
        OrderActivity.sRowOrders.setString("hazmat_number", editHazmatCode.getText().toString());
    }
    
    /**
     * Blocking HTTP call, used from doInBackground of the two location tasks. Returns the first
     * parsed location only for a non-empty body with status 200; an error status, an empty list or
     * any exception yields null, which the callers treat as "clear the fields".
     */
    private RowLocation getLocationDetails(String newId) {
        try {
            HashMap<String,String> params = new HashMap<>();
            params.put("includeContacts", "true");

            HttpRequest request = TmsHttpRequest.get(getActivity()
                    .getApplicationContext(), "/locations/" + URLEncoder.encode(newId, "UTF-8"), params);

            if (!request.isBodyEmpty() && request.code() == HttpURLConnection.HTTP_OK) {
                LocationParser parser = new LocationParser(LocationParser.LOCATION_DETAILS);
                final List<RowLocation> locs = parser.parseDataSet(request.body());
                if (locs.size() > 0) {
                    return locs.get(0);
                }
            }
        } catch (Exception e) {
            Log.e(Util.getTag(), "Unable to get location details", e);
        }
        return null;    
    }
    
    /**
     * onPreExecute runs on the UI thread: it records the typed id, clears the consignee fields and
     * the last stop's location details, and shows the dialog. The fetch runs in the background,
     * and onPostExecute fills everything from the result; on null the fields stay cleared while
     * the typed id stays in its editor, because clearing does not touch the id field.
     */
    private class UpdateConsigneeFieldsTask extends AsyncTask<String, Void, RowLocation> {
        protected void onPreExecute() {
            mOldConsigneeId = editConsigneeId.getText().toString();
            updateConsigneeFields(null);
            mProgressDialog = ProgressDialog
                    .show(getActivity(), "", "Getting location details...");
        }

        protected RowLocation doInBackground(String... params) {
            return getLocationDetails(params[0]);
        }

        protected void onPostExecute(RowLocation loc) {
            mProgressDialog.dismiss();
            updateConsigneeFields(loc);
        }
    }

    /**
     * Same flow as the consignee task, for the shipper editors and stop 0.
     */
    private class UpdateShipperFieldsTask extends AsyncTask<String, Void, RowLocation> {
        protected void onPreExecute() {
            mOldShipperId = editShipperId.getText().toString();
            updateShipperFields(null);
            mProgressDialog = ProgressDialog
                    .show(getActivity(), "", "Getting location details...");
        }

        protected RowLocation doInBackground(String... params) {
            return getLocationDetails(params[0]);
        }

        protected void onPostExecute(RowLocation loc) {
            mProgressDialog.dismiss();
            updateShipperFields(loc);
        }
    }

    /**
     * Fetches the whole COMMODITY thumb list and returns the row whose id matches the requested
     * one, so the result carries the hazmat flag and number as well as the id.
     */
    private class SetCommodityDataTask extends AsyncTask<String, Void, Thumb.Row> {
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog
                    .show(getActivity(), "", "Getting editCommodity details...");
        }

        protected Thumb.Row doInBackground(String... params) {
            try {
                // Recorded uppercased before the fetch, so the stored id matches the uppercased
                // text the focus listener compares against.
                mOldCommodityId = params[0].toUpperCase();

                HttpRequest request = TmsHttpRequest.get(getActivity()
                        .getApplicationContext(), "/thumbs/COMMODITY", null);

                // Any status below 400 is accepted here, while getLocationDetails requires exactly
                // 200. Only the first thumb's rows are searched, and ids are compared ignoring
                // case. When nothing matches, null is returned and onPostExecute clears the
                // commodity and hazmat data.
                if (!request.isBodyEmpty() && request.code() < 400) {
                    ThumbParser parser = new ThumbParser();
                    List<Thumb> thumbs = parser.parseDataSet(request.body());
                    if (thumbs.size() > 0) {
                        List<Thumb.Row> rows = thumbs.get(0).getRows();
                        Iterator<Thumb.Row> iterator = rows.iterator();
                        Thumb.Row row;
                        while (iterator.hasNext()) {
                            row = iterator.next();
                            if (row.getRowData().get("id").equalsIgnoreCase(mOldCommodityId)) {
                                return row;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to get commodity thumb data", e);
            }
            return null;
        }

        protected void onPostExecute(Thumb.Row row) {
            mProgressDialog.dismiss();
            if (row != null) {
                setCommodityData(row);
            } else {
                // Resetting the stored id to empty means a blank field with a blank stored id
                // won't start another lookup on the next focus loss.
                mOldCommodityId = "";
                editCommodity.setText("");
                OrderActivity.sRowOrders.setString(editCommodity.getTag().toString(), "");
                isHazmat.setChecked(false);
                OrderActivity.sRowOrders.setBoolean("hazmat", false);
                editHazmatCode.setText("");
                OrderActivity.sRowOrders.setString("hazmat_number", "");
            }
        }
    }
    
    /**
     * A non-null location fills the shipper editors and writes the same details into stop 0;
     * contact name and phone come from the location's first contact and are written only when it
     * has one. The city editor gets a RowCity built from the location's city parts. Null clears
     * the editors and the stop's location details. Either way the order is put back into the
     * intent and the stops list redraws.
     */
    private void updateShipperFields(RowLocation loc) {
        if (loc!=null) {
            mOldShipperId = loc.getId();
            editShipperId.setText(loc.getId());
            editShipperName.setText(loc.getString("name"));
            editShipperAddress.setText(loc.getAddr1());
            editShipperAddress2.setText(loc.getAddr2());
            editShipperZone.setText(loc.getString("__dispatchZone"));
            shipperIsApptRequired.setChecked(loc.getBoolean("appt_required"));
            
            // Built from the location's city id, name, state and zip so the city editor shows the
            // same city that is written into the stop below.
            RowCity city = new RowCity();
            city.put("id", loc.getString("city_id"));
            city.put("name", loc.getCity());
            city.put("state_id", loc.getState());
            city.put("zip_code", loc.getZip());
            editShipperCsz.setCity(city);
            
            RowStop shipperStop = OrderActivity.sRowOrders.getStops().get(0);
            
            if (loc.getContacts() != null && loc.getContacts().size() > 0) {
                editShipperContactName.setText(loc.getContacts().get(0).getString("name"));
                editShipperContactPhone.setText(loc.getContacts().get(0).getString("phone"));
                shipperStop.setString("contact_name", loc.getContacts().get(0).getString("name"));
                shipperStop.setString("phone", loc.getContacts().get(0).getString("phone"));
            }
            
            shipperStop.setString("location_id", loc.getId());
            shipperStop.setString("location_name", loc.getString("name"));
            shipperStop.setString("address", loc.getAddr1());
            shipperStop.setString("address2", loc.getAddr2());
            shipperStop.setString("city_id", loc.getString("city_id"));
            shipperStop.setString("city_name", loc.getCity());
            shipperStop.setString("state", loc.getState());
            shipperStop.setString("zip_code", loc.getZip());
            shipperStop.setString("zone_id", loc.getString("__dispatchZone"));
            // The stop gets appt_required as the location's raw string, while the toggle above got
            // it through getBoolean.
            shipperStop.setString("appt_required", loc.getString("appt_required"));
        } else {
            editShipperName.setText("");
            editShipperAddress.setText("");
            editShipperAddress2.setText("");
            editShipperCsz.setCity(null);
            editShipperZone.setText("");
            editShipperDriverLoadUnload.setText("");
            editShipperContactName.setText("");
            editShipperContactPhone.setText("");
            shipperIsApptRequired.setChecked(false);
            shipperIsConfirmed.setChecked(false);
            OrderActivity.sRowOrders.getStops().get(0).clearLocationDetails();
        }
        
        // Puts the edited order back into the activity intent, where setupDisplay reads "data", so
        // reading the intent later sees these changes.
        getActivity().getIntent().putExtra("data", OrderActivity.sRowOrders);
        ((OrderActivity) getActivity()).mStopsListFragment.setupDisplay();        
    }
    
    /**
     * Consignee version of updateShipperFields, writing into the last stop instead of stop 0; the
     * same null and contact rules apply.
     */
    private void updateConsigneeFields(RowLocation loc) {
        if (loc!=null) {
            mOldConsigneeId = loc.getId();
            editConsigneeId.setText(loc.getId());
            editConsigneeName.setText(loc.getString("name"));
            editConsigneeAddress.setText(loc.getAddr1());
            editConsigneeAddress2.setText(loc.getAddr2());
            editConsigneeZone.setText(loc.getString("__dispatchZone"));
            consigneeIsApptRequired.setChecked(loc.getBoolean("appt_required"));
            
            RowCity city = new RowCity();
            city.put("id", loc.getString("city_id"));
            city.put("name", loc.getCity());
            city.put("state_id", loc.getState());
            city.put("zip_code", loc.getZip());
            editConsigneeCsz.setCity(city);
            
            RowStop consStop = OrderActivity.sRowOrders.getStops().get(OrderActivity.sRowOrders.getStops().size()-1);
            
            if (loc.getContacts() != null && loc.getContacts().size() > 0) {
                editConsigneeContactName.setText(loc.getContacts().get(0).getString("name"));
                editConsigneeContactPhone.setText(loc.getContacts().get(0).getString("phone"));
                consStop.setString("contact_name", loc.getContacts().get(0).getString("name"));
                consStop.setString("phone", loc.getContacts().get(0).getString("phone"));
            }
            
            consStop.setString("location_id", loc.getId());
            consStop.setString("location_name", loc.getString("name"));
            consStop.setString("address", loc.getAddr1());
            consStop.setString("address2", loc.getAddr2());
            consStop.setString("city_id", loc.getString("city_id"));
            consStop.setString("city_name", loc.getCity());
            consStop.setString("state", loc.getState());
            consStop.setString("zip_code", loc.getZip());
            consStop.setString("zone_id", loc.getString("__dispatchZone"));
            consStop.setString("appt_required", loc.getString("appt_required"));
        } else {
            editConsigneeName.setText("");
            editConsigneeAddress.setText("");
            editConsigneeAddress2.setText("");
            editConsigneeCsz.setCity(null);
            editConsigneeZone.setText("");
            editConsigneeDriverLoadUnload.setText("");
            editConsigneeContactName.setText("");
            editConsigneeContactPhone.setText("");
            consigneeIsApptRequired.setChecked(false);
            consigneeIsConfirmed.setChecked(false);
            OrderActivity.sRowOrders.getStops().get(OrderActivity.sRowOrders.getStops().size()-1).clearLocationDetails();
        }
        
        getActivity().getIntent().putExtra("data", OrderActivity.sRowOrders);
        ((OrderActivity) getActivity()).mStopsListFragment.setupDisplay();
    }
    
    /**
     * Changes only the descriptive shipper fields; id and zone are left alone. Driver load/unload
     * is toggled through setFocusableInTouchMode rather than setEnabledMode.
     */
    private void setShipperFieldsEditable(boolean editable) {
        editShipperName.setEnabledMode(editable);
        editShipperAddress.setEnabledMode(editable);
        editShipperAddress2.setEnabledMode(editable);
        editShipperCsz.setEnabledMode(editable);
        editShipperDriverLoadUnload.setFocusableInTouchMode(editable);
        editShipperContactName.setEnabledMode(editable);
        editShipperContactPhone.setEnabledMode(editable);
    }
    
    /**
     * Consignee version of setShipperFieldsEditable, with the same fields left alone and the same
     * focus-based toggle for driver load/unload.
     */
    private void setConsigneeFieldsEditable(boolean editable) {
        editConsigneeName.setEnabledMode(editable);
        editConsigneeAddress.setEnabledMode(editable);
        editConsigneeAddress2.setEnabledMode(editable);
        editConsigneeCsz.setEnabledMode(editable);
        editConsigneeDriverLoadUnload.setFocusableInTouchMode(editable);
        editConsigneeContactName.setEnabledMode(editable);
        editConsigneeContactPhone.setEnabledMode(editable);
    }
    
    /**
     * Last values written through by the focus listeners; each listener compares the current text
     * or date with its field here before writing, so re-focusing an unchanged field writes
     * nothing.
     */
    private String mOldConsigneeId;
    private String mOldRecurringOrderId;
    private Date mOldSchedDelEarly;
    private Date mOldSchedDelLate;
    private String mOldConsAddress;
    private String mOldConsAddress2;
    private String mOldConsContactName;
    private String mOldConsContactPhone;
    private String mOldConsName;
    private Date mOldSchedShipEarly;
    private Date mOldSchedShipLate;
    private String mOldShipperAddress;
    private String mOldShipperAddress2;
    private String mOldShipperContactName;
    private String mOldShipperContactPhone;
    private String mOldShipperName;

    /**
     * Display and search are rebuilt on every resume, so display mode re-reads the order from the
     * intent. Edit mode is not rebuilt here, so typed values stay in place.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (MODE == 2) {
            setupDisplay();
        } else if (MODE == 3) {
            setupSearch();
        }
    }

    /**
     * Clears focus on every editable view first so pending focus listeners write their text into
     * sRowOrders before checks run. It then checks the stop sequence, and in MODE 0 also needs at
     * least two stops, a pickup first, a delivery last, and a city/state/zip on both ends. The
     * first failure shows a short toast and returns true; for example, a single-stop new order
     * reports the two-stop rule.
     */
    boolean dataHasErrors() {
        View[] aViewsToClearFocus = {
                isHazmat, isOnHold, editHoldReason,
                editOrderId, editRecurringOrder, editRevenueCode, editOrderType,
                editShipperName, editShipperAddress, editShipperAddress2,
                editShipperCsz, editShipperDriverLoadUnload,
                editShipperContactName, editShipperContactPhone,
                shipperIsApptRequired, shipperIsNotApptRequired,
                shipperIsConfirmed, shipperIsNotConfirmed,
                editScheduledShipEarly, editScheduledShipLate,
                editConsigneeName, editConsigneeAddress,
                editConsigneeAddress2, editConsigneeCsz,
                editConsigneeDriverLoadUnload,
                editConsigneeContactName, editConsigneeContactPhone,
                consigneeIsApptRequired, consigneeIsNotApptRequired,
                consigneeIsConfirmed, consigneeIsNotConfirmed,
                editScheduledDelEarly, editScheduledDelLate,
                editOperationsUser, editAgentPayeeId,
                editTrailerType, editTractorType,
                editCommodity, editCommodityDescr,
                editHazmatCode, editConsigneeRef,
                editBOL, editPlanningComment };

        // Clear focus to trigger any field update validations
        for (View v : aViewsToClearFocus) {
            // Views that cannot take focus are skipped.
            if (v.isFocusable() || v.isFocusableInTouchMode()) {
                v.clearFocus();
            }
        }

        HashMap<String, Object> stopResults = OrderActivity.sRowOrders.verifyStopSequence();
        // Only the presence of the "hasErrors" key counts as an error; its value is not read, and
        // the "message" entry is shown as is.
        if (stopResults.containsKey("hasErrors")) {
            Toast.makeText(getActivity(), (String)stopResults.get("message"),
                    Toast.LENGTH_SHORT).show();
            return true;
        }

        if (MODE == 0) {
            List<RowStop> stops = OrderActivity.sRowOrders.getStops();

            if (stops.size() < 2) {
                Toast.makeText(getActivity(), "You must have at least 2 stops to save this order.",
                        Toast.LENGTH_SHORT).show();
                return true;
            }

            // The shipper and consignee checks below use the ends of the list, stop 0 and the last
            // stop, which are the same rows the shipper and consignee fields write to.
            if (!stops.get(0).isPickup()) {
                Toast.makeText(getActivity(), "The first stop must be a pick up.",
                        Toast.LENGTH_SHORT).show();
                return true;
            }

            if (!stops.get(stops.size() - 1).isDelivery()) {
                Toast.makeText(getActivity(), "The final stop must be a delivery.",
                        Toast.LENGTH_SHORT).show();
                return true;
            }

            if (Util.isEmptyString(stops.get(0).getCityStateZip())) {
                Toast.makeText(getActivity(), "Origin location must be specified.",
                        Toast.LENGTH_SHORT).show();
                return true;
            }

            if (Util.isEmptyString(stops.get(stops.size() - 1).getCityStateZip())) {
                Toast.makeText(getActivity(), "Destination location must be specified.",
                        Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        return false;
    }

    /**
     * convertEnteredText runs on both focus gain and loss; only on loss is the parsed Date
     * compared with the stored one. A change is written to the last stop's "sched_arrive_late" in
     * the format DataFormatter.dateXmlConvert produces, the order is put back into the intent, and
     * the stops list redraws.
     */
    private class OnSchedDelLateFocusChangedListener implements View.OnFocusChangeListener {
        public void onFocusChange(View v, boolean hasFocus) {
            editScheduledDelLate.convertEnteredText(editScheduledDelLate.getText().toString());
            if (!hasFocus) {
                if (Util.hasChanged(mOldSchedDelLate, editScheduledDelLate.getDate())) {
                    mOldSchedDelLate = editScheduledDelLate.getDate();
                    OrderActivity.sRowOrders.getStops().get(OrderActivity.sRowOrders
                            .getStops().size()-1).setString("sched_arrive_late",
                                    DataFormatter.dateXmlConvert(mOldSchedDelLate));
                    getActivity().getIntent().putExtra("data", OrderActivity.sRowOrders);
                    ((OrderActivity) getActivity()).mStopsListFragment.setupDisplay();
                }
            }
        }
    }

    /**
     * Same as the late delivery listener, writing the early delivery date into the last stop's
     * "sched_arrive_early".
     */
    private class OnSchedDelEarlyFocusChangedListener implements View.OnFocusChangeListener {
        public void onFocusChange(View v, boolean hasFocus) {
            editScheduledDelEarly.convertEnteredText(editScheduledDelEarly.getText().toString());
            if (!hasFocus) {
                if (Util.hasChanged(mOldSchedDelEarly, editScheduledDelEarly.getDate())) {
                    mOldSchedDelEarly = editScheduledDelEarly.getDate();
                    OrderActivity.sRowOrders.getStops().get(OrderActivity.sRowOrders
                            .getStops().size()-1).setString("sched_arrive_early",
                                    DataFormatter.dateXmlConvert(mOldSchedDelEarly));
                    getActivity().getIntent().putExtra("data", OrderActivity.sRowOrders);
                    ((OrderActivity) getActivity()).mStopsListFragment.setupDisplay();
                }
            }
        }
    }

    /**
     * Ship dates belong to the shipper, so the late ship date is written into stop 0 rather than
     * the last stop.
     */
    private class OnSchedShipLateFocusChangedListener implements View.OnFocusChangeListener {
        public void onFocusChange(View v, boolean hasFocus) {
            editScheduledShipLate.convertEnteredText(editScheduledShipLate.getText().toString());
            if (!hasFocus) {
                if (Util.hasChanged(mOldSchedShipLate, editScheduledShipLate.getDate())) {
                    mOldSchedShipLate = editScheduledShipLate.getDate();
                    OrderActivity.sRowOrders.getStops().get(0).setString("sched_arrive_late",
                            DataFormatter.dateXmlConvert(mOldSchedShipLate));
                    getActivity().getIntent().putExtra("data", OrderActivity.sRowOrders);
                    ((OrderActivity) getActivity()).mStopsListFragment.setupDisplay();
                }
            }
        }
    }

    /**
     * Early ship date written into stop 0's "sched_arrive_early" with the same convert, compare
     * and refresh steps.
     */
    private class OnSchedShipEarlyFocusChangedListener implements View.OnFocusChangeListener {
        public void onFocusChange(View v, boolean hasFocus) {
            editScheduledShipEarly.convertEnteredText(editScheduledShipEarly.getText().toString());
            if (!hasFocus) {
                if (Util.hasChanged(mOldSchedShipEarly, editScheduledShipEarly.getDate())) {
                    mOldSchedShipEarly = editScheduledShipEarly.getDate();
                    OrderActivity.sRowOrders.getStops().get(0).setString("sched_arrive_early",
                            DataFormatter.dateXmlConvert(mOldSchedShipEarly));
                    getActivity().getIntent().putExtra("data", OrderActivity.sRowOrders);
                    ((OrderActivity) getActivity()).mStopsListFragment.setupDisplay();
                }
            }
        }
    }

    /**
     * Captures the text on focus gain and, on focus loss, stores the new text in sRowOrders under
     * the view's tag only when it changed. For example, gaining focus on "ABC" and leaving with
     * "ABD" stores "ABD", while leaving with "ABC" stores nothing. The tag must therefore name an
     * orders column.
     */
    private class EditTextFocusChangeListener implements View.OnFocusChangeListener {
        /**
         * Starts empty so a field that loses focus without ever gaining it compares against "".
         */
        String oldValue = "";
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                oldValue = ((CustomEdit)v).getText().toString();
            } else {
                if (Util.hasChanged(oldValue, ((CustomEdit)v).getText().toString())) {
                    OrderActivity.sRowOrders.setString(v.getTag().toString(),
                            ((CustomEdit)v).getText().toString());
                }
            }
        }
    }
}
