/*
 * Shows the detail rows of one OS&D header in a list where the user can add, open or delete rows.
 * onCreateView binds the views, reads the header row and the add and delete permissions, then
 * calls refreshListAndParent, which starts GetOsdDtlListTask to fetch and parse the rows off the
 * main thread. The add menu and row taps open the detail activity for a result, and an OK result
 * reloads the list. A long press stores the row id and asks for confirmation, and Yes runs
 * DeleteOsdDtlTask with that id.
 */
package com.tms.android.carrierdrivers;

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
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.GenericListParser;
import com.tms.android.lib.views.DividerItemDecoration;

import java.util.HashMap;
import java.util.List;

public class CarrierDriverOsdDtlListFragment extends Fragment {
	
	/**
	 * Filled in by ButterKnife.bind in onCreateView, so both fields are null before that call.
	 */
	@Bind(R.id.recyclerView) RecyclerView mRecyclerViewOsdDtlList;
	@Bind(R.id.progressBar) ProgressBar mProgressBar;

	private OsdDtlListAdapter mOsdDtlListAdapter;
	private Activity mParentActivity;
	private Handler mHandler;
	private List<TableRow> mOsdDtlArrayList;
	private String mOsdDetailId;
	private View mRootView;
	
	/**
	 * Static, so every instance of this fragment shares it. It is copied from the parent
	 * activity's static row on each onCreateView and is sent with every search and intent.
	 */
	private static TableRow sRowOsdHdr;
	
	/**
	 * The add flag comes from the parent activity and the delete flag from the current PIN's
	 * metadata. Both are read once per onCreateView.
	 */
	private boolean mIsAllowedToAddDetails;
	private boolean mIsAllowedToDeleteDetails;
	
	/**
	 * Request code used when opening an existing row. The add menu uses 0, and onActivityResult
	 * treats both codes the same.
	 */
	static final int OPEN_REQUEST = 1;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.generic_list_fragment, container, false);
		// Binding must come before any use of mProgressBar or mRecyclerViewOsdDtlList below.
		ButterKnife.bind(this, mRootView);
		
		// Created on the main thread and passed to the caching request in the background task.
		mHandler = new Handler();

		mProgressBar.setVisibility(View.GONE);
		
		mRecyclerViewOsdDtlList.setLayoutManager(new LinearLayoutManager(getActivity()));
		mRecyclerViewOsdDtlList.setHasFixedSize(true);
		
		RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
		mRecyclerViewOsdDtlList.addItemDecoration(dividerItemDecoration);
		
		sRowOsdHdr = CarrierDriverOsdHdrDetailsActivity.sRowOsdHdr;
		mParentActivity = getActivity();
		// This cast requires the host activity to be CarrierDriverOsdHdrDetailsActivity.
		mIsAllowedToAddDetails = ((CarrierDriverOsdHdrDetailsActivity) getActivity()).mIsAllowedToAddDetails;
		mIsAllowedToDeleteDetails = PINUtil.getMetadataForPIN(PINUtil.getCurrentPIN()).isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "gridDetail:buttonDelete");
		
		// Without this call, onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);
		// The load uses sRowOsdHdr and the flags, so they must be set above before this call.
		refreshListAndParent();
		
		return mRootView;
	}
	
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		inflater.inflate(R.menu.add_only, menu);
		
		// now hide those menus that the current user should not have
		for (int i = 0; i < menu.size(); i++) {
        	switch (menu.getItem(i).getItemId()) {
	        	case R.id.menu_add:
	        		if (!mIsAllowedToAddDetails) {
	        			Log.d(Util.getTag(), "CarrierDriverOsdDtlListFragment.onCreateOptionsMenu(): Not allowed to add OSD details, hiding menu");
	        			menu.getItem(i).setVisible(false);
	        		}
	        		break;
	        	default:
	        		break;
        	}
        }
	}
	
	public boolean onOptionsItemSelected(final MenuItem item) {
	    switch (item.getItemId()) {
        case R.id.menu_add: {
            Intent i = new Intent(getActivity(), CarrierDriverOsdDtlDetailsActivity.class);
            // The add menu sends mode 0 with only the header row. A row tap sends mode 2 plus the
            // row.
            i.putExtra("mode", 0);
    		i.putExtra("osdHdr", sRowOsdHdr);
            startActivityForResult(i, 0);
            break;
        }
	        
	    }
	    // Returns true for every item, including ids not handled above.
	    return true;
	}
	
	public OsdDtlListAdapter getOsdDtlListAdapter() {
		return mOsdDtlListAdapter;
	}
	
	/**
	 * Clearing the adapter removes the old rows while the reload runs. Notifying the pager adapter
	 * makes the parent's pages update as well.
	 */
	void refreshListAndParent() {
    	mRecyclerViewOsdDtlList.setAdapter(null);
    	new GetOsdDtlListTask().execute();
		FragmentPagerAdapter adapter = ((LmeActivity) getActivity()).getPagerAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Any request code with RESULT_OK reloads the list. Any other result leaves it unchanged.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
        	refreshListAndParent();
        }
	}
	
	private class GetOsdDtlListTask extends AsyncTask<Void, Void, Boolean> {
		protected void onPreExecute() {
   		 	mProgressBar.setVisibility(View.VISIBLE);
   	 	}
		
		protected Boolean doInBackground(Void...params) {
			String result = null;
			HashMap<String, String> qParams = new HashMap<String, String>();
			// The search is filtered by the header row's id.
			qParams.put("osd_id", sRowOsdHdr.getString("id"));		
			
			result = TmsHttpRequest.getWithCaching(mParentActivity.getApplicationContext(), mHandler, "/osd/detail/search", qParams, null, null);
			
			// Only a non-empty reply that starts with an XML prolog is parsed. Anything else
			// returns false and leaves mOsdDtlArrayList as it was.
			if (!Util.isEmptyString(result) && result.startsWith("<?xml")) {
				GenericListParser gp = new GenericListParser("osd_dtl");
				mOsdDtlArrayList = gp.parseDataSet(result);
				return true;
			} else {
				return false;
			}
		}
		
		protected void onPostExecute(final Boolean result) {
			mProgressBar.setVisibility(View.GONE);
			// A failed or empty load sets no adapter, so the list stays empty after
			// refreshListAndParent cleared it.
			if (result && mOsdDtlArrayList.size() > 0) {
				mOsdDtlListAdapter = new OsdDtlListAdapter(mOsdDtlArrayList) {
					@Override
					public void onBindViewHolder(final OsdDtlListAdapter.ViewHolder viewHolder, final int position) {
						super.onBindViewHolder(viewHolder, position);
						
						viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// The position is read at click time, not bind time. It is
								// NO_POSITION while the row is being removed or has not been laid
								// out yet.
								if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
								Intent i = new Intent(getActivity().getApplicationContext(), CarrierDriverOsdDtlDetailsActivity.class);
								i.putExtra("osdHdr", sRowOsdHdr);
								i.putExtra("osdDtl", mOsdDtlArrayList.get(viewHolder.getAdapterPosition()));
								i.putExtra("mode", 2);
								startActivityForResult(i, OPEN_REQUEST);
							}
						});
						
						viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
							
							@Override
							public boolean onLongClick(final View view) {
								// Returns true even without the delete permission, so the long
								// press counts as handled.
								if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return false;
								if (mIsAllowedToDeleteDetails) {
									TableRow osdDtl = mOsdDtlArrayList.get(viewHolder.getAdapterPosition());
									// Kept in a field because the shared dialog listener reads it
									// when Yes is pressed.
									mOsdDetailId = osdDtl.getString("id");
								
									AlertDialog.Builder builder = new AlertDialog.Builder(mParentActivity, R.style.McLeod_Dialogs);
									builder.setMessage("Delete OS&D Detail?").setPositiveButton("Yes", dialogClickListener)
							   			.setNegativeButton("No", dialogClickListener).show();
								}
								return true;
							}
						});
					}
				};
				
				mRecyclerViewOsdDtlList.setAdapter(mOsdDtlListAdapter);
			}
			
			// A list that was never loaded counts as 0. Otherwise the current row count is shown,
			// for example 3 after a three-row reply.
			Util.updateSearchResultCount((TextView) mRootView.findViewById(R.id.resultsBar), mOsdDtlArrayList == null ? 0 : mOsdDtlArrayList.size(), "Detail Record");
		}
	}
	
	/**
	 * Async task for deleting a record from the OSD detail table.
	 */
	private class DeleteOsdDtlTask extends AsyncTask<String, Void, Boolean> {
    	protected void onPreExecute() {
    		mProgressBar.setVisibility(View.VISIBLE);
    	}
		
		protected Boolean doInBackground(final String...osdDtlId) {
			try {
				HttpRequest req = TmsHttpRequest.delete(mParentActivity, "/osd/detail/" + osdDtlId[0], null);
				// Success needs a non-null request and a code below 400. For example, 204 succeeds
				// and 404 fails.
				return req != null && req.code() < 400;
			} catch (HttpRequest.HttpRequestException e) {
				Log.e(Util.getTag(), "Unable to delete OS&D detail", e);
				return false;
			}
		}
		
		protected void onPostExecute(final Boolean result) {
			mProgressBar.setVisibility(View.GONE);
			if (result) {
				refreshListAndParent();
			} else {
				// Puts back the adapter that the dialog listener cleared, so the rows show again.
				mRecyclerViewOsdDtlList.setAdapter(mOsdDtlListAdapter);
				Toast.makeText(mParentActivity, "Could not remove OS&D detail, please try again later.", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * One listener serves every delete dialog. Only Yes starts a delete, and No just dismisses the
	 * dialog.
	 */
	private final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    	public void onClick(final DialogInterface dialog, final int which) {
			dialog.dismiss();
    		switch (which){
			case DialogInterface.BUTTON_POSITIVE:
				// The list stays empty while the delete runs. It is refilled by a reload or by the
				// failure branch.
				mRecyclerViewOsdDtlList.setAdapter(null);
				new DeleteOsdDtlTask().execute(mOsdDetailId);
				break;
			}
    	}
	};
}
