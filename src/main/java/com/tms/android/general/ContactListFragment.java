/*
 * Shows the contacts of the Contactable passed in the host activity's "data" extra, loading them
 * from the server off the UI thread and opening ContactActivity to view or add one. Setup and the
 * first load run only when that extra is present. ReloadContactsTask fetches "/contacts/<row
 * type>/<id>" and parses the body into mContacts; back on the UI thread it wraps that list in a
 * new SearchListAdapter whose row taps call adapterOnClick. Both a tap and addContact start
 * ContactActivity for UPDATE_REQUEST, and an OK result starts a reload behind a progress dialog.
 * The host supplies the functional area and the add permission, which decides whether menu_add is
 * shown.
 */
package com.tms.android.general;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.adapters.SearchListAdapter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.Contactable;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.ContactParser;
import com.tms.android.lib.views.DividerItemDecoration;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class ContactListFragment extends Fragment
{

    /**
     * Request code for both the view launch and the add launch; onActivityResult reloads only when
     * this code comes back with RESULT_OK.
     */
    public final static int UPDATE_REQUEST = 11;

    @Bind(R.id.recyclerView)
    RecyclerView mRecyclerViewContacts;
    /**
     * Written in doInBackground and read on the UI thread afterwards. adapterOnClick indexes it by
     * adapter position, so it must be the list last handed to the adapter.
     */
    private List<TableRow> mContacts;
    private ProgressDialog mProgressDialog;
    private SearchListAdapter mSearchListAdapter;
    /**
     * Taken from the "data" extra in onCreateView; ReloadContactsTask builds its URL from this
     * object's row type and id.
     */
    private Contactable mContactable;
    /**
     * Kept so that onPostExecute can find the resultsBar count view after the view is created.
     */
    private View mRootView;
    /**
     * Read only in onCreateOptionsMenu, and stays false until setCanAddPermission runs.
     */
    private boolean canAddContact = false;
    /**
     * Null until setFunctionalArea runs; it is passed unchanged in both ContactActivity intents.
     */
    private String functionalArea;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.generic_list, container, false);
        // Fills mRecyclerViewContacts from mRootView, so it must run before any use of that field
        // below.
        ButterKnife.bind(this, mRootView);

        Intent intent = getActivity().getIntent();
        // A missing extra gives null here, and ReloadContactsTask dereferences mContactable, so
        // the load is started only inside the hasExtra check.
        mContactable = (Contactable) intent.getSerializableExtra("data");
        if (intent.hasExtra("data")) {
            mRecyclerViewContacts.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerViewContacts.setHasFixedSize(true);
            RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
            mRecyclerViewContacts.addItemDecoration(itemDecoration);
            // false means the first load shows no progress dialog.
            new ReloadContactsTask(false).execute();
        }

        // setup options menu
        setHasOptionsMenu(true);

        return mRootView;
    }

    public void setFunctionalArea(String newFunctionalArea)
    {
        Log.d(Util.getTag(), "ContactListFragment.setFunctionalArea() called with: newFunctionalArea = [" + newFunctionalArea + "]");
        // Null or empty input falls back to "U": setFunctionalArea("") stores "U", while
        // setFunctionalArea("X") stores "X".
        if(newFunctionalArea == null || newFunctionalArea.isEmpty()) {
            functionalArea = "U";
        } else {
            functionalArea = newFunctionalArea;
        }
        Log.d(Util.getTag(), "ContactListFragment.setFunctionalArea() set to  [" + functionalArea + "]");
    }

    public void setCanAddPermission(String screenClass, String itemName)
    {
        // Asks the shared META permissions whether itemName is allowed on screenClass.
        canAddContact = ContextWrapper.META.isAllowed(screenClass, itemName);

        // Before the fragment is attached, getActivity() is null and the menu is not rebuilt;
        // onCreateOptionsMenu still reads the flag when the menu is created later.
        if (getActivity() != null) getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.add_only, menu);

        // Visibility is fixed when the menu is inflated, which is why setCanAddPermission
        // invalidates the menu.
        menu.findItem(R.id.menu_add).setVisible(canAddContact);
    }

    private void adapterOnClick(int position)
    {
        // position is the adapter position already checked by the click guard; for example, a tap
        // on the third row gives 2, the third entry of mContacts.
        TableRow rowContact = mContacts.get(position);

        Intent contactActivity = new Intent();
        contactActivity.setClass(getActivity().getApplicationContext(), ContactActivity.class);
        contactActivity.putExtra("contactable", mContactable);
        contactActivity.putExtra("contact", rowContact);
        // Mode 2 carries the tapped row; addContact sends mode 0 and no "contact" extra.
        contactActivity.putExtra("mode", 2);
        contactActivity.putExtra("functionalArea", functionalArea);
        startActivityForResult(contactActivity, UPDATE_REQUEST);
    }

    public void addContact()
    {
        Intent contactActivity = new Intent();
        contactActivity.setClass(getActivity().getApplicationContext(), ContactActivity.class);
        // Reads "data" straight from the activity's extras rather than from mContactable, so the
        // activity intent must carry extras.
        contactActivity.putExtra("contactable", getActivity().getIntent().getExtras().getSerializable("data"));
        contactActivity.putExtra("mode", 0);
        contactActivity.putExtra("functionalArea", functionalArea);
        startActivityForResult(contactActivity, UPDATE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(Util.getTag(getActivity().getApplicationContext()), "requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Cancelled results and other request codes leave the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == UPDATE_REQUEST) {
                new ReloadContactsTask(true).execute();
            }
        }
    }

    /**
     * Loads the contact list. isReload true marks a refresh after ContactActivity returned OK and
     * adds a blocking progress dialog.
     */
    private class ReloadContactsTask extends AsyncTask<Void, Void, Void>
    {
        boolean mIsReload;

        public ReloadContactsTask(boolean isReload)
        {
            mIsReload = isReload;
        }

        @Override
        protected void onPreExecute()
        {
            // The dialog is shown here and dismissed in onPostExecute under the same flag, so
            // every dialog shown is dismissed.
            if (mIsReload) {
                mProgressDialog = ProgressDialog.show(getActivity(), "",
                    "Updating contacts list...", true);
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try {
                // Path example: row type "C" and id 42 give "/contacts/C/42".
                HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/contacts/" + mContactable
                    .getContactRowType() + "/" + mContactable.getId(), null);
                // An empty body or a status of 400 or more leaves mContacts unchanged: it stays
                // null on the first load and keeps the previous rows on a reload, so a failed
                // refresh keeps the old list on screen.
                if (!request.isBodyEmpty() && request.code() < HttpURLConnection.HTTP_BAD_REQUEST) {
                    ContactParser parser = new ContactParser (true, "list");
                    mContacts = parser.parseDataSet(request.body());
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to load contact list", e);
                // Any exception swaps in an empty list, which clears the screen when an adapter
                // already exists.
                mContacts = new ArrayList<>();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            if (mIsReload) mProgressDialog.dismiss();

            // nothing loaded yet (e.g. an error response on the first load)
            if (mContacts == null) mContacts = new ArrayList<>();

            // An empty first result sets no adapter; once one is set, every result replaces it so
            // the rows on screen match mContacts.
            if (mContacts.size() > 0 || mSearchListAdapter != null) {
                // A fresh adapter over the current list replaces any earlier one instead of
                // updating it in place.
                mSearchListAdapter = new SearchListAdapter(getActivity(), mContacts) {
                    @Override
                    public void onBindViewHolder(final ViewHolder viewHolder, int position)
                    {
                        super.onBindViewHolder(viewHolder, position);

                        // The listener is set on every bind, so a recycled row gets a listener for
                        // its current holder.
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // The position is NO_POSITION (-1) while a row is being removed or
                                // waits for layout; without this check, mContacts.get(-1) would
                                // throw.
                                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                adapterOnClick(viewHolder.getAdapterPosition());
                            }
                        });
                    }
                };

                mRecyclerViewContacts.setAdapter(mSearchListAdapter);
                mSearchListAdapter.notifyDataSetChanged();
            }

            // update result count
            Util.updateSearchResultCount(
                    (TextView) mRootView.findViewById(R.id.resultsBar),
                    mContacts.size(),
                    "Contact");
        }
    }
}
