/*
 * Shows the list of MC messages fetched from the "/mcmessages" endpoint and lets the user open,
 * refresh, filter or compose messages. onCreate clears the launcher badge, wires row clicks and
 * starts GetMessagesTask. That task fetches and parses on a background thread into mRowMcMessages
 * and a new McMessageAdapter, then attaches the adapter on the UI thread and updates the empty
 * state and result count. The filter menu opens McFilterMessageActivity for a result, and the
 * HashMap it returns is kept in params and sent with every later fetch.
 */
package com.tms.android.mc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.gcm.GcmIntentService;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMcMessage;
import com.tms.android.lib.parsers.McMessageParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class McMessageListActivity extends LmeUserActivity {

    /**
     * Request code given to startActivityForResult for the filter screen and matched again in
     * onActivityResult.
     */
    static final int FILTER_MESSAGE_REQUEST = 0;
    /**
     * Passed to setContentView along with the layout.
     */
    public final String functionalArea = "O";
    ListView listViewMessages;
    ProgressBar pb;
    private McMessageAdapter mMcMessageAdapter;
    private List<RowMcMessage> mRowMcMessages = new ArrayList<>();
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();
    /**
     * Filter chosen on the filter screen, sent as the request parameters of each fetch; it starts
     * as null and only changes when the filter screen returns data.
     */
    HashMap<String, String> params = null;
    /**
     * Created during field initialisation on the thread that constructs the activity, so runnables
     * posted to it from the click thread run there.
     */
    Handler uiHandler = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list_listview, false, functionalArea);
        ButterKnife.bind(this);
        // Opening the list clears both the launcher badge and the static counter in
        // GcmIntentService, so the next count starts again from zero.
        ShortcutBadger.removeCount(getApplicationContext());
        GcmIntentService.badgeCount = 0;

        pb = (ProgressBar) findViewById(R.id.progressBar);
        pb.setVisibility(View.GONE);


        // Get handle to listview and wire up click callbacks
        listViewMessages = (ListView) findViewById(R.id.listView);
        listViewMessages.setClickable(true);
        listViewMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


                // The row object held by the adapter is passed on as-is to McMessageActivity
                // below.
                final RowMcMessage message = (RowMcMessage) listViewMessages.getItemAtPosition(position);
                pb.setVisibility(View.VISIBLE);

                // The worker thread only posts work to uiHandler, so building the Intent, hiding
                // pb and starting McMessageActivity all happen on the handler's thread.
                Thread t = new Thread(){


                    public void run(){
                        Looper.prepare(); //For Preparing Message Pool for the child Thread

                        try {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent messageViewActivity = new Intent();
                                    messageViewActivity.setClass(getApplicationContext(), McMessageActivity.class);
                                    messageViewActivity.putExtra("mcMessage", message);
                                    pb.setVisibility(View.GONE);
                                    startActivity(messageViewActivity);
                                }
                            });

                        } catch(Exception e){

                            String logTag = Util.getTag(getApplicationContext());
                            Log.e(logTag, "Unable to show message details");
                        }
                        // Queued after the start runnable, so pb is hidden a second time once the
                        // activity has been started; it also hides pb if the post above threw.
                        uiHandler.post(new DismissProgressRunnable());

                    }
                };

                t.start();

            }
        });

        new GetMessagesTask().execute();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_filter_and_refresh, menu);
        // Returning true makes the new, filter and refresh items appear in the action bar.
        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Resuming repeats the badge reset from onCreate, so the badge is cleared again when the
        // user comes back to the list.
        ShortcutBadger.removeCount(getApplicationContext());
        GcmIntentService.badgeCount = 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.menu_new:
                // New message

                Intent newMessageActivity = new Intent();
                newMessageActivity.setClass(getApplicationContext(), McMessageSendActivity.class);
                startActivity(newMessageActivity);

                return true;
            case R.id.refresh:
                new GetMessagesTask().execute();
                return true;
            case R.id.menu_filter:
                Intent newFilterActivity = new Intent();
                // Mode 1 is read by McFilterMessageActivity to choose how it behaves.
                newFilterActivity.putExtra("mode", 1);
                newFilterActivity.setClass(getApplicationContext(), McFilterMessageActivity.class);
                startActivityForResult(newFilterActivity, FILTER_MESSAGE_REQUEST);

                return true;
            // Every other item is also reported as handled, so the superclass never sees it.
            default:
                return true;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded whatever the result code is. When no data comes back, params keeps
        // the previous filter, which may be null.
        if (requestCode == FILTER_MESSAGE_REQUEST) {
            // Apply the chosen filter, if any, and reload the list
            if (data != null) {
                params = (HashMap<String, String>) data.getSerializableExtra("result");
            }
            new GetMessagesTask().execute();
        }
    }

    /**
     * Fetches the list off the UI thread and swaps in a fresh adapter. Each run replaces
     * mRowMcMessages and mMcMessageAdapter rather than changing the old list.
     */
    private class GetMessagesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
            HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/mcmessages", params);
            // With an empty body the previous list and adapter stay as they were. On the first
            // load that means the empty initial list and no adapter.
            if (! request.isBodyEmpty()) {
                McMessageParser messageParser = new McMessageParser(McMessageParser.MCMESSAGE_LIST);
                mRowMcMessages = messageParser.parseDataSet(request.body());

                // Initialize the adapter
                mMcMessageAdapter = new McMessageAdapter(McMessageListActivity.this, mRowMcMessages);
            }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to get MC message list", e);
                // On failure the list becomes empty, so onPostExecute shows the empty state and a
                // count of 0. The adapter is rebuilt on the empty list.
                mRowMcMessages = new ArrayList<RowMcMessage>();
                mMcMessageAdapter = new McMessageAdapter(McMessageListActivity.this, mRowMcMessages);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            mProgressBar.setVisibility(View.GONE);
            // Runs on the UI thread, so the adapter built in the background is attached here and
            // never from doInBackground.
            listViewMessages.setAdapter(mMcMessageAdapter);
            // Show No Data Found if needed

            if (mRowMcMessages.size() == 0) {
                mEmptyListHandler.sendEmptyMessage(0);
            }


            TextView tvResultsBar = (TextView) findViewById(R.id.resultsBar);
            // The count comes from the same list that backs the adapter. For example, 3 parsed
            // rows give a count of 3, and a failed fetch gives 0.
            Util.updateSearchResultCount(tvResultsBar, mRowMcMessages.size(), "Message");


        }
    }

    /**
     * Opens McMessageActivity for the first message argument, with that message as the "mcMessage"
     * extra, and shows mProgressBar while it runs.
     */
    private class GetMessageTask extends AsyncTask<RowMcMessage, Void, Void> {
        @Override
        protected void onPreExecute() {

            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(RowMcMessage... params) {
            final RowMcMessage rowMcMessage = params[0];

            Intent messageViewActivity = new Intent();
            messageViewActivity.setClass(McMessageListActivity.this, McMessageActivity.class);
            messageViewActivity.putExtra("mcMessage", rowMcMessage);
            startActivity(messageViewActivity);

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {

            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter over a fixed list of messages: positions index straight into the list, and each
     * position is also its item id.
     */
    static class McMessageAdapter extends BaseAdapter {
        Context context;
        List<RowMcMessage> messages;

        public McMessageAdapter(Context context, List<RowMcMessage> messages) {
            this.context = context;
            this.messages = messages;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holds the three TextViews of one row layout and is stored as the row view's tag, so
         * recycled rows skip findViewById.
         */
        public static class ViewHolder {
            final TextView tvUnitId;
            final TextView tvMessageDate;
            final TextView tvMessageText;

            public ViewHolder(View convertView) {
                tvUnitId = (TextView) convertView.findViewById(R.id.unitId);
                tvMessageDate = (TextView) convertView.findViewById(R.id.messageDate);
                tvMessageText = (TextView) convertView.findViewById(R.id.messageText);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowMcMessage message = messages.get(position);
            ViewHolder holder;
            // A fresh row is inflated without being attached to parent, because the ListView
            // attaches the view itself.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.mc_message_listrow, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
                convertView = view;
            } else {
                // recycle existing view if passed as parameter
                // This will save memory and time on Android
                // This only works if the base layout for all classes are the same
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvUnitId.setText(message.getString("mc_unit_no"));
            holder.tvMessageDate.setText(message.getDateTimeAsString("message_send_date"));
            String messageText = "";
            // A null or empty main caption leaves the text blank. Otherwise the excerpt is added
            // after " - ", so caption "Stop" and excerpt "late" give "Stop - late".
            if (message.getMainCaption() != null && !message.getMainCaption().equals("")) {

                String freeformExcerpt = message.getFreeformExcerpt();
                if (freeformExcerpt.isEmpty()) {
                    messageText = message.getMainCaption();
                } else {
                    messageText = message.getMainCaption() + " - " + freeformExcerpt;
                }
            }
            holder.tvMessageText.setText(messageText);

            String result = message.getString("is_current");
            Log.d(Util.getTag(), "getView: result = [" + result + "]");
            // Grey out messages that are no longer current, highlight the rest
            if (result.equalsIgnoreCase("N")) {
                convertView.setBackgroundColor(Color.LTGRAY);
            } else {
                convertView.setBackgroundColor(Color.YELLOW);
            }
            return convertView;
        }
    }
    /**
     * Hides pb. It is posted to uiHandler because the click thread must not touch the view itself.
     */
    class DismissProgressRunnable implements Runnable{
        public void run(){
            pb.setVisibility(View.GONE);
        }
    }
}
