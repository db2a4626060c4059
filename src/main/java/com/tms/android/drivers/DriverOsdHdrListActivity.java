/*
 * Lists the current driver's OS&D headers and lets the user add, open or delete them.
 * GetOsdHdrListTask searches the server by the user's type master code, parses the XML into rows
 * on a background thread and, on the UI thread, replaces mRowOsdHdrs and builds an adapter whose
 * rows open a details screen on tap and offer deletion on long press. Deletion runs from the long
 * press, which stores the id in mOsdHeaderId, through dialogClickListener to DeleteOsdHdrTask,
 * which reloads the list on success. The list is fetched in onCreate and again in every onResume.
 */
package com.tms.android.drivers;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.adapters.OsdHdrListAdapter;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowOsdHdr;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.OsdHdrListParser;
import com.tms.android.lib.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DriverOsdHdrListActivity extends LmeDriverActivity {
    /**
     * Request codes sent with the open and new intents to DriverOsdHdrDetailsActivity.
     */
    static final int OPEN_REQUEST = 0;
    static final int NEW_REQUEST = 1;
    @Bind(R.id.recyclerView) RecyclerView mRecyclerViewOsdHeaders;
    private String mOsdHeaderId;
    /**
     * Starts empty so size() works before the first fetch; only a successful fetch replaces it.
     */
    private List<RowOsdHdr> mRowOsdHdrs = new ArrayList<>();
    private boolean mIsAllowedToAdd;
    private boolean mIsAllowedToDeleteHeader;
    private OsdHdrListAdapter mOsdHdrListAdapter;
    private Handler mUIHandler;
    private ProgressDialog mProgressDialog;
    /**
     * Sent a message whenever a fetch fails or returns no rows.
     */
    private final EmptyListHandler mEmptyListHandler = new EmptyListHandler();
    private final String functionalArea = "M";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes functionalArea along with the layout to the base activity's setContentView.
        setContentView(R.layout.generic_list, false, functionalArea);
        ButterKnife.bind(this);
        // The title and the search's driver_id both come from the current user's type master code;
        // with no user the title is left as is and the fetch reports failure.
        if (RowUsers.getCurrentUser() != null) {
            getSupportActionBar().setTitle("OS&D for " + RowUsers.getCurrentUser().getTypeMasterCode());
        }
        mUIHandler = new Handler();
        mRecyclerViewOsdHeaders.setLayoutManager(new LinearLayoutManager(this));
        // mOsdHdrListAdapter is still null here; GetOsdHdrListTask installs a real adapter once
        // rows arrive.
        mRecyclerViewOsdHeaders.setAdapter(mOsdHdrListAdapter);
        mRecyclerViewOsdHeaders.setHasFixedSize(true);
	RecyclerView.ItemDecoration itemDecoration =
        new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewOsdHeaders.addItemDecoration(itemDecoration);
        // When META is null, the add and delete permissions default to false.
        mIsAllowedToAdd = 
        (ContextWrapper.META == null) ? false :
        ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "toolbar:addAction");
        mIsAllowedToDeleteHeader =
        (ContextWrapper.META == null) ? false :
        ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "toolbar:deleteAction");
        // onResume runs right after onCreate, so a fresh launch starts this task and then a second
        // one.
        new GetOsdHdrListTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the activity returns to the foreground, for example after a details
        // screen closes, so edits made there show up in the list.
        new GetOsdHdrListTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_only, menu);
        // Hides menu_add when adding is not allowed; items with other ids stay as inflated.
        for (int i = 0; i < menu.size(); i++) {
            switch (menu.getItem(i).getItemId()) {
            case R.id.menu_add:
                if (! mIsAllowedToAdd) {
                    Log.d(Util.getTag(), "CarrierOsdHdrListActivity.onCreateOptionsMenu(): Not allowed to add records, hiding menu");
                    menu.getItem(i).setVisible(false);
                }
                break;
            default:
                break;
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_add:
            // Mode 0 opens the details screen for a new header; a tap on a row sends mode 2 with
            // that row.
            Intent i = new Intent(getApplicationContext(), DriverOsdHdrDetailsActivity.class);
            i.putExtra("mode", 0);
            startActivityForResult(i, NEW_REQUEST);
            break;
        default:
            // NO-OP
        }
        return true;
    }

    private class GetOsdHdrListTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Holds parsed rows between doInBackground and onPostExecute so that mRowOsdHdrs is
         * swapped only on the UI thread.
         */
        private List<RowOsdHdr> mResultRows;
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result;
            String body;
            // With no current user no request is made and the task reports failure.
            if (RowUsers.getCurrentUser() == null) {
                result = Boolean.FALSE;
            } else  {
                HashMap<String, String> qParams = new HashMap<>();
                qParams.put("driver_id", RowUsers.getCurrentUser().getTypeMasterCode());
                body = TmsHttpRequest.getWithCaching(getApplicationContext(), mUIHandler,
                                                     "/osd/header/search", qParams, null, null);
                // An empty body or one that does not begin with the XML declaration counts as
                // failure.
                if (Util.isEmptyString(body) || (! body.startsWith("<?xml"))) {
                    result = Boolean.FALSE;
                } else  {
                    OsdHdrListParser parser = new OsdHdrListParser("osd_hdr");
                    mResultRows = parser.parseDataSet(body);
                    result = Boolean.TRUE;
                }
            }
            return result;
        }
        @Override
        protected void onPostExecute(Boolean isSuccess) {
            mProgressBar.setVisibility(View.GONE);
            if (isSuccess) {
                mRowOsdHdrs = mResultRows;
            }
            // Three outcomes: success with rows builds a new adapter; success with zero rows
            // clears the adapter and sends the empty message; failure keeps the old rows and
            // adapter but still sends the empty message. For example, a failed reload after 5 rows
            // still shows 5 in the results bar.
            if (isSuccess && (mRowOsdHdrs.size() > 0)) {
                mOsdHdrListAdapter = new OsdHdrListAdapter(mRowOsdHdrs) {
                    @Override
                    public void onBindViewHolder(final OsdHdrListAdapter.ViewHolder viewHolder,
                                                 int position) {
                        // Binds using the holder's adapter position rather than the given position
                        super.onBindViewHolder(viewHolder, viewHolder.getAdapterPosition());
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                // The size checks keep get() from being called on an empty list.
                                if (mRowOsdHdrs.size() > 0) {
                                    Intent i = new Intent(getApplicationContext(), 
                                                          DriverOsdHdrDetailsActivity.class);
                                    i.putExtra("osdHdr", mRowOsdHdrs.get(viewHolder.getAdapterPosition()));
                                    i.putExtra("mode", 2);
                                    startActivityForResult(i, OPEN_REQUEST);
                                }
                            }
                        });

                        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return false;
                                // The long press is consumed even when deletion is not allowed;
                                // the dialog message includes the header id.
                                if (mIsAllowedToDeleteHeader && (mRowOsdHdrs.size() > 0)) {
                                    RowOsdHdr osdHdr = mRowOsdHdrs.get(viewHolder.getAdapterPosition());
                                    mOsdHeaderId = osdHdr.getString("id");
                                    AlertDialog.Builder builder = new AlertDialog.Builder(DriverOsdHdrListActivity.this, R.style.McLeod_Dialogs);
                                    builder.setMessage("Delete OSD " + mOsdHeaderId + "?")
                                           .setPositiveButton("Yes", dialogClickListener)
                                           .setNegativeButton("No",  dialogClickListener).show();
                                }
                                return true;
                            }
                        });
                    }
                };
                mRecyclerViewOsdHeaders.setAdapter(mOsdHdrListAdapter);
            } else {
                 if (isSuccess) {
                     mOsdHdrListAdapter = null;
                     mRecyclerViewOsdHeaders.setAdapter(null);
                 }
                 mEmptyListHandler.sendEmptyMessage(0);
            }
            // Runs for every outcome, counting whatever mRowOsdHdrs holds, and then hides the soft
            // keyboard.
            Util.updateSearchResultCount((TextView)findViewById(R.id.resultsBar),
                                         mRowOsdHdrs.size(), "OS&D Header");
            Util.hideSoftKeyboard(DriverOsdHdrListActivity.this);
        }
    }

    private class DeleteOsdHdrTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Holds the server's response body for the failure toast; it stays empty when no response
         * was received or the request threw, giving "[]" in the message.
         */
        private String mMessage = "";
        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(DriverOsdHdrListActivity.this, "", "Deleting OSD...");
        }
        @Override
        protected Boolean doInBackground(String... params) {
            boolean success = false;
            try {
                HttpRequest request = TmsHttpRequest.delete(getApplicationContext(), 
                                                            "/osd/header/" + params[0], null);
                if (request != null) {
                    // The body is read whatever the status, so an error response's text ends up in
                    // the toast.
                    mMessage = request.body();
                }

                // Statuses below 400 count as success: 200 or 204 pass, 404 or 500 fail.
                if ((request != null) && (request.code() < 400)) {
                    success = true;
                }
            } catch (HttpRequest.HttpRequestException e) {
                Log.e(Util.getTag(), "Unable to delete OS&D header", e);
            }
            return success;
        }
        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // The dialog shown in onPreExecute is dismissed before either outcome is handled.
            mProgressDialog.dismiss();
            if (isSuccess) {
                // A successful delete refetches the whole list rather than removing the row
                // locally.
                new GetOsdHdrListTask().execute();
            } else {
                Toast.makeText(DriverOsdHdrListActivity.this,
                               "Could not remove OSD header: [" + mMessage + "].", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Only the positive button starts a delete, using the id stored by the most recent long press;
     * No does nothing further.
     */
    private final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                new DeleteOsdHdrTask().execute(mOsdHeaderId);
                break;
            default:
                break;
            }
        }
    };
}
