/*
 * Shows the current user's equipment preferences in a list and lets the user open, add or delete
 * them. GetEquipPrefsTask fetches and parses the rows off the UI thread, replaces mEquipPrefs and
 * builds a fresh adapter whose rows open the details screen on tap and ask to delete on long
 * press. A confirmed delete detaches the list, runs DeleteEquipmentPrefTask with the id held in
 * mEquipPrefId, and on success reloads through GetEquipPrefsTask. Any return from the details
 * screen also reloads.
 */
package com.tms.android.carriers;

import android.app.Activity;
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

public class EquipmentPrefsListActivity extends LmeCarrierActivity {
	public final String functionalArea = "M";
	private List<TableRow> mEquipPrefs = new ArrayList<>();
	private EquipmentPrefsListAdapter mEquipmentPrefsListAdapter;
	/**
	 * Request codes for the details screen; onActivityResult reloads whichever one returns.
	 */
	private final static int EQUIP_REQUEST = 0;
	private final static int NEW_REQUEST = 1;
	private final EmptyListHandler mEmptyListHandler = new EmptyListHandler();
	private Handler mUiHandler;
	private ProgressDialog mProgressDialog;
	/**
	 * Id of the row last long-pressed; it is set before the confirm dialog opens and read when Yes
	 * is pressed.
	 */
	private String mEquipPrefId;
	private boolean mIsAllowedToAdd;

	@Bind(R.id.recyclerView) RecyclerView mRecyclerViewEquipPrefs;
	@Bind(R.id.fab) FloatingActionButton mFloatingActionButton;

	@Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.generic_list, false, functionalArea);
        ButterKnife.bind(this);

        setTitle("Trailer Types");

	    mUiHandler = new Handler();
        mRecyclerViewEquipPrefs.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is still null here, so the list shows nothing until the first fetch succeeds
        // and sets one.
        mRecyclerViewEquipPrefs.setAdapter(mEquipmentPrefsListAdapter);
	    mRecyclerViewEquipPrefs.setHasFixedSize(true);

	    DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
	    mRecyclerViewEquipPrefs.addItemDecoration(itemDecoration);

	    // Add permission is false when no metadata is loaded; onCreateOptionsMenu uses it to hide
	    // the add item.
	    mIsAllowedToAdd = (ContextWrapper.META != null &&
			    ContextWrapper.META.isAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee",
					    "tPanelCarrierEquipment:equipmentGrid:buttonAdd"));

	    new GetEquipPrefsTask().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
	    // Any result code, including a cancel, detaches the adapter and refetches, so the list is
	    // rebuilt from the server each time.
	    mRecyclerViewEquipPrefs.setAdapter(null);
	    new GetEquipPrefsTask().execute();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_only, menu);
		for(int i = 0; i < menu.size(); i++) {
			switch(menu.getItem(i).getItemId()) {
				case R.id.menu_add:
					if(!mIsAllowedToAdd) {
						Log.d(Util.getTag(), "EquipmentPrefsListActivity.onCreateOptionsMenu(): Not allowed to add records, hiding menu");
						menu.getItem(i).setVisible(false);
					}
					break;
				default:
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.menu_add:
				Intent i = new Intent(getApplicationContext(), EquipmentPrefsDetailsActivity.class);
				// Mode 0 is sent for a new record; row taps send mode 2 along with the selected
				// row.
				i.putExtra("mode", 0);
				startActivityForResult(i, NEW_REQUEST);
				break;
			default:
		}
		return true;
	}

	private class DeleteEquipmentPrefTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(EquipmentPrefsListActivity.this, "", "Deleting equipment preference...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuccess = false;

			HttpRequest request = null;
			try {
				// params[0] is the id taken from mEquipPrefId, appended to the resource path.
				request = TmsHttpRequest.delete(getApplicationContext(), "/equipmentPreferences/" + params[0], null);
				// Any status below 400 counts as success, so 2xx and 3xx both pass; a null request
				// or an exception means failure.
				if(request != null && request.code() < 400) {
					isSuccess = true;
				}
			} catch(Exception e) {
				Log.e(Util.getTag(), "Unable to delete equipment preference", e);
				isSuccess = false;
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			mProgressDialog.dismiss();
			if(isSuccess) {
				setResult(Activity.RESULT_OK);
				new GetEquipPrefsTask().execute();
			} else {
				// The list was detached before deleting, so on failure the previous adapter is put
				// back unchanged.
				mRecyclerViewEquipPrefs.setAdapter(mEquipmentPrefsListAdapter);
				Toast.makeText(EquipmentPrefsListActivity.this, "Could not remove equipment preference, please try again later.", Toast.LENGTH_LONG).show();
			}
		}
	}

    private class GetEquipPrefsTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isSuccess = false;

            try {
	            HashMap<String, String> qParams = new HashMap<>();
	            // The search is filtered by the current user's type master code, sent as payee_id.
	            qParams.put("payee_id", RowUsers.getCurrentUser().getTypeMasterCode());
                String data = TmsHttpRequest.getWithCaching(getApplicationContext(), mUiHandler, "/equipmentPreferences/search", qParams, null, null);
                // Only a non-empty body that starts with an XML declaration is parsed; anything
                // else leaves isSuccess false and mEquipPrefs as it was.
                if(!Util.isEmptyString(data) && data.startsWith("<?xml")) {
                    GenericListParser parser = new GenericListParser("drs_payee_equip");
	                // Reassigns the field; the adapter built in onPostExecute receives this new
	                // list.
	                mEquipPrefs = parser.parseDataSet(data);
	                isSuccess = true;
                }
            } catch(Exception e) {
                Log.e(Util.getTag(), "Unable to get equipment preferences", e);
                isSuccess = false;
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            mProgressBar.setVisibility(View.GONE);

	        // A successful but empty result takes the empty-list branch and sets no adapter. For
	        // example, after deleting the last row the list was detached at the confirm step and
	        // stays blank.
	        if(isSuccess && mEquipPrefs.size() > 0) {
			    mEquipmentPrefsListAdapter = new EquipmentPrefsListAdapter(mEquipPrefs) {
				    @Override
				    public void onBindViewHolder(EquipmentPrefsListAdapter.ViewHolder viewHolder, int position) {
					    super.onBindViewHolder(viewHolder, position);
					    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
						    @Override
						    public void onClick(View view) {
							    // NO_POSITION means the row is being removed or rebound, so the
							    // tap is ignored.
							    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
							    Intent i = new Intent(getApplicationContext(), EquipmentPrefsDetailsActivity.class);
							    // The row is looked up by adapter position in the activity's
							    // current mEquipPrefs.
							    i.putExtra("equipPref", mEquipPrefs.get(viewHolder.getAdapterPosition()));
							    i.putExtra("mode", 2);
							    startActivityForResult(i, EQUIP_REQUEST);
						    }
					    });
					    viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
						    @Override
						    public boolean onLongClick(View view) {
							    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return false;
							    TableRow equipPref = mEquipPrefs.get(viewHolder.getAdapterPosition());
							    // Stored for dialogClickListener, which runs later when the user
							    // answers.
							    mEquipPrefId = equipPref.getString("id");
							    AlertDialog.Builder builder = new AlertDialog.Builder(EquipmentPrefsListActivity.this);
							    builder.setMessage("Delete equipment preference?").setPositiveButton("Yes", dialogClickListener)
									    .setNegativeButton("No", dialogClickListener).show();
							    return true;
						    }
					    });
				    }
			    };
		        mRecyclerViewEquipPrefs.setAdapter(mEquipmentPrefsListAdapter);
	        } else {
		        mEmptyListHandler.sendEmptyMessage(0);
	        }
            // The count uses mEquipPrefs even on failure, so it reports the size of whatever list
            // was last loaded.
            Util.updateSearchResultCount((TextView)findViewById(R.id.resultsBar), mEquipPrefs.size(), "Equipment Preference");

	        Util.hideSoftKeyboard(EquipmentPrefsListActivity.this);
        }
    }

	private final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which) {
				case DialogInterface.BUTTON_POSITIVE:
					// The list stays detached during the delete; DeleteEquipmentPrefTask either
					// restores the old adapter or reloads.
					mRecyclerViewEquipPrefs.setAdapter(null);
					new DeleteEquipmentPrefTask().execute(mEquipPrefId);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
				default:
					break;
			}
		}
	};
}
