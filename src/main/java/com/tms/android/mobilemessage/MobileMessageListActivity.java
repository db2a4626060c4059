/*
 * Lists the mobile messages for a carrier driver's movement and opens either a message or a
 * new-message screen. onCreate reads the movement row and the one-man-band flag from the intent,
 * binds the views and runs PopulateMessagesTask. The task also runs on every onResume and from the
 * refresh menu item. It takes the driver and move ids from the movement row or from the current
 * PIN, fetches and parses the message list, and builds MobileMessageAdapter. onPostExecute
 * installs that adapter, signals an empty list and updates the result count. Tapping a row opens
 * MobileMessageDetailActivity with that message; the add item opens it in mode 0 with the movement
 * row.
 */
package com.tms.android.mobilemessage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.carrierdrivers.LmeCarrierDriverActivity;
import com.tms.android.carrierdrivers.PINUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.DividerItemDecoration;
import com.tms.android.parsers.MobileMessageParser;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows mobile messages for current Driver/Shipment
 */
public class MobileMessageListActivity extends LmeCarrierDriverActivity {

    //Constants
    static final int OPEN_REQUEST = 0;  // Request Code to open a message
    /**
     * Request code sent with the add-message screen from onOptionsItemSelected.
     */
    static final int NEW_REQUEST = 1;

    //Declarations
    public final String functionalArea = "D";
    @Bind(R.id.recyclerView)
    RecyclerView mRecyclerViewAlerts;
    @Bind(R.id.fab)
    FloatingActionButton mFloatingActionButton;
    /**
     * Each task run replaces the whole list instead of adding to it. It starts empty so
     * onPostExecute can read its size even if the first fetch fails.
     */
    private List<TableRow> mListMessages = new ArrayList<>();
    /**
     * Stays null when the server returns no messages; setting a null adapter leaves no rows on
     * screen.
     */
    private MobileMessageAdapter mMessageAdapter;
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();
    /**
     * The serializable "data" extra. In a one-man-band session, its override_driver_id and id
     * choose which messages to fetch, and it is passed on to the new-message screen.
     */
    private RowMovement mMoveRow;
    // is this screen being called with a Single Carrier Driver PIN (One Man Band)  true=yes   false=no
    private boolean mOneManBand_flag;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Load the layout and set the title bar for this screen
        setContentView(R.layout.generic_list, false, functionalArea);

        ButterKnife.bind(this);

        // get data passed to Activity
        mMoveRow = (RowMovement) this.getIntent().getSerializableExtra("data");

        // Are we in a One Man Band Session?
        mOneManBand_flag = getIntent().getBooleanExtra("oneManBand_flag", false);

        // setup recyclerview layout manager
        mRecyclerViewAlerts.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewAlerts.setHasFixedSize(true);
        // Draws vertical dividers between message rows.
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewAlerts.addItemDecoration(itemDecoration);

        // Keeps the other padding as it was and sets only the top padding to 0.
        mRecyclerViewAlerts.setPadding(mRecyclerViewAlerts.getPaddingLeft(), 0,
                mRecyclerViewAlerts.getPaddingRight(), mRecyclerViewAlerts.getPaddingBottom());

        //Query the service and update the list of messages
        new PopulateMessagesTask().execute();

    }

    @Override
    protected void onResume() {
        // Fetches again each time the screen comes back to the foreground, which picks up messages
        // changed or added in the detail screen.
        super.onResume();
        //Update the list in case there were changes in the detail activity
        new PopulateMessagesTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add and refresh items in this menu are handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.add_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_add:
                // Create an intent.
                Intent intent = new Intent(getApplicationContext(),
                        MobileMessageDetailActivity.class);
                // The add action sends mode 0 and the movement row, while a row tap sends the
                // message row itself.
                intent.putExtra("mode", 0);
                intent.putExtra("oneManBand_flag", mOneManBand_flag);
                // data passed = standard Multi Carrier Driver Tracking Object
                // - either MC Loads_All grid object or OneMan Band single object
                //Carrier Driver Details Object
                intent.putExtra("data", mMoveRow);
                // The list reloads in onResume when this screen returns.
                startActivityForResult(intent, NEW_REQUEST);
                break;
            case R.id.menu_refresh:
                //Update the list in case there were changes in the detail activity
                new PopulateMessagesTask().execute();
                break;
        }
        // Reports every menu item as handled, including any item that matches neither case.
        return true;
    }
    /**
     * Fetches messages
     */
    @SuppressLint("StaticFieldLeak")
    private class PopulateMessagesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Make the spinner visible.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // get the driverID for messaging  (movementID also needed for one man band sessions)
                String driverID = null;
                String moveID = null;
                // In a one-man-band session both ids come from the movement row; otherwise both
                // are looked up for the current PIN.
                if (mOneManBand_flag) {
                    driverID = mMoveRow.getString("override_driver_id");
                    moveID = mMoveRow.getId();
                } else {
                    driverID = PINUtil.getCarrierDriverIDForPIN(PINUtil.getCurrentPIN());
                    moveID = PINUtil.getMoveIDForPIN(PINUtil.getCurrentPIN());
                }

                HashMap<String, String> localParams = new HashMap<>(); //not currently used
                // With driverID "D7" and moveID "M9", the path is "/carrierDriver/D7/M9/messages";
                // localParams is passed empty.
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(),
                        "/carrierDriver/" + driverID + "/" + moveID + "/messages",
                        localParams);
                int responseCode = request.code();
                // A 204 or an empty body skips parsing and clears mListMessages and
                // mMessageAdapter.
                if (!request.isBodyEmpty() && responseCode != HttpURLConnection.HTTP_NO_CONTENT) {
                    // Returned a success with messages
                    MobileMessageParser messageParser = new MobileMessageParser(MobileMessageParser.MOBILE_MESSAGE_LIST);
                    // Replaces the list with the parsed rows, and the new adapter wraps this same
                    // list object.
                    mListMessages = messageParser.parseDataSet(request.body());
                    mMessageAdapter = new MobileMessageAdapter(MobileMessageListActivity.this, mListMessages, mOneManBand_flag);
                } else {
                    mListMessages = new ArrayList<>();
                    mMessageAdapter = null;
                }
            } catch (Exception e) {
                // A failure anywhere above, such as a null movement row or a failed request,
                // leaves mListMessages and mMessageAdapter as the previous run set them. On the
                // first run, that means an empty list and no adapter.
                Log.d(Util.getTag(MobileMessageListActivity.this.getApplicationContext()),
                        "Unable to get messages.");
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void v) {

            if (mProgressBar != null && mProgressBar.isShown()) {
                mProgressBar.setVisibility(View.GONE);
            }
            // Runs on the UI thread and installs the adapter built in the background, or null when
            // there was nothing to show.
            mRecyclerViewAlerts.setAdapter(mMessageAdapter);
            // An empty list notifies the empty-list handler; this covers a 204, an empty body, a
            // parse that returns no rows, and a failed first fetch.
            if (mListMessages.size() == 0) {
                mEmptyListHandler.sendEmptyMessage(0);
            }

            // Shows the message count with the "Message" label in the resultsBar view; three
            // parsed rows give a count of 3.
            Util.updateSearchResultCount((TextView) findViewById(R.id.resultsBar),
                    mListMessages.size(), "Message");
            Util.hideSoftKeyboard(MobileMessageListActivity.this);
        }

    }

    /**
     * Custom {@link RecyclerView.Adapter} that binds Carrier Driver messages to views
     */
    static class MobileMessageAdapter extends RecyclerView.Adapter<MobileMessageAdapter.ViewHolder> {

        /**
         * Used to start the detail screen when a row is tapped.
         */
        private Context mContext;
        /**
         * The same list object the activity holds, so an index in it is also the adapter position.
         */
        private List<TableRow> mMessages;
        /**
         * Passed on to the detail screen with each tapped message.
         */
        private boolean mOneManBand_flag;

        MobileMessageAdapter(Context context, List<TableRow> messages, boolean oneManBand_flag) {

            mContext = context;
            mMessages = messages;
            mOneManBand_flag = oneManBand_flag;

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            //Inflate a new one and create its view holder
            View convertView = inflater.inflate(R.layout.alert_message_listrow_carrierdriver,
                    parent, false);
            // Return a new holder instance
            ViewHolder viewHolder = new ViewHolder(convertView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {

            final TableRow message = mMessages.get(position);
            // A missing "__incoming" counts as false, so such a message is labelled Outgoing.
            Boolean incoming = message.getBoolean("__incoming", false);
            String temp = "MobileMessageAdapter: __incoming value: [" + incoming + "]";
            Log.d(Util.getTag(), temp);
            String type = (incoming) ? "Incoming" : "Outgoing";
            viewHolder.tvAlertType.setText(type);

            viewHolder.tvAlertUser.setText(message.getString("posted_by"));
            viewHolder.tvAlertDate.setText(message.getDateTimeAsString("posted_date"));
            viewHolder.tvAlertText.setText(message.getString("comments"));
            // The attachment icon is visible only when attach_filename is non-empty.
            viewHolder.ivAttachmentIcon
                    .setVisibility((!message.getString("attach_filename")
                            .isEmpty()) ? View.VISIBLE : View.GONE);

            // Each bind sets a new listener that captures this position's message, so a recycled
            // holder opens the message it now shows.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent alertViewActivity = new Intent(mContext,
                            MobileMessageDetailActivity.class);
                    // Sends the message row itself; the detail screen is started with
                    // startActivity, not for a result.
                    alertViewActivity.putExtra("message", message);
                    alertViewActivity.putExtra("oneManBand_flag", mOneManBand_flag);
                    mContext.startActivity(alertViewActivity);

                }
            });

        }

        @Override
        public int getItemCount() {
            return mMessages.size();
        }

        /**
         * Being static, a holder keeps no reference to an adapter or activity instance.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {

            @Bind(R.id.alertMessageId)
            TextView tvAlertType;
            @Bind(R.id.alertMessageUser)
            TextView tvAlertUser;
            @Bind(R.id.alertDate)
            TextView tvAlertDate;
            @Bind(R.id.alertMessageText)
            TextView tvAlertText;
            @Bind(R.id.attachIcon)
            ImageView ivAttachmentIcon;

            public ViewHolder(View convertView) {
                super(convertView);
                // Fills the five annotated fields from the inflated row before onBindViewHolder
                // uses them.
                ButterKnife.bind(this, convertView);
            }
        }
    }
}
