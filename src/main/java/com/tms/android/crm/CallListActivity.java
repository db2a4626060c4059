/*
 * Shows the user's upcoming prospect actions in a list, filtered by a call-list profile chosen in
 * a spinner. On create, FillAdapterTask loads the profiles and picks the default saved under
 * callListProfile in shared preferences. It then posts that profile's XML to the call-list
 * endpoint and fills both the spinner and the list. Picking another spinner entry reruns the task
 * with that entry's id. The profile button opens CallListProfileActivity, and ActivityResultTask
 * posts the profile it returns. Tapping a row opens ProspectActionActivity, and CallListTask
 * fetches the row's details first when the row has an id.
 */
package com.tms.android.crm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.DividerItemDecoration;
import com.tms.android.models.RowProspectAction;
import com.tms.android.parsers.CallListProfileParser;
import com.tms.android.parsers.ProspectActionParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity to show list of upcoming prospect activities
 */
public class CallListActivity extends LmeUserActivity {
    /**
     * Request code for CallListProfileActivity; onActivityResult acts on any RESULT_OK and does
     * not compare the request code.
     */
    public static final int PROFILE_REQUEST = 0;
    public final String functionalArea = "C";
    @Bind(R.id.recyclerView) RecyclerView mRecyclerViewCalls;
    @Bind(R.id.profile) Spinner spinProfile;
    @Bind(R.id.btnProfile) ImageButton btnProfile;
    /**
     * Rows shown in the list. The tasks replace this list wholesale, and each new CallListAdapter
     * is given this same list object, so clearing it also empties what the adapter shows.
     */
    private List<RowProspectAction> mRowProspectActions = new ArrayList<>();
    private ProgressDialog mProgressDialog;
    /**
     * Default profile id: read from preferences, overwritten by a chosen profile id, and emptied
     * when the blank spinner entry is picked.
     */
    private String mDefaultProfileId;
    private ArrayAdapter<TableRow> mProfileAdapter;
    /**
     * Profiles for the spinner; after a successful load, index 0 holds an empty TableRow that
     * stands for no profile.
     */
    private List<TableRow> mTableRows = new ArrayList<>();
    /**
     * Profile whose update XML is posted for the call list; it keeps its value until the blank
     * entry clears it.
     */
    private TableRow mDefaultProfile;
    private CallListAdapter mCallListAdapter;

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_list, false, functionalArea);
        ButterKnife.bind(this);

        mRecyclerViewCalls.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewCalls.setHasFixedSize(true);

        // Use our custom divider line
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewCalls.addItemDecoration(itemDecoration);

        // Setup the spinner
        mProfileAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        mProfileAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Empty when no default has been stored.
        mDefaultProfileId = settings.getString("callListProfile", "");

        // A null id makes the task load the profile list first and then the call list.
        fillAdapter(null);
        btnProfile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), CallListProfileActivity.class);
                // Passes the current spinner position and the loaded profiles so the profile
                // screen can preselect and list them; the cast requires mTableRows to be an
                // ArrayList at runtime.
                i.putExtra("defaultPosition", spinProfile.getSelectedItemPosition());
                i.putExtra("data", (ArrayList<TableRow>) mTableRows);
                startActivityForResult(i, PROFILE_REQUEST);
            }
        });
    }

    /**
     * Reacts to the user picking a spinner entry; FillAdapterTask attaches it only after it has
     * set the initial selection.
     */
    private class ProfileSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            TableRow row = mProfileAdapter.getItem(position);
            String profileId = row.getString("id");
            // If the selected row's id is empty, the default profile is cleared and the task
            // reloads the profile list instead of applying a profile.
            if (Util.isEmptyString(profileId)) {
                // If no default was set, picking the blank entry changes nothing, so nothing is
                // reloaded.
                if (Util.isEmptyString(mDefaultProfileId)) {
                    return;
                }
                mDefaultProfileId = "";
                mDefaultProfile = null;
            }
            // For example, picking a row with id 7 makes 7 the default and posts that profile.
            // Picking the blank entry while a default exists clears the default and passes an
            // empty id. That reloads the profiles, posts an empty profile and resets the spinner
            // to position 0.
            fillAdapter(profileId);
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Another interface callback
        }
    }

    /**
     * Opens the screen with the details for the selected prospect action
     */
    private void adapterOnClick(int position) {
        // NO_POSITION comes from a holder whose item was removed or is not laid out yet; using it
        // as an index would throw.
        if (position == RecyclerView.NO_POSITION) return;
        RowProspectAction rpa = mRowProspectActions.get(position);

        // A row without an id opens at once in mode 0, with the row itself as data. A row with an
        // id first has its full details fetched by CallListTask.
        if (Util.isEmptyString(rpa.getId())) {
            Intent i = new Intent(getApplicationContext(), ProspectActionActivity.class);
            i.putExtra("mode", 0);
            i.putExtra("data", rpa);
            i.putExtra("isHistory", false);
            startActivity(i);
        } else {
            new CallListTask().execute(rpa);
        }
    }

    /**
     * Executes a new background task to fill the adapter list
     */
    public void fillAdapter(String profileId) {
        new FillAdapterTask().execute(profileId);
    }

    /**
     * Based on the mDefaultProfileId, find the position of the spinner to highlight as the default
     */
    public int getDefaultSpinnerPosition() {
        // Start looking at 1 because the first entry is blank
        for (int i = 1; i < mTableRows.size(); i++) {
            // Exact, case-sensitive match. With rows blank, A, B and a default of B, this returns
            // 2.
            if (mTableRows.get(i).getString("id").equals(mDefaultProfileId)) {
                return i;
            }
        }

        // 0 selects the blank entry when no row matches or no default is set.
        return 0;
    }

    /**
     * If coming back from call list profile, we want to update the call list
     *
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK carries a profile in the result extra; a cancelled profile screen leaves
        // the list as it is.
        if (Activity.RESULT_OK == resultCode) {
            new ActivityResultTask().execute(data);
        }
    }

    /**
     * Class to process the activity result
     */
    private class ActivityResultTask extends AsyncTask<Intent, Void, Void> {
        /**
         * Stays null when the request throws, returns an empty body or returns status 400 or
         * higher, so onPostExecute keeps the current rows.
         */
        private List<RowProspectAction> mResult;

        @Override
        protected void onPreExecute() {
            // Indeterminate, cancelable dialog, dismissed in onPostExecute.
            mProgressDialog = ProgressDialog.show(CallListActivity.this, "", "Updating results...", true, true);
        }

        @Override
        protected Void doInBackground(Intent... params) {
            try {
                Intent data = params[0];
                // The profile screen returns the edited profile as a serializable TableRow under
                // "result", and its update XML is posted directly.
                TableRow p = (TableRow) data.getSerializableExtra("result");
                String xml = p.getUpdateXml();
                Log.d(Util.getTag(), xml != null ? xml : "No call list profile defined for user.");
                HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/crm/prospectActions/callList", xml);
                if (!request.isBodyEmpty() && request.code() < 400) {
                    ProspectActionParser parser = new ProspectActionParser(ProspectActionParser.ACTION_LIST);
                    mResult = parser.parseDataSet(request.body());
                    Log.d(Util.getTag(), "activity count: " + mResult.size());
                }
            } catch (HttpRequest.HttpRequestException e) {
                Log.e(Util.getTag(), "Unable to update call list", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mResult != null) {
                mRowProspectActions = mResult;
            }
            // A new adapter is built each time. Each row's click calls adapterOnClick with the
            // holder's position at click time rather than the bind index, so the position is still
            // correct after items move.
            mCallListAdapter = new CallListAdapter(mRowProspectActions) {
                @Override
                public void onBindViewHolder(final ViewHolder viewHolder, int i) {
                    super.onBindViewHolder(viewHolder, i);

                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            adapterOnClick(viewHolder.getAdapterPosition());
                        }
                    });
                }
            };
            mRecyclerViewCalls.setAdapter(mCallListAdapter);
            mProgressDialog.dismiss();
        }
    }

    /**
     * Class to update the contents of the recyclerView
     */
    private class FillAdapterTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
            // Empties the shown list at once, so old rows cannot be tapped while new ones load.
            if (mRowProspectActions != null && mCallListAdapter != null) {
                mRowProspectActions.clear();
                mCallListAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String profileId = null;
            // Without a profile id, load the profiles; otherwise use the given one as the default
            try {
                profileId = params[0];
                // With a null or empty id, profiles are fetched and a blank TableRow is put at
                // index 0 as the spinner's no-profile entry.
                if (Util.isEmptyString(profileId)) {
                    HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/crm/callListProfiles", null);
                    if (!request.isBodyEmpty() && request.code() < 400) {
                        CallListProfileParser parser = new CallListProfileParser();
                        mTableRows = parser.parseDataSet(request.body());
                        mTableRows.add(0, new TableRow());
                    }
                } else {
                    // A chosen id becomes the default for the lookup below, and the profile list
                    // from the earlier load is reused.
                    mDefaultProfileId = profileId;
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to get call list profiles", e);
            }

            try {
                // Finds the default profile by case-insensitive id. The loop stops at once when no
                // default id is set, and if nothing matches, mDefaultProfile keeps its earlier
                // value.
                for (TableRow profile : mTableRows) {
                    // Only want the default
                    if (Util.isEmptyString(mDefaultProfileId)) {
                        break;
                    }

                    if (mDefaultProfileId.equalsIgnoreCase(profile.getString("id"))) {
                        mDefaultProfile = profile;
                        break;
                    }
                }
            } catch (Exception e) {
                Log.d(Util.getTag(), "Unable to get call list profiles", e);
                // don't really care, this is just trying to set the default profile
            }

            String xml = "";
            if (mDefaultProfile != null) {
                xml = mDefaultProfile.getUpdateXml();
            }

            Log.d(Util.getTag(), !Util.isEmptyString(xml) ? xml : "No call list profile defined for user.");
            // Missing or empty profile XML is replaced by an empty call_list_profile element, so
            // the request still has a body.
            if (Util.isEmptyString(xml)) {
                xml = "<call_list_profile />";
            }
            Log.d(Util.getTag(), xml);

            try {
                HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/crm/prospectActions/callList", xml);
                if (!request.isBodyEmpty() && request.code() < 400) {
                    ProspectActionParser parser = new ProspectActionParser(ProspectActionParser.ACTION_LIST);
                    // If the request fails or returns an error, the list stays as cleared in
                    // onPreExecute.
                    mRowProspectActions = parser.parseDataSet(request.body());
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to send call list profile", e);
            }

            // An empty returned id tells onPostExecute that the profile list was reloaded.
            return profileId;
        }

        @Override
        protected void onPostExecute(String profileId) {
            mProgressBar.setVisibility(View.GONE);

            // The spinner is rebuilt only after a reload; picking a profile keeps the current
            // entries and selection.
            if (Util.isEmptyString(profileId)) {
                // Create the spinner list
                mProfileAdapter.clear();
                for (TableRow p : mTableRows) {
                    mProfileAdapter.add(p);
                }
                spinProfile.setAdapter(mProfileAdapter);
                // Selects the saved default, or the blank entry at 0.
                spinProfile.setSelection(getDefaultSpinnerPosition());
                // Attaching the listener from a posted runnable, after setSelection, defers it so
                // the initial selection is not handled as a user pick that would start another
                // reload.
                spinProfile.post(new Runnable() {
                    public void run() {
                        spinProfile.setOnItemSelectedListener(new ProfileSelectedListener());
                    }
                });
            }

            // Same click wiring as in ActivityResultTask, wrapping the rows just loaded.
            mCallListAdapter = new CallListAdapter(mRowProspectActions) {
                @Override
                public void onBindViewHolder(final ViewHolder viewHolder, int i) {
                    super.onBindViewHolder(viewHolder, i);

                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            adapterOnClick(viewHolder.getAdapterPosition());
                        }
                    });
                }
            };
            mRecyclerViewCalls.setAdapter(mCallListAdapter);
        }
    }

    /**
     * Class to get the details of the selected prospect action
     */
    private class CallListTask extends AsyncTask<RowProspectAction, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Unlike the update dialog, this one cannot be cancelled.
            mProgressDialog = ProgressDialog.show(CallListActivity.this, "", "Getting activity details...");
        }

        @Override
        protected Void doInBackground(RowProspectAction... params) {
            try {
                RowProspectAction action = params[0];
                // Fetches the full record for the row's id. Only the first parsed action is used,
                // and nothing opens when none is parsed or the request fails.
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/crm/prospectActions/" + action.getId(), null);
                if (!request.isBodyEmpty() && request.code() < 400) {
                    ProspectActionParser parser = new ProspectActionParser(ProspectActionParser.ACTION_DETAIL);
                    List<RowProspectAction> actions = parser.parseDataSet(request.body());
                    if (actions.size() > 0) {
                        Intent i = new Intent(getApplicationContext(), ProspectActionActivity.class);
                        i.putExtra("data", actions.get(0));
                        startActivity(i);
                    }
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to get prospect actions for call list", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismissed whether or not the details screen was opened.
            mProgressDialog.dismiss();
        }
    }
}
