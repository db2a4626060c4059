/*
 * Shows the details of one stop of a movement. The movement arrives as a serialized fragment
 * argument, and setupDisplay picks which stop and order to show, fills every bound view, and
 * attaches listeners that open the dialer, a map, the route list, image capture or signature
 * capture. Instances should come from newInstance, because setupDisplay reads the argument Bundle
 * that it stores. Views are bound in onCreateView and released in onDestroyView. Three background
 * tasks fetch the distance to the stop or send a position update, and they report back through the
 * distance label or toasts.
 */
package com.tms.android.drivers;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.dsp.SignatureCaptureActivity;
import com.tms.android.imaging.CreateImageActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.adapters.ItemListAdapter;
import com.tms.android.lib.adapters.StringListAdapter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.services.AttemptResendService;
import com.tms.android.lib.services.PositionTrackerService;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.DividerItemDecoration;
import com.tms.android.mc.RouteListActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NextStopFragment extends Fragment {
    /**
     * Each annotated field is filled by NextStopFragment$$ViewBinder when onCreateView binds the
     * layout, and set back to null in onDestroyView.
     */
    @Bind(R.id.tvOrderId) TextView mOrderId;
    @Bind(R.id.tvLocationName) TextView mLocationName;
    @Bind(R.id.tvStopStatus) TextView mStopStatus;
    @Bind(R.id.tvLocationAddress) TextView mLocationAddress;
    @Bind(R.id.tvLocationAddress2) TextView mLocationAddress2;
    @Bind(R.id.tvLocationCSZ) TextView mLocationCSZ;
    @Bind(R.id.tvContactName) TextView mContactName;
    @Bind(R.id.tvContactPhone) TextView mContactPhone;
    @Bind(R.id.tvScheduled) TextView mScheduled;
    @Bind(R.id.tvArrival) TextView mArrival;
    @Bind(R.id.tvDeparture) TextView mDeparture;
    @Bind(R.id.tvStopDriverLoad) TextView mStopDriverLoad;
    @Bind(R.id.tvWeight) TextView mWeight;
    @Bind(R.id.tvCasesPieces) TextView mCasesPieces;
    @Bind(R.id.tvPallets) TextView mPallets;
    @Bind(R.id.tvCommodity) TextView mCommodity;
    @Bind(R.id.tvBOL) TextView mBOL;
    @Bind(R.id.tvConsigneeRef) TextView mConsigneeRef;
    @Bind(R.id.tvTempRange) TextView mTempRange;
    @Bind(R.id.tvDistanceToStop) TextView mDistanceToStop;
    @Bind(R.id.tvMoveDistance) TextView mMoveDistance;
    @Bind(R.id.stopNotesList) RecyclerView mStopNotesList;
    @Bind(R.id.referenceNumbersList) RecyclerView mReferenceNumbersList;
    @Bind(R.id.tvDirections) TextView mDirections;
    @Bind(R.id.tvLoadingInstructions) TextView mLoadingInstructions;
    @Bind(R.id.tvUnloadingInstructions) TextView mUnloadingInstructions;
    @Bind(R.id.btnPositionUpdate) Button mPositionUpdate;
    @Bind(R.id.btnRequestRoute) Button mRequestRoute;
    @Bind(R.id.btnCaptureImage) Button mCaptureImage;
    @Bind(R.id.btnCaptureSignature) Button mCaptureSignature;

    /**
     * Keys under which newInstance stores the current-move flag and the movement, and under which
     * setupDisplay reads them back.
     */
    public static final String ARG_IS_CURRENT = "is_current";
    public static final String ARG_MOVEMENT = "movement";
    /**
     * Request code passed to startActivityForResult when the signature capture screen is opened.
     */
    public static final int SIGNATURE_REQUEST = 1;

    private DataFormatter mDataFormatter = new DataFormatter();
    /**
     * The stop on screen, chosen by setupDisplay; the address listeners, the distance task and the
     * order lookup all work from it.
     */
    private RowStop mRowStop;
    private RowMovement mRowMovement;

    /**
     * The framework recreates fragments through a public no-argument constructor, so any state has
     * to travel in the arguments Bundle set by newInstance.
     */
    public NextStopFragment() {
    }

    /**
     * isCurrent decides whether setupDisplay shows the next uncleared stop and offers the position
     * and route buttons. A false value shows the destination stop and hides both buttons.
     */
    public static NextStopFragment newInstance(RowMovement rowMovement, boolean isCurrent) {
        NextStopFragment fragment = new NextStopFragment();
        Bundle args = new Bundle();

        args.putBoolean(ARG_IS_CURRENT, isCurrent);
        args.putSerializable(ARG_MOVEMENT, rowMovement);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * ButterKnife.bind must run before the RecyclerView setup, because the list fields are null
     * until it fills them. Each list gets its own vertical LinearLayoutManager and divider
     * decoration. setupDisplay runs last, since it writes into the bound views and sets adapters
     * on both lists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_next_stop, container, false);
        ButterKnife.bind(this, rootView);
        mStopNotesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        mStopNotesList.addItemDecoration(itemDecoration);
        mReferenceNumbersList.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecyclerView.ItemDecoration itemDecoration2 = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        mReferenceNumbersList.addItemDecoration(itemDecoration2);

        setupDisplay();

        return rootView;
    }

    /**
     * Unbinding after super.onDestroyView nulls the view fields, so a fragment that outlives its
     * view does not keep the old hierarchy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * For a current move, the next uncleared stop is shown, falling back to the destination stop
     * when no uncleared stop is left. For any other move, the destination stop is used. If no stop
     * is found, a toast is shown and the method returns before touching any view, so buttons keep
     * no listeners. Later sections depend on isCurrentMove and on whether an order was found for
     * the stop.
     */
    public void setupDisplay() {
        boolean isCurrentMove = getArguments().getBoolean(ARG_IS_CURRENT);
        mRowMovement = (RowMovement)getArguments().getSerializable(ARG_MOVEMENT);

        assert mRowMovement != null;

        if (isCurrentMove) {
            mRowStop = mRowMovement.getNextUnclearedStop();
        }

        // Reached both when the move is not current and when a current move has no uncleared stop
        // left.
        if (mRowStop == null) {
            mRowStop = mRowMovement.getDestinationStop();

            if (mRowStop == null) {
                Toast.makeText(getActivity(), "No uncleared stops information is available.",
                        Toast.LENGTH_LONG).show();
                return;
            }
        }

        List<String> stopNoteList = mRowStop.getDriverStopNoteComments();

        // A null or empty note list is replaced with one placeholder row so the list never appears
        // blank. The reference numbers below follow the same pattern, with an empty second value
        // in their placeholder item.
        if (stopNoteList == null || stopNoteList.size() == 0) {
            stopNoteList = new ArrayList<>();
            stopNoteList.add("No Dispatch Comments");
        }

        mStopNotesList.setAdapter(new StringListAdapter(stopNoteList));

        List<ItemListAdapter.Item> refTypeList = mRowStop.getReferenceNumbers();

        if (refTypeList == null || refTypeList.size() == 0) {
            refTypeList = new ArrayList<>();
            refTypeList.add(new ItemListAdapter.Item("No reference numbers sent to driver", ""));
        }

        mReferenceNumbersList.setAdapter(new ItemListAdapter(refTypeList));
        mOrderId.setText("Order ID: " + mRowStop.getOrderId());
        mLocationName.setText(mRowStop.getLocationName());
        mLocationAddress.setText(mRowStop.getAddr1());
        mLocationAddress2.setText(mRowStop.getAddr2());

        // The second address line is still given its text above, but it is hidden when that text
        // is empty so it takes no space.
        if (Util.isEmptyString(mRowStop.getAddr2())) {
            mLocationAddress2.setVisibility(View.GONE);
        }

        mLocationCSZ.setText(mRowStop.getCityStateZip());
        // All three address lines open the same map view. The map location is built from the
        // stop's coordinates, not from the address text shown.
        mLocationAddress.setOnClickListener(new AddressClickListener(mRowStop));
        mLocationAddress2.setOnClickListener(new AddressClickListener(mRowStop));
        mLocationCSZ.setOnClickListener(new AddressClickListener(mRowStop));
        mStopStatus.setText(mRowStop.getStatusDescription());
        mContactName.setText(mRowStop.getContactName());
        mContactPhone.setText(mRowStop.getContactPhone());

        // The dial listener is attached only when a phone number was set. It reads the label again
        // at click time and catches ActivityNotFoundException for devices that have no dialer.
        if (!mContactPhone.getText().toString().isEmpty()) {
            mContactPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                        + mContactPhone.getText().toString()));
                    try {
                        getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), "No phone application found", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // When a late bound exists, the schedule reads as a range: the early and late times are
        // joined through the dash_seperator string. Without a late bound, only the early time is
        // shown.
        if (mRowStop.getSchedArriveLate() != null) {
            mScheduled.setText(getString(R.string.dash_seperator,
                    mDataFormatter.dateOutConvert(mRowStop.getSchedArriveEarly(), false, true),
                    mDataFormatter.dateOutConvert(mRowStop.getSchedArriveLate(), false, true)));
        } else {
            mScheduled.setText(mDataFormatter.dateOutConvert(mRowStop.getSchedArriveEarly(), false, true));
        }

        mArrival.setText(mDataFormatter.dateOutConvert(mRowStop.getActualArrival(), false, true));
        mDeparture.setText(mDataFormatter.dateOutConvert(mRowStop.getActualDeparture(), false, true));

        // The driver load label keeps its layout text unless the stop has a driver unload code. In
        // that case, the code and its description are joined with the dash separator.
        if (!Util.isEmptyString(mRowStop.getDriverUnload())) {
            mStopDriverLoad.setText(getString(R.string.dash_seperator, mRowStop.getDriverUnload(),
                    mRowStop.getDriverUnloadDescription()));
        }

        mWeight.setText(String.valueOf(mRowStop.getWeight()));
        mCasesPieces.setText(String.valueOf(mRowStop.getCases()));
        mPallets.setText(String.valueOf(mRowStop.getPallets()));

        // Distance is looked up only for stops not yet cleared; a cleared stop hides the label.
        // Until GetDistanceToStopTask returns, the label shows the calculating string, and the
        // stop's id is the task's only argument.
        if (mRowStop.isCleared()) {
            mDistanceToStop.setVisibility(View.GONE);
        } else {
            mDistanceToStop.setText(getString(R.string.calculating));
            new GetDistanceToStopTask().execute(mRowStop.getString("id"));
        }

        mMoveDistance.setText(mRowMovement.getMoveDistance());
        mDirections.setText(mRowStop.getDirections());
        mLoadingInstructions.setText(mRowStop.getLoadingInstructions());
        mUnloadingInstructions.setText(mRowStop.getUnloadingInstructions());

        // For a current move, or when the movement carries no order list, the order is looked up
        // through the stop. Otherwise, the first order of the movement's list is used, which
        // requires that list to be non-empty.
        RowOrders orders = null;

        if (isCurrentMove || mRowMovement.getOrders() == null) {
            orders = mRowStop.getStopOrder(mRowMovement);
        } else {
            orders = mRowMovement.getOrders().get(0);
        }

        // Without an order, the commodity, temperature, BOL and consignee labels keep their layout
        // text.
        if (orders != null) {
            mCommodity.setText(orders.getCommodityDescription());
            mTempRange.setText(orders.getCombinedTemp());
            mBOL.setText(orders.getBOL());
            mConsigneeRef.setText(orders.getConsigneeRef());
        }

        // The position update and route request buttons work only for the current move; for any
        // other move, both are hidden.
        if (isCurrentMove) {
            // The position button is hidden only when screen metadata is loaded and it denies this
            // screen. When META is null, the button stays available.
            if (ContextWrapper.META != null && !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.mc.PanelMcPositionListGrid")) {
                mPositionUpdate.setVisibility(View.GONE);
            } else {
                mPositionUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new input field is created on every click, but only the dialog for
                        // user type R uses it.
                        final CustomEdit input = new CustomEdit(getActivity());

                        // User type D sends the position at once. User type R first asks for
                        // remarks in a dialog. Any other type gets no action from the click.
                        if ("D".equals(RowUsers.getCurrentUser().getWebUserType())) {
                            PositionTrackerService positionTrackerService = new PositionTrackerService(getActivity());

                            // When the service cannot get a location, it shows its settings alert
                            // and nothing is sent.
                            if (positionTrackerService.canGetLocation()) {
                                new SendDriverPositionTask().execute(positionTrackerService);
                            } else {
                                positionTrackerService.showSettingsAlert();
                            }
                        } else if ("R".equals(RowUsers.getCurrentUser().getWebUserType())) {
                            new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs)
                                    .setTitle("Update Position")
                                    .setMessage("Remarks:")
                                    .setView(input)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Editable value = input.getText();
                                            PositionTrackerService positionTrackerService = new PositionTrackerService(getActivity());

                                            if (positionTrackerService.canGetLocation()) {
                                                // The user type is read again when Ok is pressed, so
                                                // the callin is built only if the current user is
                                                // still type R at that moment.
                                                if ("R".equals(RowUsers.getCurrentUser().getWebUserType())) {
                                                    // Builds one self-closing element, for example
                                                    // <callin movement_id="5" order_id="7"
                                                    // call_date_time="..." remark="late &amp; wet" />.
                                                    // Each attribute ends with a space, so one space
                                                    // comes before "/>".
                                                    StringBuilder extraXml = new StringBuilder("<callin ");
                                                    extraXml.append("movement_id=\"").append(mRowMovement.getId()).append("\" ");
                                                    extraXml.append("order_id=\"").append(mRowMovement.getFirstOrderId()).append("\" ");
                                                    extraXml.append("call_date_time=\"").append(DataFormatter.dateXmlConvert(new Date())).append("\" ");
                                                    // the remark is free user text, so it is escaped for the XML attribute
                                                    extraXml.append("remark=\"").append(TextUtils.htmlEncode(String.valueOf(value))).append("\" ");
                                                    extraXml.append("/>");

                                                    // The service and the XML string travel as the
                                                    // task's two Object parameters, in the order that
                                                    // the casts in SendCarrierPositionTask expect.
                                                    new SendCarrierPositionTask().execute(positionTrackerService, extraXml.toString());
                                                }

                                                // On this path GPS is stopped right after the task
                                                // starts, whereas the type D path stops it in
                                                // SendDriverPositionTask.onPostExecute.
                                                positionTrackerService.stopUsingGPS();
                                            } else {
                                                positionTrackerService.showSettingsAlert();
                                            }
                                        }
                                    }).setNegativeButton("Cancel", null).show();
                        }
                    }
                });
            }

            // Opens the route list for this movement, passing its id as the move_id extra.
            mRequestRoute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), RouteListActivity.class);
                    intent.putExtra("move_id", mRowMovement.getId());
                    startActivity(intent);
                }
            });
        } else {
            mPositionUpdate.setVisibility(View.GONE);
            mRequestRoute.setVisibility(View.GONE);
        }

        // Image and signature capture both need an order id, so when no order was found, both
        // buttons are hidden.
        if (orders != null) {
            // As with the position button, the image button is hidden only when metadata is loaded
            // and denies imaging for orders.
            if (ContextWrapper.META != null && !ContextWrapper.META.hasImagingPerms("orders")) {
                mCaptureImage.setVisibility(View.GONE);
            } else {
                // orders is assigned more than once, so it is not effectively final; this final
                // copy is what the anonymous listener captures.
                final RowOrders finalOrders = orders;
                mCaptureImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), CreateImageActivity.class);
                        intent.putExtra("type", "O");
                        intent.putExtra("order_id", finalOrders.getString("id"));
                        intent.putExtra("functionalArea", "D");
                        startActivity(intent);
                    }
                });
            }

            final RowOrders finalOrders1 = orders;
            mCaptureSignature.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), SignatureCaptureActivity.class);
                    intent.putExtra("move", mRowMovement);
                    intent.putExtra("order_id", finalOrders1.getString("id"));
                    // The whole movement goes along with the order id, and the screen is started
                    // for a result under SIGNATURE_REQUEST.
                    startActivityForResult(intent, SIGNATURE_REQUEST);
                }
            });
        } else {
            mCaptureImage.setVisibility(View.GONE);
            mCaptureSignature.setVisibility(View.GONE);
        }

        // Runs after the order check, so user type R never sees the signature button, even when an
        // order exists.
        if (RowUsers.getCurrentUser().getWebUserType().equals("R")) {
            mCaptureSignature.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a map app at the stop's coordinates through a geo URI. For latitude 41.5 and longitude
     * -87.6, the URI is geo:0,0?q=41.5,-87.6. Any exception, including having no app to handle the
     * intent, is logged and reported with a toast.
     */
    private class AddressClickListener implements View.OnClickListener {
        /**
         * Shadows the fragment's field and holds the stop passed in when this listener was
         * created.
         */
        private RowStop mRowStop;

        AddressClickListener(RowStop rowStop) {
            mRowStop = rowStop;
        }

        @Override
        public void onClick(View view) {
            try {
                String uri = "geo:0,0?q=" + mRowStop.getLatitude() + "," + mRowStop.getLongitude();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent);
            } catch (Exception ex) {
                Log.d(Util.getTag(getActivity()), ex.getMessage());
                Toast.makeText(getActivity(), "Unable to show map position.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Gets the device location in the background, sends it with the stop id to the
     * /mileage/distanceToNext endpoint, and shows the returned body as the distance text. A null
     * result stands for any failure: no location, a latitude of exactly 0.0, a rejected response,
     * or an exception.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetDistanceToStopTask extends AsyncTask<String, Void, String> {
        private String mLatitude;
        private String mLongitude;

        @Override
        protected String doInBackground(String... strings) {
            String distance = null;

            try {
                PositionTrackerService positionTrackerService = new PositionTrackerService(getActivity());

                Location location = positionTrackerService.getLocation();

                if (location != null && location.getLatitude() != 0.0) {
                    mLatitude = String.valueOf(location.getLatitude());
                    mLongitude = String.valueOf(location.getLongitude());

                    HashMap<String, String> paramMap = new HashMap<>();
                    paramMap.put("latitude", mLatitude);
                    paramMap.put("longitude", mLongitude);
                    paramMap.put("stopId", strings[0]);

                    HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/mileage/distanceToNext", paramMap);

                    // A response is accepted only when its body is non-empty and its status code
                    // is below 204. For example, 200 with a body is shown, while 204 or 404 leaves
                    // the distance null.
                    if (!request.isBodyEmpty() && request.code() < 204) {
                        distance = request.body();
                    }
                }
            } catch (Exception e) {
                // Only a fixed message is logged, not the exception. The label then falls back to
                // the unavailable string.
                Log.d(Util.getTag(), "Could not get distance for current stop.");
            }

            return distance;
        }

        @Override
        protected void onPostExecute(String s) {
            // onDestroyView may have nulled the label while the request ran; the null check skips
            // the update in that case. A null or empty result shows the unavailable string.
            if (mDistanceToStop != null) {
                if (!Util.isEmptyString(s)) {
                    mDistanceToStop.setText(s);
                } else {
                    mDistanceToStop.setText(getString(R.string.unavailable));
                }
            }
        }
    }

    /**
     * Expects params[0] to be a PositionTrackerService and params[1] the callin XML string. The
     * returned array's first entry marks success. The second entry is read only on failure and
     * picks between the resend-later message and the fatal message.
     */
    @SuppressLint("StaticFieldLeak")
    private class SendCarrierPositionTask extends AsyncTask<Object, Void, Boolean[]> {
        @Override
        protected Boolean[] doInBackground(Object... params) {
            PositionTrackerService positionTrackerService = (PositionTrackerService)params[0];
            String extraXml = (String)params[1];

            return positionTrackerService.sendCarrierPositionUpdate(extraXml);
        }

        @Override
        protected void onPostExecute(Boolean[] s) {
            // A null array is treated like the fatal case. AttemptResendService is started only
            // after a successful send.
            if (s != null) {
                if (!s[0]) {
                    if (s[1]) {
                        Toast.makeText(getActivity(), "Could not send position update. The system will attempt to resend later.",
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), "Could not send position update due to fatal error. Automatic resend will not be attempted..",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Position update sent successfully.", Toast.LENGTH_LONG).show();
                    getActivity().startService(new Intent(getActivity(), AttemptResendService.class));
                }
            } else {
                Toast.makeText(getActivity(), "Could not send position update due to fatal error. Automatic resend will not be attempted..",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Handles results like SendCarrierPositionTask, but sends the driver update with no extra
     * data. It keeps the service so onPostExecute can stop GPS once the send is over.
     */
    @SuppressLint("StaticFieldLeak")
    private class SendDriverPositionTask extends AsyncTask<Object, Void, Boolean[]> {
        private PositionTrackerService mPositionTrackerService;

        @Override
        protected Boolean[] doInBackground(Object... params) {
            mPositionTrackerService = (PositionTrackerService)params[0];

            return mPositionTrackerService.sendDriverPositionUpdate();
        }

        @Override
        protected void onPostExecute(Boolean[] s) {
            // GPS is stopped before any result is examined, whether or not the send worked.
            if (mPositionTrackerService != null) {
                mPositionTrackerService.stopUsingGPS();
            }

            // A null array or a null first entry is treated as fatal. When the first entry is
            // false, the second is unboxed and must not be null.
            if (s != null && s[0] != null) {
                if (!s[0]) {
                    if (s[1]) {
                        Toast.makeText(getActivity(), "Could not send position update. The system will attempt to resend later.",
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), "Could not send position update due to fatal error. Automatic resend will not be attempted.",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Position update sent successfully.", Toast.LENGTH_LONG).show();
                    getActivity().startService(new Intent(getActivity(), AttemptResendService.class));
                }
            } else {
                Toast.makeText(getActivity(), "Could not send position update due to fatal error. Automatic resend will not be attempted.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
