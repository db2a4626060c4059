/*
 * Shows the driving route for one move as a list. onCreate reads the move id from the intent,
 * binds the RecyclerView and starts GetRouteTask. That task fetches the route XML in the
 * background, parses it into mRoute and, back on the UI thread, either hands it to
 * RouteListAdapter or signals an empty list. The adapter takes the route's "legs" child rows. It
 * shows each leg as a section header when its "descr" is non-empty, and otherwise as a row with
 * distance, direction, highway and destination, shading the even positions.
 */
package com.tms.android.mc;

import android.content.Context;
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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.lib.Util;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.TableRow;
import com.tms.android.parsers.RouteParser;

import java.util.List;

/**
 * Expects the move id under ARG_MOVE_ID in the intent that starts it.
 */
public class RouteListActivity extends LmeDriverActivity {

    //Declarations
    public static final String ARG_MOVE_ID = "move_id";
    private final String functionalArea = "D";
    @Bind(R.id.recyclerView)
    RecyclerView mRecyclerViewRoutes;
    //Private members
    private String mMoveId;
    /**
     * Created on the UI thread in onCreate and passed to the cached HTTP request.
     */
    private Handler mUiHandler;
    /**
     * Written on the background thread by GetRouteTask and read in onPostExecute; it stays null
     * until a parse assigns it.
     */
    private TableRow mRoute;
    /**
     * Receives message 0 when no route could be shown.
     */
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the layout and set the title bar for this screen
        setContentView(R.layout.generic_list, false, functionalArea);
        // Bind
        ButterKnife.bind(this);

        // Load intent parameters
        mMoveId = getIntent().getStringExtra(ARG_MOVE_ID);
        // handler to simplify UI updates
        mUiHandler = new Handler();

        // Setup recyclerview layout manager
        mRecyclerViewRoutes.setLayoutManager(new LinearLayoutManager(this));

        // Keeps the left, right and bottom padding and sets the top padding to 0.
        mRecyclerViewRoutes.setPadding(mRecyclerViewRoutes.getPaddingLeft(), 0,
                mRecyclerViewRoutes.getPaddingRight(), mRecyclerViewRoutes.getPaddingBottom());

        // Get the route for the move
        new GetRouteTask().execute();
    }

    /**
     * Fetches the route for the move
     */
    private class GetRouteTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            // Stays null unless the response passes the XML check and parsing finishes; an
            // exception also leaves it null.
            Boolean success = null;
            try {
                // With mMoveId "123" the requested path is "/movements/123/route".
                String xmlString = TmsHttpRequest.getWithCaching(getApplicationContext(), mUiHandler,
                        "/movements/" + mMoveId + "/route", null, null, null);

                // Only a non-empty body that begins with an XML declaration is parsed; an empty or
                // non-XML response leaves success null.
                if (!Util.isEmptyString(xmlString) && xmlString.startsWith("<?xml")) {
                    //success
                    RouteParser routeParser = new RouteParser();
                    mRoute = routeParser.parseDataSet(xmlString);
                    success = true;
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to get route for driver current move", e);
            }

            // Turns the null left by a skipped or failed fetch into false so onPostExecute can
            // unbox it.
            if (success == null) {
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Hide the spinner
            mProgressBar.setVisibility(View.GONE);
            // Both checks are needed: true only says that parsing finished, and the adapter reads
            // its child rows from mRoute.
            if (success && mRoute != null) {
                RouteListAdapter routeListAdapter = new RouteListAdapter(RouteListActivity.this,
                        mRoute);

                mRecyclerViewRoutes.setAdapter(routeListAdapter);
            } else {
                // With no adapter set, the list stays blank, so the empty-list handler is notified
                // instead.
                mEmptyListHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Turns the route's legs into list rows; an index in mLegs is also the adapter position.
     */
    class RouteListAdapter extends RecyclerView.Adapter<RouteListAdapter.ViewHolder> {

        /**
         * View type for ordinary leg rows. Section headers use the literal 1, and any type other
         * than 1 is built and bound as a leg row.
         */
        public static final int TYPE_ITEM = 2;
        private Context mContext;
        private List<TableRow> mLegs;

        public RouteListAdapter(Context context, TableRow route) {
            mContext = context;
            // Casts the "legs" entry of the route's child rows to a list of rows and keeps that
            // list for every later lookup.
            mLegs = (List<TableRow>) route.getChildRows().get("legs");
        }

        @Override
        public int getItemCount() {
            return mLegs.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A leg with non-empty "descr" becomes a header: for legs whose descr values are "Day
            // 1" and "", the types are 1 and 2.
            TableRow leg = mLegs.get(position);
            String subHeading = leg.getString("descr");
            if (Util.isEmptyString(subHeading)) {
                return TYPE_ITEM;
            } else {
                // Section header
                return 1;
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder;
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            // The holder class chosen here matches the view type, so the cast in onBindViewHolder
            // for the same type is valid.
            switch (viewType) {
                case 1:
                    View vHeader = inflater.inflate(R.layout.recyclerview_section_header,
                            parent, false);
                    holder = new SubHeaderViewHolder(vHeader);
                    break;
                default:
                    View convertView = inflater.inflate(R.layout.route_listrow, parent, false);
                    holder = new ItemViewHolder(convertView);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // All we do is bind the data
            TableRow row = mLegs.get(position);
            // Switches on the holder's own view type, which was fixed when the holder was created.
            switch (viewHolder.getItemViewType()) {
                case 1:
                    SubHeaderViewHolder vHeader = (SubHeaderViewHolder) viewHolder;
                    vHeader.tvSubHeadText.setText(row.getString("descr"));
                    break;
                default:
                    ItemViewHolder vItem = (ItemViewHolder) viewHolder;
                    vItem.legDistance.setText(row.getString("distance"));
                    vItem.direction.setText(row.getString("direction"));
                    vItem.highway.setText(row.getString("highway"));
                    vItem.destination.setText(row.getString("destinationLocation"));
                    break;
            }

            // Add background color to even rows
            if (position % 2 == 0) {
                // Positions 0, 2 and 4 get the highlight color, and 1, 3 and 5 get the plain
                // background. Both branches set a color because a recycled holder would otherwise
                // keep the color of its previous position.
                viewHolder.itemView
                        .setBackgroundColor(Util.getYellowHighlightColor(mContext));
            } else {
                viewHolder.itemView
                        .setBackgroundColor(Util.getColorBackground(mContext));
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View convertView) {
                super(convertView);
            }
        }

        public class ItemViewHolder extends ViewHolder {

            @Bind(R.id.legDistance)
            TextView legDistance;
            @Bind(R.id.direction)
            TextView direction;
            @Bind(R.id.highway)
            TextView highway;
            @Bind(R.id.destination)
            TextView destination;

            public ItemViewHolder(View convertView) {
                super(convertView);
                // Fills the four TextViews from the inflated route_listrow view before
                // onBindViewHolder uses them.
                ButterKnife.bind(this, convertView);
            }
        }

        public class SubHeaderViewHolder extends ViewHolder {

            @Bind(R.id.subhead_text)
            TextView tvSubHeadText;

            public SubHeaderViewHolder(View convertView) {
                super(convertView);
                ButterKnife.bind(this, convertView);

            }
        }
    }
}
