package com.tms.android.sysadmin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.views.DividerItemDecoration;
import com.tms.android.parsers.LockInfoParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists active locks from the server and lets the user clear one by tapping its row. A successful
 * clear reloads the list.
 */
public class LockManagerActivity extends LmeActivity {

	@Bind(R.id.toolbar) Toolbar mToolbar;
	@Bind(R.id.progressBar) ProgressBar mProgressBar;
	@Bind(R.id.recyclerView) RecyclerView mRecyclerViewLocks;
	
	private LockAdapter mLockAdapter;
	private List<LockInfo> mLockInfoList = new ArrayList<LockInfo>();
	
	private EmptyListHandler mEmptyListHandler = new EmptyListHandler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_list);
		ButterKnife.bind(this);
		setSupportActionBar(mToolbar);

		// Initialize various UI elements
		mProgressBar.setVisibility(View.GONE);
		mRecyclerViewLocks.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerViewLocks.setHasFixedSize(true);		
		RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
		mRecyclerViewLocks.addItemDecoration(itemDecoration);
		
		// Fetch locks
		new GetLocksTask().execute();
	}		
	
	private void showCancelLockDialog(final LockInfo lock) {
		AlertDialog.Builder alert = new AlertDialog.Builder(LockManagerActivity.this, R.style.McLeod_Dialogs);

    	alert.setMessage("Clear " + lock.getLockType() + " lock for user " + lock.getUserId() + "?");
    	
	    alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) 
	        {
	        	// Invoke web-service to cancel selected lock
	        	new ClearLockTask().execute(lock);
	        }
	    });
	    
	    alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) 
	        {
	        	// Do nothing, allow dialog to close
	        }
	    });	    

	    alert.setCancelable(true);
	    alert.show();
	}	
	
	/**
	 * Add the refresh button to the options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.refresh, menu);
		return true;
	}

	/**
	 * Catch the refresh button pressed and reload the list of active locks.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// The list and adapter are replaced only when the fetch finishes.
			new GetLocksTask().execute(); 
			break;

		default:
			break;
		} // end switch

		return true;
	}	
	
	private class GetLocksTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() 
		{
			mProgressBar.setVisibility(View.VISIBLE);
		}		
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			// Invoke web-service
			try {
			 HttpRequest request = 
					 TmsHttpRequest.get(getApplicationContext(), 
									"/sysadmin/locks", 
									null);
			
			 // An empty body counts as failure even with a 2xx code. On failure, mLockInfoList and
			 // mLockAdapter keep their previous values, so the old list stays on screen. On the
			 // first load there is no adapter at all.
			 if (!request.isBodyEmpty() && request.code() < 400)
			 {
				String response = request.body();
				 
				// Parse results
				LockInfoParser parser = new LockInfoParser();
				// These fields are assigned off the UI thread. They are read in onPostExecute,
				// which AsyncTask runs on the UI thread after this method returns.
				mLockInfoList = parser.parseDataSet(response);
				
				mLockAdapter = new LockAdapter(mLockInfoList) {
					@Override
					public void onBindViewHolder(ViewHolder viewHolder, int position) {
						super.onBindViewHolder(viewHolder, position);
						final ViewHolder vh = viewHolder;
						
						// The position is read at click time through getAdapterPosition rather
						// than taken from this bind, so a row that moved since binding still
						// clears the lock it currently shows.
						viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Launch lock cancelation dialog
								if (vh.getAdapterPosition() == RecyclerView.NO_POSITION) return;
								showCancelLockDialog(mLockInfos.get(vh.getAdapterPosition()));
							}
						});
					}
				};
			 } // end if response from web-service is valid			 
			} catch (RuntimeException e) {
				// Server unreachable or the lock list unreadable; keep the previous list
			}
			 
			 return (null);
		}	

		@Override
		protected void onPostExecute(Void param) {
			mProgressBar.setVisibility(View.GONE);
			// The adapter is set on every run, which swaps in the one built by a successful fetch.
			mRecyclerViewLocks.setAdapter(mLockAdapter);
			
			// This checks the list, not the adapter, so a failed first fetch (still the empty
			// initial list) also sends the empty-list message.
			if (mLockInfoList.size() == 0)
			{
				mEmptyListHandler.sendEmptyMessage(0);
			}
		}		
	} // end class GetLocksTask
	
	private class ClearLockTask extends AsyncTask<LockInfo, Void, Boolean> {

		@Override
		protected void onPreExecute() 
		{
			mProgressBar.setVisibility(View.VISIBLE);
		}		
		
		@Override
		protected Boolean doInBackground(LockInfo... params) 
		{
			boolean isSuccess = false;
			
			// Only the first lock passed in is cleared.
			LockInfo lock = params[0];
			
			// Invoke web-service
			try {
			 HttpRequest request = 
					 TmsHttpRequest.post(getApplicationContext(),
									"/sysadmin/locks/unlock", 
									lock.toXml());
			
			 // Same success rule as the fetch: a non-empty body and a status below 400.
			 if (!request.isBodyEmpty() && request.code() < 400)
			 {
				isSuccess = true;
			 } // response from web-service is valid 
			 else
			 {
				 // An error with an empty body shows the toast without detail. In either failure case the list is
				 // not reloaded.
				 final String error = request.body();

				 // Toasts can only be shown from the UI thread
				 runOnUiThread(new Runnable() {
					 @Override
					 public void run() {
						 Toast.makeText(getApplicationContext(), 
								 "Unable to clear lock. " + error, Toast.LENGTH_SHORT).show();
					 }
				 });
			 } // end if response contains an error			 
			} catch (HttpRequest.HttpRequestException e) {
				// Server unreachable; the clear is reported as failed
			}
			 
			 return isSuccess;
		}	

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			mProgressBar.setVisibility(View.GONE);
			
			// If lock was successfully deleted, refresh the list of active locks
			if (isSuccess)
			{
				// Fetch locks
				new GetLocksTask().execute();
			} // end if clear was successful
		}		
	} // end class ClearLockTask	
	
	/**
	 * Mechanism used by RecyclerView to manage and bind objects.
	 */
	class LockAdapter extends RecyclerView.Adapter<LockAdapter.ViewHolder> 
	{
		/**
		 * Protected so the anonymous subclass in GetLocksTask can look up the tapped lock.
		 */
		protected List<LockInfo> mLockInfos;

		public LockAdapter(List<LockInfo> locks) {
			this.mLockInfos = locks;
		} // end constructor

		@Override
		public int getItemCount() {
			return this.mLockInfos.size();
		}

		/**
		 * Create a view and inflate the appropriate template for each row to be
		 * displayed.
		 * 
		 * @return the new ViewHolder object
		 */
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			Context context = parent.getContext();
			LayoutInflater inflater = LayoutInflater.from(context);

			// Inflate the custom layout
			View convertView = inflater.inflate(R.layout.application_lock_listrow, parent, false);

			// Return a new holder instance
			ViewHolder viewHolder = new ViewHolder(convertView);
			return viewHolder;
		} // end method onCreateViewHolder

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, int position) 
		{
			// Get the data model based on position
			LockInfo info = this.mLockInfos.get(position);

			// Set item views based on your views and data model
			viewHolder.userId.setText(info.getUserId());
			// The date text comes from LockInfo's DataFormatter.
			viewHolder.lockDate.setText(info.getLockDateString());
			viewHolder.lockDetails.setText(info.getLockType());

		} // end onBindViewHolder

		/**
		 * Constructing a subclass of RecyclerView.ViewHolder
		 *
		 * A ViewHolder describes an item view and metadata about its place within
		 * the RecyclerView.
		 * 
		 * Note: More than one ViewHolder can exist for the same underlying adapter
		 * data.
		 * 
		 * Part of the RecyclerView pattern is to re-use the same views over and over
		 * again for the data being displayed via the adapter, so we cache the views
		 * inside it.
		 */
		public class ViewHolder extends RecyclerView.ViewHolder 
		{
			@Bind(R.id.lockUserId) TextView userId;
			@Bind(R.id.lockDate) TextView lockDate;
			@Bind(R.id.lockDetails) TextView lockDetails;
			
			public ViewHolder(View convertView) {
				super(convertView);
				ButterKnife.bind(this, convertView);
			}
		}
	} // end class LockAdapter
		
} // end class LockManagerActivity
