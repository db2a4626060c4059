/*
 * Shows the user's rapid alert messages as a list and offers menu actions to mark all of them read
 * or confirmed, or to reload them. onCreate clears the launcher badge, sets up the RecyclerView
 * and starts PopulateAlertsTask. That task fetches the messages over HTTP in the background,
 * parses them into TableRow objects and builds a RapidAlertAdapter, then attaches it on the UI
 * thread. The mark-all actions send a PUT on plain worker threads and show the server's response
 * body as a toast through mUiHandler. mListAlerts and mRapidAlertAdapter are written in the
 * background step and only read after it finishes.
 */
package com.tms.android.rapidalert;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.gcm.GcmIntentService;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.DividerItemDecoration;
import com.tms.android.parsers.AlertMessageParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class RapidAlertListActivity extends LmeUserActivity {
    @Bind(R.id.recyclerView) RecyclerView mRecyclerViewAlerts;

    /**
     * Passed to the base class's setContentView overload together with the layout.
     */
    public final String functionalArea = "R";
    private RapidAlertAdapter mRapidAlertAdapter;
    /**
     * Starts empty. If a load returns an empty body, neither this list nor the adapter changes. On
     * the first load the adapter then stays null and the list shows nothing, while on a refresh
     * the previous results remain.
     */
    private List<TableRow> mListAlerts = new ArrayList<TableRow>();
    /**
     * Built on the thread that creates the activity, which is the main thread. Runnables posted
     * here from the worker threads therefore run on the UI thread.
     */
    private Handler mUiHandler = new Handler();
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list, false, functionalArea);
        // Must come after setContentView, because the recyclerView id has to exist in the view
        // hierarchy by now or binding throws.
        ButterKnife.bind(this);

        // Resets both the launcher icon badge and the shared static count. onResume repeats this
        // so that coming back to the screen clears them as well.
        ShortcutBadger.removeCount(getApplicationContext());
        GcmIntentService.badgeCount = 0;

        mRecyclerViewAlerts.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewAlerts.setHasFixedSize(true);

        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewAlerts.addItemDecoration(itemDecoration);
        // Only the top padding is forced to 0. The left, right and bottom values are read back and
        // kept.
        mRecyclerViewAlerts.setPadding(mRecyclerViewAlerts.getPaddingLeft(), 0, mRecyclerViewAlerts.getPaddingRight(), mRecyclerViewAlerts.getPaddingBottom());

        new PopulateAlertsTask().execute();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity. LoadMaster is then started with CLEAR_TOP,
        // so an existing LoadMaster in the task is brought forward and the activities above it are
        // dropped.
        super.onBackPressed();

        Intent parentIntent = new Intent(this, LoadMaster.class);
        parentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(parentIntent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rapid_alert_list, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        ShortcutBadger.removeCount(getApplicationContext());
        GcmIntentService.badgeCount = 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item returns true below, including ids not listed here, so no selection is passed
        // on to the base class.
        switch (item.getItemId()) {
            case R.id.menu_all_read:
                markAllRead();
                break;
            case R.id.menu_all_confirmed:
                markAllConfirmed();
                break;
            case R.id.menu_refresh:
                // Refresh reuses the same load path as onCreate and replaces the adapter when the
                // task finishes.
                new PopulateAlertsTask().execute();
        }

        return true;
    }

    private void markAllConfirmed() {
        Thread t = new Thread() {

            public void run() {
                // Even though the toast itself is posted to mUiHandler and shown on the main
                // thread.
                Looper.prepare(); //For Preparing Message Pool for the child Thread
                final String message;
                try {
                    HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/alerts/messages/confirm", null);
                    // body() is read inside the try so that network and read failures land in the
                    // catch. There they are only logged, and no toast appears.
                    message = request.body();
                }
                catch (Exception ex) {
                    Log.e(Util.getTag(getApplicationContext()), "Unable to confirm rapid alerts", ex);
                    return;
                }

                mUiHandler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        t.start();
    }

    /**
     * Works the same way as markAllConfirmed and differs only in the endpoint and the log text.
     */
    public void markAllRead() {
        Thread t = new Thread() {

            public void run() {
                Looper.prepare(); //For Preparing Message Pool for the child Thread
                final String message;
                try {
                    HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/alerts/messages/read", null);
                    message = request.body();
                }
                catch (Exception ex) {
                    Log.e(Util.getTag(getApplicationContext()), "Unable to mark rapid alerts read", ex);
                    return;
                }

                mUiHandler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        t.start();
    }

    /**
     * Keeps the list reference it is given and reads it for both counts and binding. Being a
     * static nested class, it reaches the activity only through mContext.
     */
    static class RapidAlertAdapter extends RecyclerView.Adapter<RapidAlertAdapter.ViewHolder> {
        private List<TableRow> mMessages;
        private Context mContext;

        public RapidAlertAdapter(Context context, List<TableRow> messages) {
            mContext = context;
            mMessages = messages;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            
            // Passing the parent with false applies the parent's layout params without attaching
            // the view. RecyclerView attaches the row itself.
            View convertView = inflater.inflate(R.layout.alert_message_listrow, parent, false);
            ViewHolder viewHolder = new ViewHolder(convertView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            final TableRow message = mMessages.get(position);

            viewHolder.tvAlertType.setText(message.getString("alert_id"));
            viewHolder.tvAlertUser.setText(message.getString("user_id"));
            viewHolder.tvAlertDate.setText(message.getDateTimeAsString("created_date"));
            viewHolder.tvAlertText.setText(message.getString("msg"));

            // Both branches set a colour because row views are recycled. A reused view that last
            // showed an unread message would otherwise keep the yellow highlight.
            if (!message.getBoolean("is_read"))
                viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.yellowHighlightColor));
            else
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);

            // A fresh listener is set on each bind so that it captures this position's message and
            // not one from an earlier use of the view.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {	// Intent for individual alert
				@Override
				public void onClick(View view) {
					// go to the RapidAlertActivity class and passes information
					Intent alertViewActivity = new Intent(mContext, RapidAlertActivity.class);
					alertViewActivity.putExtra("message", message);
					mContext.startActivity(alertViewActivity);
				}
			});
        }

        @Override
        public int getItemCount() {
            return mMessages.size();
        }

        /**
         * Inflated rows are bound once in the constructor. Later rebinds only change the text and
         * colours.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.alertMessageId) TextView tvAlertType;
            @Bind(R.id.alertMessageUser) TextView tvAlertUser;
            @Bind(R.id.alertDate) TextView tvAlertDate;
            @Bind(R.id.alertMessageText) TextView tvAlertText;

            public ViewHolder(View convertView) {
                super(convertView);
                ButterKnife.bind(this, convertView);
            }
        }
    }

    private class PopulateAlertsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // mProgressBar comes from the base class and is hidden again in onPostExecute.
            mProgressBar.setVisibility(View.VISIBLE);	//progress bar visible
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                HashMap<String, String> localParams = new HashMap<>();
                // These filter values are sent to the server unchanged as request parameters.
                localParams.put("isRead","B");
                localParams.put("isConfirmed","N");

                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/alerts/messages", localParams);

                // An empty body skips parsing entirely and leaves the fields as they were.
                if (!request.isBodyEmpty()) {
                    AlertMessageParser tripStopParser = new AlertMessageParser(AlertMessageParser.ALERT_MESSAGE_LIST);
                    mListAlerts = tripStopParser.parseDataSet(request.body());
                    // A new adapter is built on each successful load instead of updating the old
                    // one. onPostExecute then swaps it into the view.
                    mRapidAlertAdapter = new RapidAlertAdapter(RapidAlertListActivity.this, mListAlerts);
                }
            }

            catch (Exception ex) {
                Log.e(Util.getTag(getApplicationContext()), "Unable to get rapid alerts", ex);
                // After any failure, including a parse error, the list and adapter are both
                // replaced by empty ones. The screen then shows zero results rather than stale
                // ones.
                mListAlerts = new ArrayList<TableRow>();
                mRapidAlertAdapter = new RapidAlertAdapter(RapidAlertListActivity.this, mListAlerts);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mProgressBar.setVisibility(View.GONE);
            // This runs on the UI thread, so it is the place where the adapter built in the
            // background is attached to the view.
            mRecyclerViewAlerts.setAdapter(mRapidAlertAdapter);

            // Message 0 goes to mEmptyListHandler only when no alerts are held after the load.
            if (mListAlerts.size() == 0)
                mEmptyListHandler.sendEmptyMessage(0);

            TextView lblResultsBar = (TextView) findViewById(R.id.resultsBar);
            // The count shown is the list size. For example, three parsed messages pass 3 together
            // with the label text.
            Util.updateSearchResultCount(lblResultsBar, mListAlerts.size(), "Rapid Alert Message");
        }
    }
}
