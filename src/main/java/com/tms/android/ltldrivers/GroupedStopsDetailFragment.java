/*
 * Shows one group of stops from a movement: a header card built from the group's first stop, a
 * list of the group's bills of lading, and an options menu for arriving, departing, reporting a
 * service failure, and accepting or declining offers. onCreate restores the movement, group index
 * and offer mode from saved state, fragment arguments or default preferences. refreshAdapter then
 * rebuilds the group with rebuildStopList, fills the card with setupCard and swaps the new list
 * into the adapter. onPrepareOptionsMenu recomputes each menu item's visibility from the stops'
 * arrive, depart, fail and offered checks. Menu actions are sent to LTLDispatchServices with this
 * fragment as listener, and the action flags decide in onDispatchServiceResult whether the
 * activity finishes.
 */
package com.tms.android.ltldrivers;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.Utility;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.lib.Util;
import com.tms.android.lib.models.RowDriverStopReport;
import com.tms.android.lib.models.RowFreightGroup;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.views.DividerItemDecoration;
import com.tms.android.ltldrivers.adapters.AssignmentAdapter;
import com.tms.android.ltldrivers.adapters.GroupedStopsAdapter;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * A fragment showing the details of a group of stops at one location.
 */
public class GroupedStopsDetailFragment extends Fragment implements LTLDispatchServices.ResultListener {

    /**
     * The fragment argument holding the movement.
     */
    public static final String ARG_MOVEMENT = "movement";
    /**
     * Key for the group index in the assigned-stop list. It is also the preference key rebuildStopList
     * writes and onCreate reads back.
     */
    public static final String POSITION = "position";
    /**
     * Key for the group index when the fragment shows offered stops. onSaveInstanceState writes
     * the index under this key instead of POSITION whenever mIsOffer is set, so the key itself
     * carries the mode.
     */
    public static final String POSITION_OFFERS = "position_offers";
    /**
     * Key for the offer flag. onCreate reads it from the arguments or saved state, where it
     * overrides the mode implied by the position key, and reads it from default preferences when
     * neither position key is present.
     */
    public static final String IS_OFFER = "is_offers";
    /**
     * Extra key under which the Add BOL button sends the result of getNewBOLPreviousStop to
     * ConfirmationActivity.
     */
    public static final String NEW_BOL_PREVIOUS_STOP = "prevStop";
    /**
     * Request code for the ConfirmationActivity that the Add BOL button starts with
     * startActivityForResult.
     */
    public static final int ADD_BOL = 100;

    /**
     * Set in onCreate from the arguments or saved state, or else from Utility.getCurrentMovement.
     * onResume replaces it for current movements, and it may be null.
     */
    private RowMovement mRowMovement;
    /**
     * The group at index mPosition, rebuilt by rebuildStopList on every refresh and every menu
     * preparation. setupCard, the adapter, the menu and the Add BOL handler all read it.
     */
    private List<RowStop> mStopList;
    /**
     * Index into the list of groups returned by AssignmentAdapter.createSortedStopGroups.
     * rebuildStopList also writes it to default preferences under POSITION.
     */
    private int mPosition;
    /**
     * Passed through to createSortedStopGroups and saved under "calledFromMyLoads", so a restored
     * fragment groups its stops the same way.
     */
    private boolean wasCalledFromMyLoads;

    /**
     * Selects the boolean passed to createSortedStopGroups and the key under which
     * onSaveInstanceState stores mPosition.
     */
    private boolean mIsOffer = false;

    /**
     * Set when an action starts. onDispatchServiceResult reads them to decide whether to finish
     * the activity. While mAccepting or mDeclining is set, rebuildStopList and refreshAdapter do
     * nothing.
     */
    private boolean mDeparted;
    /**
     * Only a failed dispatch result clears these two. After a successful accept or decline, the
     * activity finishes instead.
     */
    private boolean mAccepting;
    private boolean mDeclining;
    private boolean mIsServiceFailure;
    /**
     * Created in setupCard from the first stop's ID and the activity's current GPS values.
     * onOptionsItemSelected calls update on it, so setupCard must have run before any menu action.
     */
    private RowDriverStopReport mStopReport;
    /**
     * The host activity, supplying latitude, longitude, GPS accuracy and the location-warning
     * dialog. It is assigned in onCreateView.
     */
    private LmeDriverActivity mActivity;

    /**
     * Created in onCreateView with the stop list as it stands then. refreshAdapter later swaps in
     * each rebuilt list.
     */
    private GroupedStopsAdapter mGroupedStopsAdapter;
    private GroupedStopsAdapter.GroupedStopsAdapterOnClickHandler mOnClickHandler;

    /**
     * ButterKnife fills these fields in onCreateView from the inflated layout.
     */
    @Bind(R.id.coordinatorLayout)
    CoordinatorLayout mLayout;
    @Bind(R.id.cardBack) CardView mBackground;
    @Bind(R.id.tvLocationName) TextView mTvLocationName;
    @Bind(R.id.tvStopType) TextView mTvStopType;
    @Bind(R.id.tvLocationAddress) TextView mTvLocationAddress;
    @Bind(R.id.tvDates) TextView mTvDates;
    @Bind(R.id.tvAppt) TextView mTvAppt;
    @Bind(R.id.tvContactName) TextView mTvContactName;
    @Bind(R.id.tvContactPhone) TextView mTvContactPhone;
    @Bind(R.id.tvPieces) TextView mTvPieces;
    @Bind(R.id.tvWeight) TextView mTvWeight;
    @Bind(R.id.tvSpots) TextView mTvSpots;
    @Bind(R.id.tvBolHeader) TextView mTvBOLHeader;
    @Bind(R.id.stopList)
    RecyclerView mRecyclerViewStops;
    @Bind(R.id.btnAddBOLAction) ImageButton mAddBOLButton;

    /**
     * Empty constructor for the fragment manager to instantiate the fragment.
     */
    public GroupedStopsDetailFragment() {
    }

    /**
     * Saved state replaces the arguments entirely when present. POSITION wins over
     * POSITION_OFFERS, and an explicit IS_OFFER then overrides the mode that key implied. For
     * example, {POSITION_OFFERS: 2, IS_OFFER: false} yields mPosition 2 with mIsOffer false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(Util.getTag(), "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        super.onCreate(savedInstanceState);
        // Without this, the menu callbacks below would not be called for this fragment.
        setHasOptionsMenu(Boolean.TRUE);

        Bundle arguments;
        if (savedInstanceState != null) {
            arguments = savedInstanceState;
        } else {
            arguments = getArguments();
        }

        Log.d(Util.getTag(), "onCreate: received bundle:");
        if (arguments != null) {
            // The bundle is wrapped in an Intent only so Util.dumpIntent can take it.
            Util.dumpIntent(new Intent().putExtras(arguments));
        }

        if (arguments != null && arguments.containsKey(ARG_MOVEMENT)) {
            mRowMovement = (RowMovement) arguments.getSerializable(ARG_MOVEMENT);
        } else {
            // With no movement in the bundle, the fragment shows the current movement.
            mRowMovement = Utility.getCurrentMovement(getActivity());
        }
        if (arguments != null && arguments.containsKey(POSITION)) {
            mPosition = arguments.getInt(POSITION);
            mIsOffer = Boolean.FALSE;
        } else if (arguments != null && arguments.containsKey(POSITION_OFFERS)) {
            mPosition = arguments.getInt(POSITION_OFFERS);
            mIsOffer = Boolean.TRUE;
        } else {
            // Reads the position rebuildStopList last stored, falling back to 0, so the fragment can
            // reopen a group without arguments.
            mPosition = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(POSITION, 0);
            mIsOffer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(IS_OFFER, false);
        }
        if (arguments != null && arguments.containsKey(IS_OFFER)) {
            mIsOffer = arguments.getBoolean(IS_OFFER);
        }
        // The literal key must match the one onSaveInstanceState writes.
        if (arguments != null && arguments.containsKey("calledFromMyLoads")) {
            wasCalledFromMyLoads = arguments.getBoolean("calledFromMyLoads", false);
        } else {
            wasCalledFromMyLoads = false;
        }

    }

    /**
     * Persists mPosition, regenerates all groups from mRowMovement and keeps the one at mPosition.
     * Add BOL is shown only when the group's first stop is a pickup and at least one stop is both
     * available and arrived. Any throwable, such as an index past the last group, an empty group
     * or a null movement, sends the user back to the assignment list.
     */
    void rebuildStopList() {
        Log.d(Util.getTag(), "getStopList() called");

        // createSortedStopGroups and the preferences both need the activity as context.
        if (getActivity() == null) {
            Log.d(Util.getTag(), "getStopList: aborting because parent activity is null");
            return;
        }
        if (mAccepting || mDeclining) {
            Log.d(Util.getTag(), "getStopList: aborting because in the middle of accepting or declining");
            return;
        }
        try {
            SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            // Always written under POSITION, whatever the mode. This is the value onCreate reads
            // back when it gets no position argument.
            sharedPreferencesEditor.putInt(POSITION, mPosition);
            sharedPreferencesEditor.apply();
            // Both branches differ only in the third argument, which mIsOffer supplies.
            if (mIsOffer) {
                mStopList = AssignmentAdapter.createSortedStopGroups(mRowMovement, getActivity(), true, wasCalledFromMyLoads).get(mPosition);
            } else {
                mStopList = AssignmentAdapter.createSortedStopGroups(mRowMovement, getActivity(), false, wasCalledFromMyLoads).get(mPosition);
            }
            // Hiding first means a button shown for an earlier state does not stay visible once no
            // stop qualifies.
            mAddBOLButton.setVisibility(View.GONE);
            // The first stop decides whether the group counts as pickups. An empty group throws
            // here and is handled by the catch below.
            if (mStopList.get(0).isPickup()) {
                for (RowStop stop : mStopList) {
                    if (stop.isAvailable() && stop.hasArrived()) {
                        mAddBOLButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Throwable e) {
            // If the stop list can't be built, return to the assignment list.
            Log.e(Util.getTag(), "Unable to get stop list. Jumping back to assignment list...", e);
            if (getActivity() != null) {
                Utility.returnToAssignmentListWithRefresh(getActivity());
            }

        }

    }

    /**
     * Replaces only the movement. The stop list and card change on the next rebuildStopList or
     * refreshAdapter.
     */
    public void setRowMovement(RowMovement rowMovement) {
        Log.d(Util.getTag(), "setRowMovement() called with: rowMovement = [" + rowMovement + "]");
        mRowMovement = rowMovement;
    }

    /**
     * Inflates and binds the layout, sets up the stop list with a vertical divider, and wires
     * clicks on a stop row. The adapter starts with whatever mStopList holds at this point.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(Util.getTag(), "onCreateView() called with: inflater = [" + inflater + "], container = [" + container + "], savedInstanceState = [" + savedInstanceState + "]");

        View rootView = inflater.inflate(R.layout.fragment_grouped_stops_detail, container,
                false);
        ButterKnife.bind(this, rootView);

        // The host must be an LmeDriverActivity, or this cast throws.
        mActivity = (LmeDriverActivity) getActivity();

        mRecyclerViewStops.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecyclerView.ItemDecoration itemDecoration =
                new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        mRecyclerViewStops.addItemDecoration(itemDecoration);

        mOnClickHandler = new GroupedStopsAdapter.GroupedStopsAdapterOnClickHandler() {
            @Override
            public void onClick(RowStop selectedStop) {
                // A pickup that can still be completed opens the completion confirmation. Every
                // other stop opens its bill of lading detail. Both screens receive the stop, the
                // movement and the stop's order within that movement.
                if (selectedStop.isPickup() && selectedStop.canComplete()) {
                    Intent intent = new Intent(getActivity(), ConfirmationActivity.class);
                    intent.putExtra("confirm_type", ConfirmationFragment.COMPLETE_PICKUP);
                    intent.putExtra("stop", selectedStop);
                    intent.putExtra("movement", mRowMovement);
                    intent.putExtra("order", selectedStop.getStopOrder(mRowMovement));
                    startActivity(intent);
                } else { // show the BOL detail view for this BOL
                    Intent intent = new Intent(getActivity(), BillOfLadingActivity.class);
                    intent.putExtra("stop", selectedStop);
                    intent.putExtra("movement", mRowMovement);
                    intent.putExtra("order", selectedStop.getStopOrder(mRowMovement));
                    startActivity(intent);
                }
            }
        };

        mGroupedStopsAdapter = new GroupedStopsAdapter(getActivity(), mBackground, mStopList, mOnClickHandler);

        mRecyclerViewStops.setAdapter(mGroupedStopsAdapter);

        return rootView;
    }

    /**
     * The group's first stop supplies the header fields and the stop report. Pieces, spots and
     * weight are totalled over every stop. It returns early, leaving the card unchanged, when
     * there is no stop list or no logged-in user.
     */
    private void setupCard() {
        Log.d(Util.getTag(), "setupCard() called");

        if (mStopList == null) {
            Log.i(Util.getTag(), "GroupedStopsDetailFragment.setupCard: aborting with empty stop list.");
            return;
        }

        if (RowUsers.getCurrentUser() == null) {
            Log.i(Util.getTag(), "GroupedStopsDetailFragment.setupCard: aborting with no logged-in user.");
            return;
        }
        
        // Show the stop information.
        final RowStop rowStop = mStopList.get(0);
        if (rowStop != null) {
            mStopReport = new RowDriverStopReport(rowStop.getId(), mActivity.getLatitude(),
                    mActivity.getLongitude(), mActivity.getGPSAccuracy());
            mTvLocationName.setText(rowStop.getLocationName());
            mTvStopType.setText(rowStop.getStopTypeDescription());
            // The string resource joins the street line and city, state and zip into one text.
            mTvLocationAddress.setText(getString(R.string.newline_seperator, rowStop.getAddr1(),
                    rowStop.getCityStateZip()));
            // The address is coloured as a link because tapping it opens the map for this stop.
            mTvLocationAddress.setTextColor(getActivity().getResources().getColor(R.color.link_blue));
            mTvLocationAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.launchMap(getActivity(), rowStop);
                }
            });
            mTvDates.setText(AssignmentAdapter.getDates(getActivity(), mStopList));
            // The appointment label appears only for stops that require an appointment.
            if (rowStop.isApptRequired()) {
                mTvAppt.setVisibility(View.VISIBLE);
            } else {
                mTvAppt.setVisibility(View.GONE);
            }
            if (!Util.isEmptyString(rowStop.getContactName())) {
                mTvContactName.setText(rowStop.getContactName());
            } else {
                mTvContactName.setVisibility(View.GONE);
            }
            if (!Util.isEmptyString(rowStop.getContactPhone())) {
                mTvContactPhone.setText(rowStop.getContactPhone());
                mTvContactPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // ACTION_DIAL opens the dialer with the number filled in rather than
                            // placing the call. A device with no dialer raises
                            // ActivityNotFoundException, which is reported with a toast.
                            getActivity().startActivity(new Intent(Intent.ACTION_DIAL,
                                    Uri.parse("tel:" + rowStop.getContactPhone())));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), "No phone application found", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                mTvContactPhone.setVisibility(View.GONE);
            }
            // Overrides the visibility rebuildStopList chose: movements that are not current never
            // offer Add BOL.
            if (mRowMovement == null || !mRowMovement.isCurrent()) {
                mAddBOLButton.setVisibility(View.GONE);
            }

            mAddBOLButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blocks adding a bill of lading while any pickup in the group is neither
                    // completed nor failed. A stop with neither flag counts as uncompleted,
                    // because both lookups default to false. For example, with three pickups where
                    // two are completed and one has no flags, the error dialog is shown. Otherwise
                    // the pickup confirmation starts for result under ADD_BOL with the first
                    // stop's order and the previous stop.
                    boolean hasAnyUncompletedPickups = false;
                    for (int x = 0; x < mStopList.size(); x++) {
                        RowStop stop = mStopList.get(x);
                        if (stop.isPickup() && stop.getBoolean("__hasCompleted", false) == Boolean.FALSE && stop.getBoolean("__hasFailed", false) == Boolean.FALSE) {
                            hasAnyUncompletedPickups = true;
                            break;
                        }
                    }
                    if (hasAnyUncompletedPickups) {
                        Util.showDialogError(getActivity(), "You must complete all orders at this location before adding a new one.");
                    } else {
                        Intent intent = new Intent(getActivity(), ConfirmationActivity.class);
                        intent.putExtra("confirm_type", ConfirmationFragment.COMPLETE_PICKUP);
                        intent.putExtra("order", rowStop.getStopOrder(mRowMovement));
                        intent.putExtra(NEW_BOL_PREVIOUS_STOP, getNewBOLPreviousStop());
                        startActivityForResult(intent, ADD_BOL);
                    }
                }
            });
        }


        // Calculate pieces, spots, and weight for all grouped stops.
        int totalPieces = 0;
        int totalSpots = 0;
        BigDecimal totalWeight = BigDecimal.ZERO;
        for (RowStop stop : mStopList) {
            RowFreightGroup freightGroup = stop.getFreightGroup(mRowMovement);

            // Skip stops without a freight group.
            if (freightGroup != null) {
                totalPieces += freightGroup.getPieces();
                totalSpots += freightGroup.getSpots();
                totalWeight = totalWeight.add(freightGroup.getWeight());
            }
        }

        // Pieces and spots pass the count both as plural quantity and as format argument.
        mTvPieces.setText(getResources().getQuantityString(R.plurals.total_pieces_plurals, totalPieces, totalPieces));
        // compareTo ignores scale, so 1 and 1.00 both select the singular form. Every other
        // weight, including 0 and 0.5, is given quantity 2 to get the plural form, and the
        // BigDecimal itself is the format argument.
        mTvWeight.setText(getResources().getQuantityString(R.plurals.total_weight_plurals, totalWeight.compareTo(BigDecimal.ONE) == 0 ? 1 : 2, totalWeight));
        mTvSpots.setText(getResources().getQuantityString(R.plurals.total_spots_plurals, totalSpots, totalSpots));

    }

    /**
     * Stops without an actual arrival are never chosen, and null is returned when no stop has
     * arrived. latestStop is only ever set to a stop with a non-null arrival, so comparing against
     * its arrival is always defined.
     */
    private RowStop getNewBOLPreviousStop() {
        Log.d(Util.getTag(), "getNewBOLPreviousStop() called");
        // Pick the stop with the latest actual arrival (ties broken by the later departure).
        RowStop latestStop;

        // Handle empty list (just return null).
        if (mStopList.isEmpty()) {
            latestStop = null;
        } else {
            latestStop = null;
            for (int i = 0; i < mStopList.size(); i++) {
                RowStop testStop = mStopList.get(i);
                Date testArrival = testStop.getActualArrival();
                Date testDepart = testStop.getActualDeparture();
                if (testArrival != null) {
                    boolean afterLatestArrival = latestStop != null && testArrival.after(latestStop.getActualArrival());
                    boolean equalsLatestArrival = latestStop != null && testArrival.equals(latestStop.getActualArrival());
                    // A tie on arrival moves to the later stop only when both departures are
                    // known. For example, A arriving 10:00 and leaving 10:30 and B arriving 10:00
                    // and leaving 11:00 gives B. If B had no departure, A, being earlier in the
                    // list, would stay.
                    boolean afterLatestDeparture = latestStop != null && testDepart != null && latestStop.getActualDeparture() != null && (testDepart.after(latestStop.getActualDeparture()));
                    if (latestStop == null || afterLatestArrival || (equalsLatestArrival && afterLatestDeparture)) {
                        latestStop = testStop;
                    }
                }
            }
        }
        return latestStop;
    }

    @Override
    public void onResume() {
        Log.d(Util.getTag(), "onResume() called");
        super.onResume();
        // Only current movements are reloaded, because getCurrentMovement returns the current one.
        // Refreshing any other movement from it would replace the movement being shown.
        if (mRowMovement != null && mRowMovement.isCurrent()) {
            // Refresh the movement-- maybe the assignment list has been updated.
            setRowMovement(Utility.getCurrentMovement(getActivity()));
            refreshAdapter();
        }
    }

    /**
     * Fetch the new data and swap it into the adapter.
     */
    void refreshAdapter() {
        Log.d(Util.getTag(), "refreshAdapter() called");
        if (getActivity() == null) {
            // Bail to avoid a possible NullPointerException.
            Log.e(Util.getTag(), "GroupedStopsDetailFragment.refreshAdapter(): Called with no activity! Exiting.");
            return;
        }

        if (mAccepting || mDeclining) {
            Log.e(Util.getTag(), "GroupedStopsDetailFragment.refreshAdapter(): Called while accepting or declining! Exiting.");
            return;
        }

        // rebuildStopList must run before setupCard and swap, because both read mStopList.
        rebuildStopList();
        setupCard();

        // swap hands over the movement as well as the list, so row contents can look up data on
        // the movement.
        mGroupedStopsAdapter.swap(mRowMovement, mStopList);
        // The header count comes from the adapter, so it must be set after swap.
        setBOLHeader();

        // Rebuilds the menu so onPrepareOptionsMenu applies the new stop states.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * The count is used both to choose the plural form and as the number shown.
     */
    private void setBOLHeader() {
        Log.d(Util.getTag(), "setBOLHeader() called");
        mTvBOLHeader.setText(getResources().getQuantityString(R.plurals.total_bols_plurals, mGroupedStopsAdapter.getItemCount(), mGroupedStopsAdapter.getItemCount()));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(Util.getTag(), "onCreateOptionsMenu() called with: menu = [" + menu + "], inflater = [" + inflater + "]");

        // Without a movement there is no menu to show.
        if (mRowMovement == null) {
            Log.d(Util.getTag(), "onCreateOptionsMenu: mRowMovement is null, aborting.");
            return;
        }

        Log.d(Util.getTag(),
                "onCreateOptionsMenu: mRowMovement.isCurrent() is " +
                        mRowMovement.isCurrent() + ", " + (mRowMovement.isCurrent() ? "returning " : "aborting ") +
                        " menu.");

        // For movements that are not current, the menu stays empty, so onPrepareOptionsMenu has no
        // items to adjust.
        if (mRowMovement.isCurrent()) {
            inflater.inflate(R.menu.menu_grouped_stops_detail, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d(Util.getTag(), "onPrepareOptionsMenu() called with: menu = [" + menu + "]");
        super.onPrepareOptionsMenu(menu);

        // The group is rebuilt on every menu preparation, which also writes mPosition to
        // preferences. Visibility therefore reflects the latest movement data.
        rebuildStopList();

        // mStopList stays null when rebuildStopList returned early or failed before assigning it.
        // All items are then hidden.
        if (mStopList == null) {
            Log.d(Util.getTag(), "GroupedStopsDetailFragment.onPrepareOptionsMenu: Null mStopList, hiding all options.");
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(Boolean.FALSE);
            }
        } else {
            Log.d(Util.getTag(), "GroupedStopsDetailFragment.onPrepareOptionsMenu: checking flags.");

            int i;
            RowStop mRowStop;
            String logDebug;

            // Debugging:
            for (i = 0; i < mStopList.size(); i++) {
                mRowStop = mStopList.get(i);
                logDebug = ":  mRowStop: [" + mRowStop + "]; ";
                if (mRowStop != null) {
                    logDebug +=
                            "\n    canFail: [" + mRowStop.canFail() + "], canArrive: [" + mRowStop.canArrive() + "]; canDepart: [" + mRowStop.canDepart() + "].";
                }
                Log.d(Util.getTag(), logDebug);
            }

            Log.d(Util.getTag(), "GroupedStopsDetailFragment.onPrepareOptionsMenu: done checking.");


            Log.d(Util.getTag(), "GroupedStopsDetailFragment.onPrepareOptionsMenu: menu size=[" + menu.size() + "].");

            // auto-show everything that shouldn't be hidden.
            for (i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(true);
                Log.d(Util.getTag(), "Showed menu [" + menu.getItem(i) + "].");

                switch(menu.getItem(i).getItemId()) {
                    case R.id.action_mark_arrived:
                        // Hide the Driver Arrived option if any of the stops can't arrive.
                        for (RowStop stop : mStopList) {
                            if (!stop.canArrive()) {
                                menu.getItem(i).setVisible(Boolean.FALSE);
                                Log.d(Util.getTag(), "Hid menu [" + menu.getItem(i) + "].");
                            }
                        }
                        break;
                    case R.id.action_mark_departed:
                        // Hide the Depart option if any of the stops can't depart.
                        for (RowStop stop : mStopList) {
                            if (!stop.canDepart()) {
                                menu.getItem(i).setVisible(Boolean.FALSE);
                                Log.d(Util.getTag(), "Hid menu [" + menu.getItem(i) + "].");
                            }
                        }
                        break;

                    case R.id.action_report_service_failure:
                        // Hide the Service Failure option if any of the stops can't fail.
                        for (RowStop stop : mStopList) {
                            if (!stop.canFail()) {
                                menu.getItem(i).setVisible(Boolean.FALSE);
                                Log.d(Util.getTag(), "Hid menu [" + menu.getItem(i) + "].");
                            }
                        }
                        break;
                    case R.id.action_accept_offer:
                        // Hide the Accept Offer option if these are grouped or the single stop isn't offered.
                        if (mStopList.size() > 1 || (mStopList.size() == 1 && !mStopList.get(0).isOffered())) {
                            menu.getItem(i).setVisible(Boolean.FALSE);
                            Log.d(Util.getTag(), "Hid menu [" + menu.getItem(i) + "].");
                        }
                        break;
                    case R.id.action_accept_offer_all:
                        // Hide the Accept Offer All option unless these are grouped and all offered.
                        if (mStopList.size() <= 1) {
                            menu.getItem(i).setVisible(Boolean.FALSE);
                            Log.d(Util.getTag(), "Hid menu [" + menu.getItem(i) + "].");
                        } else { // if multiple BOLs
                            // if any stops in these BOLs aren't offered
                            for (RowStop stop : mStopList) {
                                if (!stop.isOffered()) {
                                    menu.getItem(i).setVisible(Boolean.FALSE);
                                    Log.d(Util.getTag(), "Hid menu [" + menu.getItem(i) + "].");
                                }
                            }
                        }
                        break;
                    case R.id.action_decline_offer:
                        // Hide the Decline Offer option if these are grouped or the single stop isn't offered.
                        if (mStopList.size() > 1 || (mStopList.size() == 1 && !mStopList.get(0).isOffered())) {
                            menu.getItem(i).setVisible(Boolean.FALSE);
                            Log.d(Util.getTag(), "Hid menu [" + menu.getItem(i) + "].");
                        }
                        break;
                    case R.id.action_decline_offer_all:
                        // Hide the Decline Offer All option unless these are grouped and all offered.
                        if (mStopList.size() <= 1) {
                            menu.getItem(i).setVisible(Boolean.FALSE);
                            Log.d(Util.getTag(), "Hid menu [" + menu.getItem(i) + "].");
                        } else { // if multiple BOLs
                            // if any stops in these BOLs aren't offered
                            for (RowStop stop : mStopList) {
                                if (!stop.isOffered()) {
                                    menu.getItem(i).setVisible(Boolean.FALSE);
                                    Log.d(Util.getTag(), "Hid menu [" + menu.getItem(i) + "].");
                                }
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Requires mStopList and mStopReport from an earlier refresh. The report is re-pointed at the
     * first stop with fresh GPS values before any action, and isGrouping tells the service whether
     * the group has several stops. Any item with another ID goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(Util.getTag(), "onOptionsItemSelected() called with: item = [" + item + "]");

        // Helpful for the stop report-- are any of these groupable?
        boolean isGrouping = mStopList.size() > 1;
        Log.d(Util.getTag(), "onOptionsItemSelected: isGrouping=" + isGrouping);

        boolean success = true;

        // Refresh location before reporting.
        mStopReport.update(mStopList.get(0).getId(), mActivity.getLatitude(),
                mActivity.getLongitude(), mActivity.getGPSAccuracy());
        int id = item.getItemId();

        if (id == R.id.action_mark_arrived) {
            // An arrival never finishes the activity, so clear flags left by earlier actions.
            mDeparted = false;
            mIsServiceFailure = false;
            // Report the arrival only if no location warning was shown.
            if (!mActivity.showDriverReportAlert(mStopReport.isValid(getActivity()))) {
                LTLDispatchServices.arrive(getActivity(), mStopReport, this, isGrouping);
            }
        } else if (id == R.id.action_report_service_failure) { // Service failure shows the ConfirmationActivity instead of the LTLDispatchServices.arrive() dialog.

            // No service call is made here. The flag only makes a later successful result finish
            // the activity.
            mIsServiceFailure = Boolean.TRUE;

            // Show the ConfirmationActivity.
            Intent intent = new Intent(getActivity(), ConfirmationActivity.class);
            intent.putExtra("confirm_type", ConfirmationFragment.SERVICE_FAILURE);
            intent.putExtra("is_grouped", isGrouping);
            intent.putExtra("stop", mStopList.get(0));
            startActivity(intent);
        } else if (id == R.id.action_mark_departed) { // Departure doesn't need a ConfirmationActivity
            // The flag is set even when the location warning stops the report from being sent.
            mDeparted = Boolean.TRUE;
            // Report the departure only if no location warning was shown.
            if (!mActivity.showDriverReportAlert(mStopReport.isValid(getActivity()))) {
                LTLDispatchServices.depart(getActivity(), mStopReport, this, isGrouping);
            }
        } else if (id == R.id.action_accept_offer) {
            if (Util.isNetworkConnected(getActivity())) {
                // The fourth argument is false for the single-offer item and true for the All
                // item. The same holds for the decline calls below.
                LTLDispatchServices.acceptOffer(getActivity(), mStopReport, this, Boolean.FALSE);
                // While this flag is set, rebuildStopList and refreshAdapter do nothing until a
                // result arrives.
                mAccepting = true;
            } else {
                Util.showDialogError(getActivity(), "Cannot accept offered stops unless connected to a network. \n\nPlease check your phone's wireless signal.");
                ((LmeDriverActivity)getActivity()).updateOfflineIndicator();
                // Offline, the error dialog and the offline indicator update replace the call, and
                // false is returned.
                success = false;
            }
        } else if (id == R.id.action_accept_offer_all) {
            if (Util.isNetworkConnected(getActivity())) {
                LTLDispatchServices.acceptOffer(getActivity(), mStopReport, this, Boolean.TRUE);
                mAccepting = true;
            } else {
                Util.showDialogError(getActivity(), "Cannot accept offered stops unless connected to a network. \n\nPlease check your phone's wireless signal.");
                ((LmeDriverActivity)getActivity()).updateOfflineIndicator();
                success = false;
            }
        } else if (id == R.id.action_decline_offer) {
            if (Util.isNetworkConnected(getActivity())) {
                LTLDispatchServices.declineOffer(getActivity(), mStopReport, this, Boolean.FALSE);
                mDeclining = true;
            } else {
                Util.showDialogError(getActivity(), "Cannot decline offered stops unless connected to a network. \n\nPlease check your phone's wireless signal.");
                ((LmeDriverActivity)getActivity()).updateOfflineIndicator();
                success = false;
            }
        } else if (id == R.id.action_decline_offer_all) {
            if (Util.isNetworkConnected(getActivity())) {
                LTLDispatchServices.declineOffer(getActivity(), mStopReport, this, Boolean.TRUE);
                mDeclining = true;
            } else {
                Util.showDialogError(getActivity(), "Cannot decline offered stops unless connected to a network. \n\nPlease check your phone's wireless signal.");
                ((LmeDriverActivity)getActivity()).updateOfflineIndicator();
                success = false;
            }
        } else {
            success = super.onOptionsItemSelected(item);
        }

        return success;
    }

    @Override
    public void onDispatchServiceResult(boolean result, String message) {
        Log.d(Util.getTag(), "onDispatchServiceResult() called with: result = [" + result + "], message = [" + message + "]");

        // On success the service's message appears in a snackbar. The activity then finishes if a
        // departure, offer response or service failure is pending. An arrival has cleared those
        // flags, so the screen stays open.
        if (result) {
            Snackbar.make(mLayout, message, Snackbar.LENGTH_SHORT).show();

            // Close the activity after a successful departure, offer response or service failure.
            if ((mDeparted || mAccepting || mDeclining || mIsServiceFailure) && getActivity() != null) {
                getActivity().finish();

            }
        } else {
            // The call failed, so reset these flags in case the user tries again.
            mAccepting = false;
            mDeclining = false;
            // Show an error.
            if (getActivity() != null) {
                // The OK button has no action of its own. An AlertDialog button dismisses the
                // dialog by default.
                AlertDialog alert = new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs).setTitle("Error").setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                }).create();
                alert.show();
            } else {
                Log.e(Util.getTag(), "GroupedStopsDetailFragment: onDispatchServiceResult: " + message);
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(Util.getTag(), "onSaveInstanceState() called with: outState = [" + outState + "]");
        super.onSaveInstanceState(outState);
        Log.d(Util.getTag(), "onSaveInstanceState: outState bundle:");
        // The dump runs before the puts below, so it logs only what the superclass saved.
        Util.dumpIntent(new Intent().putExtras(outState));
        // Storing the index under the mode's own key lets onCreate restore the mode from the key
        // alone. IS_OFFER is written as well.
        if (mIsOffer) {
            outState.putInt(POSITION_OFFERS, mPosition);
        } else {
            outState.putInt(POSITION, mPosition);
        }
        outState.putBoolean(IS_OFFER, mIsOffer);
        // A null movement is left out, and onCreate then falls back to the current movement.
        if (mRowMovement != null) {
            outState.putSerializable(ARG_MOVEMENT, mRowMovement);
        }
        outState.putBoolean("calledFromMyLoads", wasCalledFromMyLoads);
    }
}
