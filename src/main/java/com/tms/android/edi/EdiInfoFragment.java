/*
 * Shows one EDI record, either a load tender or a status record, in a locked form, or offers the
 * same form with editable fields as a search screen. onCreateView binds the views and loads the
 * database lookup lists from resources. It hides the logistics section when the hasEDILogistics
 * flag is off and links the ready-to-send toggles. It then picks search or display from the
 * "searchMode" intent extra, and finally shows or hides the reply section from isLoadTenderView. A
 * single shared instance lives in a static field, and tapping the order id fetches that order over
 * HTTP on a worker thread before opening OrderActivity.
 */
package com.tms.android.edi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.dsp.OrderActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.filters.DateInputFilter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.OrderParser;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.YesNoToggle;
import com.tms.android.models.RowEdiOrder;
import com.tms.android.models.RowEdiStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EdiInfoFragment extends Fragment
{
    /**
     * Holds the record shown in display mode, read from the intent extras. It stays null in search
     * mode, and the error list activity receives it whole.
     */
    private TableRow mEdiRow;
    private Intent mIntent;
    private Activity mParentActivity;
    private ProgressDialog mProgressDialog;
    /**
     * transient keeps the preferences handle out of any serialization of the fragment. It is set
     * in onCreateView and read only by the version check in setupDisplay.
     */
    private transient SharedPreferences mSharedPreferences;

    /**
     * A Handler built with no arguments uses the Looper of the thread that creates the fragment.
     * The posts from the worker thread in launchOrderActivity rely on that being the main thread.
     */
    private Handler mUiHandler = new Handler();

    // Shared fragment instance and date input filter
    static EdiInfoFragment sEdiInfoFragment;
    /**
     * One filter array, shared by every date field of every instance. It is applied only in search
     * mode, so that typed dates pass through DateInputFilter.
     */
    static InputFilter[] sDateFilter = {new DateInputFilter()};

    // Bind all Views using ButterKnife
    @Bind(R.id.mainLayout) ViewGroup mViewGroup;
    /**
     * Each bound view carries a tag whose text does two jobs: it is the column key read from
     * mEdiRow, and it is the row key that LmeUtil uses to show or hide that row.
     */
    @Bind(R.id.partnerId) CustomEdit editPartnerId;
    @Bind(R.id.alternatePartnerId) CustomEdit editAltPartnerId;
    @Bind(R.id.version) CustomEdit editVersion;
    @Bind(R.id.direction) Spinner spinDirection;
    @Bind(R.id.shipmentId) CustomEdit editShipmentId;
    @Bind(R.id.orderId) CustomEdit editOrderId;
    @Bind(R.id.purpose) Spinner spinPurpose;
    @Bind(R.id.appType) Spinner spinAppType;
    @Bind(R.id.id) CustomEdit editId;
    @Bind(R.id.respondByDate) CustomDateEdit editRespondBy;
    @Bind(R.id.createDate) CustomDateEdit editCreateDate;
    @Bind(R.id.gsDate) CustomDateEdit editGSDate;
    @Bind(R.id.isaControlNo) CustomEdit editISAControl;
    @Bind(R.id.gsControlNo) CustomEdit editGSControl;
    @Bind(R.id.stControlNo) CustomEdit editSTControl;
    @Bind(R.id.mapErrors) CustomEdit editMapErrors;
    @Bind(R.id.lblLogistics) TextView tvLogisitics;
    @Bind(R.id.carrierId) CustomEdit editCarrierId;
    @Bind(R.id.manifestId) CustomEdit editManifestId;
    @Bind(R.id.tenderStatus) Spinner spinTenderStatus;
    /**
     * The two toggles show a single boolean column. Only isReadyToSend's tag names that column,
     * and the not-ready toggle is set to its negation.
     */
    @Bind(R.id.isReadyToSend) YesNoToggle isReadyToSend;
    @Bind(R.id.isNotReadyToSend) YesNoToggle isNotReadyToSend;
    @Bind(R.id.logisticsError) CustomEdit editLogisticsErrors;
    @Bind(R.id.errorDescription) CustomEdit editErrorDescription;
    @Bind(R.id.action) Spinner spinAction;
    @Bind(R.id.replyCreateDate) CustomDateEdit editReplyCreateDate;
    @Bind(R.id.replyBatchId) CustomEdit editReplyBatchId;
    @Bind(R.id.reason) CustomEdit editReason;
    @Bind(R.id.remarks) CustomEdit editRemarks;
    @Bind(R.id.replyError) CustomEdit editReplyErrors;
    @Bind(R.id.reply_label) TextView tvReply;

    /* this is used to show different fields depending on whether you're opening the load tender
    or status level object */
    boolean isLoadTenderView = true;

    /**
     * Database codes kept in the same order as the spinner entries, so indexOf on a stored code
     * gives the spinner position. A code that is not in the list gives -1.
     */
    private List<String> mPurposeDbValues;
    private List<String> mReplyActionDbValues;
    private List<String> mTenderStatusDbValues;

    /**
     * Creates the shared instance on first use and returns the same object until clearInstance.
     * Every caller therefore shares its isLoadTenderView setting and its bound views.
     */
    public static EdiInfoFragment getInstance()
    {
        if (sEdiInfoFragment == null)
        {
            sEdiInfoFragment = new EdiInfoFragment();
        }

        return sEdiInfoFragment;
    }

    /**
     * Drops the shared reference, so the next getInstance builds a fresh fragment with
     * isLoadTenderView back at true.
     */
    public static void clearInstance()
    {
        sEdiInfoFragment = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_edi_info, container, false);
        // Binding must come first, because every step below reads the bound views.
        ButterKnife.bind(this, rootView);

      	// Get reference to the parent activity
      	mParentActivity = getActivity();
      	// The activity's intent supplies both the searchMode flag and the serialized record.
      	// getActivity is not checked, so this code expects the fragment to be attached.
      	mIntent = mParentActivity.getIntent();

      	Resources res = getResources();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mParentActivity);

      	// Instantiate lookup list with db values
        mPurposeDbValues = Arrays.asList(res.getStringArray(R.array.edi_purpose_db_values));
        mReplyActionDbValues = Arrays.asList(res.getStringArray(R.array.edi_reply_action_db_values));
        mTenderStatusDbValues = Arrays.asList(res.getStringArray(R.array.edi_tender_status_db_values));

      	// Only show logistics section if HasEDILogistics is true
        if (!ContextWrapper.META.getBoolean("hasEDILogistics")) {
            // This runs before setupDisplay, which may hide the same logistics rows again based on
            // the record's direction.
            setLogisticFieldsHidden();
        }

        // The toggles are linked in both modes, before setupDisplay sets their checked state.
        setupToggles();

        // Only the presence of the searchMode extra matters, not its value.
        if (mIntent.hasExtra("searchMode")) {
            setupSearch();
        } else {
            setupDisplay();
        }

        // Runs last, so the reply rows are shown or hidden after either setup path. In the status
        // view this also hides the logistics rows, whatever the hasEDILogistics flag says.
        setLoadTenderFields(isLoadTenderView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a progress dialog that launchOrderActivity may have left open, so it does not
        // outlive the view.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Each toggle is registered as the other's companion. A change on either one marks
     * isReadyToSend as changed, since that is the toggle whose tag names the stored column.
     */
    private void setupToggles() {
        isReadyToSend.addCompanionToggle(isNotReadyToSend);
        isReadyToSend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isReadyToSend.setHasChanged(true);
            }
        });
        isNotReadyToSend.addCompanionToggle(isReadyToSend);
        isNotReadyToSend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isReadyToSend.setHasChanged(true);
            }
        });
    }

    /**
     * Hides the logistics label and six logistics rows, each found through its field's tag. The
     * not-ready toggle gets no call of its own here.
     */
    private void setLogisticFieldsHidden() {
        tvLogisitics.setVisibility(View.GONE);

        LmeUtil.setRowHidden(mViewGroup, editCarrierId.getTag().toString());
        LmeUtil.setRowHidden(mViewGroup, editManifestId.getTag().toString());
        LmeUtil.setRowHidden(mViewGroup, spinTenderStatus.getTag().toString());
        LmeUtil.setRowHidden(mViewGroup, isReadyToSend.getTag().toString());
        LmeUtil.setRowHidden(mViewGroup, editLogisticsErrors.getTag().toString());
        LmeUtil.setRowHidden(mViewGroup, editErrorDescription.getTag().toString());
    }

    /**
     * The parameter shadows the field of the same name. true makes the reply rows and the reply
     * label visible; false hides them along with the logistics rows.
     */
    private void setLoadTenderFields(boolean isLoadTenderView) {
        if (isLoadTenderView) {
            LmeUtil.setRowVisible(mViewGroup, editReplyCreateDate.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editReplyBatchId.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editReason.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editRemarks.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editReplyErrors.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, spinAction.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, tvReply.getTag().toString());
        } else {
            tvReply.setVisibility(View.GONE);

            LmeUtil.setRowHidden(mViewGroup, editReplyCreateDate.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editReplyBatchId.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editReason.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editRemarks.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editReplyErrors.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, spinAction.getTag().toString());

            setLogisticFieldsHidden();
        }
    }

    /**
     * Switches every input in one call. CustomEdit and CustomDateEdit go through setEnabledMode,
     * while plain spinners and toggles use setEnabled. The labels and mViewGroup are left alone. A
     * new input field has to be added here, or it stays editable in display mode.
     */
    private void setFieldsEnabled(boolean isEnabled)
    {
        editPartnerId.setEnabledMode(isEnabled);
        editAltPartnerId.setEnabledMode(isEnabled);
        editVersion.setEnabledMode(isEnabled);
        spinDirection.setEnabled(isEnabled);
        editShipmentId.setEnabledMode(isEnabled);
        editOrderId.setEnabledMode(isEnabled);
        spinPurpose.setEnabled(isEnabled);
        spinAppType.setEnabled(isEnabled);
        editId.setEnabledMode(isEnabled);
        editRespondBy.setEnabledMode(isEnabled);
        editCreateDate.setEnabledMode(isEnabled);
        editGSDate.setEnabledMode(isEnabled);
        editISAControl.setEnabledMode(isEnabled);
        editGSControl.setEnabledMode(isEnabled);
        editSTControl.setEnabledMode(isEnabled);
        editMapErrors.setEnabledMode(isEnabled);
        editCarrierId.setEnabledMode(isEnabled);
        editManifestId.setEnabledMode(isEnabled);
        spinTenderStatus.setEnabled(isEnabled);
        isReadyToSend.setEnabled(isEnabled);
        isNotReadyToSend.setEnabled(isEnabled);
        editLogisticsErrors.setEnabledMode(isEnabled);
        editErrorDescription.setEnabledMode(isEnabled);
        spinAction.setEnabled(isEnabled);
        editReplyCreateDate.setEnabledMode(isEnabled);
        editReplyBatchId.setEnabledMode(isEnabled);
        editReason.setEnabledMode(isEnabled);
        editRemarks.setEnabledMode(isEnabled);
        editReplyErrors.setEnabledMode(isEnabled);
    }



    /**
     * Returns the bound root layout, which is null before onCreateView binds it.
     */
    public ViewGroup getLayout()
    {
	    return mViewGroup;
    }

    /**
     * Search mode makes every field editable and switches the order id field to search behaviour.
     * It puts the date filter on the four date fields and hides the map error and logistics error
     * rows.
     */
    private void setupSearch()
    {
        setFieldsEnabled(true);

        editOrderId.setSearchMode();
        editRespondBy.setFilters(sDateFilter);
        editCreateDate.setFilters(sDateFilter);
        editGSDate.setFilters(sDateFilter);
        editReplyCreateDate.setFilters(sDateFilter);
        LmeUtil.setRowHidden(mViewGroup, editMapErrors.getTag().toString());
        LmeUtil.setRowHidden(mViewGroup, editLogisticsErrors.getTag().toString());
    }

    /**
     * Looks only in the parent's "ediMapErrors" child list and collects the rows whose __name
     * column equals key. It returns an empty list, never null, when nothing matches or the list is
     * absent. For example, key "replyEdiMapErrors" over rows named ediMapErrors, replyEdiMapErrors
     * and replyEdiMapErrors returns the last two.
     */
    private List<TableRow> getChildRecords(TableRow parent, String key) {
        List<TableRow> errors = new ArrayList<TableRow>();
         if (parent.getChildRows().containsKey("ediMapErrors")) {
             // The child list is cast unchecked to List<TableRow>. An element of another type
             // fails with a ClassCastException inside the loop.
             for ( TableRow row : (List<TableRow>) parent.getChildRows().get("ediMapErrors")) {
                 if (key.equals(row.getString("__name")))
                        errors.add(row);
             }
         }
        return errors;
    }

    /**
     * Display mode locks the fields, reads the record from the intent and fills each field from
     * the record column named by that field's tag.
     */
    private void setupDisplay()
    {
        setFieldsEnabled(false);

        if(getIsLoadTenderView() == true) {
            // The load tender view reads the RowEdiOrder that EdiOrderActivity gets as "data";
            // the status view reads the RowEdiStatus of "edi_data".
            mEdiRow = (RowEdiOrder) mIntent.getExtras().getSerializable("data");
        } else {
            mEdiRow = (RowEdiStatus) mIntent.getExtras().getSerializable("edi_data");
        }

        // A missing extra yields null. That skips all the filling below and leaves the locked
        // fields empty.
        if (mEdiRow != null) {
            List<TableRow> mapErrors = getChildRecords(mEdiRow, "ediMapErrors");

            editPartnerId.setText(mEdiRow.getString(editPartnerId.getTag().toString()));
            editAltPartnerId.setText(mEdiRow.getString(editAltPartnerId.getTag().toString()));
            editVersion.setText(mEdiRow.getString(editVersion.getTag().toString()));
            // Direction "I" selects spinner position 1. Any other value, including "O", selects
            // position 2, so position 0 is never chosen for a shown record.
            spinDirection.setSelection(mEdiRow.getString(spinDirection.getTag().toString()).equals("I") ? 1 : 2);
            editShipmentId.setText(mEdiRow.getString(editShipmentId.getTag().toString()));
            editOrderId.setText(mEdiRow.getString(editOrderId.getTag().toString()));

            // The order id becomes a link only when the record has a non-empty order_id and the
            // user is allowed to open the order entry screen. The listener reads order_id again at
            // the moment of the tap.
            if (!Util.isEmptyString(mEdiRow.getString("order_id")) && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryOrder")) {
                editOrderId.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchOrderActivity(mEdiRow.getString("order_id"));
            }
        });
       }

            // Maps the stored purpose code to its spinner position through the lookup list. For
            // example, a code at index 2 of edi_purpose_db_values selects the third entry.
            spinPurpose.setSelection(mPurposeDbValues.indexOf(mEdiRow.getString(spinPurpose.getTag().toString())));
            // The app type spinner gets a one-item adapter holding the record's __appTypeDescr, so
            // it shows only that description rather than a lookup list.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mParentActivity, android.R.layout.simple_spinner_item);
            adapter.add(mEdiRow.getString("__appTypeDescr"));
            spinAppType.setAdapter(adapter);
            // Both conditions must hold to hide the row: lmeVersion below 10 and lmeRevision at
            // most 3, with missing values read as 10 and 2. Version 9 with revision 3 hides it.
            // Version 9 with revision 4 keeps it, as does having nothing stored, since the version
            // then reads as 10.
            if (mSharedPreferences.getInt("lmeVersion", 10) < 10 && mSharedPreferences.getInt("lmeRevision", 2) <= 3) {
                LmeUtil.setRowHidden(mViewGroup, spinAppType.getTag().toString());
            }
            editId.setText(mEdiRow.getString(editId.getTag().toString()));
            // Date fields use getDateTimeAsString to format the stored value, instead of
            // getString.
            editRespondBy.setText(mEdiRow.getDateTimeAsString(editRespondBy.getTag().toString()));
            editCreateDate.setText(mEdiRow.getDateTimeAsString(editCreateDate.getTag().toString()));
            editGSDate.setText(mEdiRow.getDateTimeAsString(editGSDate.getTag().toString()));
            editISAControl.setText(mEdiRow.getString(editISAControl.getTag().toString()));
            editGSControl.setText(mEdiRow.getString(editGSControl.getTag().toString()));
            editSTControl.setText(mEdiRow.getString(editSTControl.getTag().toString()));

            editCarrierId.setText(mEdiRow.getString(editCarrierId.getTag().toString()));
            editManifestId.setText(mEdiRow.getString(editManifestId.getTag().toString()));
            spinTenderStatus.setSelection(mTenderStatusDbValues.indexOf(mEdiRow.getString(spinTenderStatus.getTag().toString())));
            // Both toggles are set from the same column, the second to its negation, so exactly
            // one of them is checked.
            isReadyToSend.setChecked(mEdiRow.getBoolean(isReadyToSend.getTag().toString()));
            isNotReadyToSend.setChecked(!mEdiRow.getBoolean(isReadyToSend.getTag().toString()));
            // String.valueOf turns a null returned by getString into the text "null".
            editLogisticsErrors.setText(String.valueOf(mEdiRow.getString(editLogisticsErrors.getTag().toString())));
            editErrorDescription.setText(mEdiRow.getString(editErrorDescription.getTag().toString()));
            spinAction.setSelection(mReplyActionDbValues.indexOf(mEdiRow.getString(spinAction.getTag().toString())));
            editReplyCreateDate.setText(mEdiRow.getDateTimeAsString(editReplyCreateDate.getTag().toString()));
            editReplyBatchId.setText(mEdiRow.getString(editReplyBatchId.getTag().toString()));
            editReason.setText(mEdiRow.getString(editReason.getTag().toString()));
            editRemarks.setText(mEdiRow.getString(editRemarks.getTag().toString()));

            // These are the ediMapErrors children whose __name is replyEdiMapErrors. The field
            // becomes a link only when there is at least one.
            List<TableRow> replyErrors = getChildRecords(mEdiRow, "replyEdiMapErrors");
            if( replyErrors!= null && replyErrors.size() > 0)
            {
                editReplyErrors.setText("Yes");
                editReplyErrors.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list activity gets the whole record under "order" and the child key
                        // under "type".
                        Intent i = new Intent();
                        i.setClass(getActivity().getApplicationContext(), EdiMapErrorListActivity.class);
                        i.putExtra("order", mEdiRow);
                        i.putExtra("type", "replyEdiMapErrors");
                        startActivity(i);
                    }
                });

            }

            // Map errors use the same pattern with type ediMapErrors. When there are none, no text
            // is set and no listener is added.
            if (mapErrors!= null && mapErrors.size() > 0)
            {
                editMapErrors.setText("Yes");

                editMapErrors.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            Intent i = new Intent();
                            i.setClass(getActivity().getApplicationContext(), EdiMapErrorListActivity.class);
                            i.putExtra("order", mEdiRow);
                            i.putExtra("type", "ediMapErrors");
                            startActivity(i);
                        }
                });
            }

            // Even with logistics enabled, the section is hidden for any direction other than "O",
            // compared ignoring case.
            if (ContextWrapper.META.getBoolean("hasEDILogistics") ) {
                    if(!mEdiRow.getString("direction").equalsIgnoreCase("O"))
                        setLogisticFieldsHidden();
                }

        }
    }

    /**
     * Shows a progress dialog, then fetches /orders/{orderId} on a new thread. For a non-empty
     * body it parses the order detail on that thread and posts to the UI thread, which opens
     * OrderActivity with the first order. A last post dismisses the dialog at the end of the
     * worker thread.
     */
    private void launchOrderActivity(final String orderId) {
        mProgressDialog = ProgressDialog.show(mParentActivity, "", "Searching", true);
        Thread thread = new Thread()
        {
            @Override
            public void run() {
                // Gives the fresh worker thread a Looper. A thread may call this only once, and
                // that holds here because each tap creates a new Thread.
                Looper.prepare();
                try
                {
                    // A blocking request made with the application context. The path is /orders/
                    // followed by the id as given, so id 1234 requests /orders/1234.
                    HttpRequest request = TmsHttpRequest.get(mParentActivity.getApplicationContext(), "/orders/" + orderId, null);
                    if (!request.isBodyEmpty()) {
                        OrderParser parser = new OrderParser(OrderParser.ORDER_DETAIL);
                        final List<RowOrders> orders = parser.parseDataSet(request.body());
                        // Only the work that touches the fragment and starts the activity is
                        // posted to the UI thread. The network call and parsing stay on the worker
                        // thread.
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A detached fragment, or a reply with no order (one since deleted), opens nothing.
                                if (!isAdded() || orders.isEmpty()) return;
                                Intent orderActivity = new Intent();
                                orderActivity.setClass(getActivity().getApplicationContext(), OrderActivity.class);
                                orderActivity.putExtra("data", orders.get(0));
                                mProgressDialog.dismiss();
                                startActivity(orderActivity);
                            }
                        });
                    }
                }
                catch (Exception e)
                {
                    // A failure in the request or the parsing is only logged. The post below still
                    // closes the dialog.
                    Log.e(Util.getTag(mParentActivity.getApplicationContext()), "Unable to get EDI order info", e);
                }
                // Posted after an empty body or an exception as well as after success, so the
                // dialog gets closed in those cases too.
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
     * Must be set before onCreateView runs, because only there does the flag choose the intent
     * extra and the visible rows. The shared instance keeps the value until clearInstance.
     */
    public void setIsLoadTenderView(boolean value) {
        isLoadTenderView = value;
    }

    /**
     * setupDisplay reads the flag through this getter when choosing between the "data" and
     * "edi_data" extras.
     */
    public boolean getIsLoadTenderView() {
        return isLoadTenderView;
    }

}
