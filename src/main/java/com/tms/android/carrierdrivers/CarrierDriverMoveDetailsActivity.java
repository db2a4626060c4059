/*
 * Shows one movement in a two-page view pager: a detail page for the next uncleared stop (or the
 * destination stop) and a list of all stops. onCreate either takes a movement passed in the intent
 * or fetches it by id on a background task. Either way finishLoadingMoveInfo builds the pager and
 * title only after mRowMovement is set, because the detail fragment reads it through getMove while
 * creating its view. The detail fragment fills its views from the stop and its matching order,
 * starts tasks for distance, notes and reference numbers, and wires action buttons gated by
 * permission metadata.
 */
package com.tms.android.carrierdrivers;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.location.DetectedActivity;
import com.squareup.otto.Subscribe;
import com.tms.android.R;
import com.tms.android.dsp.SignatureCaptureActivity;
import com.tms.android.dsp.StopsListFragment;
import com.tms.android.imaging.CreateImageActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.DriverWarningActivity;
import com.tms.android.lib.adapters.ViewPagerAdapter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMetaData;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.lib.parsers.ReferenceNumberParser;
import com.tms.android.lib.parsers.StopNoteParser;
import com.tms.android.lib.services.PositionTrackerService;
import com.tms.android.mobilemessage.MobileMessageListActivity;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Container activity for the two carrier driver move details screens
 * in a viewpager:
 *  1) Current/Next Stop Fragment
 *  2) Stops List Tabbed Fragment
 */

public class CarrierDriverMoveDetailsActivity extends LmeCarrierDriverActivity {
    /**
     * Filled by the binder during ButterKnife.bind in onCreate; it is null before that call.
     */
    @Bind(R.id.view_pager)
    ViewPager mViewPager;

    /**
     * Set either from the intent or by GetMovementTask, and null until then; the fragments read it
     * through getMove.
     */
    private RowMovement mRowMovement;
    /**
     * Read once in onCreate; when true, the next-stop fragment sets no click handlers on its
     * action buttons.
     */
    private Boolean mIsCalledFromPreassignments;
    public final String functionalArea = "D";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind must follow setContentView, because it looks up the view pager in the
        // layout just set.
        setContentView(R.layout.activity_view_pager, Boolean.TRUE, "D");
        ButterKnife.bind(this);

        // This activity can either be launched via the Preassignment List
        // (which has additional functionality) or not.
        mIsCalledFromPreassignments = getIntent().getBooleanExtra("calledFromPreassignments", false);

        // The data should already have been loaded (when showing an alert dialog) or we need
        // can go fetch it at launch time.
        if (getIntent().hasExtra("data")) {
            // Taking the movement from the intent avoids a network call; GetMovementTask stores
            // its result under this same key, so readers of the intent see the movement either
            // way.
            mRowMovement = (RowMovement) getIntent().getSerializableExtra("data");
            finishLoadingMoveInfo();
        } else if (getIntent().hasExtra("moveId")) {
            // With only an id, the screen stays empty until the task finishes; if neither extra is
            // present, nothing is loaded and the pager never gets an adapter.
            new GetMovementTask().execute(getIntent().getStringExtra("moveId"));
        }
    }

    /**
     *  If we are only receiving the movement ID, then use a background thread
     *  to fetch the complete movement object.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetMovementTask extends AsyncTask<String, Void, RowMovement> {

        /**
         * Empty, so no progress indication is shown while fetching.
         */
        protected void onPreExecute() {
        }

        /**
         * Runs off the main thread and puts the id into the request path as given, without URL
         * encoding; any exception is logged and leaves the list null.
         */
        protected RowMovement doInBackground(String... ids) {
            String moveId;
            HttpRequest httpRequest;
            List<RowMovement> movementList = null;
            try {
                moveId = ids[0];
                httpRequest = TmsHttpRequest.get(
                        getApplicationContext(),
                        "/movements/" + moveId,
                        null);
                // TODO: Handle HTTP status codes here
                MovementParser parser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
                if (!httpRequest.isBodyEmpty()) {
                    movementList = parser.parseDataSet(httpRequest.body());
                }
            } catch (Exception ex) {
                Log.e(Util.getTag(getApplicationContext()), "Unable to retrieve movement details");
            }
            // Collapses every failure path to null, which onPostExecute turns into a toast; when
            // parsing yields several rows, only the first is used.
            return movementList == null || movementList.isEmpty() ? null : movementList.get(0);
        }

        /**
         * Runs on the main thread, so it may update the intent and build the pager directly.
         */
        protected void onPostExecute(RowMovement moveRow) {
            if (moveRow != null) {
                mRowMovement = moveRow;
                // Stores the fetched movement under the same data key that onCreate checks, so
                // readers of this intent get it just as in the preloaded case.
                getIntent().putExtra("data", mRowMovement);
                getIntent().putExtra("addStopEnabled", false);  // Prevent Order fragment add stop button
                finishLoadingMoveInfo();
            } else {
                // On failure the activity stays open with an empty pager, and the user has to
                // leave and retry.
                Toast.makeText(
                        CarrierDriverMoveDetailsActivity.this,
                        "Could not get movement details, please try again.",
                        Toast.LENGTH_LONG)
                    .show();
            }
        }
    }

    /**
     * Makes use of the move details to finish loading the screen; uses the move ref number for
     * the activity title.
     */
    private void finishLoadingMoveInfo() {
        // The adapter must exist before the tab layout is attached, because the tabs take their
        // titles from it.
        setupViewPager(mViewPager);
        mTabLayout.setupWithViewPager(mViewPager);
        // Uses the same stop choice as NextStopFragment: the next uncleared stop, otherwise the
        // destination stop.
        RowStop tmpStop = mRowMovement.getNextUnclearedStop();
        if (tmpStop == null) {
            tmpStop = mRowMovement.getDestinationStop();
        }
        // The title prefers the movement's manifest_id and falls back to the chosen stop's
        // order_id, or to an empty string when there is no stop. For example, no manifest_id and a
        // stop with order_id 1001 gives Order 1001.
        setTitle("Order " + mRowMovement.getString("manifest_id", tmpStop == null ? "" : tmpStop.getString("order_id")));
    }

    /**
     * Builds a fresh adapter with the next-stop page first and the stops list second, so page
     * index 0 is the detail page.
     */
    private void setupViewPager(ViewPager viewPager) {
        // add multiple fragments to a sliding viewpager
        ViewPagerAdapter mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        NextStopFragment mNextStopFragment = new NextStopFragment();
        // addFragment adds a fragment and a title to a fragmentPagerAdapter
        mViewPagerAdapter.addFragment(mNextStopFragment, getString(R.string.next_stop));
        StopsListFragment mStopsListFragment = new StopsListFragment();
        String result = getString(R.string.all_stops);
        // The count is appended only if the stops list fragment already has an adapter right after
        // construction; otherwise the tab title is the plain string. With an adapter of 5 items
        // including the header, the title gets (4) appended.
        if (mStopsListFragment.getStopAdapter() != null) {
            // Header row is part of adapter so subtract 1 from count.
            result += " ("+(mStopsListFragment.getStopAdapter().getItemCount() - 1)+")";
        }
        mViewPagerAdapter.addFragment(mStopsListFragment,result);
        viewPager.setAdapter(mViewPagerAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits bus events to the time the screen
        // is in the foreground.
        getBusInstance().register(this);
    }

    @Override
    protected void onPause() {

        super.onPause();
        // The bus throws when asked to unregister an object that is not registered; the exception
        // is only logged, so onPause always completes.
        try {
            getBusInstance().unregister(this);
        } catch (Exception ex) {
            Log.e(Util.getTag(getApplicationContext()), ex.getMessage());
        }
    }

    @Subscribe
    public void busEvent(Integer activityType) {
        // Only IN_VEHICLE triggers the warning; other values are ignored. Finishing after starting the
        // warning screen removes this screen from the back stack.
        if (activityType == DetectedActivity.IN_VEHICLE && shouldCheckActivty()) {
            Intent intent = new Intent(getApplicationContext(), DriverWarningActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Static, and it reaches the activity only through getActivity() cast to
     * CarrierDriverMoveDetailsActivity, so it works only when hosted by that activity.
     */
    public static class NextStopFragment extends Fragment {
        /**
         * Set in setupDisplay; the click handlers and async tasks read these two fields later, so
         * they hold the values from the last setupDisplay call.
         */
        private RowMovement mRowMovement;
        private RowStop mRowStop;

        /**
         * Taken from the activity's intent extra oneManBand_flag, default false; it chooses both
         * the carrier driver display and the metadata source.
         */
        private boolean mOneManBand_flag;

        @Bind(R.id.mainLayout) LinearLayout mLinearLayout;

        // Fields for Carrier Driver (OneManBand) case
        @Bind(R.id.lblCarrierDriver) TextView mlblCarrierDriver;
        @Bind(R.id.tvCarrierDriverName) TextView mtvCarrierDriverName;
        @Bind(R.id.tvCarrierDriverPhone) TextView mtvCarrierDriverPhone;

        // Bindings for current/next stop display
        @Bind(R.id.tvStopName) TextView tvStopName;
        @Bind(R.id.tvStopAddress) TextView tvStopAddress;
        @Bind(R.id.tvStopCSZ) TextView tvStopCSZ;
        @Bind(R.id.tvStopStatus) TextView tvStopStatus;
        @Bind(R.id.tvStopContact) TextView tvStopContact;
        @Bind(R.id.tvStopPhone) TextView tvStopPhone;
        @Bind(R.id.tvStopSchedArrivalEarly) TextView tvStopSchedArrivalEarly;
        @Bind(R.id.tvStopSchedArrivalLate) TextView tvStopSchedArrivalLate;
        @Bind(R.id.tvStopActArrival) TextView tvStopActArrival;
        @Bind(R.id.tvStopActDepart) TextView tvStopActDepart;
        @Bind(R.id.tvStopDriverLoad) TextView tvStopDriverLoad;
        @Bind(R.id.tvWeight) TextView tvWeight;
        @Bind(R.id.tvCasesPieces) TextView tvCasesPieces;
        @Bind(R.id.tvPallets) TextView tvPallets;
        @Bind(R.id.tvCommodity) TextView tvCommodity;
        @Bind(R.id.tvBOL) TextView tvBOL;
        @Bind(R.id.tvConsigneeRef) TextView tvConsigneeRef;
        @Bind(R.id.tvTempRange) TextView tvTempRange;
        @Bind(R.id.tvDistanceToStop) TextView tvDistanceToStop;
        @Bind(R.id.tvMoveDistance) TextView tvMoveDistance;
        @Bind(R.id.tvStopNotes) TextView tvStopNotes;
        @Bind(R.id.tvRefNumbers) TextView tvRefNumbers;
        @Bind(R.id.tvDirections) TextView tvDirections;
        @Bind(R.id.tvLoadingInstructions) TextView tvLoadingInstructions;
        @Bind(R.id.tvUnloadingInstructions) TextView tvUnloadingInstructions;


        // Action buttons
        @Bind(R.id.btnAddCallin) Button btnAddCallin;
        @Bind(R.id.btnMessages) Button btnMessages;
        @Bind(R.id.btnOSnD) Button btnOSnD;
        @Bind(R.id.btnCaptureImage) Button btnCaptureImage;
        @Bind(R.id.btnCaptureSignature) Button btnCaptureSignature;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_next_stop_carrierdriver, container, false);
            ButterKnife.bind(this, rootView);

            // Read before setupDisplay, which depends on it to pick the metadata source.
            mOneManBand_flag = getActivity().getIntent().getBooleanExtra("oneManBand_flag", false);

            // Hidden until setupDisplay finds a stop; if none is found, it stays hidden and only a
            // toast explains why.
            mLinearLayout.setVisibility(View.GONE);

            setupDisplay();

            return rootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Nulls the bound views; tasks that finish after this see null fields and skip their
            // UI updates.
            ButterKnife.unbind(this);
        }

        /**
         * Pulls out all the stop details into the text views for this fragment.
         */
        public void setupDisplay() {
            // getMove must already be non-null here; within this activity the fragment is created
            // only by setupViewPager, which runs after the movement is set.
            mRowMovement = ((CarrierDriverMoveDetailsActivity) getActivity()).getMove();

            RowMetaData meta;
            if (mOneManBand_flag) {
                // When in Carrier Driver mode, we do not use the PIN Util, and instead
                // assume full meta-data permissions.
                mlblCarrierDriver.setVisibility(View.VISIBLE);
                mtvCarrierDriverName.setVisibility(View.VISIBLE);
                mtvCarrierDriverPhone.setVisibility(View.VISIBLE);
                // getString's second argument is the text shown when the movement has no value for
                // the key.
                mtvCarrierDriverName.setText(mRowMovement.getString("override_driver_nm", "(Carrier Driver not set)"));
                mtvCarrierDriverPhone.setText(mRowMovement.getString("override_drvr_cell","(No Carrier Driver Cell)"));

                // The placeholder text contains No Carrier, so the dial handler is attached only
                // when a real cell number was found.
                if (!mtvCarrierDriverPhone.getText().toString().contains("No Carrier")) {
                    mtvCarrierDriverPhone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dials the raw override_drvr_cell value rather than the displayed
                            // text.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ mRowMovement.getString("override_drvr_cell")));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getActivity(), "No phone application found", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                meta = ContextWrapper.META;
            } else {
                // Without the flag, permissions come from the current PIN, or from the first
                // stored PIN when no current PIN is set.
                meta = PINUtil.getMetadataForPIN(
                    PINUtil.getCurrentPIN().isEmpty() ? PINUtil.getPINsAsArray()[0] : PINUtil.getCurrentPIN()
                );
            }

            // Prefers the next uncleared stop and falls back to the destination stop; the return
            // below skips all remaining setup, so no view is filled and no button handler is
            // attached.
            mRowStop = ((CarrierDriverMoveDetailsActivity) getActivity()).getMove().getNextUnclearedStop();
            if (mRowStop == null) {
                mRowStop = ((CarrierDriverMoveDetailsActivity) getActivity()).getMove().getDestinationStop();
                if (mRowStop == null) {
                    Toast.makeText(
                            getActivity(),
                            "No uncleared stops information is available.",
                            Toast.LENGTH_LONG)
                        .show();
                    return;
                }
            }

            mLinearLayout.setVisibility(View.VISIBLE);

            // Basic stop information
            tvStopName.setText(mRowStop.get("location_name"));
            tvStopAddress.setText(mRowStop.getAddr1());
            tvStopCSZ.setText(mRowStop.getCityStateZip());
            tvStopContact.setText(mRowStop.getString("contact_name"));
            tvStopPhone.setText(mRowStop.getString("phone"));
            tvStopStatus.setText(mRowStop.getStatusDescription());
            tvStopSchedArrivalEarly.setText(mRowStop.getDateTimeAsString("sched_arrive_early"));
            tvStopSchedArrivalLate.setText(mRowStop.getDateTimeAsString("sched_arrive_late"));
            tvStopActArrival.setText(mRowStop.getDateTimeAsString("actual_arrival"));
            tvStopActDepart.setText(mRowStop.getDateTimeAsString("actual_departure"));
            tvStopDriverLoad.setText(mRowStop.getString("__loadUnloadDescr"));
            tvWeight.setText(mRowStop.getString("weight"));
            tvCasesPieces.setText(mRowStop.getString("cases"));
            tvPallets.setText(mRowStop.getString("pallets_picked_up"));

            // The dial handler is attached only when the stop has a phone key at all; the number
            // is read again at click time.
            if (mRowStop.containsKey("phone")) {
                tvStopPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ mRowStop.getString("phone")));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), "No phone application found", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            CarrierDriverMoveDetailsActivity activity = ((CarrierDriverMoveDetailsActivity) getActivity());
            // AddressClickListener is an inner class of the activity, so creating it needs the
            // activity instance; the address line and the city line each get their own listener
            // for the same stop.
            tvStopAddress.setOnClickListener(activity.new AddressClickListener(mRowStop));
            tvStopCSZ.setOnClickListener(activity.new AddressClickListener(mRowStop));

            // Only attempt to calculate distance if the stop has not yet been cleared (completed)
            if ("D".equals(mRowStop.getString("status"))) {
                //
                // TODO: Figure out a more robust way of deciding if distance should show
                //       (checking for "D" status isn't very extensible)
                //
                Log.d(Util.getTag(), "setupDisplay: stop status=" + mRowStop.getString("status") + ", hiding distance");
                // For status D, the distance view is hidden and no distance task is started.
                tvDistanceToStop.setVisibility(View.GONE);
            } else {
                Log.d(Util.getTag(), "setupDisplay: calculating distance");
                // Calculate and show the distance to this stop from our current position
                tvDistanceToStop.setText(getString(R.string.calculating));
                // Distance is fetched asynchronously using the stop id; until the task finishes,
                // the view shows the calculating text.
                new GetDistanceToStopTask().execute(mRowStop.getString("id"));
            }

            // Movement distance for informational purposes
            tvMoveDistance.setText(mRowMovement.getString("move_distance"));
            // Stop Notes & Reference Numbers
            tvDirections.setText(mRowStop.getString("__directions"));
            tvLoadingInstructions.setText(mRowStop.getString("__loadingInstructions"));
            tvUnloadingInstructions.setText(mRowStop.getString("__unloadingInstructions"));

            // If this stop has order details, get the relevant ones for this screen
            RowOrders order = getOrderForStop();
            // Order fields and the notes and reference number tasks run only when the stop's
            // order_id matches an order on the movement; otherwise those views keep their layout
            // content.
            if (order != null) {
                tvCommodity.setText(order.getString("commodity"));
                // The temperature_min and temperature_max decimals fill the format arguments of
                // the temp_range string, in that order.
                tvTempRange.setText(getString(
                        R.string.temp_range,
                        order.getDecimal("temperature_min"),
                        order.getDecimal("temperature_max")));
                tvBOL.setText(order.getString("blnum"));
                tvConsigneeRef.setText(order.getString("consignee_refno"));

                // Get reference numbers and stop notes, from the stop or from the network
                new DispatchCommentTask().execute();
                // Each task first uses child rows cached on the stop, and calls the server only
                // when none exist.
                new ReferenceNumberTask().execute();
            }

            // Click handlers are wired only when the screen was not opened from preassignments and
            // the stop has an order.
            if (!((CarrierDriverMoveDetailsActivity) getActivity()).mIsCalledFromPreassignments) {
                if (order != null) {
                    btnAddCallin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity().getApplicationContext(), CarrierDriverCallinCreateActivity.class);
                            intent.putExtra("data", mRowMovement);
                            intent.putExtra("oneManBand_flag", mOneManBand_flag);
                            startActivity(intent);
                        }
                    });

                    btnMessages.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity().getApplicationContext(), MobileMessageListActivity.class);
                            intent.putExtra("data", mRowMovement);
                            intent.putExtra("oneManBand_flag", mOneManBand_flag);
                            startActivity(intent);
                        }
                    });

                    btnOSnD.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity().getApplicationContext(), CarrierDriverOsdHdrListActivity.class);
                            intent.putExtra("move", mRowMovement);
                            intent.putExtra("oneManBand_flag", mOneManBand_flag);
                            startActivity(intent);
                        }
                    });

                    // Image capture is hidden when global metadata exists and lacks order imaging
                    // permission; with no global metadata, the handler is still attached.
                    if (ContextWrapper.META != null && ! ContextWrapper.META.hasImagingPerms("orders")) {
                        btnCaptureImage.setVisibility(View.GONE);
                    } else {
                        btnCaptureImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity().getApplicationContext(), CreateImageActivity.class);
                                intent.putExtra("type", "O");
                                // The listener captures order, so it sends the id of the order
                                // found when setupDisplay ran.
                                intent.putExtra("order_id", order.getString("id"));
                                intent.putExtra("functionalArea", "D");
                                startActivity(intent);
                            }
                        });
                    }

                    // Launch activity for capture of multiple signatures
                    btnCaptureSignature.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity().getApplicationContext(), SignatureCaptureActivity.class);
                            intent.putExtra("move", ((CarrierDriverMoveDetailsActivity) getActivity()).getMove());
                            intent.putExtra("order_id", order.getString("id"));
                            // Started from the fragment with SIGNATURE_REQUEST, so the result is
                            // delivered to the fragment's onActivityResult.
                            startActivityForResult(intent, CarrierDriverMoveDetailsActivity.SIGNATURE_REQUEST);
                        }
                    });
                } else {
                    btnCaptureImage.setVisibility(View.GONE);
                    btnCaptureSignature.setVisibility(View.GONE);
                }
            } else {
                btnCaptureImage.setVisibility(View.GONE);
                btnCaptureSignature.setVisibility(View.GONE);
            }

            // These visibility settings run last, so they decide whether each of the five buttons
            // is shown, whatever the branches above set; messages and signature are always shown.
            boolean isScreenCallinAllowed = meta.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryCallin");
            boolean isScreenMessageClientAllowed = true;
            boolean isScreenOsdAllowed = meta.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryOSD");
            boolean isImagingPermsAllowed = meta.hasImagingPerms("orders");
            boolean isCaptureSignatureAllowed = true; //TODO: add perms check here
            btnAddCallin.setVisibility(isScreenCallinAllowed ? View.VISIBLE : View.GONE);
            btnMessages.setVisibility(isScreenMessageClientAllowed ? View.VISIBLE : View.GONE);
            btnOSnD.setVisibility(isScreenOsdAllowed ? View.VISIBLE : View.GONE);
            btnCaptureImage.setVisibility(isImagingPermsAllowed ? View.VISIBLE : View.GONE);
            btnCaptureSignature.setVisibility(isCaptureSignatureAllowed ? View.VISIBLE : View.GONE);

        }// setupDisplay()

        /**
         * Formats the dispatch and hazmat stop notes into a single text string.
         */
        private String formatNotes(List<TableRow> listNotes) {
            // The result starts empty, so a list with no matching rows yields an empty string.
            String dispatchComments = "";

            for (int i = 0; i < listNotes.size(); i++) {
                // Only DC and HC rows count, joined by a blank line; for example DC text A,
                // another type B and HC text C give A, a blank line, then C.
                if (listNotes.get(i).getString("comment_type", "").equals("DC")
                        || listNotes.get(i).getString("comment_type", "").equals("HC")) {
                    if (!dispatchComments.isEmpty()) {
                        dispatchComments += "\n\n";
                    }
                    dispatchComments += listNotes.get(i).getString("comments", "");
                }
            }

            return dispatchComments;
        }

        /**
         * Takes the stop id and returns the server's distance text, or null on any failure, which
         * onPostExecute shows as unavailable.
         */
        @SuppressLint("StaticFieldLeak")
        private class GetDistanceToStopTask extends AsyncTask <String, Void, String> {

            private String mLatitude;
            private String mLongitude;

            protected String doInBackground(String... stopId) {

                try {
                    PositionTrackerService pt = new PositionTrackerService(getActivity());
                    Location loc = pt.getLocation();
                    // A latitude of exactly 0 is treated like having no fix, so no request is
                    // sent.
                    if (loc == null || loc.getLatitude() == 0) {
                        Log.e(Util.getTag(),"GetDistanceToStopTask: No position to send to distance calculator, exiting.");
                        return null;
                    }

                    mLatitude = String.valueOf(loc.getLatitude());
                    mLongitude = String.valueOf(loc.getLongitude());

                    HashMap<String, String> params = new HashMap<>();
                    // The server receives the current coordinates as strings plus the stop id as
                    // request parameters.
                    params.put("latitude", mLatitude); params.put("longitude", mLongitude);
                    params.put("stopId", stopId[0]);
                    HttpRequest httpRequest = TmsHttpRequest.get(getActivity().getApplicationContext(),
                            "/mileage/distanceToNext", params);
                    int code = httpRequest.code();
                    String msg = httpRequest.message();
                    String ret = httpRequest.body();
                    Log.d(Util.getTag(), "GetDistanceToStopTask: request body: ["+ret+"]");

                    // Only a non-empty body with a status below 204 counts; for example, 200 with
                    // a body returns that body, while 204 or any error status returns null.
                    if (!httpRequest.isBodyEmpty() && code < 204) {
                        return ret;
                    } else {
                        Log.e(Util.getTag(), "GetDistanceToStopTask: empty distance: HTTP " + code + " " + msg);
                        return null;
                    }

                } catch (Exception ex) {
                    // Fall through to end, do not bother showing user the error for this value
                    Log.e(Util.getTag(),"GetDistanceToStopTask: Could not get distance for current stop.", ex);
                }
                return null;
            }

            protected void onPostExecute(String distance) {
                // Make sure view has not been destroyed/recycled when the task is completed
                if (tvDistanceToStop != null) {
                    // A null or empty distance shows the unavailable string instead of a blank.
                    if (!Util.isEmptyString(distance)) {
                        tvDistanceToStop.setText(distance);
                    } else {
                        tvDistanceToStop.setText(getString(R.string.unavailable));
                    }
                }
            }
        }

        /**
         * Fills the reference numbers view from the stop's cached referenceNumbers rows when
         * present, otherwise from the server; the flag keeps the two paths from both writing the
         * view.
         */
        @SuppressLint("StaticFieldLeak")
        private class ReferenceNumberTask extends AsyncTask<Void, Void, String> {
            private List<TableRow> mListNumbers;
            private boolean mIsNecessaryToHitApi;

            /**
             * Starts with an empty list and the server path enabled; onPreExecute may switch to
             * the cached path.
             */
            public ReferenceNumberTask() {
                mListNumbers = new ArrayList<>();
                mIsNecessaryToHitApi = true;
            }

            protected void onPreExecute() {
                // Runs on the main thread before the background work, so cached numbers appear
                // immediately and the server call is skipped.
                if (mRowStop.getChildRows().containsKey("referenceNumbers")) {
                    mListNumbers = (ArrayList) mRowStop.getChildRows().get("referenceNumbers");
                    tvRefNumbers.setText(formatRefNumbers(mListNumbers));
                    mIsNecessaryToHitApi = false;
                }
            }

            protected String doInBackground(Void... parms) {

                if (mIsNecessaryToHitApi) {
                    if (mRowStop.getChildRows().containsKey("referenceNumbers")) {
                        mListNumbers = (ArrayList) mRowStop.getChildRows().get("referenceNumbers");
                    } else {
                        String id;
                        try {
                            // The id is URL-encoded for the path; if encoding throws, the raw id
                            // is used.
                            id = URLEncoder.encode(mRowStop.getString("id"),"UTF-8");
                        } catch (Exception e) {
                            id = mRowStop.getString("id");
                        }
                        try {
                            HttpRequest httpRequest = TmsHttpRequest.get(getActivity().getApplicationContext(), "/stops/" + id + "/referenceNumbers", null);
                            if (!httpRequest.isBodyEmpty()) {
                                ReferenceNumberParser parser = new ReferenceNumberParser();
                                // On an empty body or any failure, the list stays empty, so the
                                // view ends up blank.
                                mListNumbers = parser.parseDataSet(httpRequest.body());
                            }
                        } catch (Exception e) {
                            // Swallow all exceptions, allow normal operation to continue
                            Log.e(Util.getTag(), "Unable to get reference numbers", e);
                        }
                    } // else (from API)
                } // if mustHitApi
                return formatRefNumbers(mListNumbers);
            }

            protected void onPostExecute(String referenceNumString) {
                // Writes only when the server path was taken and the view still exists after a
                // possible unbind.
                if (mIsNecessaryToHitApi && tvRefNumbers != null) {
                    tvRefNumbers.setText(referenceNumString);
                }
            }
        }

        /**
         * Follows the same cache-then-server pattern as ReferenceNumberTask, using the stopNotes
         * child rows and formatNotes.
         */
        @SuppressLint("StaticFieldLeak")
        private class DispatchCommentTask extends AsyncTask<Void, Void, String> {
            private List<TableRow> mListNotes;
            private boolean mIsNecessaryToHitApi;

            public DispatchCommentTask() {
                mListNotes = new ArrayList<>();
                mIsNecessaryToHitApi = true;
            }

            protected void onPreExecute() {
                // Cached notes are formatted and shown at once; the background step then only
                // formats them again, and onPostExecute does not write.
                if (mRowStop.getChildRows().containsKey("stopNotes")) {
                    mListNotes = (ArrayList) mRowStop.getChildRows().get("stopNotes");
                    tvStopNotes.setText(formatNotes(mListNotes));
                    mIsNecessaryToHitApi = false;
                }
            }

            protected String doInBackground(Void... parms) {
                HttpRequest httpRequest;
                if (mIsNecessaryToHitApi) {
                    if (mRowStop.getChildRows().containsKey("stopNotes")) {
                        mListNotes = (ArrayList) mRowStop.getChildRows().get("stopNotes");
                    } else {
                        String id;
                        try {
                            id = URLEncoder.encode(mRowStop.getString("id"), "UTF-8");
                        } catch (Exception e) {
                            id = mRowStop.getString("id");
                        }
                        try {
                            // A request failure is logged and leaves the list empty, so the notes
                            // view is set to an empty string.
                            httpRequest = TmsHttpRequest.get(getActivity().getApplicationContext(), "/stops/" + id + "/stopNotes", null);
                            if (!httpRequest.isBodyEmpty()) {
                                StopNoteParser parser = new StopNoteParser();
                                mListNotes = parser.parseDataSet(httpRequest.body());
                            }
                        } catch (Exception e) {
                            // Swallow all exceptions, allow normal operation to continue
                            Log.e(Util.getTag(), "Unable to get stop notes", e);
                        }
                    } // else (from API)
                } // mustHitApi
                return formatNotes(mListNotes);
            }

            protected void onPostExecute(String dispatchComment) {
                if (mIsNecessaryToHitApi && tvStopNotes != null) {
                    tvStopNotes.setText(dispatchComment);
                }
            }

        } // AsyncTask DispatchCommentTask

       // Formats the reference numbers into a single text string
        private String formatRefNumbers(List<TableRow> listNumbers) {
            // Lists only rows with send_to_driver true, each as qualifier description, colon,
            // number, then weight and pieces when present, separated by blank lines. For example,
            // PO and 123 with weight 10.50 and no pieces gives PO : 123, Weight = 10.50.
            String referenceNumbers = "";
            for (int i = 0; i < listNumbers.size(); i++) {
                TableRow curNumber = listNumbers.get(i);
                if (curNumber.getBoolean("send_to_driver", false)) {
                    if (!referenceNumbers.isEmpty())
                        referenceNumbers += "\n\n";
                    referenceNumbers += curNumber.getString("__referenceQualDescr", "");
                    referenceNumbers += " : ";
                    referenceNumbers += curNumber.getString("reference_number", "");

                    BigDecimal weight = curNumber.getDecimal("weight", null);
                    if(weight!=null)
                        referenceNumbers += ", Weight = " + weight.toPlainString();
                    // -1 marks pieces as absent, so a stored value of -1 is not printed.
                    int pieces = curNumber.getInt("pieces", -1);
                    if(pieces != -1)
                        referenceNumbers += ", Pieces = " + String.valueOf(pieces);
                }
            }
            return referenceNumbers;
        }

        /**
         * The stop can contain reference to an order, if it does we need to display
         * some extra information at the stop.
         */
        private RowOrders getOrderForStop() {
            // Returns the first order on the movement whose id equals the stop's order_id, or null
            // when the stop has no order_id or nothing matches.
            if (!Util.isEmptyString(mRowStop.getString("order_id"))) {
                RowMovement move = ((CarrierDriverMoveDetailsActivity) getActivity()).getMove();
                for (RowOrders tmpOrder : move.getOrders()) {
                    if (mRowStop.getString("order_id").equals(tmpOrder.getString("id"))) {
                        return tmpOrder;
                    }
                }
            }
            return null;
        }

    }// class NextStopFragment{}

    /**
     * Used by the fragment to read the movement; it is null until the movement is loaded.
     */
    public RowMovement getMove() {
        return mRowMovement;
    }

    /**
     * Adds nothing beyond the base menu; returning true lets the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    private static final int REQUEST_PHONE_PERMS = 4;
    /**
     * Request code for signature capture, which is started from the fragment.
     */
    static final int SIGNATURE_REQUEST = 1;

    /**
     * Opens a map for the stop's coordinates through a geo URI whose query is latitude,longitude;
     * any failure, such as no app handling the intent, is logged and shown as a toast.
     */
    private class AddressClickListener implements View.OnClickListener {
        private RowStop mRowStop;

        AddressClickListener(RowStop stop) {
            // Stores the stop so each listener keeps the stop it was created for.
            mRowStop = stop;
        }

        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("geo:0,0?q=" + mRowStop.getString("latitude") + "," + mRowStop.getString("longitude")));
                startActivity(intent);
            } catch (Exception ex) {
                Log.d(Util.getTag(getApplicationContext()), ex.getMessage());
                Toast toast = Toast.makeText(
                        CarrierDriverMoveDetailsActivity.this,
                        "Unable to show map position.",
                        Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

}
