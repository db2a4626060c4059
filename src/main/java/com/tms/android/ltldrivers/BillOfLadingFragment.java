/*
 * Shows one stop of a movement as a bill-of-lading screen and offers the stop actions that the
 * stop's state allows. onCreate restores the stop, movement and order from saved state or
 * arguments. onCreateView binds the views and calls setupScreen to fill them, and
 * onSaveInstanceState writes the same three objects back under the same keys. The options menu is
 * inflated only for the current movement; onPrepareOptionsMenu then shows or hides each item from
 * the stop's flags, and onOptionsItemSelected starts ConfirmationActivity or sends an offer
 * response. setRowMovement and refreshAdapter let the host swap in newer movement data and redraw
 * the screen and menu.
 */
package com.tms.android.ltldrivers;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.Utility;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.adapters.ItemListAdapter;
import com.tms.android.lib.adapters.StringListAdapter;
import com.tms.android.lib.models.RowDriverStopReport;
import com.tms.android.lib.models.RowFreightGroup;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.views.DividerItemDecoration;

import java.util.List;

public class BillOfLadingFragment extends Fragment {
    /**
     * These keys are shared by the arguments bundle, the saved state and the extras on the
     * ConfirmationActivity intents, so the three objects travel under the same names in every
     * case.
     */
    public static final String ARG_STOP = "stop";
    public static final String ARG_MOVEMENT = "movement";
    public static final String ARG_ORDER = "order";

    /**
     * The stop, movement and order on display. They are set in onCreate, the stop is replaced by
     * setRowMovement, and any of them may be null.
     */
    private RowStop mRowStop;
    private RowMovement mRowMovement;
    private RowOrders mRowOrders;

    /**
     * Filled by ButterKnife.bind in onCreateView; they stay null until then.
     */
    @Bind(R.id.coordinatorLayout) CoordinatorLayout mLayout;
    @Bind(R.id.pro_number) TextView mProNumber;
    @Bind(R.id.pieces) TextView mPieces;
    @Bind(R.id.weight) TextView mWeight;
    @Bind(R.id.spots) TextView mSpots;
    @Bind(R.id.zip) TextView mZIP;
    @Bind(R.id.stopNotesList) RecyclerView mStopNotesList;
    @Bind(R.id.referenceNumbersList) RecyclerView mReferenceNumbersList;
    @Bind(R.id.completeDatesLayout) GridLayout mCompleteDatesLayout;
    @Bind(R.id.tvArriveDate) TextView mArriveDate;
    @Bind(R.id.tvStartDate) TextView mStartDate;
    @Bind(R.id.tvCompleteDate) TextView mCompleteDate;
    @Bind(R.id.tvDepartDate) TextView mDepartDate;

    /**
     * Mandatory constructor for instantiating the fragment.
     */
    public BillOfLadingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // Saved state takes priority over arguments, so after a rotation the fragment keeps the
        // objects it saved rather than the ones it was first created with.
        Bundle args = (savedInstanceState != null) ? savedInstanceState : getArguments();

        if (args != null) {
            mRowMovement = (RowMovement) args.getSerializable(ARG_MOVEMENT);
            mRowStop = (RowStop) args.getSerializable(ARG_STOP);
            mRowOrders = (RowOrders) args.getSerializable(ARG_ORDER);
        }

        // Fall back to the current movement when none was passed in.
        if (mRowMovement == null) {
            mRowMovement = Utility.getCurrentMovement(getActivity());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Storing all three under the ARG_ keys lets onCreate read them back with the same lookups
        // it uses for arguments. A null field is stored as null and stays null on restore.
        outState.putSerializable(ARG_MOVEMENT, mRowMovement);
        outState.putSerializable(ARG_STOP, mRowStop);
        outState.putSerializable(ARG_ORDER, mRowOrders);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With attach set to false, the container only supplies layout params; the returned view
        // is added by the fragment manager.
        View rootView = inflater.inflate(R.layout.fragment_bill_of_lading, container, false);
        // Binding must come before the RecyclerView setup and setupScreen below, which all use the
        // bound fields.
        ButterKnife.bind(this, rootView);

        // One divider decoration instance is added to both lists.
        RecyclerView.ItemDecoration dividerItemDecoration =
                new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);

        // Each list gets its own layout manager here; the adapters are set later in setupScreen.
        mStopNotesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mStopNotesList.addItemDecoration(dividerItemDecoration);
        mReferenceNumbersList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mReferenceNumbersList.addItemDecoration(dividerItemDecoration);
        setupScreen();
        return rootView;
    }

    /**
     * Fills the views from mRowStop, mRowOrders and the stop's dates. Nothing is written unless
     * both the stop and the movement are present, so the views keep whatever text they already
     * had. refreshAdapter calls this again to redraw with newer data.
     */
    private void setupScreen() {
        if (mRowStop != null && mRowMovement != null) {
            List<String> stopNotes = mRowStop.getDriverStopNoteComments();
            // A null list leaves the previous adapter, if any, in place rather than clearing it.
            if (stopNotes != null) {
                mStopNotesList.setAdapter(new StringListAdapter(stopNotes));
            }
            List<ItemListAdapter.Item> referenceNumbers = mRowStop.getReferenceNumbers();
            if (referenceNumbers != null) {
                mReferenceNumbersList.setAdapter(new ItemListAdapter(referenceNumbers));
            }

            // The freight group fields are filled only when both the order and its freight group
            // exist; otherwise they keep their earlier text.
            if (mRowOrders != null) {
                RowFreightGroup fg = mRowOrders.getFreightGroup();
                if (fg != null) {
                    mProNumber.setText(fg.getProNumber());
                    mPieces.setText(String.valueOf(fg.getPieces()));
                    // intValue drops any fraction, so a weight of 1234.9 shows as 1234.
                    mWeight.setText(String.valueOf(fg.getWeight().intValue()));
                    mSpots.setText(String.valueOf(fg.getSpots()));
                }
            }

            mZIP.setText(mRowStop.getDestinationZip());
            // Each date is shown with DATETIME_MIL_OUT_BRIEF_FORMATTER when it is set, and as
            // "Pending" while it is null.
            if (mRowStop.getActualArrival() != null) {
                mArriveDate.setText(DataFormatter.DATETIME_MIL_OUT_BRIEF_FORMATTER.format(
                        mRowStop.getActualArrival()));
            } else {
                mArriveDate.setText("Pending");
            }
            // A start date applies only to delivery stops. Any other stop shows "N/A", whether or
            // not it has a start date.
            if (mRowStop.isDelivery()) {
                if (mRowStop.getStartedDate() != null) {
                    mStartDate.setText(DataFormatter.DATETIME_MIL_OUT_BRIEF_FORMATTER.format(
                            mRowStop.getStartedDate()));
                } else {
                    mStartDate.setText("Pending");
                }
            } else {
                mStartDate.setText("N/A");
            }

            if (mRowStop.getCompletedDate() != null) {
                mCompleteDate.setText(DataFormatter.DATETIME_MIL_OUT_BRIEF_FORMATTER.format(
                        mRowStop.getCompletedDate()));
            } else {
                mCompleteDate.setText("Pending");
            }

            if (mRowStop.getActualDeparture() != null) {
                mDepartDate.setText(DataFormatter.DATETIME_MIL_OUT_BRIEF_FORMATTER.format(mRowStop.getActualDeparture()));
            } else {
                mDepartDate.setText("Pending");
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated only while the movement is current. A null or non-current movement
        // leaves the menu empty, so onPrepareOptionsMenu has nothing to toggle.
        if (mRowMovement != null && mRowMovement.isCurrent()) {
            inflater.inflate(R.menu.menu_bill_of_lading, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The log line lists the stop and, when there is one, the four flags that drive the
        // visibility rules below.
        String logMsg = "BillOfLadingFragment.onPrepareOptionsMenu: mRowStop: [" + mRowStop +
                "]; ";
        if (mRowStop != null) {
            logMsg += "\ncanFail: [" + mRowStop.canFail() + "], " +
                    "isDelivery: [" + mRowStop.isDelivery() + "], " +
                    "canStart: [" + mRowStop.canStart() + "]; " +
                    "canComplete: [" + mRowStop.canComplete() + "].";
        }
        Log.d(Util.getTag(), logMsg);

        for (int i = 0; i < menu.size(); i++) {
            // Every item is re-enabled on each pass. This undoes the setEnabled(false) applied
            // when an item was tapped in onOptionsItemSelected, so invalidating the menu makes
            // items tappable again.
            menu.getItem(i).setEnabled(true);
            switch (menu.getItem(i).getItemId()) {
                default:
                    break;
                // Start and complete need a delivery stop in the matching state, and edit needs a
                // pickup stop that can complete. For example, a delivery stop with canStart true
                // and canComplete false shows start but hides complete and edit.
                case R.id.action_start_delivery:
                    menu.getItem(i).setVisible(
                            mRowStop != null && mRowStop.isDelivery() && mRowStop.canStart());
                    break;
                case R.id.action_complete_delivery:
                    menu.getItem(i).setVisible(
                            mRowStop != null && mRowStop.isDelivery() && mRowStop.canComplete());
                    break;
                case R.id.action_report_service_failure:
                    menu.getItem(i).setVisible(mRowStop != null && mRowStop.canFail());
                    break;
                case R.id.action_edit:
                    menu.getItem(i).setVisible(
                            mRowStop != null && mRowStop.canComplete() && mRowStop.isPickup());
                    break;

                // Accept and decline share one rule: both are shown exactly when the stop is
                // offered.
                case R.id.action_accept_offer: // no break
                case R.id.action_decline_offer:
                    menu.getItem(i).setVisible(mRowStop != null && mRowStop.isOffered());
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();
        boolean isMenuHandled = Boolean.FALSE;

        // Edit is checked before the null-stop test, so it starts the complete-pickup confirmation
        // even when mRowStop is null. It also passes all three objects, while the other
        // confirmations pass only the stop.
        if (id == R.id.action_edit) {
            isMenuHandled = Boolean.TRUE;
            // Disabling the item blocks a second tap until onPrepareOptionsMenu re-enables it.
            item.setEnabled(Boolean.FALSE);

            intent = new Intent(getActivity(), ConfirmationActivity.class);
            intent.putExtra("confirm_type", ConfirmationFragment.COMPLETE_PICKUP);
            intent.putExtra(ARG_STOP, mRowStop);
            intent.putExtra(ARG_MOVEMENT, mRowMovement);
            intent.putExtra(ARG_ORDER, mRowOrders);
            startActivity(intent);
        } else if (mRowStop == null) {
            // With no stop, every remaining item returns false without reaching
            // super.onOptionsItemSelected.
            isMenuHandled = Boolean.FALSE;
        } else if (id == R.id.action_report_service_failure) {
            isMenuHandled = true;
            item.setEnabled(false);

            intent = new Intent(getActivity(), ConfirmationActivity.class);
            intent.putExtra("confirm_type", ConfirmationFragment.SERVICE_FAILURE);
            intent.putExtra(ARG_STOP, mRowStop);
            startActivity(intent);
        } else if (id == R.id.action_start_delivery) {
            isMenuHandled = true;
            item.setEnabled(false);

            intent = new Intent(getActivity(), ConfirmationActivity.class);
            intent.putExtra("confirm_type", ConfirmationFragment.START_DELIVERY);
            intent.putExtra(ARG_STOP, mRowStop);
            startActivity(intent);
        } else if (id == R.id.action_complete_delivery) {
            isMenuHandled = true;
            item.setEnabled(false);

            intent = new Intent(getActivity(), ConfirmationActivity.class);
            intent.putExtra("confirm_type", ConfirmationFragment.COMPLETE_DELIVERY);
            intent.putExtra(ARG_STOP, mRowStop);
            startActivity(intent);
        } else if (id == R.id.action_accept_offer) {
            // Offer responses need a network. When offline, the item stays enabled, an error
            // dialog is shown, the host's offline indicator is updated and false is returned.
            if (Util.isNetworkConnected(getActivity())) {
                isMenuHandled = true;
                item.setEnabled(false);

                // Build the stop report for the offer response.
                RowDriverStopReport stopReport = new RowDriverStopReport(mRowStop.getId(),
                        ((LmeDriverActivity) getActivity()).getLatitude(),
                        ((LmeDriverActivity) getActivity()).getLongitude(),
                        ((LmeDriverActivity) getActivity()).getGPSAccuracy());

                // The report is built and then updated with the same stop id and the host's
                // current latitude, longitude and GPS accuracy. The casts require the host
                // activity to be an LmeDriverActivity.
                stopReport.update(mRowStop.getId(),
                        ((LmeDriverActivity) getActivity()).getLatitude(),
                        ((LmeDriverActivity) getActivity()).getLongitude(),
                        ((LmeDriverActivity) getActivity()).getGPSAccuracy());

                // Once the accept request is handed to LTLDispatchServices, the host returns to
                // the assignment list with a refresh.
                LTLDispatchServices.acceptOffer(getActivity(), stopReport, null, false);
                Utility.returnToAssignmentListWithRefresh(getActivity());
            } else {
                Util.showDialogError(getActivity(), "Cannot accept offered stops unless " +
                        "connected to a network. \n\n" +
                        "Please check your phone's wireless signal.");
                ((LmeDriverActivity) getActivity()).updateOfflineIndicator();
            }
        } else if (id == R.id.action_decline_offer) {
            if (Util.isNetworkConnected(getActivity())) {
                isMenuHandled = true;
                item.setEnabled(false);

                // Build the stop report for the offer response.
                RowDriverStopReport stopReport = new RowDriverStopReport(mRowStop.getId(),
                        ((LmeDriverActivity) getActivity()).getLatitude(),
                        ((LmeDriverActivity) getActivity()).getLongitude(),
                        ((LmeDriverActivity) getActivity()).getGPSAccuracy());

                stopReport.update(mRowStop.getId(),
                        ((LmeDriverActivity) getActivity()).getLatitude(),
                        ((LmeDriverActivity) getActivity()).getLongitude(),
                        ((LmeDriverActivity) getActivity()).getGPSAccuracy());

                // Same as the accept path, except that declineOffer is called.
                LTLDispatchServices.declineOffer(getActivity(), stopReport, null, false);
                Utility.returnToAssignmentListWithRefresh(getActivity());
            } else {
                Util.showDialogError(getActivity(), "Cannot decline offered stops unless " +
                        "connected to a network. \n\n" +
                        "Please check your phone's wireless signal.");
                ((LmeDriverActivity) getActivity()).updateOfflineIndicator();
            }
        } else {
            // Items this fragment does not recognise go to the default handling.
            isMenuHandled = super.onOptionsItemSelected(item);
        }

        return isMenuHandled;
    }

    /**
     * Replaces the movement and looks the stop up again in it by id, so mRowStop points at the new
     * movement's copy. This does not redraw anything; call refreshAdapter afterwards. With a null
     * movement or no current stop, the stop is left as it was.
     */
    public void setRowMovement(RowMovement rowMovement) {
        mRowMovement = rowMovement;

        if (mRowMovement != null && mRowStop != null) {
            mRowStop = mRowMovement.getStopById(mRowStop.getId());
        }
    }

    public void refreshAdapter() {
        // Does nothing while the fragment is detached. invalidateOptionsMenu leads to
        // onPrepareOptionsMenu running again, so item visibility follows the refreshed stop.
        if (getActivity() != null) {
            setupScreen();
            getActivity().invalidateOptionsMenu();
        }
    }
}
