/*
 * Shows the OS&D headers for the current movement in a list, with options to open, add or delete
 * them. onCreate reads the movement and the add and delete permissions. GetOsdHdrListTask then
 * fetches and parses the header list off the UI thread and installs an adapter. Tapping a row
 * opens a details screen, and a long press offers deletion. Confirming a deletion runs
 * DeleteOsdHdrTask, which calls the server and then reloads the list. The oneManBand_flag intent
 * extra decides which movement ID, which metadata and which details activity are used.
 */
package com.tms.android.carrierdrivers;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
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
import com.tms.android.carriers.CarrierOsdHdrDetailsActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMetaData;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowOsdHdr;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.parsers.OsdHdrListParser;
import com.tms.android.lib.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CarrierDriverOsdHdrListActivity extends LmeCarrierDriverActivity
{

    //region STATIC

    static final int OPEN_REQUEST = 0;
    /**
     * Request codes passed to startActivityForResult: OPEN_REQUEST when viewing an existing
     * header, NEW_REQUEST when adding one.
     */
    static final int NEW_REQUEST = 1;

    //endregion

    //region MEMBER

    public final String functionalArea = "M";

    SharedPreferences prefs;

    private RowMovement mRowMovement;
    /**
     * Read from the oneManBand_flag extra, defaulting to false when the extra is absent.
     */
    private boolean mOneManBand_flag;
    /**
     * Replaced as a whole by each successful fetch; the adapter and the row click handlers index
     * into whichever list is current.
     */
    private List<RowOsdHdr> mRowOsdHdrs = new ArrayList<>();
    private final EmptyListHandler mEmptyListHandler = new EmptyListHandler();
    private ProgressDialog mProgressDialog;
    /**
     * Set by a row's long click and read by dialogClickListener, so it carries the chosen header's
     * ID across the confirmation dialog.
     */
    private String mOsdHeaderId;
    private boolean mIsAllowedToAddHeader;
    private boolean mIsAllowedToDeleteHeader;

    /**
     * Created on the UI thread in onCreate and handed to the cached GET request in
     * GetOsdHdrListTask.
     */
    private Handler mUIHandler;

    @Bind(R.id.recyclerView) RecyclerView mRecyclerViewOsdHeaders;
    /**
     * Stays null until a fetch succeeds with at least one header.
     */
    private OsdHdrListAdapter mOsdHdrListAdapter;
    @Bind(R.id.fab) FloatingActionButton mFloatingActionButton;

    //endregion

    //region METHODS

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list, false, functionalArea);
        ButterKnife.bind(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Read the movement from the intent if present.
        if (getIntent().hasExtra("move")) mRowMovement = (RowMovement)getIntent().getSerializableExtra("move");
        mOneManBand_flag = getIntent().getBooleanExtra("oneManBand_flag", false);

        RowStop tmpStop;

        // mRowMovement must have come from the "move" extra, because it is dereferenced here
        // unconditionally. When no stop is left uncleared, the destination stop supplies the
        // fallback order ID.
        tmpStop = mRowMovement.getNextUnclearedStop();
        if (tmpStop == null) tmpStop = mRowMovement.getDestinationStop();
        // Prefer the manifest ID, falling back to the stop's order ID.
        String orderID = mRowMovement.getString("manifest_id", tmpStop.getString("order_id"));

        setTitle("OS&D for Order " + orderID);

        mUIHandler = new Handler();

        // Set up recycler view for the list of OSD headers
        mRecyclerViewOsdHeaders.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is still null here; GetOsdHdrListTask.onPostExecute sets the real one once
        // data arrives.
        mRecyclerViewOsdHeaders.setAdapter(mOsdHdrListAdapter);
        mRecyclerViewOsdHeaders.setHasFixedSize(true);

        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewOsdHeaders.addItemDecoration(itemDecoration);

        RowMetaData meta;

        // With the flag set, the shared metadata decides the add and delete permissions; otherwise
        // the metadata tied to the current PIN decides them.
        if (mOneManBand_flag) meta = ContextWrapper.META;
        else meta = PINUtil.getMetadataForPIN(PINUtil.getCurrentPIN());
        mIsAllowedToAddHeader = meta.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "toolbar:addAction");
        mIsAllowedToDeleteHeader = meta.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "toolbar:deleteAction");

        new GetOsdHdrListTask().execute();
    }

    /**
     * Handle the options menu
     */
    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.add_only, menu);

        for (int i=0; i<menu.size(); i++)
        {
            switch(menu.getItem(i).getItemId())
            {
                case R.id.menu_add:
                    // Only menu_add is checked; every other inflated item is left visible.
                    if (!mIsAllowedToAddHeader)
                    {
                        android.util.Log.d(Util.getTag(), "CarrierDriverOsdHdrListActivity.onCreateOptionsMenu(): Not allowed to add OSD records, hiding menu");
                        menu.getItem(i).setVisible(false);
                    }
                    break;
                default:
                    break;
            }
        }

        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            default:
                break;

            case R.id.menu_add:
                // Add OSD header.
                Intent i = new Intent(getApplicationContext(), CarrierDriverOsdHdrDetailsActivity.class);
                i.putExtra("mode", 0);
                // When this activity comes back, onResume reloads the list, so a newly added
                // header shows up without extra handling.
                startActivityForResult(i, NEW_REQUEST);
                break;
        }

        // Returns true for every item, including items this method does not handle.
        return true;
    }

    /**
     * Reload the list whenever the activity returns to the foreground.
     */
    @Override protected void onResume()
    {
        super.onResume();

        // Reload all OSD headers.
        mRecyclerViewOsdHeaders.setAdapter(null);

        new GetOsdHdrListTask().execute();
    }

    //endregion

    //region ASYNC_TASKS

    /**
     * Request a list of OSD Header data from the server.
     *
     */
	@SuppressLint("StaticFieldLeak") private class GetOsdHdrListTask extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			try
			{
				HashMap<String, String> qParams = new HashMap<>();
				// With the flag set, the movement's own ID is sent; otherwise the move ID for the
				// current PIN is sent.
				qParams.put("movement_id", mOneManBand_flag ? mRowMovement.getId() : PINUtil.getMoveIDForPIN(PINUtil.getCurrentPIN()));
				String body = TmsHttpRequest.getWithCaching(getApplicationContext(), mUIHandler, "/osd/header/search", qParams, null, null);
				// Only a non-empty body that begins with an XML declaration is parsed. Any other
				// response, or an exception, returns false and leaves mRowOsdHdrs unchanged.
				if (!Util.isEmptyString(body) && body.startsWith("<?xml"))
				{
					OsdHdrListParser parser = new OsdHdrListParser("osd_hdr");
					// Assigned on the background thread; onPostExecute reads it on the UI thread
					// after doInBackground returns.
					mRowOsdHdrs = parser.parseDataSet(body);
					return true;
				}
			}
			catch (Exception e)
			{
				Log.e(Util.getTag(), "GetOsdHdrListTask: Unable to get header list", e);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess)
		{
            mProgressBar.setVisibility(View.GONE);

			// A successful but empty result is handled like a failure: no adapter is set and the
			// empty-list handler is signalled.
			if (isSuccess && (mRowOsdHdrs.size() > 0))
			{
                mOsdHdrListAdapter = new OsdHdrListAdapter(mRowOsdHdrs)
                {
                    @Override public void onBindViewHolder(ViewHolder viewHolder, int position)
                    {
                        super.onBindViewHolder(viewHolder, position);

                        // The flag picks which details activity a tap opens; both branches pass
                        // the tapped header and mode 2 under OPEN_REQUEST.
                        if (mOneManBand_flag)
                        {
                            viewHolder.itemView.setOnClickListener(new View.OnClickListener()
                            {
                                @Override public void onClick(View view)
                                {
                                    // The position is read when the row is clicked, not when it is
                                    // bound, so it matches the current row. A NO_POSITION value
                                    // means the row has no valid position, and the tap is ignored.
                                    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                    Intent i = new Intent(getApplicationContext(), CarrierOsdHdrDetailsActivity.class);
                                    i.putExtra("osdHdr", mRowOsdHdrs.get(viewHolder.getAdapterPosition()));
                                    i.putExtra("mode", 2);
                                    startActivityForResult(i, OPEN_REQUEST) ;
                                }
                            });
                        }
                        else
                        {
                            viewHolder.itemView.setOnClickListener(new View.OnClickListener()
                            {
                                @Override public void onClick(View view)
                                {
                                    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                    Intent i = new Intent(getApplicationContext(), CarrierDriverOsdHdrDetailsActivity.class);
                                    i.putExtra("osdHdr", mRowOsdHdrs.get(viewHolder.getAdapterPosition()));
                                    i.putExtra("mode", 2);
                                    startActivityForResult(i, OPEN_REQUEST) ;
                                }
                            });
                        }

                        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener()
                        {
                            @Override public boolean onLongClick(View view)
                            {
                                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return false;
                                // Without delete permission, nothing happens, but the long click
                                // is still consumed by returning true.
                                if (mIsAllowedToDeleteHeader)
                                {
                                    RowOsdHdr osdHdr = mRowOsdHdrs.get(viewHolder.getAdapterPosition());
                                    mOsdHeaderId = osdHdr.getString("id");

                                    AlertDialog.Builder builder = new AlertDialog.Builder(CarrierDriverOsdHdrListActivity.this, R.style.McLeod_Dialogs);
                                    // Both buttons share dialogClickListener, which acts only on
                                    // the positive button.
                                    builder.setMessage("Delete OSD " + mOsdHeaderId + "?")
                                            .setPositiveButton("Yes", dialogClickListener)
                                            .setNegativeButton("No", dialogClickListener).show();
                                }
                                return true;
                            }
                        });
                    }
                };
                mRecyclerViewOsdHeaders.setAdapter(mOsdHdrListAdapter);
            }
            else
			{
				mEmptyListHandler.sendEmptyMessage(0);
			}
            // Shows the list size on success and 0 on failure; for example, a successful fetch
            // with no headers also shows 0.
            Util.updateSearchResultCount((TextView)findViewById(R.id.resultsBar), isSuccess ? mRowOsdHdrs.size() : 0, "OS&D Header");

			// Hide the soft keyboard
			Util.hideSoftKeyboard(CarrierDriverOsdHdrListActivity.this);
		}
	}

    /**
     * Request to delete an OSD header
     *
     */
    @SuppressLint("StaticFieldLeak") private class DeleteOsdHdrTask extends AsyncTask<String, Void, Boolean>
    {
        /**
         * Holds the response body so the failure toast can show it; it stays empty if the request
         * is null or throws.
         */
        private String mMessage = "";

        @Override
        protected void onPreExecute()
        {
            mProgressDialog = ProgressDialog.show(CarrierDriverOsdHdrListActivity.this, "", "Deleting OSD...");
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            try
            {
                // params[0] is the header ID appended to the path, so an ID of 42 gives
                // /osd/header/42.
                HttpRequest request = TmsHttpRequest.delete(getApplicationContext(), "/osd/header/" + params[0], null);
                if (request != null) mMessage = request.body();
                // Any status below 400 counts as success. A 404 or 500 returns false, and its body
                // is already stored in mMessage.
                return (request != null) && (request.code() < 400);
            }
            catch (HttpRequest.HttpRequestException e)
            {
                Log.e(Util.getTag(), "DeleteOsdHdrTask: Unable to delete", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess)
        {
            mProgressDialog.dismiss();

            if (!isSuccess) Toast.makeText(CarrierDriverOsdHdrListActivity.this, "Could not remove OSD header: [" + mMessage + "].", Toast.LENGTH_LONG).show();
            // The list is reloaded whether or not the delete succeeded, which refills the list
            // that was cleared before the request.
            new GetOsdHdrListTask().execute();
        }
    }

    //endregion

    //region HELPER_METHODS

    private final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
    {
        @Override public void onClick(DialogInterface dialog, int which)
        {
            // Only BUTTON_POSITIVE is handled; the No button falls through and the dialog simply
            // closes.
            switch (which)
            {
                case DialogInterface.BUTTON_POSITIVE: // Yes button clicked

                    mRecyclerViewOsdHeaders.setAdapter(null);
                    new DeleteOsdHdrTask().execute(mOsdHeaderId);
                    break;
            }
        }
    };

    //endregion
}
