/*
 * Shows a movement's stops in two lists in a swipe-to-refresh layout, with offered stops above the
 * regular ones; the offers header, list and footer are hidden when there are no offered stops. The
 * movement comes from the fragment arguments or, failing that, from the stored current movement.
 * While the view exists, a receiver for the LTL broadcast is registered and given an immediate
 * broadcast. When the view is destroyed, the resend service is stopped and the receiver is
 * removed. A swipe refresh works offline by replaying the transaction log. Online, a non-current
 * movement is fetched by id on a background task, and an unauthorized reply logs the device out.
 * Taps on stops are forwarded to the host activity through CallActivity.
 */
package com.tms.android.ltldrivers;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.tms.android.Utility;
import com.tms.android.WelcomeScreenActivity;
import com.tms.android.gcm.GcmUtil;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.parsers.OneRingParser;
import com.tms.android.lib.services.AttemptLTLResendBroadcastReceiver;
import com.tms.android.lib.services.AttemptLTLResendService;
import com.tms.android.lib.views.DividerItemDecoration;
import com.tms.android.ltldrivers.adapters.AssignmentAdapter;
import com.tms.android.ltldrivers.adapters.AssignmentAdapter_Offered;

import java.net.HttpURLConnection;
import java.util.List;

public class AssignmentListFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Left package-private so the generated binder can assign them in onCreateView.
     */
    @Bind(R.id.offersListHeader) TextView mOffersHeader;
    @Bind(R.id.offersList) RecyclerView mOffersRecyclerView;
    @Bind(R.id.offersListFooter) TextView mOffersFooter;
    @Bind(R.id.recyclerView) RecyclerView mRecyclerView;
    @Bind(R.id.swipeLayout) SwipeRefreshLayout mSwipeLayout;

    /**
     * Argument key for a serialized RowMovement; without it the stored current movement is shown.
     */
    public static final String ARG_MOVEMENT = "movement";

    private AssignmentAdapter assignmentAdapter;
    private AssignmentAdapter_Offered assignmentAdapter_offered;
    private AssignmentAdapter.AssignmentAdapterOnClickHandler mClickHandler;
    private AssignmentAdapter.AssignmentAdapterOnClickHandler mClickHandler_offers;
    private RowMovement mRowMovement;
    /**
     * Comes from the "calledFromMyLoads" argument (false when absent) and is passed only to the
     * regular-stops adapter.
     */
    private boolean wasCalledFromMyLoads;

    /**
     * The host activity must implement this, because the click handlers cast getActivity() to it.
     */
    public interface CallActivity {
        void onStopSelected(
                // trip no longer current
                RowMovement movement,

                int position,
                boolean isOffer);
    }

    /**
     * Assigned only when onCreateView finds a movement; otherwise it stays null and the try block
     * in onDestroyView catches the resulting exception.
     */
    private AttemptLTLResendBroadcastReceiver mLTLResendBroadcastReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_assignment_list, container, false);
        ButterKnife.bind(this, rootView);
        if (this.getArguments() != null)
            Util.dumpIntent(new Intent().putExtras(this.getArguments()));

        // get movement object from arguments (if applicable)
        if (getArguments() != null && getArguments().containsKey(ARG_MOVEMENT))
            mRowMovement = (RowMovement) getArguments().getSerializable(ARG_MOVEMENT);
        else
            mRowMovement = Utility.getCurrentMovement(getActivity());
        Log.d(Util.getTag(), "AssignmentListFragment.onCreateView: mRowMovement=[" + mRowMovement + "]");

        // With no movement, the inflated layout is returned without adapters, listeners or
        // receiver, so refreshAdapter must not be called afterwards.
        if (mRowMovement == null) {
            Log.e(Util.getTag(), "AssignmentListFragment.onCreateView: mRowMovement is null, exiting.");
        } else {
            // get flag from arguments (if applicable)
            if (getArguments() != null && getArguments().containsKey("calledFromMyLoads"))
                wasCalledFromMyLoads = getArguments().getBoolean("calledFromMyLoads", false);
            else
                wasCalledFromMyLoads = false;


            // clear any pending refresh request
            Utility.clearRefreshMovement(getActivity());

            // set the refresh listener
            mSwipeLayout.setOnRefreshListener(this);

            // set the "spinning" colors
            mSwipeLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary);

            Log.e(Util.getTag(), "Starting LTL refresh BroadcastReceiver...");
            // The intent is restricted to this app's package, with "immediate" set to true and the
            // movement under "current_move".
            mLTLResendBroadcastReceiver = new AttemptLTLResendBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter("com.tms.android.action.ltlBroadcast");
            getActivity().registerReceiver(mLTLResendBroadcastReceiver, intentFilter);
            Intent broadcastIntent = new Intent("com.tms.android.action.ltlBroadcast");
            broadcastIntent.setPackage(getActivity().getPackageName());
            Bundle broadcastBundle = new Bundle();
            broadcastBundle.putBoolean("immediate", true);
            broadcastBundle.putSerializable("current_move", mRowMovement);
            broadcastIntent.putExtras(broadcastBundle);
            getActivity().sendBroadcast(broadcastIntent);
            Log.e(Util.getTag(), "LTL refresh BroadcastReceiver running.");

            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // A single divider instance decorates both lists.
            RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
            mRecyclerView.addItemDecoration(itemDecoration);

            mOffersRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mOffersRecyclerView.addItemDecoration(itemDecoration);


            if (ContextWrapper.CONTEXT == null)
                ContextWrapper.CONTEXT = getActivity().getApplicationContext();

            // The host receives null when the movement is current and the movement itself
            // otherwise. The same rule applies to offers, which pass true as the last argument.
            mClickHandler = new AssignmentAdapter.AssignmentAdapterOnClickHandler() {
                @Override
                public void onClick(int selectedPosition) {
                    Log.d(Util.getTag(), "onClick: non-offers clicked.");

                    ((CallActivity) getActivity()).onStopSelected(
                            mRowMovement == null || mRowMovement.isCurrent() ?
                                    null : mRowMovement,
                            selectedPosition,
                            false);
                }
            };
            assignmentAdapter = new AssignmentAdapter(getActivity(),
                    mRowMovement,
                    mClickHandler,
                    wasCalledFromMyLoads);

            mClickHandler_offers = new AssignmentAdapter.AssignmentAdapterOnClickHandler() {
                @Override
                public void onClick(int selectedPosition) {
                    Log.d(Util.getTag(), "onClick: OFFER clicked");

                    ((CallActivity) getActivity()).onStopSelected(
                            mRowMovement == null || mRowMovement.isCurrent() ?
                                    null : mRowMovement,
                            selectedPosition,
                            true);
                }
            };
            assignmentAdapter_offered = new AssignmentAdapter_Offered(getActivity(),
                    mRowMovement,
                    mClickHandler_offers);

            mRecyclerView.setAdapter(assignmentAdapter);
            mOffersRecyclerView.setAdapter(assignmentAdapter_offered);

            // Runs here with the movement just created, before any reload below, so the offers
            // views match the first data shown.
            showOffersViews();

            // For the current movement, logged transactions are replayed first and the movement is
            // then re-read, so the lists show local changes. refreshAdapter also stops the spinner
            // started here.
            if (mRowMovement.isCurrent()) {
                // and start the refresh animation
                mSwipeLayout.setRefreshing(true);

                Log.i(Util.getTag(), "AssignmentListFragment.onCreateView: mRowMovement is current, replaying transaction log...");
                Utility.replayTransactionLog(getActivity());

                mRowMovement = Utility.getCurrentMovement(getActivity());
                Log.d(Util.getTag(), "AssignmentListFragment.onCreateView: mRowMovement set to [" + mRowMovement + "]");
                refreshAdapter();
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Each cleanup step has its own try block, so a failure stopping the service still lets
        // the receiver be unregistered.
        try {
            getActivity().stopService(new Intent(getActivity(), AttemptLTLResendService.class));
        } catch (Exception ex) {
            Log.e(Util.getTag(), "Unable to stop AttemptLTLResendService. Please investigate.", ex);
        }
        try {
            // The alarm is cancelled before the receiver is unregistered.
            mLTLResendBroadcastReceiver.cancelAlarm(getActivity().getApplicationContext());
            getActivity().unregisterReceiver(mLTLResendBroadcastReceiver);
        } catch (Exception ex) {
            Log.e(Util.getTag(), "Unable to deregister LTL Resend b-receiver. May just be null handling, but please investigate.", ex);
        }
    }

    @Override
    public void onRefresh() {
        Log.i(Util.getTag(), "AssignmentListFragment: in onRefresh()");

        ((LmeActivity)getActivity()).updateOfflineIndicator();
        // The host must be an LmeActivity; its connection flag is read after the offline indicator
        // is updated.
        if (!((LmeActivity)getActivity()).mIsConnected) {
            Log.i(Util.getTag(), "AssignmentListFragment: offline, cannot refresh data");
            Utility.replayTransactionLog(getActivity());

            // Only a missing or current movement is reloaded from storage; a non-current one is
            // redrawn unchanged.
            if (mRowMovement == null || mRowMovement.isCurrent())
                mRowMovement = Utility.getCurrentMovement(getActivity());
            refreshAdapter();

            // turn off the refreshing animation
            mSwipeLayout.setRefreshing(false);
        } else {

            // A non-current movement is fetched by id; the lists are redrawn when it arrives.
            if (mRowMovement != null && (mRowMovement.isCurrent() == false)) {
                Log.i(Util.getTag(), "AssignmentListFragment.onRefresh: Calling GetMovementByID().execute(id)");
                // The spinner and redraw are handled by the task's onPreExecute and onPostExecute.
                new GetMovementByID().execute(mRowMovement.getId());
            } else {
                Log.i(Util.getTag(), "AssignmentListFragment.onRefresh: Calling Utility.setRefreshMovement()");
                // Nothing here stops the spinner; it keeps running until refreshAdapter is called.
                Utility.setRefreshMovement(getActivity());
            }
        }
    }

    /**
     * Does not redraw the lists; call refreshAdapter afterwards.
     */
    public void setRowMovement(RowMovement rm) {
        Log.d(Util.getTag(), "setRowMovement() called with: rowMovement = [" + rm + "]");
        mRowMovement = rm;
    }

    /**
     * Needs the adapters built in onCreateView. A null movement leaves the lists as they are but
     * still stops the spinner.
     */
    public void refreshAdapter() {
        Log.i(Util.getTag(), "AssignmentListFragment: in refreshAdapter()");

        if (mRowMovement != null) {
            assignmentAdapter.swap(mRowMovement);
            assignmentAdapter_offered.swap(mRowMovement);
            showOffersViews();
        }

        // stop the refreshing indicator
        if (this.mSwipeLayout.isRefreshing()) {
            this.mSwipeLayout.setRefreshing(false);
        }
    }

    /**
     * Example: zero offered stops hides the header, list and footer; three offered stops show all
     * of them. The movement must be non-null.
     */
    private void showOffersViews() {
        int visibility = View.GONE;
        if (mRowMovement.getOfferedStops().size() > 0)
            visibility = View.VISIBLE;

        mOffersHeader.setVisibility(visibility);
        mOffersRecyclerView.setVisibility(visibility);
        mOffersFooter.setVisibility(visibility);
    }

    /**
     * A non-static inner task, so it reads and replaces the fragment's movement and uses its
     * views. The background result is true only when a non-empty reply parses into at least one
     * movement, and the first one becomes mRowMovement.
     */
    class GetMovementByID extends AsyncTask<String, Void, Boolean> {

        private String mToastMessage = "";
        private boolean logout;

        protected void onPreExecute() {
            mSwipeLayout.setRefreshing(true);
        }

        @Override
        protected Boolean doInBackground(String... id) {
            // A detached fragment gives false, leaves the toast message empty and does not log
            // out.
            if (getActivity() == null) {
                return false;
            } else {
                Context context = getActivity().getApplicationContext();
                try {

                    HttpRequest request = TmsHttpRequest.get(getActivity(), "/movements/" + id[0], null);

                    // The body is checked before the status code, so the unauthorized branch runs
                    // only for an empty reply; a non-empty reply is parsed whatever its status
                    // code.
                    if (!request.isBodyEmpty()) {
                        OneRingParser mParser = new OneRingParser();
                        List<RowMovement> moves = (List<RowMovement>) mParser.parseDataSet(request.body(), RowMovement.class);

                        if (!moves.isEmpty()) {
                            mRowMovement = moves.get(0);
                            return true;
                        }
                    } else if (request.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        mToastMessage = "Network error. Logging out.";

                        new Util().clearDeviceEntry(context);

                        new GcmUtil().clearRegistrationId(context);

                        Utility.setCurrentMovement(context, null);

                        logout = true;
                    }
                } catch (HttpRequest.HttpRequestException hre) {
                    Log.e(Util.getTag(), "Exception getting movement details for ID [" + id[0] + "]", hre);
                    mToastMessage = "Network error: [" + hre.getMessage() + "]. Please retry.";
                }
                // Reached for an empty parsed list, for an empty reply that is not a 401, and
                // after a request exception.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean available) {
            mSwipeLayout.setRefreshing(false);
            if (available) {
                refreshAdapter();
            }

            // Shown only while attached; the message is then cleared so a later run does not
            // repeat it.
            if (!mToastMessage.isEmpty() && getActivity() != null) {
                Toast.makeText(getActivity(), mToastMessage, Toast.LENGTH_LONG).show();
                mToastMessage = "";
            }

            if (logout) {
                // The welcome screen opens only after this task sees the user signed out.
                new WaitForLogoutTask().execute();
            }
        }
    }

    /**
     * Polls the sign-in state every 250 ms on a background thread. When it is signed out, it opens
     * the welcome screen and finishes the host activity. An interrupt is ignored and the loop
     * keeps polling.
     */
    public class WaitForLogoutTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            while (Util.isSignedIn(getActivity().getApplicationContext())) {
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                }
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            startActivity(new Intent(getActivity().getApplicationContext(), WelcomeScreenActivity.class));
            getActivity().finish();
        }
    }
}
