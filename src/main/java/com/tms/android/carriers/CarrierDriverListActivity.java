/*
 * Lists the current user's carrier drivers and lets the user open, add or delete one. onCreate
 * binds views, checks the add permission and starts GetCarrierDriversTask, which fetches the list
 * by carrier id and parses it into mCarrierDrivers. It then builds an adapter whose rows open
 * CarrierDriverDetailsActivity on tap and ask to delete on long press. A confirmed delete runs
 * DeleteCarrierDriverTask with the id kept in mRowId and reloads on success, and any return from a
 * detail screen also clears and reloads the list.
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
import com.tms.android.lib.parsers.GenericListParser;
import com.tms.android.lib.views.DividerItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CarrierDriverListActivity extends LmeCarrierActivity {

    public final String functionalArea = "M";

    @Bind(R.id.recyclerView) RecyclerView mRecyclerViewCarrierDrivers;
    @Bind(R.id.fab) FloatingActionButton mFloatingActionButton;

    private ProgressDialog mProgressDialog;
    /**
     * Replaced by each successful parse in the background; the adapter gets this list at
     * construction, and the row click handlers index into it.
     */
    private List<TableRow> mCarrierDrivers = new ArrayList<TableRow>();
    private CarrierDriverListAdapter mCarrierDriverListAdapter;
    /**
     * Id of the row picked by the last long press, read by the dialog's Yes button to start the
     * delete.
     */
    private String mRowId;
    /**
     * Set once in onCreate and read when the options menu is built, to hide the add item.
     */
    private boolean mIsAllowedToAdd;
    private Handler mUiHandler;

    private final EmptyListHandler mEmptyListHandler = new EmptyListHandler();

    /**
     * Request codes for the detail screen; onActivityResult reloads for either one and ignores the
     * code.
     */
    private static final int ROW_REQUEST = 0;
    private static final int NEW_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.generic_list, Boolean.FALSE, functionalArea);

        ButterKnife.bind(this);

        if (getSupportActionBar() != null) getSupportActionBar().setTitle("Manage Carrier Drivers");

        mUiHandler = new Handler();

        mRecyclerViewCarrierDrivers.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is still null here, so rows only appear once GetCarrierDriversTask sets a
        // new adapter.
        mRecyclerViewCarrierDrivers.setAdapter(mCarrierDriverListAdapter);
        mRecyclerViewCarrierDrivers.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration =
                new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewCarrierDrivers.addItemDecoration(itemDecoration);

        // Adding is allowed only when the metadata object exists and grants the add button for
        // that screen; a null META means no add item.
        mIsAllowedToAdd = ContextWrapper.META != null && ContextWrapper.META.isAllowed(
                "com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "gridLanes:buttonAdd");

        new GetCarrierDriversTask().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Detaches the list before reloading, whatever the request or result code, so old rows are
        // not shown while the fetch runs.
        mRecyclerViewCarrierDrivers.setAdapter(null);
        new GetCarrierDriversTask().execute();
    }

    private class GetCarrierDriversTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean ret;

            try {
                HashMap<String, String> qParams = new HashMap<String, String>();
                // The search is filtered by the current user's master code, sent as carrier_id.
                qParams.put("carrier_id", RowUsers.getCurrentUser().getTypeMasterCode());

                String rawResponse = TmsHttpRequest.getWithCaching(getApplicationContext(),
                        mUiHandler, "/carrierDriver/search", qParams, null, null);

                // An empty reply, or one that does not start as XML, counts as failure and leaves
                // mCarrierDrivers as it was.
                if (Util.isEmptyString(rawResponse) || !rawResponse.startsWith("<?xml")) {
                    ret = false;
                } else {
                    GenericListParser parser = new GenericListParser("carrier_driver");
                    mCarrierDrivers = parser.parseDataSet(rawResponse);
                    ret = true;
                }
            } catch (Exception e) {
                // Any exception, including one from parsing, is logged and reported as failure
                // rather than ending the background thread.
                Log.e(Util.getTag(), "Unable to get carrier driver list", e);
                ret = false;
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {

            mProgressBar.setVisibility(View.GONE);
            // A successful but empty result takes the same path as a failure.
            if (isSuccess && mCarrierDrivers.size() > 0) {

                // A fresh adapter is built on each load, subclassed so that binding a row also
                // attaches its click and long-click listeners.
                mCarrierDriverListAdapter = new CarrierDriverListAdapter(CarrierDriverListActivity.this,
                        mCarrierDrivers) {

                    @Override
                    public void onBindViewHolder(CarrierDriverListAdapter.ViewHolder viewHolder,
                                                 int position) {

                        super.onBindViewHolder(viewHolder, position);

                        // set listeners

                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // getAdapterPosition is NO_POSITION while the item is being
                                // removed or the adapter is changing; indexing with it would
                                // throw, so the tap is ignored.
                                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                Intent intent = new Intent(getApplicationContext(), CarrierDriverDetailsActivity.class);

                                // The row itself goes to the detail screen as an extra, with mode
                                // 2; the add menu item uses mode 0.
                                intent.putExtra("row", mCarrierDrivers.get(viewHolder.getAdapterPosition()));
                                intent.putExtra("mode", 2);

                                startActivityForResult(intent, ROW_REQUEST);
                            }
                        });

                        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View view) {
                                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return false;
                                TableRow row = mCarrierDrivers.get(viewHolder.getAdapterPosition());
                                // The id goes into a field because the shared dialog listener, not
                                // this closure, starts the delete.
                                mRowId = row.getString("id");
                                AlertDialog.Builder builder = new AlertDialog.Builder(CarrierDriverListActivity.this);
                                builder.setMessage("Delete driver?").setPositiveButton("Yes", dialogClickListener)
                                        .setNegativeButton("No", dialogClickListener).show();
                                return true;
                            }
                        });
                    }
                };
                mRecyclerViewCarrierDrivers.setAdapter(mCarrierDriverListAdapter);
            } else {
                mEmptyListHandler.sendEmptyMessage(0);
            }

            // The count is updated on every outcome; after a failure it shows the size of the list
            // from the previous successful load, or zero.
            Util.updateSearchResultCount((TextView) findViewById(R.id.resultsBar),
                    mCarrierDrivers.size(), "Carrier Driver");
            Util.hideSoftKeyboard(CarrierDriverListActivity.this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_only, menu);

        for (int i = 0; i < menu.size(); i++) {
            switch (menu.getItem(i).getItemId()) {
                case R.id.menu_add:
                    if (!mIsAllowedToAdd) {
                        Log.d(Util.getTag(), "CarrierDriverListActivity.onCreateOptionsMenu(): Not allowed "
                                + "to add records, hiding menu");
                        menu.getItem(i).setVisible(false);
                    }
                    break;
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add:
                Intent intent = new Intent(getApplicationContext(), CarrierDriverDetailsActivity.class);

                intent.putExtra("mode", 0);

                startActivityForResult(intent, NEW_REQUEST);
                break;
        }

        return true;
    }

    private class DeleteCarrierDriverTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(CarrierDriverListActivity.this, "", "Deleting driver...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Starts as null, so an HttpRequestException leaves a null result, which onPostExecute
            // treats as failure.
            Boolean ret = null;

            try {
                HttpRequest response = TmsHttpRequest.delete(getApplicationContext(),
                        "/carrierDriver/" + params[0], null);

                // A missing response or any status of 400 or above is failure.
                ret = response != null && response.code() < 400;
            } catch (HttpRequest.HttpRequestException e) {
                Log.e(Util.getTag(), "Unable to delete carrier driver", e);
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {

            mProgressDialog.dismiss();

            // Boolean.TRUE.equals copes with the null result from a failed request, which plain
            // unboxing would turn into a NullPointerException.
            if (Boolean.TRUE.equals(isSuccess)) {
                // Marks this activity's result as OK for whatever started it, then reloads the
                // list.
                CarrierDriverListActivity.this.setResult(RESULT_OK);
                new GetCarrierDriversTask().execute();
            } else {
                // Puts back the adapter detached when the delete was confirmed, so the unchanged
                // list shows again.
                mRecyclerViewCarrierDrivers.setAdapter(mCarrierDriverListAdapter);
                Toast.makeText(CarrierDriverListActivity.this, "Could not remove driver, please try again later.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private final DialogInterface.OnClickListener dialogClickListener = new
            DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // The list is detached while the delete runs; success reloads it and
                            // failure restores the old adapter.
                            mRecyclerViewCarrierDrivers.setAdapter(null);
                            new DeleteCarrierDriverTask().execute(mRowId);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };
}
