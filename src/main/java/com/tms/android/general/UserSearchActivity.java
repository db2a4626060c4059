/*
 * Searches users on the server, lists them, and opens a user's details when a row is tapped. At
 * creation, a "params" extra on the launch intent runs PopulateListTask against /users/search
 * right away. Without it, the keyboard is shown instead. Then a search action on the text field,
 * or the search menu item, runs RunSearchTask against /users with the typed text as "q". Both
 * tasks replace mRowUsersList and mSearchListAdapter on a background thread, then attach the
 * adapter in onPostExecute and signal the empty-list handler when the list is empty. A row tap
 * runs ListViewUsersTask, which loads /users/{id} and starts UserActivity in mode 2.
 */
package com.tms.android.general;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.lib.adapters.SearchListAdapter;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.UserParser;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.DividerItemDecoration;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserSearchActivity extends LmeUserActivity {

    /**
     * Both views are null until ButterKnife.bind runs in onCreate.
     */
    @Bind(R.id.searchRecyclerView) RecyclerView mRecyclerViewUsers;
    @Bind(R.id.txtSearch) CustomEdit mTxtSearch;

    /**
     * Each task replaces this list in doInBackground and reads its size in onPostExecute. It
     * starts empty, so the size check never sees null. If a request throws or returns an empty
     * body, the previous list stays, and the empty check tests that earlier result.
     */
    private List<RowUsers> mRowUsersList = new ArrayList<>();
    /**
     * Still null when onCreate calls setAdapter, because no task has run yet. Each task builds a
     * new instance on a background thread and attaches it on the UI thread.
     */
    private SearchListAdapter mSearchListAdapter;
    /**
     * The tasks report an empty result by sending it message 0.
     */
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();

    /**
     * Kept so that PopulateListTask can read the "params" extra from its background thread.
     */
    private Intent mIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_search, false);
        ButterKnife.bind(this);

        mIntent = getIntent();

        mRecyclerViewUsers.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewUsers.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(
            this, LinearLayoutManager.VERTICAL);
        mRecyclerViewUsers.addItemDecoration(itemDecoration);
        mRecyclerViewUsers.setAdapter(mSearchListAdapter);

        // Only the IME search action is consumed. Any other action returns false, so the field's
        // default handling still applies.
        mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    runSearch();
                    handled = true;
                }
                return handled;
            }
        });

        // A launch that carries preset search parameters skips typing and loads results at once.
        if (mIntent.hasExtra("params")) {
            populateList();
        } else {
            Util.showSoftKeyboard(mTxtSearch, this);
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, LoadMaster is started with CLEAR_TOP and NEW_TASK. Any
        // activities above an existing LoadMaster are cleared, so back lands there rather than on
        // whatever screen started this search.
        super.onBackPressed();
        Intent parentIntent = new Intent(this, LoadMaster.class);
        parentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(parentIntent);
        finish();
    }

    private void populateList() {
        PopulateListTask task = new PopulateListTask();
        task.execute();
    }

    private void runSearch() {
        RunSearchTask task = new RunSearchTask();
        // The text is read here on the UI thread and passed as the task's only argument, so the
        // background thread never touches the view.
        task.execute(mTxtSearch.getText().toString());

        InputMethodManager in = (InputMethodManager) this.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        // The keyboard is hidden after the task is started, so results are not covered by it.
        in.hideSoftInputFromWindow(mTxtSearch.getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_and_add, menu);

        MenuItem addButton = menu.findItem(R.id.menu_add);
        // The add item is hidden only when META exists and refuses the add action. With a null
        // META it stays visible.
        if (ContextWrapper.META != null &&
                ! ContextWrapper.META.isAllowed(
                    "com.tms.client.loadmaster.general.EntryLMEUser", "toolbar:addAction")) {
            addButton.setVisible(Boolean.FALSE);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        switch (item.getItemId()) {
            case R.id.menu_add:
                i = new Intent(this, UserActivity.class);
                // Mode 0 opens UserActivity for a new user, and mode 3, below, opens it for
                // advanced search.
                i.putExtra("mode", 0);
                startActivity(i);
                break;
            case R.id.menu_advanced_search:
                i = new Intent(this, UserActivity.class);
                i.putExtra("mode", 3);
                this.startActivity(i);
                break;
            case R.id.menu_search:
                // The menu search takes the same path as the keyboard search action.
                runSearch();
                break;
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    /**
     * Background task for running a normal text search.
     */
    private class RunSearchTask extends AsyncTask<String, Void, Void> {

        /**
         * Shows the progress bar before the request. onPostExecute hides it on every outcome,
         * including failures.
         */
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        protected Void doInBackground(String... args) {
            String searchString = args[0];
            HashMap<String, String> params = new HashMap<String, String>();

            // An empty search string sends no "q" parameter at all. Otherwise the text is
            // URL-encoded as UTF-8, falling back to the raw text if encoding throws.
            if (! Util.isEmptyString(searchString)) {
                try {
                    params.put("q", URLEncoder.encode(searchString, "UTF-8"));
                } catch (Exception e) {
                    params.put("q", searchString);
                }
            }

            try {
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/users", params);
                // An empty body leaves the list and adapter from the previous search in place.
                if (! request.isBodyEmpty()) {
                    UserParser uParser = new UserParser(UserParser.USER_LIST);
                    mRowUsersList = uParser.parseDataSet(request.body());

                    // The anonymous adapter sets a click listener each time a row is bound. The
                    // NO_POSITION check ignores taps on a row that has no valid adapter position,
                    // such as one being removed.
                    mSearchListAdapter = new SearchListAdapter(UserSearchActivity.this, mRowUsersList) {
                        @Override
                        public void onBindViewHolder(final ViewHolder viewHolder, int position) {
                            super.onBindViewHolder(viewHolder, position);
                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                    // The tapped row is read from the adapter's own list at its
                                    // current position, not from the position captured at bind
                                    // time.
                                    new ListViewUsersTask().execute((RowUsers) getList().get(viewHolder.getAdapterPosition()));
                                }
                            });
                        }
                    };
                }
            } catch (Exception e) {
                // Failures are only logged. onPostExecute still runs and shows whatever list and
                // adapter are current.
                Log.e(Util.getTag(getApplicationContext()), "Unable to load results");
            }
            return null;
        }

        protected void onPostExecute(Void v) {
            mProgressBar.setVisibility(View.GONE);

            // The adapter is attached here on the UI thread, because it was created on the
            // background thread.
            mRecyclerViewUsers.setAdapter(mSearchListAdapter);
            if (mRowUsersList.size() == 0) {
                mEmptyListHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Background task for fetching search results.
     */
    private class PopulateListTask extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        protected Void doInBackground(Void... voids) {

            // The search parameters come from the launching intent as a serialized HashMap and are
            // sent as the query for /users/search.
            HashMap<String, String> params = (HashMap<String, String>)
                    mIntent.getSerializableExtra("params");

            try {
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/users/search",
                                                         params, null);
                if (! request.isBodyEmpty()) {
                    UserParser uParser = new UserParser(UserParser.USER_LIST);
                    mRowUsersList = uParser.parseDataSet(request.body());
                    mSearchListAdapter = new SearchListAdapter(UserSearchActivity.this, mRowUsersList) {
                        @Override
                        public void onBindViewHolder(final ViewHolder viewHolder, int position) {
                            super.onBindViewHolder(viewHolder, position);
                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                    new ListViewUsersTask().execute((RowUsers) getList().get(viewHolder.getAdapterPosition()));
                                }
                            });
                        }
                    };
                } else if (request.code() == HttpURLConnection.HTTP_NO_CONTENT) {
                    mRowUsersList = new ArrayList<>();
                }
            } catch (Exception e) {
                Log.e(Util.getTag(getApplicationContext()), "Unable to load results");
            }
            return null;
        }

        protected void onPostExecute(Void v) {
            mProgressBar.setVisibility(View.GONE);
            mRecyclerViewUsers.setAdapter(mSearchListAdapter);
            if (mRowUsersList.size() == 0) {
                mEmptyListHandler.sendEmptyMessage(0);
            }
        }
    }

    private class ListViewUsersTask extends AsyncTask<RowUsers, Void, List<RowUsers>> {

        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        protected List<RowUsers> doInBackground(RowUsers... rows) {

            // Stays null when the body is empty or the request or parsing throws. onPostExecute
            // then shows the failure toast.
            List<RowUsers> list = null;
            RowUsers user = rows[0];

            try {
                // The user id is URL-encoded before it is placed into the request path.
                String userId = URLEncoder.encode(user.getId(), "UTF-8");
                HttpRequest request =
                        TmsHttpRequest.get(getApplicationContext(), "/users/" + userId, null);
                if (! request.isBodyEmpty()) {
                    UserParser uParser = new UserParser(UserParser.USER_DETAIL);
                    list = uParser.parseDataSet(request.body());
                }
            } catch (Exception e) {
                Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
            }
            return list;
        }

        protected void onPostExecute(List<RowUsers> user) {
            mProgressBar.setVisibility(View.GONE);

            // Only the first parsed detail row is passed on. Both a null and an empty result fall
            // through to the toast.
            if (user != null && user.size() > 0) {
                // Launch user display
                Intent userActivity = new Intent();
                userActivity.setClass(getApplicationContext(), UserActivity.class);
                userActivity.putExtra("data", user.get(0));
                userActivity.putExtra("mode", 2);
                // Comments can be added when META is null, or when META allows the comments grid's
                // add button. Mode 2 is the display mode for an existing user.
                userActivity.putExtra("addCommentEnabled", ContextWrapper.META == null || ContextWrapper.META.isAllowed(
                        "com.tms.client.loadmaster.general.EntryLMEUser",
                        "commentsGrid:buttonAdd"));
                startActivity(userActivity);
            } else {
                Toast.makeText(UserSearchActivity.this, "Unable to parse user results",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
