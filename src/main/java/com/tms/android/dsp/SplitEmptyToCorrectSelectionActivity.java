/*
 * Lets the user pick which of a tractor's preassigned movements a split should correct, or none,
 * and sends the choice back to the calling screen. onCreate reads the split movement id and the
 * tractor id, wires the none button, and starts GetPreassignmentsTask only when a tractor id is
 * present. The task fetches and filters on a background thread, then on the main thread installs a
 * CandidateAdapter whose row taps call returnMovement, which sets the result and finishes.
 * mSplitMovementId is set before the task starts because doInBackground reads it to drop the split
 * movement.
 */
package com.tms.android.dsp;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.Preassignment;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.parsers.PreassignmentParser;
import com.tms.android.lib.views.DividerItemDecoration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Third step of splitting a movement with a new tractor (CreateSplitStopActivity, after
 * SplitEquipmentSelectionActivity): the new tractor has to travel empty to the split point, and
 * the user picks which of the tractor's preassigned movements is the empty move to correct, or
 * none, in which case the server makes a new one.
 * <p>
 * Extras: "move" (the RowMovement being split) and "tractorId". Lists
 * /tractors/{tractorId}/preassignments, leaving out the movement being split. Returns RESULT_OK
 * with "result" set to the chosen movement id, or RESULT_OK without "result" for "none". Back
 * returns RESULT_CANCELED, which abandons the split.
 */
public class SplitEmptyToCorrectSelectionActivity extends LmeActivity {

    public final String functionalArea = "D";

    private RecyclerView mRecyclerView;
    private TextView mHeader;

    private String mTractorId;
    /**
     * Null when the "move" extra is absent; then no preassignment equals it, so only rows without
     * a move id are filtered out.
     */
    private String mSplitMovementId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split_empty_to_correct_selection, false, functionalArea);
        setTitle(R.string.split_empty_title);

        mHeader = (TextView) findViewById(R.id.splitEmptyHeader);
        mRecyclerView = (RecyclerView) findViewById(R.id.splitEmptyList);
        Button btnNone = (Button) findViewById(R.id.splitEmptyNone);

        RowMovement movement = (RowMovement) getIntent().getSerializableExtra("move");
        mSplitMovementId = movement != null ? movement.getId() : null;
        mTractorId = getIntent().getStringExtra("tractorId");

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list's own size does not change with the number of rows, so adapter changes need not
        // trigger a full relayout.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        btnNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No movement chosen: the split goes on and the server creates the empty move.
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
        });

        // An empty or missing tractorId skips the request, so the list stays empty and only the
        // none button or Back ends the screen.
        if (Util.isEmptyString(mTractorId)) {
            mHeader.setText("No tractor was chosen, so there is no empty movement to correct.");
        } else {
            mHeader.setText("Preassigned movements of tractor " + mTractorId);
            // The tractor id travels as params[0] to doInBackground.
            new GetPreassignmentsTask().execute(mTractorId);
        }
    }

    /**
     * Ends with RESULT_OK and the chosen id under "result"; the none button returns RESULT_OK with
     * an Intent that has no extras, which is how the caller tells the two apart.
     */
    private void returnMovement(String movementId) {
        Intent result = new Intent();
        result.putExtra("result", movementId);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * Gets the tractor's preassignments; every one except the movement being split is offered.
     */
    private class GetPreassignmentsTask extends AsyncTask<String, Void, List<Preassignment>> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Preassignment> doInBackground(String... params) {
            List<Preassignment> candidates = new ArrayList<>();
            try {
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(),
                        "/tractors/" + params[0] + "/preassignments", null);
                // Any status of 400 or more counts as failure, and null rather than an empty list
                // tells onPostExecute that the list is unknown.
                if (request.code() >= 400) {
                    Log.e(Util.getTag(), "Unable to get preassignments for tractor [" + params[0]
                            + "], status " + request.code());
                    return null;
                }
                // An empty body means the tractor has no preassignments: an empty candidate list,
                // not a failure.
                if (!request.isBodyEmpty()) {
                    List<Preassignment> all = new PreassignmentParser().parseDataSet(request.body());
                    for (Preassignment p : all) {
                        // Rows without a move id are dropped because a tap must return one; with
                        // mSplitMovementId "M5", rows M5, M7 and a null id keep only M7.
                        if (p.getMoveId() != null && !p.getMoveId().equals(mSplitMovementId)) {
                            candidates.add(p);
                        }
                    }
                }
            } catch (Exception e) {
                // Network and parse errors end the same way as a bad status, with null.
                Log.e(Util.getTag(), "Unable to get preassignments for tractor [" + params[0] + "]", e);
                return null;
            }
            return candidates;
        }

        @Override
        protected void onPostExecute(List<Preassignment> candidates) {
            mProgressBar.setVisibility(View.GONE);
            if (candidates == null) {
                // The list is unknown, so the header says so rather than that there is none.
                mHeader.setText("Unable to get the preassigned movements of tractor " + mTractorId + ".");
                return;
            }
            // An empty list still gets an adapter below, so no rows show while the header points
            // the user to the none button.
            if (candidates.isEmpty()) {
                mHeader.setText("Tractor " + mTractorId + " has no other preassigned movement; choose "
                        + getString(R.string.split_empty_none) + ".");
            }
            mRecyclerView.setAdapter(new CandidateAdapter(SplitEmptyToCorrectSelectionActivity.this, candidates));
        }
    }

    /**
     * One preassignment_listrow per candidate movement; a tap returns its movement id.
     */
    private class CandidateAdapter extends RecyclerView.Adapter<CandidateAdapter.ViewHolder> {
        private final Context mContext;
        private final List<Preassignment> mCandidates;

        CandidateAdapter(Context context, List<Preassignment> candidates) {
            mContext = context;
            mCandidates = candidates;
        }

        @Override
        public int getItemCount() {
            return mCandidates.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row to itself; parent is passed
            // only so the row's layout params are read.
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.preassignment_listrow, parent, false);
            return new ViewHolder(row);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            Preassignment p = mCandidates.get(position);
            holder.orderId.setText(p.getOrderId());
            holder.scheduledArrival.setText(p.getScheduledArrival());
            holder.origin.setText(p.getOriginCityStateZip());
            holder.destination.setText(p.getDestCityStateZip());
            // The tractor is known, so the row shows its trailer and driver.
            holder.equipLabel1.setText(mContext.getString(R.string.trailer_label));
            holder.equipId1.setText(p.getTrailerId());
            holder.equipLabel2.setText(mContext.getString(R.string.driver_label));
            holder.equipId2.setText(p.getDriverId());
            holder.loadedDistance.setText(formatDistance(p.getLoadedDistance()));
            holder.emptyDistance.setText(formatDistance(p.getEmptyDistance()));
            holder.isAccepted.setText(p.getIsAcceptedAsString());
            holder.isZmitted.setText(p.getIsZmittedAsString());

            // A new listener is set on every bind, replacing the one left from the holder's
            // previous row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than taken from the bind-time
                    // position, since the holder may have been moved or rebound; NO_POSITION means
                    // the row is being removed or rebuilt, so the tap is ignored.
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        returnMovement(mCandidates.get(pos).getMoveId());
                    }
                }
            });
        }

        /**
         * A whole number of miles, "" when unknown, and the error text for the server's -1.
         */
        private String formatDistance(BigDecimal distance) {
            if (distance == null) {
                return "";
            }
            // compareTo ignores scale, so -1 and -1.00 both match; equals would treat them as
            // different.
            if (distance.compareTo(new BigDecimal(-1)) == 0) {
                return mContext.getString(R.string.error);
            }
            // For a BigDecimal, %.0f rounds half up, so 12.5 gives "13" and 12.4 gives "12"; with
            // no grouping flag, large values get no separators.
            return String.format(Locale.getDefault(), "%.0f", distance);
        }

        /**
         * Holds the row's views so that binding does no lookups.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView orderId;
            final TextView scheduledArrival;
            final TextView equipLabel1;
            final TextView equipId1;
            final TextView equipLabel2;
            final TextView equipId2;
            final TextView loadedDistance;
            final TextView emptyDistance;
            final TextView isAccepted;
            final TextView isZmitted;
            final TextView origin;
            final TextView destination;

            ViewHolder(View row) {
                super(row);
                orderId = (TextView) row.findViewById(R.id.orderId);
                scheduledArrival = (TextView) row.findViewById(R.id.scheduledArrival);
                // The row's ids name tractor/trailer and driver/trailer slots, but in this list
                // slot 1 holds the trailer and slot 2 the driver, as the labels set in
                // onBindViewHolder show.
                equipLabel1 = (TextView) row.findViewById(R.id.tractorTrailerLabel);
                equipId1 = (TextView) row.findViewById(R.id.equipId1);
                equipLabel2 = (TextView) row.findViewById(R.id.driverTrailerLabel);
                equipId2 = (TextView) row.findViewById(R.id.equipId2);
                loadedDistance = (TextView) row.findViewById(R.id.loadedDistance);
                emptyDistance = (TextView) row.findViewById(R.id.emptyDistance);
                isAccepted = (TextView) row.findViewById(R.id.isAccepted);
                isZmitted = (TextView) row.findViewById(R.id.isZmitted);
                origin = (TextView) row.findViewById(R.id.origin);
                destination = (TextView) row.findViewById(R.id.destination);
            }
        }
    }
}
