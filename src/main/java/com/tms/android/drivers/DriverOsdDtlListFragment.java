/*
 * Shows the OS&D detail rows of one header in a list fetched from the server on a background task,
 * and lets the user add, open or delete rows. onCreateView binds the views, reads the header from
 * DriverOsdHdrDetailsActivity's static field and the add and delete permissions, then calls
 * refreshListAndParent, which starts the list task and tells the hosting pager to refresh. A long
 * press stores the row id in mOsdDetailId and shows a confirm dialog whose Yes button runs the
 * delete task. A successful delete or a RESULT_OK from a details screen reloads the list.
 */
package com.tms.android.drivers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.adapters.OsdDtlListAdapter;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.GenericListParser;
import com.tms.android.lib.views.DividerItemDecoration;

import java.util.HashMap;
import java.util.List;

public class DriverOsdDtlListFragment extends Fragment {

    /**
     * Request codes passed to startActivityForResult; onActivityResult does not check them and
     * reloads on any RESULT_OK.
     */
    static final int NEW_DETAIL_REQUEST = 0;
    static final int OPEN_REQUEST = 1;
    /**
     * Static copy of the header row, shared by every instance; set in onCreateView, its "id"
     * becomes the osd_id query parameter of the fetch, and it is put into every details intent.
     */
    private static TableRow sRowOsdHdr;
    private boolean mIsAllowedToAddDetails;
    private boolean mIsAllowedToDeleteDetails;
    private Activity mParentActivity;
    private Handler mHandler;
    @Bind(R.id.recyclerView) RecyclerView mRecyclerViewOsdDtlList;
    @Bind(R.id.progressBar) ProgressBar mProgressBar;
    private List<TableRow> mOsdDtlArrayList;
    /**
     * Id of the row last long-pressed; the dialog's Yes button deletes whatever id is stored here
     * when it is clicked, so a newer long press replaces the target.
     */
    private String mOsdDetailId;
    private OsdDtlListAdapter mOsdDtlListAdapter;


    /**
     * Shared by both dialog buttons: the dialog is dismissed on any click, and only
     * BUTTON_POSITIVE starts a delete.
     */
    private final DialogInterface.OnClickListener dialogClickListener =
                                              new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                new DeleteOsdDtlTask().execute(mOsdDetailId);
                break;
            default:
                break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.generic_list_fragment, container, false);
        ButterKnife.bind(this, rootView);
        mHandler = new Handler();
        // Stays hidden until a task's onPreExecute shows it.
        mProgressBar.setVisibility(View.GONE);
        mRecyclerViewOsdDtlList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerViewOsdDtlList.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(),
                                                                               LinearLayoutManager.VERTICAL);
        mRecyclerViewOsdDtlList.addItemDecoration(itemDecoration);
        // Must be read before refreshListAndParent below, because the fetch task reads the
        // header's id in the background.
        sRowOsdHdr = DriverOsdHdrDetailsActivity.sRowOsdHdr;

        mParentActivity = getActivity();
        // Both flags are false when META is null, and they are set before setHasOptionsMenu so
        // onCreateOptionsMenu sees their final values.
        mIsAllowedToAddDetails = ContextWrapper.META != null &&
        ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "gridDetail:buttonAdd");
        mIsAllowedToDeleteDetails = ContextWrapper.META != null &&
        ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "gridDetail:buttonDelete");
        setHasOptionsMenu(true);
        refreshListAndParent();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.add_only, menu);
        // Walks every inflated item and hides menu_add when adding is not permitted; items with
        // other ids stay as inflated.
        for (int i = 0; i < menu.size(); i++) {
            switch (menu.getItem(i).getItemId()) {
            case R.id.menu_add:
                if (! mIsAllowedToAddDetails) {
                    Log.d(Util.getTag(), "CarrierOsdDtlListFragment.onCreateOptionsMenu(): " +
                                         "Not allowed to add OSD details, hiding menu");
                    menu.getItem(i).setVisible(false);
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_add:
            // Mode 0 with only the header opens the details screen for a new row; a tap on a row
            // sends mode 2 with that row as well.
            Intent i = new Intent(getActivity(), DriverOsdDtlDetailsActivity.class);
            i.putExtra("mode", 0);
            i.putExtra("osdHdr", sRowOsdHdr);
            startActivityForResult(i, NEW_DETAIL_REQUEST);
            break;
        default:
        }
        // Returns true for every item, including ids this fragment does not handle.
        return true;
    }

    public OsdDtlListAdapter getOsdDtlListAdapter() {
        return mOsdDtlListAdapter;
    }

    /**
     * Starts a fresh fetch and at once asks the host's pager adapter to redraw its pages, without
     * waiting for the fetch; the host activity must be an LmeActivity or the cast throws
     * ClassCastException.
     */
    void refreshListAndParent() {
        new GetOsdDtlListTask().execute();
        FragmentPagerAdapter pagerAdapter = ((LmeActivity)getActivity()).getPagerAdapter();
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads, whichever request code produced it; cancelled results change
        // nothing.
        if (resultCode == Activity.RESULT_OK) {
            refreshListAndParent();
        }
    }
    /**
     * Deletes one detail by the id in params[0] with an HTTP DELETE, showing the progress bar
     * meanwhile.
     */
    private class DeleteOsdDtlTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HttpRequest request = TmsHttpRequest.delete(mParentActivity,
                                                            "/osd/detail/" + params[0], null);
                // Success means a non-null response whose status is below 400: 200 or 204 pass,
                // 404 or 500 fail.
                return (request != null) && request.code() < 400;
            } catch (HttpRequest.HttpRequestException e) {
                Log.e(Util.getTag(), "Unable to delete OS&D detail", e);
                return false;
            }
        }
        @Override
        protected void onPostExecute(Boolean isSuccess) {
            mProgressBar.setVisibility(View.GONE);
            if (isSuccess) {
                // Reloading also notifies the pager, so the deleted row disappears from the list.
                refreshListAndParent();
            } else {
                Toast.makeText(mParentActivity, "Could not remove OS&D detail, please try again later.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches the header's details and parses them into mOsdDtlArrayList on the background thread;
     * the adapter is built only on the UI thread in onPostExecute.
     */
    private class GetOsdDtlListTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result;
            HashMap<String, String> qParams = new HashMap<>();
            qParams.put("osd_id", sRowOsdHdr.getString("id"));
            String body = TmsHttpRequest.getWithCaching(
                                         mParentActivity.getApplicationContext(),
                                         mHandler, "/osd/detail/search", qParams, null, null);
            // An empty body or one not starting with the XML declaration counts as failure and
            // leaves mOsdDtlArrayList unchanged.
            if (Util.isEmptyString(body) || (! body.startsWith("<?xml"))) {
                result = Boolean.FALSE;
            } else  {
                GenericListParser parser = new GenericListParser("osd_dtl");
                mOsdDtlArrayList = parser.parseDataSet(body);
                result = Boolean.TRUE;
            }
            return result;
        }
        @Override
        protected void onPostExecute(Boolean isSuccess) {
            mProgressBar.setVisibility(View.GONE);
            // On failure, no new adapter is set, so the view keeps the adapter it already had.
            if (isSuccess) {
                // Each successful fetch builds a new adapter over the new list, with per-row click
                // handlers attached at bind time.
                mOsdDtlListAdapter = new OsdDtlListAdapter(mOsdDtlArrayList) {
                    @Override
                    public void onBindViewHolder(final OsdDtlListAdapter.ViewHolder viewHolder, int position) {
                        // Binds using the holder's adapter position rather than the given position
                        super.onBindViewHolder(viewHolder, viewHolder.getAdapterPosition());
                        // Listeners are set on every bind because they capture this holder; a
                        // click opens the row in mode 2, reading the holder's position at click
                        // time.
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // NO_POSITION means the holder is not currently bound to an item,
                                // so the click is ignored.
                                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                Intent i = new Intent(getActivity().getApplicationContext(), 
                                                      DriverOsdDtlDetailsActivity.class);
                                i.putExtra("osdHdr", sRowOsdHdr);
                                i.putExtra("osdDtl", mOsdDtlArrayList.get(viewHolder.getAdapterPosition()));
                                i.putExtra("mode",   2);
                                startActivityForResult(i, OPEN_REQUEST);
                            }
                        });

                        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return false;
                                // Without delete permission the long press shows nothing but is
                                // still consumed by returning true.
                                if (mIsAllowedToDeleteDetails) {
                                    TableRow osdDtl = mOsdDtlArrayList.get(viewHolder.getAdapterPosition());
                                    mOsdDetailId = osdDtl.getString("id");
                                    AlertDialog.Builder builder = new AlertDialog.Builder(mParentActivity, R.style.McLeod_Dialogs);
                                    builder.setMessage("Delete OS&D Detail?")
                                           .setPositiveButton("Yes", dialogClickListener)
                                           .setNegativeButton("No",  dialogClickListener).show();
                                }
                                return true;
                            }
                        });
                    }

                };
                mRecyclerViewOsdDtlList.setAdapter(mOsdDtlListAdapter);
            }
        }
    }
}
