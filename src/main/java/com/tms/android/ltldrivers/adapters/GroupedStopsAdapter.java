/*
 * Shows each stop of the current movement as a row in a RecyclerView: the pro number or the
 * controlling carrier code, the operational status with a failure icon, pieces, weight and spots,
 * and a background colored by status. The constructor reads the current movement once, and swap
 * replaces the movement and the stop list together, because each stop's order and freight group
 * lookups take that movement. onBindViewHolder fills the row, then setBackgroundColor colors both
 * that row and one shared main card, so the card keeps the color of the row bound last. A click
 * maps the row's current adapter position back to a RowStop and passes it to the click handler.
 */
package com.tms.android.ltldrivers.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.Utility;
import com.tms.android.lib.Util;
import com.tms.android.lib.models.RowDispatchControl;
import com.tms.android.lib.models.RowFreightGroup;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.TableRow;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GroupedStopsAdapter extends RecyclerView.Adapter<GroupedStopsAdapter.ViewHolder> {
    /**
     * May be null; getItemCount then reports zero rows.
     */
    private List<RowStop> mRowStops;
    private RowMovement mRowMovement;
    private final Context mContext;
    private final GroupedStopsAdapterOnClickHandler mClickHandler;
    /**
     * A single card outside the list that is recolored on every bind, unlike
     * ViewHolder.mBackground, which belongs to one row.
     */
    private final CardView mBackground;


    /**
     * Accepts a {@link android.content.Context}
     * @param context Used to talk to the UI and for other amenities.
     * @param background is the main card whose background follows the stop status.
     * @param stopList is the list of RowStops to display.
     * @param clickHandler is where clicks are sent.
     *
     */
    public GroupedStopsAdapter(Context context, CardView background, List<RowStop> stopList, GroupedStopsAdapterOnClickHandler clickHandler) {
        mContext = context;
        mBackground = background;
        mRowStops = stopList;
        mRowMovement = Utility.getCurrentMovement(context);
        mClickHandler = clickHandler;
    }

    /**
     * The interface that receives onClick messages.
     */
    public interface GroupedStopsAdapterOnClickHandler {
        void onClick(RowStop rowStop);
    }

    @Override
    public GroupedStopsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        int layoutForItem = R.layout.ltl_grouped_stop_list_item;

        View view = LayoutInflater.from(context).inflate(layoutForItem, parent, false);
        return new GroupedStopsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupedStopsAdapter.ViewHolder holder, int position) {

        RowStop rowStop = mRowStops.get(position);

        // A null entry still counts in getItemCount but is skipped here, so a reused holder keeps
        // the text and colors from its previous row.
        if(rowStop!=null) {
            RowOrders rowOrder = rowStop.getStopOrder(mRowMovement);
            // Both branches set the switcher child explicitly because holders are reused: child 1
            // is shown with the carrier code set, and child 0 is shown otherwise.
            if (rowOrder != null && !Util.isEmptyString(rowOrder.getControllingCarrierCode())) { // If we have a controlling carrier, switch the pro view and set the carrier code
                holder.viewSwitcher.setDisplayedChild(1);
                holder.mCarrierCode.setText(rowOrder.getControllingCarrierCode());
            }
            else {
                holder.viewSwitcher.setDisplayedChild(0);
            }

            RowFreightGroup rowFreightGroup = rowStop.getFreightGroup(mRowMovement);

            if (rowFreightGroup != null) {
                // The freight group's pro number comes first, an empty one falls back to the
                // stop's destination pro, and no freight group clears both views; both pro text
                // views always receive the same value.
                if (!Util.isEmptyString(rowFreightGroup.getProNumber())) {
                    holder.mTvProNumber1.setText(rowFreightGroup.getProNumber());
                    holder.mTvProNumber2.setText(rowFreightGroup.getProNumber());
                }
                else {
                    holder.mTvProNumber1.setText(rowStop.getDestinationPro());
                    holder.mTvProNumber2.setText(rowStop.getDestinationPro());
                }
            }
            else {
                holder.mTvProNumber1.setText("");
                holder.mTvProNumber2.setText("");
            }

            holder.mOperationalStatus.setText(rowStop.getLTLStopStatus());

            if (rowStop.hasFailed()) {
                holder.mOperationalStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_service_failure_black_active, 0);
            }
            else {
                holder.mOperationalStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // Zero defaults apply when the stop has no freight group, so the plural strings still
            // render, for example as zero pieces.
            int pieces = 0;
            BigDecimal weight = BigDecimal.ZERO;
            int spots = 0;

            if(rowFreightGroup != null) {
                pieces = rowFreightGroup.getPieces();
                weight = rowFreightGroup.getWeight();
                spots = rowFreightGroup.getSpots();
            }

            holder.mTvPieces.setText(mContext.getResources().getQuantityString(R.plurals.total_pieces_plurals, pieces, pieces));
            // The weight's plural form is picked by hand: a weight equal to 1 selects quantity 1,
            // and compareTo ignores scale, so 1.00 counts too; any other weight, including 0,
            // selects quantity 2. The BigDecimal itself is the format argument.
            holder.mTvWeight.setText(mContext.getResources().getQuantityString(R.plurals.total_weight_plurals, weight.compareTo(BigDecimal.ONE) == 0 ? 1 : 2, weight));
            holder.mTvSpots.setText(mContext.getResources().getQuantityString(R.plurals.total_spots_plurals, spots, spots));

            setBackgroundColor(holder.mBackground, this.mBackground, rowStop);
        }
    }

    /**
     * Replaces the movement and the list in one step and redraws every row with a full data-set
     * change.
     */
    public void swap(RowMovement rowMovement, List<RowStop> stopList) {
        mRowMovement = rowMovement;
        mRowStops = stopList;

        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @Bind(R.id.tvProNumber1) TextView mTvProNumber1;
        @Bind(R.id.tvProNumber2) TextView mTvProNumber2;
        @Bind(R.id.tvPieces) TextView mTvPieces;
        @Bind(R.id.tvWeight) TextView mTvWeight;
        @Bind(R.id.tvSpots) TextView mTvSpots;
        @Bind(R.id.background) ViewGroup mBackground;
        @Bind(R.id.proNumber) ViewSwitcher viewSwitcher;
        @Bind(R.id.tvCarrierCode) TextView mCarrierCode;
        @Bind(R.id.tvOperationalStatus) TextView mOperationalStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the holder's item has no current adapter position, for instance
            // just after a data change; the click is logged and dropped.
            int adapterPosition = getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                Log.d(Util.getTag(),"onClick() called with getAdapterPosition() == NO_POSITION, aborting");
            }
            else {
                // Reads the adapter's current list, so after swap a click maps to the new list at
                // the same position.
                RowStop rowStop = mRowStops.get(adapterPosition);
                mClickHandler.onClick(rowStop);
            }
        }
    }


    /**
     * Sets the background color based on the scheduled arrival date of the stop.
     *
     * @param row myListItem or view being recycled.
     * @param mainCard the main card, colored like the row.
     * @param rowStop to retrieve the date of arrive.
     */
    public void setBackgroundColor(ViewGroup row, ViewGroup mainCard, RowStop rowStop) {
        // The checks run in order of precedence: departed turns grey, otherwise offered turns
        // green, and only the remaining stops get the time-based yellow and red checks.
        if (rowStop.hasDeparted()) {        //  Status: Moved
            row.setBackgroundColor(ContextCompat.getColor(mContext, R.color.greyHighlightColor));
            mainCard.setBackgroundColor(ContextCompat.getColor(mContext, R.color.greyHighlightColor));
        }
        else if (rowStop.isOffered()) { // Status: Offered
            row.setBackgroundColor(ContextCompat.getColor(mContext, R.color.greenHighlightColor));
            mainCard.setBackgroundColor(ContextCompat.getColor(mContext, R.color.greenHighlightColor));
        }
        else { // Statuses of anything else should default to the background color
            row.setBackgroundColor(Util.getColorBackground(mContext));
            mainCard.setBackgroundColor(Util.getColorBackground(mContext));

            // Check to see if the stop is yellow or red, set the background color to yellow/red if it is.
            TableRow mRowDispatchControl = RowDispatchControl.getInstance();
            Calendar calendar = Calendar.getInstance();
            // The late scheduled arrival is preferred, and the early one is used only when the
            // late one is null.
            Date schedArrive = (rowStop.getSchedArriveLate() != null) ? rowStop.getSchedArriveLate() : rowStop.getSchedArriveEarly();
            calendar.setTime(schedArrive);

            // Moves the threshold earlier by the warning hours for the stop type. For example,
            // with arrival at 14:00 and pickup_warning 2, the row turns yellow after 12:00. A stop
            // that is neither a pickup nor a delivery gets no offset, so its yellow and red
            // thresholds coincide.
            if (rowStop.isPickup()) {
                calendar.add(Calendar.HOUR, -mRowDispatchControl.getInt("pickup_warning"));  // Yellow alert: pickup warning hours
            }
            else if (rowStop.isDelivery()) {
                calendar.add(Calendar.HOUR, -mRowDispatchControl.getInt("delivery_warning"));
            }
            if (new Date().after(calendar.getTime())) {
                row.setBackgroundColor(ContextCompat.getColor(mContext, R.color.yellowHighlightColor));
                mainCard.setBackgroundColor(ContextCompat.getColor(mContext, R.color.yellowHighlightColor));
            }
            // Runs after the yellow check, so a stop past its scheduled arrival ends up red even
            // though it also passed the yellow threshold.
            if (new Date().after(schedArrive)) {
                row.setBackgroundColor(ContextCompat.getColor(mContext, R.color.redHighlightColor));
                mainCard.setBackgroundColor(ContextCompat.getColor(mContext, R.color.redHighlightColor));
            }
        }
    }


    @Override
    public int getItemCount() {
        return (mRowStops != null ? mRowStops.size() : 0);
    }
}
