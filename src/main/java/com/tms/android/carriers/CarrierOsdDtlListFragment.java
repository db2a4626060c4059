/*
 * Shows the OS&D detail rows for the header held in CarrierOsdHdrDetailsActivity.sRowOsdHdr,
 * loading them from /osd/detail/search in a background task. refreshListAndParent starts every
 * reload: at view creation, after a detail screen returns RESULT_OK, and after a delete succeeds.
 * It also asks the host pager to rebuild its pages. Tapping a row opens
 * CarrierOsdDtlDetailsActivity on that row, and the add menu item opens it for a new row. A long
 * press offers to delete the row when permissions allow, and the delete's result decides whether
 * to reload or restore the list.
 */
package com.tms.android.carriers;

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
import android.widget.TextView;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CarrierOsdDtlListFragment extends Fragment {
  @Bind(R.id.recyclerView) RecyclerView mRecyclerViewOsdDtlList;
  @Bind(R.id.progressBar) ProgressBar mProgressBar;
  private Handler mHandler;
  /**
   * Each load replaces this list rather than editing it, and the row listeners read this field
   * when they are clicked.
   */
  private List<TableRow> mOsdDtlArrayList = new ArrayList<>();
  private OsdDtlListAdapter mOsdDtlListAdapter;
  /**
   * Both permission flags are set once in onCreateView from ContextWrapper.META and stay false
   * when META is null, which hides add and blocks delete.
   */
  private boolean mIsAllowedToDeleteDetails;
  private boolean mIsAllowedToAddDetails;
  /**
   * Holds the id of the row last long-pressed; the dialog's Yes button deletes whichever id is
   * here when it is tapped.
   */
  private String mOsdDetailId;
  private Activity mParentActivity;

  static final int NEW_DETAIL_REQUEST = 0;
  static final int OPEN_REQUEST = 1;
  /**
   * Static copy of the header taken when the view is built; the load uses its id and the add and
   * open intents pass it on.
   */
  private static TableRow sRowOsdHdr;

  private View mRootView;

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    mRootView = inflater.inflate(R.layout.generic_list_fragment, container, false);
    ButterKnife.bind(this, mRootView);
    mHandler = new Handler();

    mProgressBar.setVisibility(View.GONE);

    mRecyclerViewOsdDtlList.setLayoutManager(new LinearLayoutManager(getActivity()));
    mRecyclerViewOsdDtlList.setHasFixedSize(true);
    RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
    mRecyclerViewOsdDtlList.addItemDecoration(itemDecoration);

    // If this is null, reading its id in the load throws, the task reports failure and the results
    // bar shows zero.
    sRowOsdHdr = CarrierOsdHdrDetailsActivity.sRowOsdHdr;

    mParentActivity = getActivity();

    mIsAllowedToAddDetails = ContextWrapper.META != null && ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "gridDetail:buttonAdd");
    mIsAllowedToDeleteDetails = ContextWrapper.META != null && ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "gridDetail:buttonDelete");

    setHasOptionsMenu(true);

    refreshListAndParent();
    return mRootView;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    inflater.inflate(R.menu.add_only, menu);

    for (int i = 0; i < menu.size(); i++) {
      switch(menu.getItem(i).getItemId()) {
        case R.id.menu_add:
          if (!mIsAllowedToAddDetails) {
            Log.d(Util.getTag(), "CarrierOsdDtlListFragment.onCreateOptionsMenu(): Not allowed to add OSD details, hiding menu");
            menu.getItem(i).setVisible(false);
          }
          break;
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch(item.getItemId()) {
      case R.id.menu_add:
        Intent i = new Intent(getActivity(), CarrierOsdDtlDetailsActivity.class);
        // Mode 0 goes with the add request and mode 2 with opening an existing row.
        i.putExtra("mode", 0);
        i.putExtra("osdHdr", sRowOsdHdr); // serializable
        startActivityForResult(i, NEW_DETAIL_REQUEST);
        break;
    }

    return true;
  }

  private final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      // Yes and No share this listener; only the positive button acts, and No just closes the
      // dialog.
      switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
          // Clears the visible rows until the delete ends: a failed delete puts them back, a
          // done one reloads them.
          mRecyclerViewOsdDtlList.setAdapter(null);
          new DeleteOsdDtlTask().execute(mOsdDetailId);
          break;
      }
    }
  };

  public OsdDtlListAdapter getOsdDtlListAdapter() {
    return mOsdDtlListAdapter;
  }

  void refreshListAndParent() {
    // Clearing the adapter hides the old rows while the load runs; a failed or empty load sets no
    // new adapter, so the list stays blank.
    mRecyclerViewOsdDtlList.setAdapter(null);
    new GetOsdDtlListTask().execute();

    // Update OSD header fragment
    FragmentPagerAdapter pagerAdapter = ((LmeActivity)getActivity()).getPagerAdapter();
    // The cast above needs the host to be an LmeActivity; a null pager adapter only skips the page
    // rebuild.
    if (pagerAdapter != null) {
      pagerAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Both request codes refresh the same way, and any result other than RESULT_OK leaves the list
    // unchanged.
    if (resultCode == Activity.RESULT_OK) {
      refreshListAndParent();
    }
  }

  private class DeleteOsdDtlTask extends AsyncTask<String, Void, Boolean> {
    @Override
    protected void onPreExecute() {
      mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Boolean doInBackground(String... params) {
      boolean success;
      try {
        HttpRequest request = TmsHttpRequest.delete(mParentActivity, "/osd/detail/" + params[0], null);
        // Any status below 400 counts as deleted, so 204 passes and 404 fails; a null request or a
        // thrown error also fails.
        success = request != null && request.code() < 400;
      } catch(Exception e) {
        Log.e(Util.getTag(), "Unable to delete carrier OS&D detail record", e);
        success = false;
      }
      return success;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
      mProgressBar.setVisibility(View.GONE);
      if (isSuccess) {
        refreshListAndParent();
      } else {
        mRecyclerViewOsdDtlList.setAdapter(mOsdDtlListAdapter);
        Toast.makeText(mParentActivity, "Could not remove OS&D detail, please try again later.", Toast.LENGTH_LONG).show();
      }
    }
  }

  private class GetOsdDtlListTask extends AsyncTask<Void, Void, Boolean> {
    @Override
    protected void onPreExecute() {
      mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      boolean success;
      try {
        HashMap<String, String> qParams = new HashMap<>();
        qParams.put("osd_id", sRowOsdHdr.getString("id"));
        String body = TmsHttpRequest.getWithCaching(mParentActivity.getApplicationContext(), mHandler, "/osd/detail/search", qParams, null, null);
        // Only a reply that starts with an XML declaration is parsed; an empty reply or other text
        // counts as a failed load.
        if (!Util.isEmptyString(body) && body.startsWith("<?xml")) {
          GenericListParser parser = new GenericListParser("osd_dtl");
          mOsdDtlArrayList = parser.parseDataSet(body);
          success = true;
        } else {
          success = false;
        }
      } catch(Exception e) {
        Log.e(Util.getTag(), "Unable to get carrier OS&D details list", e);
        success = false;
      }
      return success;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
      mProgressBar.setVisibility(View.GONE);

      if (!isSuccess) {
        // Dropping the old rows on failure makes the count below read zero.
        mOsdDtlArrayList = new ArrayList<>();
      }

      // With no rows, the recycler view keeps the null adapter set in refreshListAndParent, so
      // only the count shows the empty result.
      if (isSuccess && mOsdDtlArrayList.size() > 0) {
        mOsdDtlListAdapter = new OsdDtlListAdapter(mOsdDtlArrayList) {
          @Override
          public void onBindViewHolder(final OsdDtlListAdapter.ViewHolder viewHolder, int position) {
            super.onBindViewHolder(viewHolder, position);

            // Listeners are set on every bind and read the holder's current adapter position when
            // the event fires, so a recycled holder acts on the row it now shows.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                // NO_POSITION means the holder is no longer tied to a row, for example during a
                // removal, so the tap is ignored.
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                final Intent i = new Intent(getActivity().getApplicationContext(), CarrierOsdDtlDetailsActivity.class);
                i.putExtra("osdHdr", sRowOsdHdr);
                i.putExtra("osdDtl", mOsdDtlArrayList.get(viewHolder.getAdapterPosition()));
                i.putExtra("mode", 2);
                startActivityForResult(i, OPEN_REQUEST);
              }
            });

            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
              @Override
              public boolean onLongClick(View v) {
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return false;
                // Without delete permission, the long press still returns true below, so it is
                // consumed with no dialog.
                if (mIsAllowedToDeleteDetails) {
                  TableRow osdDtl = mOsdDtlArrayList.get(viewHolder.getAdapterPosition());
                  mOsdDetailId = osdDtl.getString("id");

                  new AlertDialog.Builder(mParentActivity, R.style.McLeod_Dialogs)
                    .setMessage("Delete OS&D Detail?")
                    .setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show();
                }

                return true;
              }
            });
          }
        };
        mRecyclerViewOsdDtlList.setAdapter(mOsdDtlListAdapter);
      }

      // Runs on success and failure alike, so the results bar always matches the current list
      // size.
      Util.updateSearchResultCount((TextView)mRootView.findViewById(R.id.resultsBar), mOsdDtlArrayList.size(), "Detail Record");
    }
  }
}
