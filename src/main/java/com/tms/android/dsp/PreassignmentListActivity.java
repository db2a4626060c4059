/*
 * Lists the preassignments of one operational object named by the launching intent's "params"
 * string array, where params[0] picks the kind and params[1] gives the id. GetPreassignmentsTask
 * builds the request path, fetches and parses the list off the UI thread, and builds the adapter.
 * Its onPostExecute attaches the adapter and signals the empty-list handler when no rows arrived.
 * The adapter reads the same params to choose which two equipment columns each row shows. Tapping
 * a row, when the entry movement screen is allowed, runs GetMovementTask, which fetches that
 * movement and opens MovementActivity with it; mProgressBar from the base activity is shown during
 * each task.
 */
package com.tms.android.dsp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.Preassignment;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.lib.parsers.PreassignmentParser;
import com.tms.android.lib.views.DividerItemDecoration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PreassignmentListActivity extends LmeUserActivity {

    /**
     * Handed to the base activity's setContentView as the functional area.
     */
    public final String functionalArea = "D";

    @Bind(R.id.recyclerView) RecyclerView mRecyclerViewPreassignments;

    /**
     * Starts empty so the size check in onPostExecute still works when the request fails; replaced
     * by the parsed list on success.
     */
    private List<Preassignment> mPreassignments;
    /**
     * Stays null when the body is empty or the request throws, in which case setAdapter receives
     * null.
     */
    private PreassignmentAdapter mPreassignmentAdapter;
    private EmptyListHandler mEmptyListHandler;

    /**
     * Both fields are filled at construction, before onCreate or any task can read them.
     */
    public PreassignmentListActivity() {
        mPreassignments = new ArrayList<>();
        mEmptyListHandler = new EmptyListHandler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Uses the base activity's three-argument overload with the generic list layout and this
        // screen's functional area.
        super.setContentView(
                R.layout.generic_list,
                Boolean.FALSE,
                functionalArea);

        // Binding has to follow setContentView so that R.id.recyclerView can be found in the
        // activity's view tree.
        ButterKnife.bind(this);

        // Set the layout manager
        mRecyclerViewPreassignments.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewPreassignments.setHasFixedSize(true);

        // Add divider
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewPreassignments.addItemDecoration(itemDecoration);

        // Start the task
        new GetPreassignmentsTask().execute();
    }

    class PreassignmentAdapter extends RecyclerView.Adapter<PreassignmentAdapter.ViewHolder> {

        /**
         * Must be a PreassignmentListActivity, because onBindViewHolder casts it to read the
         * launching intent.
         */
        private Context mContext;
        protected List<Preassignment> mPreassignmentList;

        public PreassignmentAdapter(Context context, List<Preassignment> preassignmentList) {
            mContext = context;
            mPreassignmentList = preassignmentList;
        }

        @Override
        public int getItemCount() {
            return mPreassignmentList.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            Context context = viewGroup.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View convertView = inflater.inflate(R.layout.preassignment_listrow, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(convertView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // Re-reads the launching intent on every bind; when the "params" array is missing,
            // ooType stays empty and the default column layout applies.
            Intent myIntent = ((PreassignmentListActivity) mContext).getIntent();
            String[] params = myIntent.getExtras().getStringArray("params");

            String ooType = "";
            if (params != null) {
                ooType = params[0];
            }

            Preassignment preassignment = mPreassignmentList.get(position);

            viewHolder.tvOrderId.setText(preassignment.getOrderId());
            viewHolder.tvSchedArrival.setText(preassignment.getScheduledArrival());

            // Both distances go through setDecimalData, which handles null, the -1 marker and the
            // missing decimal point.
            setDecimalData(viewHolder.tvLoadedDistance, preassignment.getLoadedDistance());
            setDecimalData(viewHolder.tvEmptyDistance, preassignment.getEmptyDistance());

            viewHolder.tvAccepted.setText(preassignment.getIsAcceptedAsString());
            viewHolder.tvZmitted.setText(preassignment.getIsZmittedAsString());

            viewHolder.tvOrigin.setText(preassignment.getOriginCityStateZip());
            viewHolder.tvDestination.setText(preassignment.getDestCityStateZip());

            // Each case shows the two kinds the listed object is not: with "T" (tractors) the row
            // shows trailer and driver, with "D" (drivers) it shows tractor and trailer, and with
            // any other value, "" included, it shows tractor and driver.
            switch(ooType) {
                case "T":
                    viewHolder.tvTractorTrailerLabel.setText(mContext.getString(R.string.trailer_label));
                    viewHolder.tvEquipId1.setText(preassignment.getTrailerId());
                    viewHolder.tvDriverTrailerLabel.setText(mContext.getString(R.string.driver_label));
                    viewHolder.tvEquipId2.setText(preassignment.getDriverId());
                    break;
                case "D":
                    viewHolder.tvTractorTrailerLabel.setText(mContext.getString(R.string.tractor_label));
                    viewHolder.tvEquipId1.setText(preassignment.getTractorId());
                    viewHolder.tvDriverTrailerLabel.setText(mContext.getString(R.string.trailer_label));
                    viewHolder.tvEquipId2.setText(preassignment.getTrailerId());
                    break;
                default:
                    viewHolder.tvTractorTrailerLabel.setText(mContext.getString(R.string.tractor_label));
                    viewHolder.tvEquipId1.setText(preassignment.getTractorId());
                    viewHolder.tvDriverTrailerLabel.setText(mContext.getString(R.string.driver_label));
                    viewHolder.tvEquipId2.setText(preassignment.getDriverId());
                    break;
            }

        }

        /**
         * All twelve views are bound once, in the constructor, so each onBindViewHolder only sets
         * text.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            @Bind(R.id.orderId) TextView tvOrderId;
            @Bind(R.id.scheduledArrival) TextView tvSchedArrival;
            @Bind(R.id.tractorTrailerLabel) TextView tvTractorTrailerLabel;
            @Bind(R.id.equipId1) TextView tvEquipId1;
            @Bind(R.id.driverTrailerLabel) TextView tvDriverTrailerLabel;
            @Bind(R.id.equipId2) TextView tvEquipId2;
            @Bind(R.id.loadedDistance) TextView tvLoadedDistance;
            @Bind(R.id.emptyDistance) TextView tvEmptyDistance;
            @Bind(R.id.isAccepted) TextView tvAccepted;
            @Bind(R.id.isZmitted) TextView tvZmitted;
            @Bind(R.id.origin) TextView tvOrigin;
            @Bind(R.id.destination) TextView tvDestination;

            public ViewHolder(View convertView) {
                super(convertView);
                ButterKnife.bind(this, convertView);
            }
        }

        /**
         * A null value leaves the TextView's current text as it is. compareTo ignores scale, so
         * both -1 and -1.00 show the error string. toPlainString never uses exponent notation:
         * 12.50 stays "12.50", 12 becomes "12.0", and 1E+3 becomes "1000.0".
         */
        private void setDecimalData(TextView t, BigDecimal v) {
            if (v != null) {
                try {
                    if (v.compareTo(new BigDecimal(-1)) == 0) {
                        t.setText(R.string.error); // -1 marks an error value
                    } else {
                        if (v.toPlainString().contains(".")) { // Check for decimal
                            t.setText(v.toPlainString()); // Already has decimal
                        } else {
                            t.setText(v.toPlainString().concat(".0")); // No decimal will add a plain ".0"
                        }
                    }
                } catch (Exception ex) {
                    // Any exception while formatting is logged at info level and the text is left
                    // unchanged.
                    Log.i(Util.getTag(mContext), ex.getMessage());
                }
            }
        }
    }

    // -- GetPreassignmentsTask
    private class GetPreassignmentsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // mProgressBar belongs to the base activity; it is hidden again in onPostExecute.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            Intent myIntent = getIntent();
            String[] params = myIntent.getExtras().getStringArray("params");

            String ooType = "";
            if (params != null) {
                ooType = params[0];
            }

            StringBuilder endpointBuilder = new StringBuilder();

            // For example, params {"T", "123"} gives "/tractors/123/preassignments", while a null
            // params array gives "/trailers//preassignments".
            switch (ooType) {
                case "T":
                    endpointBuilder.append("/tractors");
                    break;
                case "D":
                    endpointBuilder.append("/drivers");
                    break;
                default:
                    endpointBuilder.append("/trailers");
            }

            String operationalOjectId = "";
            // Only the second element is guarded by a length check; the first one is read whenever
            // the array is not null.
            if (params != null && params.length > 1) {
                operationalOjectId = params[1];
            }

            endpointBuilder.append("/")
                .append(operationalOjectId)
                .append("/preassignments");

            // Only HttpRequestException is caught; any other exception thrown here is not handled
            // inside this method.
            try {
            HttpRequest httpRequest = TmsHttpRequest.get(
                    PreassignmentListActivity.this.getApplicationContext(),
                    endpointBuilder.toString(), null);

            if (!httpRequest.isBodyEmpty()) {
                PreassignmentParser preassignmentParser = new PreassignmentParser();
                // The parsed list replaces the empty one from the constructor and is the same list
                // the adapter below receives.
                mPreassignments = preassignmentParser.parseDataSet(httpRequest.body());

                // The adapter is built on the background thread but only attached in
                // onPostExecute, which runs on the UI thread.
                mPreassignmentAdapter = new PreassignmentAdapter(
                        PreassignmentListActivity.this, mPreassignments) {

                    @Override
                    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
                        super.onBindViewHolder(viewHolder, i);

                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                // When this permission check fails, tapping a row does nothing at
                                // all, with no message to the user.
                                if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryMovement")) {
                                    Preassignment preassignmentRow = mPreassignmentList.get(
                                            viewHolder.getAdapterPosition());
                                    new GetMovementTask().execute(preassignmentRow);
                                }
                            }
                        });
                    }
                };
            }
            } catch (HttpRequest.HttpRequestException e) {
                // On failure both fields keep their earlier values, so onPostExecute attaches a
                // null adapter and reports an empty list.
                Log.e(Util.getTag(getApplicationContext()),
                        "Unable to retrieve preassignments");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mProgressBar.setVisibility(View.GONE);
            mRecyclerViewPreassignments.setAdapter(mPreassignmentAdapter);
            // An empty parse result and a failed request both end here, and the handler receives
            // message 0.
            if (mPreassignments.size() == 0) {
                mEmptyListHandler.sendEmptyMessage(0);
            }
        }
    }

    // -- GetMovementTask
    private class GetMovementTask extends AsyncTask<Preassignment, Void, List<RowMovement>> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<RowMovement> doInBackground(Preassignment... preassignmentRowArr) {
            HttpRequest httpRequest;
            List<RowMovement> movementList = null;

            try {
                // Only the first argument is used; the click handler always passes exactly one
                // row.
                Preassignment preassignmentRow = preassignmentRowArr[0];

                // The movement is looked up by the row's move id, for example move id 77 gives
                // "/movements/77".
                httpRequest = TmsHttpRequest.get(getApplicationContext(),
                        "/movements/" + preassignmentRow.getMoveId(), null);

                MovementParser movementParser = new MovementParser(MovementParser.MOVEMENT_DETAIL);

                if (!httpRequest.isBodyEmpty()) {
                    // An empty body leaves movementList null, which onPostExecute treats as a
                    // failure.
                    movementList = movementParser.parseDataSet(httpRequest.body());
                }
            } catch (Exception e) {
                // Any exception, from the request or from parsing, ends in a null result and the
                // toast below.
                Log.e(Util.getTag(getApplicationContext()),
                        "Unable to retrieve movement details");
            }

            return movementList;
        }

        @Override
        protected void onPostExecute(List<RowMovement> movementList) {
            mProgressBar.setVisibility(View.GONE);
            // Only the first parsed movement is passed on, under the "data" key that
            // OrdersListFragment reads its RowMovement from.
            if (movementList != null && movementList.size() > 0) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MovementActivity.class);
                intent.putExtra("data",
                        movementList.get(0));
                startActivity(intent);
            } else {
                Toast.makeText(
                        PreassignmentListActivity.this,
                        "Could not get movement details, please try again.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

}
