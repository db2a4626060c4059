/*
 * Shows the current user's available tractors in a list and lets the user open, add or delete
 * them. GetTractorsTask fetches the list for the user's carrier code in the background, parses it
 * into mTractors, and builds an adapter whose rows open a details screen on tap and ask to delete
 * on long press. A confirmed delete runs DeleteTractorTask with the id saved by the long press. A
 * successful delete, or any return from the details screen, clears the list and runs
 * GetTractorsTask again. The add action is shown only when the loaded permission metadata allows
 * it.
 */
package com.tms.android.carriers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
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
import com.tms.android.drivers.LmeCarrierActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.OneRingParser;
import com.tms.android.lib.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AvailableTractorsListActivity extends LmeCarrierActivity {
    public final String functionalArea = "M";

    @Bind(R.id.recyclerView) RecyclerView mRecyclerViewTractors;
    @Bind(R.id.fab) FloatingActionButton mFloatingActionButton;
    private AvailableTractorsListAdapter mAvailableTractorsListAdapter;

    /**
     * Created in onCreate and passed to the cached fetch in GetTractorsTask, so it is bound to the
     * looper of the thread that ran onCreate.
     */
    private Handler mUiHandler;
    private ProgressDialog mProgressDialog;
    /**
     * Replaced whole by each successful fetch. The row click listeners and the result count read
     * whatever list it holds at that moment.
     */
    private List<TableRow> mTractors = new ArrayList<>();
    private final EmptyListHandler mEmptyListHandler = new EmptyListHandler();
    private boolean mIsAllowedToAdd;

    private static final int TRACTOR_REQUEST = 0;
    private static final int NEW_REQUEST = 1;
    /**
     * Set by a row's long press and read by the delete confirmation listener, carrying the chosen
     * id from one to the other.
     */
    private String mTractorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list, false, functionalArea);
        ButterKnife.bind(this);

        mUiHandler = new Handler();

        mRecyclerViewTractors.setLayoutManager(new LinearLayoutManager(this));
        // The adapter field is still null at this point. GetTractorsTask attaches a real adapter
        // once rows arrive.
        mRecyclerViewTractors.setAdapter(mAvailableTractorsListAdapter);
        mRecyclerViewTractors.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewTractors.addItemDecoration(itemDecoration);

        // Adding is allowed only when permission metadata is present and grants the add action of
        // the tractor detail panel. With no metadata the add menu item is hidden.
        mIsAllowedToAdd = ContextWrapper.META != null && ContextWrapper.META
                .isAllowed("com.tms.client.loadmaster.dsp.PanelAvailableTractorsDetail", "toolbar:addAction");

        new GetTractorsTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_only, menu);

        // Walks every inflated item so that only the add item is hidden when adding is not
        // allowed.
        for (int i = 0; i < menu.size(); i++) {
            switch(menu.getItem(i).getItemId()) {
            case R.id.menu_add:
                if (! mIsAllowedToAdd) {
                    Log.d(Util.getTag(), "AvailableTractorsListActivity.onCreateOptionsMenu(): Not allowed to " +
                            "add records, hiding menu");
                    menu.getItem(i).setVisible(false);
                }
                break;
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case R.id.menu_add:
            Intent i = new Intent(getApplicationContext(), AvailableTractorDetailsActivity.class);
            // A new record opens the details screen with mode 0, while a tap on an existing row
            // uses mode 2 with that row attached.
            i.putExtra("mode", 0);
            startActivityForResult(i, NEW_REQUEST);
            break;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after any return from the details screen, whatever the request or result code.
        // The old adapter is cleared first, so stale rows disappear while the fetch runs.
        mRecyclerViewTractors.setAdapter(null);
        new GetTractorsTask().execute();
    }

    /**
     * Deletes one tractor by the id passed to execute and shows a blocking progress dialog
     * meanwhile. Success reloads the list; failure only shows a toast.
     */
    private class DeleteTractorTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(AvailableTractorsListActivity.this, "", "Deleting available tractor...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HttpRequest request = TmsHttpRequest.delete(getApplicationContext(), "/availableTractors/" + params[0], null);
                // A status below 400 counts as deleted. Any exception is logged and reported as a
                // failure.
                return (request != null && request.code() < 400);
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to delete available tractor", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            mProgressDialog.dismiss();
            if (isSuccess) {
                mRecyclerViewTractors.setAdapter(null);
                new GetTractorsTask().execute();
            } else {
                Toast.makeText(AvailableTractorsListActivity.this, "Could not remove available tractor, " +
                        "please try again later.", Toast.LENGTH_LONG).show();
            }
        }
    }

    private class GetTractorsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HashMap<String, String> queryParams = new HashMap<>();
                // Filters the list to the current user's carrier code, taken from the type master
                // code of the current user row.
                queryParams.put("carrierId", RowUsers.getCurrentUser().getTypeMasterCode());

                String response = TmsHttpRequest.getWithCaching(getApplicationContext(), mUiHandler,
                        "/availableTractors", queryParams, null, null);

                // Only a non-empty body that starts with an XML declaration is parsed. Anything
                // else leaves mTractors unchanged and returns false.
                if (! Util.isEmptyString(response) && response.startsWith("<?xml")) {
                    OneRingParser parser = new OneRingParser();
                    mTractors = (List<TableRow>) parser.parseDataSet(response);

                    return true;
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to get available tractor list", e);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            mProgressBar.setVisibility(View.GONE);
            // A successful but empty list takes the same path as a failure: it sends the
            // empty-list message instead of installing an adapter.
            if (isSuccess && mTractors.size() > 0) {

                mAvailableTractorsListAdapter = new AvailableTractorsListAdapter(AvailableTractorsListActivity.this,
                        mTractors) {
                    @Override
                    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
                        super.onBindViewHolder(viewHolder, position);

                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A holder whose item has been removed reports NO_POSITION, so the
                                // click is dropped instead of indexing mTractors with -1.
                                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                Intent i = new Intent(getApplicationContext(), AvailableTractorDetailsActivity.class);
                                i.putExtra("tractor", mTractors.get(viewHolder.getAdapterPosition()));
                                i.putExtra("mode", 2);
                                startActivityForResult(i, TRACTOR_REQUEST);
                            }
                        });

                        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return false;
                                TableRow tractor = mTractors.get(viewHolder.getAdapterPosition());
                                // The id is stored in a field because the shared dialog listener
                                // reads mTractorId when Yes is pressed.
                                mTractorId = tractor.getString("id");
                                new AlertDialog.Builder(AvailableTractorsListActivity.this)
                                        .setMessage("Delete tractor?")
                                        .setPositiveButton("Yes", dialogClickListener)
                                        .setNegativeButton("No", dialogClickListener)
                                        .show();

                                return true;
                            }
                        });
                    }
                };

                mRecyclerViewTractors.setAdapter(mAvailableTractorsListAdapter);
            } else {
                mEmptyListHandler.sendEmptyMessage(0);
            }

            // On both paths the result count is updated from the current size of mTractors, and
            // then the soft keyboard is hidden.
            Util.updateSearchResultCount((TextView) findViewById(R.id.resultsBar), mTractors.size(), "Tractor");
            Util.hideSoftKeyboard(AvailableTractorsListActivity.this);
        }
    }

    /**
     * One listener serves every delete dialog. Only the Yes button acts; pressing No just lets the
     * dialog close.
     */
    private final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                new DeleteTractorTask().execute(mTractorId);
                break;
            }
        }
    };
}
