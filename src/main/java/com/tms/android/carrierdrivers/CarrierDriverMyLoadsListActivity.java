/*
 * Shows the carrier driver the movements stored against their PINs and leads to the move details
 * screen. onCreate sets up the list and calls populateLoads, which gathers one movement per PIN
 * from PINUtil and then picks a path. Two or more loads fill the RecyclerView through LoadAdapter,
 * exactly one opens the details activity at once, and none posts to the empty list handler.
 * Tapping a row makes that load's PIN current and starts GetMoveDetailsTask, which fetches the
 * full movement in the background and hands it to the details activity. An IN_VEHICLE bus event
 * replaces the screen with a driver warning.
 */
package com.tms.android.carrierdrivers;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.google.android.gms.location.DetectedActivity;

import com.squareup.otto.Subscribe;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.DriverWarningActivity;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.lib.views.DividerItemDecoration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * This is a list activity pulling up available loads the carrier driver can work on.
 */
public class CarrierDriverMyLoadsListActivity extends LmeCarrierDriverActivity {

    public final String functionalArea = "D";;
    @Bind(R.id.recyclerView)
    RecyclerView mRecyclerLoads;
    /**
     * Passed to LoadAdapter by reference, so the adapter reads the same list populateLoads fills.
     */
    private List<RowMovement> mLoads = new ArrayList<>();
    /**
     * Created on the main thread in onCreate and handed to the HTTP request made by
     * GetMoveDetailsTask.
     */
    private Handler mUIHandler;
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list, false, this.functionalArea);
        // Binding must follow setContentView, since mRecyclerLoads is looked up in the content
        // view, and must come before the RecyclerView setup below.
        ButterKnife.bind(this);
        setTitle("Current Assignments");

        mUIHandler = new Handler();

        mRecyclerLoads.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerLoads.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerLoads.addItemDecoration(itemDecoration);

        populateLoads();
    }

    private void populateLoads() {

        Iterator<String> it = PINUtil.getPINSet().iterator();
        while (it.hasNext()) {
            String pin = it.next();
            // With more than one PIN, a PIN without a stored move is skipped.
            RowMovement pinMove = PINUtil.getMoveForPIN(pin);
            // The single-PIN case lets a null move through, so the size-one branch reports bad
            // data instead of the empty message: one PIN with no move gives mLoads [null] and the
            // error dialog, while two PINs of which only one has a move give a one-item list and
            // go straight to details.
            if (pinMove != null || PINUtil.getPINSet().size() == 1) {
                mLoads.add(pinMove);
            }
        }

        // show the list if there are multiple loads available
        if (mLoads.size() > 1) {
            LoadAdapter adapter = new LoadAdapter(this, mLoads) {
                @Override
                public void onBindViewHolder(final ViewHolder viewHolder, int position) {
                    super.onBindViewHolder(viewHolder, position);
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // NO_POSITION means the row was removed or the data awaits a relayout;
                            // reading the list then could pick the wrong load.
                            if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                            RowMovement move = mLoadList.get(viewHolder.getAdapterPosition());
                            // The PIN is made current before the fetch, so later PINUtil lookups
                            // refer to the tapped load.
                            PINUtil.setCurrentPIN(move.getString("__carrierdriver_pin"));
                            new GetMoveDetailsTask().execute(move.getString("id"));
                        }
                    });
                }
            };
            mRecyclerLoads.setAdapter(adapter);
        }

        // if there is only one load available, move straight to the move details page
        else if (mLoads.size() == 1) {
            // the move is already held by PINUtil, so no need to fetch it again
            RowMovement move = mLoads.get(0);
            if (move != null) {
                PINUtil.setCurrentPIN(move.getString("__carrierdriver_pin"));
                Intent i = new Intent(getApplicationContext(), CarrierDriverMoveDetailsActivity.class);
                i.putExtra("data", PINUtil.getMoveForPIN(PINUtil.getCurrentPIN()));
                startActivity(i);
                // Finishing removes this screen from the back stack, so Back from the details
                // screen does not land on an empty list.
                finish();
            } else {
                Util.showDialogError(this, "Error getting current movement. Bad data?");
            }
        }

        // no loads: let the empty list handler notify the user
        else {
            mEmptyListHandler.sendEmptyMessage(0);
        }
    }

    @Subscribe
    public void busEvent(Integer activityType) {
        // Otto delivers the detected activity type as a boxed Integer; the comparison unboxes it,
        // and shouldCheckActivty gates whether this screen reacts.
        if (activityType == DetectedActivity.IN_VEHICLE && shouldCheckActivty()) {
            Intent i = new Intent(getApplicationContext(), DriverWarningActivity.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Renders one load per row from the list reference it is given; the click behaviour is added
     * by the anonymous subclass in populateLoads.
     */
    static class LoadAdapter extends RecyclerView.Adapter<LoadAdapter.ViewHolder> {

        List<RowMovement> mLoadList;
        private Context mContext;

        LoadAdapter(Context context, List<RowMovement> loads) {
            this.mContext = context;
            mLoadList = loads;
        }

        @Override
        public int getItemCount() {
            return mLoadList.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            // attachToRoot is false because the RecyclerView attaches the row itself; the parent
            // is still passed so the row's layout params are resolved.
            View convertView = inflater.inflate(R.layout.current_load_listrow_carrierdriver, parent, false);
            return new ViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            RowMovement load = mLoadList.get(position);

            viewHolder.mTvOrderId.setText(load.getFirstOrderId());
            viewHolder.mTvSchedArrival.setText(load.getOriginStop().getDateTimeAsString("sched_arrive_early"));
            viewHolder.mTvOrigin.setText(load.getOriginStop().getCityStateZip());
            viewHolder.mTvOriginStopType.setText(load.getOriginStop().getString("__typeDescr"));
            viewHolder.mTvSchedDelivery.setText(load.getDestinationStop().getDateTimeAsString("sched_arrive_early"));
            viewHolder.mTvDestination.setText(load.getDestinationStop().getCityStateZip());
            viewHolder.mTvDestStopType.setText(load.getDestinationStop().getString("__typeDescr"));
            viewHolder.mTvTractorId.setText(load.getTractor() != null ? load.getTractor().getId() : "");
            // Only "L", in either case, reads Loaded; any other value, e.g. "E", shows Empty.
            viewHolder.mTvLoadedLabel.setText(load.getString("loaded").equalsIgnoreCase("L") ? "Loaded" : "Empty");
            String distance = load.getString("move_distance");
            // Clearing an empty distance matters because a recycled holder still shows the
            // previous row's text.
            if (Util.isEmptyString(distance)) {
                viewHolder.mTvLoadedDistance.setText("");
            } else {
                setDecimalData(viewHolder.mTvLoadedDistance, new BigDecimal(distance));
            }
        }

        private void setDecimalData(TextView t, BigDecimal v) {
            if (v != null) {
                try {
                    // compareTo ignores scale, so both "-1" and "-1.00" from move_distance show
                    // ERROR, where equals would match only the same scale.
                    if (v.compareTo(new BigDecimal(-1)) == 0) {
                        t.setText("ERROR");
                    } else {
                        // %f prints six decimals in the device locale, e.g. 123.5 becomes
                        // "123.500000", or "123,500000" where the comma is the decimal separator.
                        String value = String.format(Locale.getDefault(), "%f", v);
                        t.setText(value);
                    }
                } catch (Exception ex) {
                    // A failure is only logged at info level, leaving the view with whatever text
                    // it had.
                    Log.i(Util.getTag(mContext), ex.getMessage());
                }
            }
        }

        static public class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.orderId)
            TextView mTvOrderId;

            @Bind(R.id.scheduledArrival)
            TextView mTvSchedArrival;

            @Bind(R.id.origin)
            TextView mTvOrigin;

            @Bind(R.id.originStopType)
            TextView mTvOriginStopType;

            @Bind(R.id.scheduledDelivery)
            TextView mTvSchedDelivery;

            @Bind(R.id.destination)
            TextView mTvDestination;

            @Bind(R.id.destStopType)
            TextView mTvDestStopType;

            @Bind(R.id.tractorId)
            TextView mTvTractorId;

            @Bind(R.id.loadedLabel)
            TextView mTvLoadedLabel;

            @Bind(R.id.loadedDistance)
            TextView mTvLoadedDistance;

            public ViewHolder(View convertView) {
                super(convertView);
                // The adapter relies on these ten fields being non-null by the time
                // onBindViewHolder runs.
                ButterKnife.bind(this, convertView);
            }
        }

    }

    /**
     * Fetches the full movement for one id off the main thread, toggling the inherited progress
     * bar on the UI thread before and after.
     */
    private class GetMoveDetailsTask extends AsyncTask<String, Void, RowMovement> {

        private String mResponse;

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected RowMovement doInBackground(String... params) {
            RowMovement move = null;
            // The path is /movements/ plus the tapped move's id, e.g. an id of 42 requests
            // /movements/42.
            String response = TmsHttpRequest.getWithCaching(getApplicationContext(), mUIHandler, "/movements/" + params[0], null);
            // Only a non-empty body starting with an XML declaration is parsed; anything else is
            // kept for the failure toast.
            if (!Util.isEmptyString(response) && response.startsWith("<?xml")) {
                MovementParser mParser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
                List<RowMovement> moves = mParser.parseDataSet(response);
                if (!moves.isEmpty()) {
                    // Returning here leaves mResponse unset, which is fine because onPostExecute
                    // reads it only when no move came back.
                    return moves.get(0);
                }
            }
            // Reached when the body was not XML or parsed to no moves.
            mResponse = response;
            return move;
        }

        @Override
        protected void onPostExecute(RowMovement move) {
            mProgressBar.setVisibility(View.GONE);
            if (move != null) {
                Intent i = new Intent(getApplicationContext(), CarrierDriverMoveDetailsActivity.class);
                i.putExtra("data", move);
                // Unlike the single-load path, this activity is not finished, so the list stays on
                // the back stack beneath the details screen.
                i.putExtra("calledFromMyLoads", true);
                startActivity(i);
            } else {
                Toast.makeText(CarrierDriverMyLoadsListActivity.this, "Unable to get move details. " + mResponse, Toast.LENGTH_LONG).show();
            }
        }
    }
}
