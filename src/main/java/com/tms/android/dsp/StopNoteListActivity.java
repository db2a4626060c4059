/*
 * Lists the stop notes of one stop, lets the user open, add, change or delete them through
 * StopNoteActivity, and returns the whole list as this activity's result. Notes come from the
 * stop's "stopNotes" child rows when present; otherwise a background task fetches and parses them
 * from the server. Row clicks and the add action start StopNoteActivity with a position string.
 * That string comes back in onActivityResult, where refreshStopNotes deletes, replaces or appends
 * the row in mListNotes and rebuilds the adapter. Mode 2 is view-only: menu actions are hidden and
 * notes open without awaiting a result.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.adapters.SearchListAdapter;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.StopNoteParser;
import com.tms.android.lib.views.DividerItemDecoration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class StopNoteListActivity extends LmeActivity {

    public final String functionalArea = "D";
    /**
     * Used both as the request code for every StopNoteActivity launch and as the mode value 0 sent
     * for a new note.
     */
    static final int ADD_REQUEST = 0;
    static int MODE;

    @Bind(R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.recyclerView) RecyclerView mRecyclerViewStopNotes;

    private RowStop mRowStop;
    private ProgressDialog mProgressDialog;
    private SearchListAdapter mSearchListAdapter;
    /**
     * Starts empty so size checks and the returned result work before any notes load; it is later
     * replaced by the child-row list or the parsed list.
     */
    private List<TableRow> mListNotes = new ArrayList<>();
    /**
     * Stays false unless the intent carries isEdiStop; when true, notes are fetched from the
     * ediStops path instead of stops.
     */
    private boolean mIsEdiStop;

    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list, false, functionalArea);

        ButterKnife.bind(this);

        Intent i = getIntent();
        setSupportActionBar(mToolbar);

        MODE = i.getIntExtra("mode", 2);

        mRowStop = (RowStop) i.getExtras().getSerializable("stop");
        if(i.hasExtra("isEdiStop")) {
            mIsEdiStop = i.getExtras().getBoolean("isEdiStop");
        }

        mRecyclerViewStopNotes.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewStopNotes.setHasFixedSize(true);

        RecyclerView.ItemDecoration itemDecoration =
                new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewStopNotes.addItemDecoration(itemDecoration);

        if (mRowStop.getChildRows().containsKey("stopNotes")) {
            // Uses the list the stop already holds, so no request is made.
            mListNotes = (ArrayList<TableRow>) mRowStop.getChildRows().get("stopNotes");
            mSearchListAdapter = new SearchListAdapter(this, mListNotes) {
                @Override
                public void onBindViewHolder(final ViewHolder viewHolder, int position) {
                    super.onBindViewHolder(viewHolder, position);
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicks are ignored while the holder has no adapter position. The
                            // position is read at click time rather than taken from the bind-time
                            // argument, so it matches the current list.
                            if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                            adapterOnClick((TableRow) getList().get(viewHolder.getAdapterPosition()),
                                    viewHolder.getAdapterPosition());
                        }
                    });
                }
            };
            mRecyclerViewStopNotes.setAdapter(mSearchListAdapter);
        } else {
            // With no stop id there is nothing to look up, so the list stays empty and no results
            // count is set.
            if ( !Util.isEmptyString(mRowStop.getString("id")) ) {
                new PopulateNotesTask().execute();
            }
        }
    }

    private void adapterOnClick(TableRow note, int position) {
        Intent stopNoteActivity = new Intent();
        stopNoteActivity.setClass(getApplicationContext(), StopNoteActivity.class);
        stopNoteActivity.putExtra("note", note);
        stopNoteActivity.putExtra("data", mRowStop);
        // Sent as text because StopNoteActivity returns it unchanged and refreshStopNotes must
        // tell "new" apart from an index, e.g. "3" for the fourth row.
        stopNoteActivity.putExtra("position", String.valueOf(position));
        stopNoteActivity.putExtra("mode", MODE);

        // Mode 2 opens the note for viewing only, so no result is awaited.
        if (MODE == 2) {
            startActivity(stopNoteActivity);
        } else {
            startActivityForResult(stopNoteActivity, ADD_REQUEST);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.save_and_add, menu);
        Intent i = getIntent();
        if (i.getIntExtra("mode", 2) == 2) {
            menu.setGroupVisible(R.id.menu_all,false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The stop is read from the intent again rather than from mRowStop; it supplies the new
        // note's stopId.
        RowStop stop = (RowStop) getIntent().getSerializableExtra("stop");

        switch (item.getItemId()) {
            case R.id.menu_send:
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", (ArrayList) mListNotes);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
                break;
            case R.id.menu_add:
                Intent detailIntent = new Intent();
                detailIntent.setClass(getApplicationContext(), StopNoteActivity.class);
                detailIntent.putExtra("data", stop);
                detailIntent.putExtra("mode", ADD_REQUEST);
                detailIntent.putExtra("stopId", stop.getString("id"));
                // "new" tells refreshStopNotes to append the returned row instead of replacing
                // one.
                detailIntent.putExtra("position", "new");
                startActivityForResult(detailIntent, ADD_REQUEST);
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch(requestCode){
                case ADD_REQUEST:
                    refreshStopNotes(data);
                    break;
            }
        }
    }

    private void refreshStopNotes(Intent data) {
        String position = data.getStringExtra("position");
        // hasExtra only checks that the extra is present, so any delete extra removes the row at
        // the returned index.
        if (data.hasExtra("delete")) {
            // intValue() selects the remove(int index) overload; passing the Integer itself would
            // call remove(Object) and search for an equal element. For position "2" the third row
            // is removed.
            mListNotes.remove(Integer.valueOf(position).intValue());
        } else {
            TableRow refNo = (TableRow) data.getSerializableExtra("result");
            if ("new".equals(position)) {
                mListNotes.add(refNo);
            } else {
                // Replaces the edited row in place; for position "0" the first row is overwritten.
                mListNotes.set(Integer.valueOf(position), refNo);
            }
        }
        mRecyclerViewStopNotes.setAdapter(null);
        mSearchListAdapter = new SearchListAdapter(this, mListNotes) {
            @Override
            public void onBindViewHolder(final ViewHolder viewHolder, int position){
                    super.onBindViewHolder(viewHolder, position);
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                            adapterOnClick((TableRow) getList().get(viewHolder.getAdapterPosition()),
                                    viewHolder.getAdapterPosition());
                        }
                    });
            }
        };

        mRecyclerViewStopNotes.setAdapter(mSearchListAdapter);

        Util.updateSearchResultCount((TextView) findViewById(R.id.resultsBar), mListNotes.size(), "Stop Note");
    }

    @Override
    public void onBackPressed() {
        // Outside mode 2, leaving with back still returns the current list as RESULT_OK, the same
        // result the send action gives.
        if (MODE == 2) {
            super.onBackPressed();
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", (ArrayList) mListNotes);
            setResult(Activity.RESULT_OK, returnIntent);
            super.onBackPressed();
        }
    }

    private class PopulateNotesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(StopNoteListActivity.this, "", "Searching for stop notes", true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            String url;
            if(mIsEdiStop) {
                url = "/ediStops/";
            }else {
                url = "/stops/";
            }

            String stopId;
            try {
                // Encodes the id for the path with UTF-8 form encoding, so a space becomes "+"; if
                // encoding throws, the raw id is used.
                stopId = URLEncoder.encode(mRowStop.getString("id"), "UTF-8");
            } catch (Exception e) {
                stopId = mRowStop.getString("id");
            }

            try {
                // Builds a path such as /stops/{id}/stopNotes, or /ediStops/{id}/stopNotes when
                // mIsEdiStop is set.
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), url + stopId + "/stopNotes", null);
                // An empty body or any exception leaves mListNotes and mSearchListAdapter as they
                // were; the error is only logged.
                if (!request.isBodyEmpty()) {
                    StopNoteParser parser = new StopNoteParser();
                    mListNotes = parser.parseDataSet(request.body());

                    // The adapter is only constructed here; it is attached in onPostExecute on the
                    // UI thread.
                    mSearchListAdapter = new SearchListAdapter(StopNoteListActivity.this, mListNotes) {
                        @Override
                        public void onBindViewHolder(final ViewHolder viewHolder, int position) {
                                super.onBindViewHolder(viewHolder, position);
                                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                        adapterOnClick((TableRow) getList().get(viewHolder.getAdapterPosition()),
                                                viewHolder.getAdapterPosition());
                                    }
                                });
                        }
                    };
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable top get stop note list", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mProgressDialog.dismiss();

            mRecyclerViewStopNotes.setAdapter(mSearchListAdapter);
            // An empty list, including after a failed fetch, sends message 0 to the empty-list
            // handler.
            if (mListNotes.size() == 0)
                mEmptyListHandler.sendEmptyMessage(0);

            Util.updateSearchResultCount((TextView) findViewById(R.id.resultsBar), mListNotes.size(), "Stop Note");
        }
    }
}
