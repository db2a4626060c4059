/*
 * Lists RowStop items in a RecyclerView and chooses what a row click does from the kind of
 * activity that created it. Each row shows type, status, date, name and city/state/zip. Inside
 * MoveDetailsActivity, rows are also coloured: grey once departed, and yellow for the first stop
 * without a departure. A click opens StopDetailsActivity from the move detail screens, returns the
 * stop as a result from SplitStopSelectionActivity, or otherwise opens StopActivity with the row
 * position and mode, routed through the stops fragment inside an OrderActivity.
 */
package com.tms.android.dsp;

import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.carrierdrivers.CarrierDriverMoveDetailsActivity;
import com.tms.android.drivers.MoveDetailsActivity;
import com.tms.android.drivers.StopDetailsActivity;
import com.tms.android.lib.Util;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowStop;

import java.util.List;

public class StopAdapter extends RecyclerView.Adapter<StopAdapter.ViewHolder> {
    private List<RowStop> mRowStops;
    private Context mContext;

    /**
     * Copied into StopActivity intents: 2 starts StopActivity directly, 1 also adds the order
     * status, and other values take the path of 1 without it. The click listener reads this field
     * when clicked, so setMODE affects the next click even on rows already bound.
     */
    private int MODE;

    StopAdapter(Context context, List<RowStop> stops, int mode) {
        mContext = context;
        mRowStops = stops;
        MODE = mode;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        Context context = parent.getContext();
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View convertView = LayoutInflater.from(context).inflate(R.layout.stop_listrow, parent, false);

        ViewHolder vh = new ViewHolder(convertView);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        // - get data from your mRowStops at this position
        // - replace the contents of the view with that mRowStops
        final RowStop rowStop = mRowStops.get(position);
        viewHolder.stopType.setText(rowStop.getString("__typeDescr"));
        viewHolder.stopStatus.setText(rowStop.getString("__statusDescr"));
        viewHolder.stopDate.setText(rowStop.getDateTimeAsString("actual_arrival"));
        // The scheduled early arrival overwrites the actual arrival set just above, so the row
        // shows sched_arrive_early.
        viewHolder.stopDate.setText(rowStop.getDateTimeAsString("sched_arrive_early"));
        viewHolder.stopName.setText(rowStop.getString("location_name"));
        viewHolder.stopCSZ.setText(rowStop.getCityStateZip());

        // Rows are coloured only inside MoveDetailsActivity; other hosts keep the layout's
        // background untouched.
        if (mContext instanceof MoveDetailsActivity) {
            // Row views are reused, so the saved background is restored first; otherwise a
            // recycled row would keep a previous stop's grey or yellow. newDrawable gives each row
            // its own drawable.
            viewHolder.itemView.setBackgroundDrawable(viewHolder.defaultBackground != null ? viewHolder.defaultBackground.newDrawable() : null);
            //if we have a departure date for this stop, grey out the background
            if (!Util.isEmptyString(rowStop.getString("actual_departure")))
                viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.greyHighlightColor));
                //otherwise highlight the current stop
            else if (rowStop.getString("id").equals(getCurrentStopId(mRowStops)))
                viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.yellowHighlightColor));
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent stopActivity = new Intent();
                if (mContext instanceof MoveDetailsActivity || mContext instanceof CarrierDriverMoveDetailsActivity) {
                    stopActivity.setClass(mContext, StopDetailsActivity.class);
                    stopActivity.putExtra("stop", rowStop);
                    mContext.startActivity(stopActivity);
                } else {
                    stopActivity.setClass(mContext, StopActivity.class);
                    // getAdapterPosition is read at click time, so it gives the row's current
                    // position rather than the one it had when bound.
                    stopActivity.putExtra("position", viewHolder.getAdapterPosition());
                    stopActivity.putExtra("mode", MODE);
                    stopActivity.putExtra("stop", rowStop);
                    // The cast assumes the host is a FragmentActivity; that activity's intent
                    // supplies the order under data.
                    Intent orderIntent = ((FragmentActivity) mContext).getIntent();
                    if (mContext instanceof SplitStopSelectionActivity) {
                        // The chosen stop goes back to the dispatch screen, which splits before it.
                        ((FragmentActivity) mContext).setResult(Activity.RESULT_OK, stopActivity);
                        ((FragmentActivity) mContext).finish();
                    } else if (MODE == 2) {
                        mContext.startActivity(stopActivity);
                    } else {
                        if (MODE == 1) {
                            // Only mode 1 reads the order, and if the host intent has no data
                            // extra, orderStatus is left out.
                            RowOrders order = (RowOrders) orderIntent.getSerializableExtra("data");
                            if (order != null)
                                stopActivity.putExtra("orderStatus", order.getString("status"));
                        }
                        // The stops fragment takes the edited stop back (refreshStops).
                        if (mContext instanceof OrderActivity && ((OrderActivity) mContext).mStopsListFragment != null) {
                            ((OrderActivity) mContext).mStopsListFragment.startActivityForResult(stopActivity, StopsListFragment.EDIT_REQUEST);
                        } else {
                            // Without a stops fragment, StopActivity is started plainly and no
                            // edit result comes back.
                            mContext.startActivity(stopActivity);
                        }
                    }
                }
            }
        });
    }


    /**
     * Returns the id of the first stop in list order with no actual_departure, or an empty string
     * when the list is empty or every stop has departed. For stops A (departed), B and C it
     * returns B's id, so only B is highlighted yellow.
     */
    private String getCurrentStopId(List<RowStop> rowStops) {
        String retval = "";
        for(RowStop stop:rowStops){
            if(Util.isEmptyString(stop.getString("actual_departure"))){
                retval = stop.getString("id");
                break;
            }

        }
        return retval;
    }

    public void setMODE(int MODE) {
        this.MODE = MODE;
    }
    @Override
    public int getItemCount() {
        // Counts the list given to the constructor; changes made to that list elsewhere appear
        // only after the adapter is notified.
        return mRowStops.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.stopType)
        TextView stopType;

        @Bind(R.id.stopStatus)
        TextView stopStatus;

        @Bind(R.id.stopDate)
        TextView stopDate;

        @Bind(R.id.stopName)
        TextView stopName;

        @Bind(R.id.stopCSZ)
        TextView stopCSZ;

        /**
         * The row's original background, kept so each bind can restore it before colouring; null
         * if the layout gives the row no background.
         */
        final Drawable.ConstantState defaultBackground;

        public ViewHolder(View view) {
            super(view);
            // Binding here means each holder finds its five views once, not on every bind.
            ButterKnife.bind(this, view);
            Drawable background = view.getBackground();
            defaultBackground = background != null ? background.getConstantState() : null;
        }
    }

}
