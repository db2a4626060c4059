/*
 * Shows a stop's reference numbers in a list and lets the user open, add, edit or delete them in
 * ReferenceNumberActivity. The list comes from the stop's cached "referenceNumbers" child rows or,
 * when those are absent, from a background HTTP fetch that parses the response into TableRows.
 * Results from the detail screen are applied to the shared list in refreshRefnos, which then
 * rebuilds the adapter. In mode 2, rows open without expecting a result, the add/send menu group
 * is hidden and back exits plainly. Other modes return the edited list as the "result" extra.
 */
package com.tms.android.dsp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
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
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.DividerItemDecoration;
import com.tms.android.parsers.ReferenceNumberParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ReferenceNumberListActivity extends LmeActivity {
	public final String functionalArea = "D";
	
	static Handler sHandler;
	
	@Bind(R.id.toolbar) Toolbar mToolbar;
	@Bind(R.id.recyclerView) RecyclerView mRecyclerViewReferences;
	
	private ProgressDialog mProgressDialog;
	/**
	 * Every adapter built here uses this list. refreshRefnos changes it in place, the async fetch
	 * replaces it with the parsed list, and send and back return it.
	 */
	private List<TableRow> mListRefnos = new ArrayList<TableRow>();
	private ReferenceNumberAdapter mReferenceNumberAdapter;
	private EmptyListHandler mEmptyListHandler = new EmptyListHandler();
	private RowStop mRowStop;
	private boolean mIsEdiStop;
	/**
	 * Static, so it holds the mode of the most recently created instance. 2 is the default and is
	 * treated as read-only: rows open without a result and the menu group is hidden.
	 */
	static int MODE;
	/**
	 * Used for both add and edit requests; refreshRefnos tells them apart by the "position" extra.
	 */
	static final int ADD_REQUEST = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_list, false, functionalArea);
		ButterKnife.bind(this);
		setSupportActionBar(mToolbar);
		
		Intent intent = getIntent();
		
		if(sHandler == null) {
			sHandler = new Handler();
		}
		
		Bundle data = intent.getExtras();
		// The "stop" extra must be present, since mRowStop is dereferenced below.
		mRowStop = (RowStop) data.getSerializable("stop");
		
		if (intent.hasExtra("isEdiStop"))
			mIsEdiStop = intent.getExtras().getBoolean("isEdiStop");
		
		MODE = intent.getIntExtra("mode", 2);
		
		mRecyclerViewReferences.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerViewReferences.setHasFixedSize(true);
		RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
		mRecyclerViewReferences.addItemDecoration(itemDecoration);

		// Cached reference numbers on the stop take priority over a network fetch. A stop with no
		// ID and no cached rows gets no adapter at all.
		if (!mRowStop.getChildRows().containsKey("referenceNumbers")) {
			// Only run the async task if the stop has an ID
			if (!Util.isEmptyString(mRowStop.getString("id"))) {
				new PopulateRefnosTask().execute();
			}
		}
		else {
			// The adapter shares this very list object, so later add, edit and delete results also
			// change the stop's cached child rows.
			mListRefnos = (ArrayList)mRowStop.getChildRows().get("referenceNumbers");
			mReferenceNumberAdapter = new ReferenceNumberAdapter(mListRefnos) {
				@Override
				public void onBindViewHolder(final ViewHolder viewHolder, int position) {
					super.onBindViewHolder(viewHolder, position);
					viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// getAdapterPosition is read at click time so the row's current index
							// is used. NO_POSITION means the holder is no longer tied to an item,
							// so the click is ignored.
							if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
							adapterOnClick(mReferenceList.get(viewHolder.getAdapterPosition()),
									viewHolder.getAdapterPosition());
						}
					});
				}
			};
			mRecyclerViewReferences.setAdapter(mReferenceNumberAdapter);
		}
	}

	/**
	 * Opens the detail screen for one row, passing the row, the whole stop and the row's index as
	 * a string; refreshRefnos later parses that string to find the row to replace or delete. In
	 * mode 2 no result is expected, so edits made there never come back to this list.
	 */
	private void adapterOnClick(TableRow refno, int position) {

		Intent refnoActivity = new Intent();
		refnoActivity.setClass(getApplicationContext(), ReferenceNumberActivity.class);
		refnoActivity.putExtra("refno", refno);
		refnoActivity.putExtra("data", mRowStop);
		refnoActivity.putExtra("position", String.valueOf(position));
		refnoActivity.putExtra("mode", MODE);

		if(MODE == 2) {
			startActivity(refnoActivity);
		}
		else {
			startActivityForResult(refnoActivity, ADD_REQUEST);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.save_and_add, menu);
		Intent intent = getIntent();
		// Reads the mode from the intent rather than from MODE, with the same default of 2.
		int mode = intent.getIntExtra("mode", 2);

		if(mode == 2) {
			menu.setGroupVisible(R.id.menu_all, false);
		}
		
		return true;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	// The stop is read again from the intent extras rather than taken from mRowStop.
    	RowStop stop = (RowStop)getIntent().getSerializableExtra("stop");
    	
        switch (item.getItemId()) {
	        case R.id.menu_add:

	        	Intent detailIntent = new Intent();
	        	detailIntent.setClass(getApplicationContext(), ReferenceNumberActivity.class);
	        	detailIntent.putExtra("data", stop);
	        	detailIntent.putExtra("mode", 0);
	        	detailIntent.putExtra("stopId", stop.getString("id"));
	        	// The "new" position tells refreshRefnos to append the returned row instead of
	        	// replacing one.
	        	detailIntent.putExtra("position", "new");
	        	
		        startActivityForResult(detailIntent, ADD_REQUEST);
	            break;
	        case R.id.menu_send:
	        	
	        	Intent returnIntent = new Intent();
	    		// Returns the current list, including local edits, to the caller and closes the
	    		// screen.
	    		returnIntent.putExtra("result", (ArrayList)mListRefnos);
	    		setResult(RESULT_OK, returnIntent);
	    		finish();
	        	break;
        }
        return true;
    }
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled detail screen leaves the list untouched.
		if (resultCode == RESULT_OK) {
			
			switch(requestCode) {
			
			case ADD_REQUEST:
				refreshRefnos(intent);
				break;
			}
		}
			
	}
	
	/**
	 * Applies one detail-screen result to mListRefnos. A "delete" extra removes the row at the
	 * given index, a "new" position appends the returned "result" row, and any other position
	 * replaces that index. Example: position "2" sets index 2 to the returned row, and "new" on a
	 * 3-row list makes it 4 rows.
	 */
	private void refreshRefnos(Intent intent) {
		String position = intent.getStringExtra("position");
		
		if(intent.hasExtra("delete")) {
			// intValue() makes this call remove(int index). remove(Object) would instead look for
			// a matching Integer element and remove nothing.
			mListRefnos.remove(Integer.valueOf(position).intValue());
		}
		else {

			TableRow refNo = (TableRow)intent.getSerializableExtra("result");
			
			if("new".equals(position)) {
				mListRefnos.add(refNo);
			}
			else {
				
				int refIndex = Integer.valueOf(position);
				mListRefnos.set(refIndex, refNo);
			}
		}


		// The old adapter is detached before a new one, with the same click wiring, is attached
		// over the updated list.
		mRecyclerViewReferences.setAdapter(null);
		mReferenceNumberAdapter = new ReferenceNumberAdapter(mListRefnos) {
			@Override
			public void onBindViewHolder(final ViewHolder viewHolder, int position) {
				super.onBindViewHolder(viewHolder, position);
				viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
						adapterOnClick(mReferenceList.get(viewHolder.getAdapterPosition()),
								viewHolder.getAdapterPosition());
					}
				});
			}
		};
		mRecyclerViewReferences.setAdapter(mReferenceNumberAdapter);

		// Shows the new list size in the result count bar.
		Util.updateSearchResultCount((TextView) findViewById(R.id.resultsBar), mListRefnos.size(), "Reference Number");
	}

	@Override
	public void onBackPressed() {

		// Outside mode 2, leaving by back also returns the list as the result, just as the send
		// item does.
		if (MODE == 2) {
			super.onBackPressed();
		}

		else {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("result", (ArrayList)mListRefnos);
			setResult(RESULT_OK, returnIntent);
			super.onBackPressed();
		}

	}
	
	/**
	 * Binds each TableRow to a single-line label. Click handling comes from the anonymous
	 * subclasses in this activity that override onBindViewHolder.
	 */
	class ReferenceNumberAdapter extends RecyclerView.Adapter<ReferenceNumberAdapter.ViewHolder> {

		class ViewHolder extends RecyclerView.ViewHolder {

			@Bind(R.id.listText) TextView tvLabel;

			public ViewHolder(View convertView) {

				super(convertView);
				ButterKnife.bind(this, convertView);
			}
		}

		/**
		 * Holds the list it was given rather than a copy, so the list's contents at bind time are
		 * what is shown.
		 */
		protected List<TableRow> mReferenceList;

		public ReferenceNumberAdapter(List<TableRow> refnos) {
			mReferenceList = refnos;
		}

		@Override
		public int getItemCount() {
			return mReferenceList.size();
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			Context context = parent.getContext();
			LayoutInflater inflater = LayoutInflater.from(context);
			View convertView = inflater.inflate(R.layout.generic_listrow, parent, false);
			ViewHolder viewHolder = new ViewHolder(convertView);
			return viewHolder;
		}
		
		@Override
		public void onBindViewHolder(ViewHolder viewHolder, int position) {
			final TableRow refno = mReferenceList.get(position);
			// Long labels are cut with an ellipsis at the end, keeping each row one line high.
			viewHolder.tvLabel.setEllipsize(TextUtils.TruncateAt.END);
			viewHolder.tvLabel.setSingleLine();
			// The label joins the "reference_qual" and "reference_number" values through the
			// colon_seperator string resource.
			viewHolder.tvLabel.setText(getApplicationContext()
					.getString(R.string.colon_seperator,
							refno.getString("reference_qual"),
							refno.getString("reference_number")));
		}
	}
	
	/**
	 * Loads the stop's reference numbers over HTTP while a progress dialog is shown.
	 * doInBackground replaces mListRefnos and builds the adapter off the UI thread. onPostExecute
	 * attaches the adapter and then reports failure, an empty list or the count.
	 */
	private class PopulateRefnosTask extends AsyncTask<Void, Void, Void> {

		private boolean mLoadFailed;

		@Override
		protected void onPreExecute() {

			mProgressDialog = ProgressDialog.show(ReferenceNumberListActivity.this,
					"",
					"Searching for reference numbers",
					true);
		}		
				
		@Override
		protected Void doInBackground(Void... voids) {
			String url = "";
			String id = "";
			
			// EDI stops and regular stops are fetched from different base paths.
			if (mIsEdiStop) {
				url = "/ediStops/";
			}
			else {
				url = "/stops/";
			}
			
			// Stop ID may have characters that need URL encoding
			try {
				// URLEncoder escapes reserved characters, so id "A/1" becomes "A%2F1" and the
				// request path is "/stops/A%2F1/referenceNumbers". If encoding throws, the raw id
				// is used instead.
				id = URLEncoder.encode(mRowStop.getString("id"), "UTF-8");
			}
			catch (Exception e) {
				id = mRowStop.getString("id");
			}
			
			try {
				HttpRequest response = TmsHttpRequest.get(getApplicationContext(), url+id+"/referenceNumbers", null);
				// An empty body leaves the initial empty list and no adapter, which onPostExecute
				// reports as an empty list.
				if (!response.isBodyEmpty()) {
					
					ReferenceNumberParser parser = new ReferenceNumberParser();
					mListRefnos = parser.parseDataSet(response.body());
		            mReferenceNumberAdapter =
		            		new ReferenceNumberAdapter(mListRefnos) {
								@Override
								public void onBindViewHolder(final ViewHolder viewHolder, int position) {
									super.onBindViewHolder(viewHolder, position);
									viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
											adapterOnClick(mReferenceList.get(viewHolder.getAdapterPosition()),
													viewHolder.getAdapterPosition());
										}
									});
								}
							};
				}
	        } catch (Exception e) {
	        	// Failures are logged and reported in onPostExecute, which still runs, so the
	        	// dialog is always dismissed.
	        	Log.e(Util.getTag(), "Unable to get reference number list", e);
	        	mLoadFailed = true;
	        }
	        
	        return null;
		}
		
		@Override
		protected void onPostExecute(Void unused) {
			mProgressDialog.dismiss();
			// setAdapter runs here on the UI thread, after the background work has built the
			// adapter.
			mRecyclerViewReferences.setAdapter(mReferenceNumberAdapter);
			
			if (mLoadFailed) {
				Toast.makeText(ReferenceNumberListActivity.this,
						"Unable to get reference number list", Toast.LENGTH_LONG).show();
				return;
			}
			
			// Zero rows signal the empty-list handler, and the count bar is updated in either
			// case.
			if (mListRefnos.size() == 0) {
				mEmptyListHandler.sendEmptyMessage(0);
			}
			Util.updateSearchResultCount((TextView)findViewById(R.id.resultsBar), mListRefnos.size(), "Reference Number");
		}
	}
}
