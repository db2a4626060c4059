/*
 * Lists the OS&D headers for the carrier tied to the current user, fetched from /osd/header/search
 * with that user's type master code, and lets the user add, open or delete them. GetOsdHdrListTask
 * reloads the list on creation, on every resume and after every delete attempt. Each reload
 * replaces mRowOsdHdrs and builds a fresh adapter whose rows open CarrierOsdHdrDetailsActivity on
 * a tap and offer deletion on a long press. Add and delete depend on permission flags read once in
 * onCreate. A delete runs in DeleteOsdHdrTask behind a modal progress dialog and always ends with
 * a reload.
 */
package com.tms.android.carriers;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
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
import com.tms.android.drivers.LmeCarrierActivity;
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

public class CarrierOsdHdrListActivity extends LmeCarrierActivity {
  @Bind(R.id.recyclerView) RecyclerView mRecyclerViewOsdHeaders;
  @Bind(R.id.fab) FloatingActionButton mFloatingActionButton;
  public final String functionalArea = "M";
  private OsdHdrListAdapter mOsdHdrListAdapter;
  private Handler mUIHandler;
  private List<RowOsdHdr> mRowOsdHdrs = new ArrayList<>();
  private ProgressDialog mProgressDialog;
  private boolean mIsAllowedToAdd;
  private boolean mIsAllowedToDeleteHeader;
  /**
   * Holds the id of the last long-pressed header; the dialog's Yes button deletes whichever id is
   * here when it is tapped.
   */
  private String mOsdHeaderId;
  /**
   * Receives message 0 whenever a load fails or returns no rows.
   */
  private final EmptyListHandler mEmptyListHandler = new EmptyListHandler();

  /**
   * These codes are only passed to startActivityForResult; the list refreshes in onResume, which
   * runs again when a started detail screen closes.
   */
  static final int OPEN_REQUEST = 0;
  static final int NEW_REQUEST = 1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.generic_list, false, functionalArea);
    ButterKnife.bind(this);

    mToolbar.setTitle("OS&D for " + RowUsers.getCurrentUser().getTypeMasterCode());

    mUIHandler = new Handler();

    mRecyclerViewOsdHeaders.setLayoutManager(new LinearLayoutManager(this));
    // mOsdHdrListAdapter is still null here, so no rows show until a load sets an adapter.
    mRecyclerViewOsdHeaders.setAdapter(mOsdHdrListAdapter);
    mRecyclerViewOsdHeaders.setHasFixedSize(true);
    RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
    mRecyclerViewOsdHeaders.addItemDecoration(itemDecoration);

    // Both flags stay false when ContextWrapper.META is null, which hides add and blocks delete.
    mIsAllowedToAdd = ContextWrapper.META != null && ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "toolbar:addAction");
    mIsAllowedToDeleteHeader = ContextWrapper.META != null && ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "toolbar:deleteAction");

    new GetOsdHdrListTask().execute();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Clears the adapter so old rows cannot be tapped while the reload runs.
    mRecyclerViewOsdHeaders.setAdapter(null);
    new GetOsdHdrListTask().execute();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.add_only, menu);

    for (int i = 0; i < menu.size(); i++) {
      switch(menu.getItem(i).getItemId()) {
        case R.id.menu_add:
          if (!mIsAllowedToAdd) {
            Log.d(Util.getTag(), "CarrierOsdHdrListActivity.onCreateOptionsMenu(): Not allowed to add records, hiding menu");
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
        Intent i = new Intent(getApplicationContext(), CarrierOsdHdrDetailsActivity.class);
        i.putExtra("mode", 0);
        startActivityForResult(i, NEW_REQUEST);
        break;
    }

    return true;
  }

  private final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      // Yes and No share this listener; only the positive button starts a delete.
      switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
          mRecyclerViewOsdHeaders.setAdapter(null);
          new DeleteOsdHdrTask().execute(mOsdHeaderId);
          break;
      }
    }
  };

  @SuppressLint("StaticFieldLeak")
  private class GetOsdHdrListTask extends AsyncTask<Void, Void, Boolean> {
    @Override
    protected void onPreExecute() {
      // mProgressBar is inherited from the base activity.
      mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      boolean success;
      try {
        HashMap<String, String> qParams = new HashMap<>();
        // The carrier filter is the same code shown in the toolbar title.
        qParams.put("carrier_id", RowUsers.getCurrentUser().getTypeMasterCode());
        String body = TmsHttpRequest.getWithCaching(getApplicationContext(), mUIHandler, "/osd/header/search", qParams, null, null);
        // Only a reply that starts with an XML declaration is parsed; an empty reply or other text
        // counts as a failed load.
        if (!Util.isEmptyString(body) && body.startsWith("<?xml")) {
          OsdHdrListParser parser = new OsdHdrListParser("osd_hdr");
          mRowOsdHdrs = parser.parseDataSet(body);
          success = true;
        } else {
          success = false;
        }
      } catch(Exception e) {
        Log.e(Util.getTag(), "Unable to get carrier OS&D header list", e);
        success = false;
      }
      return success;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
      mProgressBar.setVisibility(View.GONE);

      // A failed or empty load leaves no adapter on the list and signals the empty-list handler
      // instead.
      if (isSuccess && mRowOsdHdrs.size() > 0) {
        mOsdHdrListAdapter = new OsdHdrListAdapter(mRowOsdHdrs) {
          @Override
          public void onBindViewHolder(final OsdHdrListAdapter.ViewHolder viewHolder, int position) {
            super.onBindViewHolder(viewHolder, position);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(final View view) {
                // NO_POSITION means the holder is no longer tied to a row, so the tap is ignored.
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                final Intent i = new Intent(getApplicationContext(), CarrierOsdHdrDetailsActivity.class);
                i.putExtra("osdHdr", mRowOsdHdrs.get(viewHolder.getAdapterPosition()));
                i.putExtra("mode", 2);
                startActivityForResult(i, OPEN_REQUEST);
              }
            });

            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
              @Override
              public boolean onLongClick(View view) {
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return false;
                // Without delete permission, the long press is still consumed by the true below,
                // with no dialog.
                if (mIsAllowedToDeleteHeader) {
                  RowOsdHdr osdHdr = mRowOsdHdrs.get(viewHolder.getAdapterPosition());
                  mOsdHeaderId = osdHdr.getString("id");

                  AlertDialog.Builder builder = new AlertDialog.Builder(CarrierOsdHdrListActivity.this, R.style.McLeod_Dialogs);
                  builder
                    .setMessage("Delete OSD " + mOsdHeaderId + "?")
                    .setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener)
                    .show();
                }

                return true;
              }
            });
          }
        };
        mRecyclerViewOsdHeaders.setAdapter(mOsdHdrListAdapter);
      } else {
        mEmptyListHandler.sendEmptyMessage(0);
      }

      Util.updateSearchResultCount((TextView)findViewById(R.id.resultsBar), mRowOsdHdrs.size(), "OS&D Header");
      Util.hideSoftKeyboard(CarrierOsdHdrListActivity.this);
    }
  }

  @SuppressLint("StaticFieldLeak")
  private class DeleteOsdHdrTask extends AsyncTask<String, Void, Boolean> {
    /**
     * Holds the server's reply body for the failure toast; it stays empty if no request came back
     * or an error was thrown before the body was read.
     */
    private String mMessage = "";

    @Override
    protected void onPreExecute() {
      mProgressDialog = ProgressDialog.show(CarrierOsdHdrListActivity.this, "", "Deleting OSD...");
    }

    @Override
    protected Boolean doInBackground(String... params) {
      boolean success;
      try {
        HttpRequest request = TmsHttpRequest.delete(getApplicationContext(), "/osd/header/" + params[0], null);
        if (request != null) {
          mMessage = request.body();
        }
        // Any status below 400 counts as deleted; the body is read first, so a failed status still
        // has its text for the toast.
        success = request != null && request.code() < 400;
      } catch(Exception e) {
        Log.e(Util.getTag(), "Unable to delete carrier OS&D header", e);
        success = false;
      }
      return success;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
      // Closes the dialog shown in onPreExecute before either outcome is handled.
      mProgressDialog.dismiss();
      if (!isSuccess) {
        Toast.makeText(CarrierOsdHdrListActivity.this, "Could not remove OSD header: [" + mMessage + "].", Toast.LENGTH_LONG).show();
      }
      // Reloads whether or not the delete worked, which also puts an adapter back on the list that
      // the Yes handler cleared.
      new GetOsdHdrListTask().execute();
    }
  }
}
