/*
 * Shows one assignment as a scrolling list: an optional departure header card, one card per group
 * of stops, and an optional return footer card. init reads the show-cleared and group-stops
 * settings, builds the stop groups with createSortedStopGroups, then picks the departure and
 * return stops, and swap reruns it and refreshes the list. getItemCount and getItemViewType put
 * the header at position 0 and the footer at the last position. onBindViewHolder and the stop
 * click handler subtract one from the position when a header exists, so the result indexes
 * mArrayLists. Each card is coloured by setBackgroundColor from its stop's departed, offered and
 * schedule state.
 */
package com.tms.android.ltldrivers.adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.Utility;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.models.RowDispatchControl;
import com.tms.android.lib.models.RowFreightGroup;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.TableRow;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter used to display a list of stops associated with an assignment.
 */
public class AssignmentAdapter extends RecyclerView.Adapter<AssignmentAdapter.ViewHolder> {
      /**
       * Receives the group index of a tapped stop card, already adjusted for the header, rather
       * than the raw adapter position.
       */
      private final AssignmentAdapterOnClickHandler mClickHandler;
      protected Context mContext;
      /**
       * The assignment being shown; freight groups, the stop list and the tractor and trailer ids
       * are read from it.
       */
      protected RowMovement mCurrentMovement;
      // This LinkedList will contain ArrayLists of groups of stops.
      protected LinkedList<ArrayList<RowStop>> mArrayLists;
      /**
       * Show-cleared setting cached by init and used only to choose the departure and return rows;
       * createSortedStopGroups reads the setting again itself.
       */
      protected boolean mShowCleared;
      /**
       * Group-stops setting cached by init; the bind path uses it to choose between summing a
       * whole group and reading the group's single stop.
       */
      protected boolean mGroupStops;
      /**
       * Null when no visible departure stop exists; then no header card is shown and positions map
       * directly to group indexes.
       */
      protected RowStop mDeparture;
      /**
       * Null when no visible return stop exists; then the last position is an ordinary stop card.
       */
      protected RowStop mReturn;
      private DataFormatter mDataFormatter = new DataFormatter();
      /**
       * View types returned by getItemViewType and switched on when creating and binding holders;
       * any other value gets a stop card.
       */
      private static final int VIEW_TYPE_DEPARTURE = 0;
      private static final int VIEW_TYPE_STOP = 1;
      private static final int VIEW_TYPE_RETURN = 2;
      /**
       * When true, departed stops stay in the list and can serve as departure or return rows,
       * whatever the show-cleared setting says.
       */
      private boolean wasCalledFromMyLoads;

      /**
       * Builds all display state immediately, so the adapter can count and bind rows as soon as it
       * is constructed.
       */
      public AssignmentAdapter(Context context, RowMovement movement, AssignmentAdapterOnClickHandler clickHandler,
                               boolean calledFromMyLoads) {
            mContext = context;
            mClickHandler = clickHandler;
            wasCalledFromMyLoads = calledFromMyLoads;
            init(movement);
      }

      private void init(RowMovement movement) {
            mCurrentMovement = movement;
            // The settings are read before the departure and return lookups because both of those
            // filter on mShowCleared.
            mShowCleared = Utility.getLTLShowClearedStops(mContext);
            mGroupStops = Utility.getLTLGroupStops(mContext);
            mArrayLists = createSortedStopGroups(mCurrentMovement, mContext, false, wasCalledFromMyLoads);
            mReturn = getReturnRow();
            mDeparture = getDepatureRow();
      }

      @Override
      public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Layouts are inflated with attachToRoot false so that RecyclerView attaches them
            // itself. The stop layout is the default, so any unknown view type still yields a
            // StopViewHolder.
            Context context = parent.getContext();
            int layoutIdForListItem;
            ViewHolder viewHolder;
            LayoutInflater inflater = LayoutInflater.from(context);
            switch (viewType) {
                  case VIEW_TYPE_DEPARTURE:
                        layoutIdForListItem = R.layout.ltl_departure_list_item;
                        View departureView = inflater.inflate(layoutIdForListItem, parent, false);
                        viewHolder = new DepartureViewHolder(departureView);
                        break;
                  case VIEW_TYPE_RETURN:
                        layoutIdForListItem = R.layout.ltl_return_list_item;
                        View returnView = inflater.inflate(layoutIdForListItem, parent, false);
                        viewHolder = new ReturnViewHolder(returnView);
                        break;
                  default:
                        layoutIdForListItem = R.layout.ltl_assignments_list_item_2;
                        View stopView = inflater.inflate(layoutIdForListItem, parent, false);
                        viewHolder = new StopViewHolder(stopView);
                        break;
            }
            return viewHolder;
      }

      /**
       * Returns the first departure stop in stop order that is visible. Every stop is visible when
       * cleared stops are shown or the list was opened from my loads; otherwise only stops not yet
       * departed are. Returns null when there is no movement or no such stop.
       */
      @Nullable
      private RowStop getDepatureRow() {
            if (null != mCurrentMovement) {
                  for (RowStop stop : mCurrentMovement.getStops()) {
                        if (mShowCleared || (!mShowCleared && !stop.hasDeparted()) || wasCalledFromMyLoads) {
                              if (stop.isDeparture()) {
                                    return stop;
                              }
                        }
                  }
            }
            return null;
      }

      /**
       * Uses the same visibility rule as the departure lookup, but returns the first visible
       * return stop, or null.
       */
      @Nullable
      private RowStop getReturnRow() {
            if (null != mCurrentMovement) {
                  for (RowStop stop : mCurrentMovement.getStops()) {
                        if (mShowCleared || (!mShowCleared && !stop.hasDeparted()) || wasCalledFromMyLoads) {
                              if (stop.isReturn()) {
                                    return stop;
                              }
                        }
                  }
            }
            return null;
      }

      /**
       * Creates groups of sorted stops. Consecutive stops that share the same grouping key and
       * stop type are placed in the same group.
       *
       * @param movement An assignment.
       * @param context  The context of the calling Activity.
       * @param doOffers If this is set to true, this method will only return offers.
       * @return List of list of stops.
       */
      public static LinkedList<ArrayList<RowStop>> createSortedStopGroups(RowMovement movement, Context context,
                                                                          boolean doOffers, boolean wasCalledFromMyLoads) {
            // groupingKey and stopType hold the key and type of the current group, and j is the
            // index of the group the next kept stop joins.
            String groupingKey = "";
            String stopType = "";
            int j = 0;
            // The first kept stop seeds the key and type without advancing j, so it lands in group
            // 0.
            Boolean firstStop = true;
            // This linked list will contain groups of stops.
            LinkedList<ArrayList<RowStop>> arrayLists = new LinkedList<>();
            // A null movement or a null stop list yields an empty list rather than an exception.
            if (movement != null && movement.getStops() != null) {
                  // Loop through stops and enumerate the groups.
                  for (RowStop stop : movement.getStops()) {
                        // Filter out cleared and departed stops.
                        if ((!Utility.getLTLShowClearedStops(context) && stop.hasDeparted() && !wasCalledFromMyLoads)
                                || stop.isDeparture()
                                || stop.isReturn()
// Filter out stops that do not meet the calling method requirements.
                                || (doOffers ? !stop.isOffered() : (!stop.isPickup() && !stop.isDelivery()) || stop.isOffered())
                                // Filter out failed stops and stops with operational status "N".
                                || (stop.hasFailed() || stop.getString("operational_status").equalsIgnoreCase("N"))) {
                              // Stop is filtered out, skip it.
                              continue;
                        }

                        // Support any organization that utilizes stop grouping.
                        if (Utility.getLTLGroupStops(context)) {
                              // Example with grouping on: kept stops A (key K1, pickup), B (K1,
                              // pickup) and C (K2, delivery). A seeds K1 and pickup with j = 0 and
                              // starts group 0, B matches and is appended, and C differs, so j
                              // becomes 1 and a new group starts, giving [[A, B], [C]].
                              if (firstStop) {
                                    groupingKey = stop.getGroupingKey();
                                    // An empty stored key falls back to a key built from the
                                    // stop's own values.
                                    if (groupingKey.isEmpty()) {
                                          Log.i(Util.getTag(), "No grouping key found in stop values. Building key.");
                                          groupingKey = stop.buildGroupingKey();
                                    }
                                    Log.d(Util.getTag(), "Using groupingKey '" + groupingKey + "'.");
                                    stopType = stop.getStopType();
                                    firstStop = false;
                              }

                              // If the grouping key and stop type do not match the previous stop,
                              // create a new group.
                              if ((!groupingKey.equals(stop.getGroupingKey()) && !groupingKey.equals(stop.buildGroupingKey()))
                                      || !stopType.equals(stop.getStopType())) {
                                    // Reached when neither the stored key nor the built key
                                    // matches the current key, or when the stop type changes; this
                                    // stop's key and type become the current ones and the next
                                    // group index is used.
                                    groupingKey = stop.getGroupingKey();
                                    if (groupingKey.isEmpty()) {
                                          Log.i(Util.getTag(), "No grouping key found in stop values. Building key.");
                                          groupingKey = stop.buildGroupingKey();
                                    }
                                    Log.d(Util.getTag(), "Using groupingKey '" + groupingKey + "'.");
                                    stopType = stop.getStopType();
                                    j++;
                              }

                              // When a group must be created the list size equals j, so add(j,
                              // list) appends at the end; a stop matching the previous group takes
                              // the else branch.
                              if (arrayLists.size() <= j) {
                                    // Create a new group.
                                    ArrayList<RowStop> list = new ArrayList<>();
                                    list.add(stop);
                                    arrayLists.add(j, list);
                              } else {
                                    // Append this stop to an existing group.
                                    ArrayList<RowStop> stops = arrayLists.get(j);
                                    stops.add(stop);
                              }
                        } else {
                              // Grouping disabled. Create new group for each stop.
                              ArrayList<RowStop> stops = new ArrayList<>();
                              stops.add(stop);
                              arrayLists.add(stops);
                        }
                  }
            }
            return arrayLists;
      }

      @Override
      public int getItemViewType(int position) {
            int viewType;
            if (position == 0 && mDeparture != null) {
                  viewType = VIEW_TYPE_DEPARTURE;
            } else if (position == getItemCount() - 1 && mReturn != null) {
                  viewType = VIEW_TYPE_RETURN;
            } else {
                  viewType = VIEW_TYPE_STOP;
            }
            return viewType;
      }

      /**
       * Rebuilds all state from the new movement and the current settings, then redraws every row,
       * because the number and kinds of rows may change.
       */
      public void swap(RowMovement movement) {
            init(movement);
            notifyDataSetChanged();
      }

      @Override
      public void onBindViewHolder(ViewHolder holder, int position) {
            // listPosition turns the adapter position into a group index by skipping the header
            // when one exists.
            int listPosition;
            switch (holder.getItemViewType()) {
                  case VIEW_TYPE_DEPARTURE:
                        DepartureViewHolder departureViewHolder = (DepartureViewHolder) holder;
                        departureViewHolder.mTvDepartHeader.setText(mContext.getString(R.string.depart_header,
                                mDataFormatter.dateBriefOutConvert(mDeparture.getSchedArriveEarly(), false, true), mDeparture.getLocationId()));
                        // Tractor and trailer ids come from the movement, while the header's date,
                        // location and hub come from the departure stop.
                        departureViewHolder.mTvTractorId.setText(mCurrentMovement.getTractorId());
                        departureViewHolder.mTvTrailerId.setText(mCurrentMovement.getTrailer1Id());
                        departureViewHolder.mTvHubNumber.setText(mDeparture.getHub());
                        // Shows the number of stop groups, not the number of individual stops.
                        departureViewHolder.mTvStopNumber.setText(String.valueOf(mArrayLists.size()));
                        setBackgroundColor(departureViewHolder, mDeparture);
                        break;
                  case VIEW_TYPE_RETURN:
                        ReturnViewHolder returnViewHolder =
                                (ReturnViewHolder) holder;
                        // The eta date is preferred when present; otherwise the scheduled early
                        // arrival is used.
                        Date etaDate = mReturn.getDate("eta") == null ? mReturn.getSchedArriveEarly() : mReturn.getDate("eta");
                        returnViewHolder.mTvReturnFooter.setText(mContext.getString(R.string.return_footer,
                                mDataFormatter.dateBriefOutConvert(etaDate, false, true),
                                mReturn.getLocationId()));
                        returnViewHolder.mTvReturnGate.setText(mReturn.getDoorNumber());
                        setBackgroundColor(returnViewHolder, mReturn);
                        break;
                  default:
                        StopViewHolder stopViewHolder = (StopViewHolder) holder;
                        RowStop dummyStop;
                        String groupingDates;
                        // Set stop group number.
                        int pieces = 0, spots = 0;
                        // Totals start at zero, so a stop or group without a freight group still
                        // shows zero pieces, weight and spots.
                        BigDecimal weight = BigDecimal.ZERO;
                        if (null != mDeparture) {
                              listPosition = position - 1;
                        } else {
                              listPosition = position;
                        }
                        // When mGroupStops is false, the groups came from createSortedStopGroups
                        // with grouping off, so each group holds exactly one stop.
                        if (mGroupStops) {
                              // Grouped stops: sum the freight of every stop in the group.
                              ArrayList<RowStop> stops = this.mArrayLists.get(listPosition);
                              groupingDates = getDates(mContext, stops);
                              // The group's first stop supplies the stop type, location, address,
                              // status and appointment flag shown for the whole card.
                              dummyStop = stops.get(0);
                              stopViewHolder.mTvGroupNumber.setText(String.valueOf(stops.size()));
                              stopViewHolder.mTvDates.setText(groupingDates);
                              // Stops without a freight group add nothing. setBackgroundColor runs
                              // for each stop and every call replaces the colour, so the card ends
                              // with the colour of the group's last stop.
                              for (RowStop stop : stops) {
                                    RowFreightGroup freightGroup = stop.getFreightGroup(mCurrentMovement);
                                    if (freightGroup != null) {
                                          pieces += (freightGroup.getPieces());
                                          spots += (freightGroup.getSpots());
                                          weight = weight.add(freightGroup.getWeight());
                                    }
                                    setBackgroundColor(stopViewHolder, stop);
                              }
                        } else {
                              // Non-grouped stops: each group holds a single stop.
                              dummyStop = mArrayLists.get(listPosition).get(0);
                              stopViewHolder.mTvGroupNumber.setText(String.valueOf(1));
                              Date earlyDate = dummyStop.getSchedArriveEarly();
                              Date lateDate = dummyStop.getSchedArriveLate();
                              // With no late arrival only the early date is shown; otherwise the
                              // early and late dates are joined with the separator string.
                              if (lateDate == null) {
                                    stopViewHolder.mTvDates.setText(mDataFormatter.dateOutConvert(earlyDate, false, true));
                              } else {
                                    stopViewHolder.mTvDates.setText(mContext.getString(R.string.dash_seperator,
                                            mDataFormatter.dateOutConvert(earlyDate, false, true),
                                            mDataFormatter.dateOutConvert(lateDate, false, true)));
                              }
                              RowFreightGroup freightGroup = dummyStop.getFreightGroup(mCurrentMovement);
                              if (freightGroup != null) {
                                    pieces += (freightGroup.getPieces());
                                    spots += (freightGroup.getSpots());
                                    // The weight is assigned rather than added because this card
                                    // holds a single stop.
                                    weight = freightGroup.getWeight();
                              }
                              setBackgroundColor(stopViewHolder, dummyStop);
                        }
                        // Set stop type.
                        stopViewHolder.mTvStopType.setText(dummyStop.getStopTypeDescription());
                        // Set location id and address.
                        stopViewHolder.mTvLocationId.setText(dummyStop.getLocationName());
                        stopViewHolder.mTvLocationAddress1.setText(dummyStop.getAddr1());
                        stopViewHolder.mTvLocationAddress2.setText(dummyStop.getCityStateZip());
                        // Operational status.
                        stopViewHolder.mTvOperationalStatus.setText(dummyStop.getOperationalStatusDescription());
                        // Show the appointment indicator only when an appointment is required.
                        if (dummyStop.isApptRequired()) {
                              // Both branches set the visibility because holders are reused across
                              // rows, and GONE also removes the indicator's space.
                              stopViewHolder.mTvAppointment.setVisibility(View.VISIBLE);
                        } else {
                              stopViewHolder.mTvAppointment.setVisibility(View.GONE);
                        }
                        // Finally, populate the piece count, weight and spot count.
                        stopViewHolder.mTvPieces.setText(mContext.getResources().getQuantityString(R.plurals.total_pieces_plurals, pieces, pieces));
                        // The plural quantity is 1 only when the weight equals one numerically,
                        // and compareTo ignores scale, so 1.00 counts. Any other weight uses 2,
                        // and the BigDecimal itself is passed as the format argument.
                        stopViewHolder.mTvWeight.setText(mContext.getResources().getQuantityString(R.plurals.total_weight_plurals,
                                weight.compareTo(BigDecimal.ONE) == 0 ? 1 : 2, weight));
                        stopViewHolder.mTvSpots.setText(mContext.getResources().getQuantityString(R.plurals.total_spots_plurals, spots, spots));
                        break;
            }
      }

      /**
       * Chooses the card colour in priority order: grey when the stop has departed, green when it
       * is offered, and otherwise the theme background. That background turns yellow inside the
       * warning window and red once the arrival time has passed. The window starts pickup_warning
       * or delivery_warning hours before the late arrival, or before the early arrival when no
       * late time exists. Example: a late arrival of 14:00 with pickup_warning 2 gives yellow from
       * 12:00 and red after 14:00.
       */
      public void setBackgroundColor(ViewHolder holder, RowStop stop) {
            if (stop.hasDeparted()) {
                  holder.mBackground.setBackgroundColor(ContextCompat.getColor(mContext, R.color.greyHighlightColor));
            } else if (stop.isOffered()) {
                  holder.mBackground.setBackgroundColor(ContextCompat.getColor(mContext, R.color.greenHighlightColor));
            } else {
                  holder.mBackground.setBackgroundColor(Util.getColorBackground(mContext));
                  TableRow dispatchControl = RowDispatchControl.getInstance();
                  // Convert scheduled arrive time to a new Calendar instance.
                  Calendar warningCal = Calendar.getInstance();
                  Date schedArriveTime;
                  // Set the date according to the latest scheduled arrive time. If it is null, use the
                  // earliest arrive time.
                  if (stop.getSchedArriveLate() != null) {
                        schedArriveTime = stop.getSchedArriveLate();
                  } else {
                        schedArriveTime = stop.getSchedArriveEarly();
                  }
                  warningCal.setTime(schedArriveTime);
                  if (stop.isPickup()) {
                        // A stop that is neither pickup nor delivery keeps warningCal at the
                        // arrival time, so it goes straight to red with no yellow period.
                        warningCal.add(Calendar.HOUR, -dispatchControl.getInt("pickup_warning"));
                  } else if (stop.isDelivery()) {
                        warningCal.add(Calendar.HOUR, -dispatchControl.getInt("delivery_warning"));
                  }
                  if (new Date().after(warningCal.getTime())) {
                        holder.mBackground.setBackgroundColor(ContextCompat.getColor(mContext, R.color.yellowHighlightColor));
                  }
                  // This check runs after the yellow one, so a missed arrival overrides the
                  // warning colour.
                  if (new Date().after(schedArriveTime)) {
                        holder.mBackground.setBackgroundColor(ContextCompat.getColor(mContext, R.color.redHighlightColor));
                  }
            }
      }

      /**
       * Determines the date range for a group of stops.
       *
       * @param stops List of stops belonging to a group.
       * @return The date range for the group.
       */
      public static String getDates(Context context, List<RowStop> stops) {
            // Used to get a formatted date.
            DataFormatter dataFormatter = new DataFormatter();

            // Get the calendar instance used to calculate start and end dates.
            Calendar calendar = Calendar.getInstance();

            // Get a date far in the future.
            calendar.setTime(new Date(Long.MAX_VALUE));
            // startDate starts at the latest representable date, so any stop's early arrival
            // replaces it.
            Date startDate = calendar.getTime();

            // Get a date far in the past.
            calendar.setTime(new Date(Long.MIN_VALUE));
            // endDate starts at the earliest representable date. calendar keeps this value, and it
            // is used below to tell whether any stop had a late arrival.
            Date endDate = calendar.getTime();

            // Find the earliest and latest dates for this group of stops.
            for (RowStop stop : stops) {
                  // Only early arrivals can set the start of the range, and only late arrivals can
                  // set its end.
                  if (stop.getSchedArriveEarly().before(startDate)) {
                        startDate = stop.getSchedArriveEarly();
                  }
                  if (stop.getSchedArriveLate() != null) {
                        if (stop.getSchedArriveLate().after(endDate)) {
                              endDate = stop.getSchedArriveLate();
                        }
                  }
            }

            // Start and end are compared by calendar day in the default time zone to choose
            // between a time range and a full date range.
            SimpleDateFormat dirtyDtFmt = new SimpleDateFormat("yyyyMMdd", Locale.US);
            // Example: a start of 08:00 and an end of 17:00 on the same day give a brief date
            // followed by a time only; an end on the next day gives two brief dates.
            boolean timeOnly = dirtyDtFmt.format(startDate).equals(dirtyDtFmt.format(endDate));

            // An end date still equal to calendar's sentinel time means no stop in the group had a
            // late arrival.
            if (endDate.compareTo(calendar.getTime()) == 0) {
                  // End date has not been set. Just use the start date.
                  return dataFormatter.dateBriefOutConvert(startDate, false, true);
            } else if (timeOnly) {
                  // Start and end scheduled times are the same day. Return a time range.
                  return context.getString(R.string.dash_seperator,
                          dataFormatter.dateBriefOutConvert(startDate, false, true),
                          DataFormatter.timeOnlyOutConvert(endDate));
            } else {
                  // Start and end scheduled times are different days return a date range.
                  return context.getString(R.string.dash_seperator,
                          dataFormatter.dateBriefOutConvert(startDate, false, true),
                          dataFormatter.dateBriefOutConvert(endDate, false, true));
            }
      }

      @Override
      public int getItemCount() {
            // Counts the stop groups, plus one each for the departure header and the return footer
            // when those stops exist.
            int size = mArrayLists.size();

            if (null != mDeparture) {
                  size++;
            }

            if (null != mReturn) {
                  size++;
            }

            return size;
      }

      /**
       * The interface that receives onClick messages.
       */
      public interface AssignmentAdapterOnClickHandler {
            /**
             * Receives an index into the stop groups, with the header position already subtracted.
             */
            void onClick(int index);
      }

      /**
       * Base holder for all three card types; setBackgroundColor colours the bound card
       * background.
       */
      public static class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.cardBack)
            CardView mBackground;

            public ViewHolder(View convertView) {
                  super(convertView);
                  ButterKnife.bind(this, itemView);
            }
      }

      /**
       * Only stop cards react to taps; header and footer cards have no listener.
       */
      class StopViewHolder extends ViewHolder implements View.OnClickListener {
            @Bind(R.id.stopType)
            TextView mTvStopType;
            @Bind(R.id.locationId)
            TextView mTvLocationId;
            @Bind(R.id.groupNumber)
            TextView mTvGroupNumber;
            @Bind(R.id.locationAddress1)
            TextView mTvLocationAddress1;
            @Bind(R.id.locationAddress2)
            TextView mTvLocationAddress2;
            @Bind(R.id.dates)
            TextView mTvDates;
            @Bind(R.id.appointment)
            TextView mTvAppointment;
            @Bind(R.id.operationalStatus)
            TextView mTvOperationalStatus;
            @Bind(R.id.pieces)
            TextView mTvPieces;
            @Bind(R.id.weight)
            TextView mTvWeight;
            @Bind(R.id.spots)
            TextView mTvSpots;

            StopViewHolder(View convertView) {
                  super(convertView);
                  ButterKnife.bind(this, itemView);
                  convertView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                  // RecyclerView reports NO_POSITION while an item is being removed or a layout is
                  // pending, so such a tap is ignored.
                  if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                  }
                  // Subtracting one when a header exists keeps the index aligned with mArrayLists,
                  // matching the mapping in onBindViewHolder.
                  int groupIndex = mDeparture != null ? getAdapterPosition() - 1 : getAdapterPosition();
                  mClickHandler.onClick(groupIndex);
            }
      }

      class DepartureViewHolder extends ViewHolder {
            @Bind(R.id.departHeader)
            TextView mTvDepartHeader;
            @Bind(R.id.tractorId)
            TextView mTvTractorId;
            @Bind(R.id.trailerId)
            TextView mTvTrailerId;
            @Bind(R.id.hubNumber)
            TextView mTvHubNumber;
            @Bind(R.id.stopNumber)
            TextView mTvStopNumber;

            DepartureViewHolder(View itemView) {
                  super(itemView);
                  ButterKnife.bind(this, itemView);
            }
      }

      class ReturnViewHolder extends ViewHolder {
            @Bind(R.id.returnFooter)
            TextView mTvReturnFooter;
            @Bind(R.id.returnGate)
            TextView mTvReturnGate;

            ReturnViewHolder(View convertView) {
                  super(convertView);
                  ButterKnife.bind(this, itemView);
            }
      }
}
