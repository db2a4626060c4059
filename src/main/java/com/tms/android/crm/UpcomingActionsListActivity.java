/*
 * Shows either the upcoming actions or the past activity history of one prospect passed in the
 * intent. onCreate sets up the list and starts a background task. That task picks the upcoming or
 * history endpoint by mode, parses the actions and, if any came back, attaches an
 * UpcomingActivityAdapter on the UI thread. Tapping a row runs a second task that fetches the
 * action's details under a progress dialog and opens ProspectActionActivity. The menu's add item
 * opens the same screen to create a new action for this prospect.
 */
package com.tms.android.crm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowCustomer;
import com.tms.android.lib.views.DividerItemDecoration;
import com.tms.android.models.RowProspectAction;
import com.tms.android.parsers.ProspectActionParser;

import java.util.List;

public class UpcomingActionsListActivity extends LmeActivity
{
    public final String functionalArea = "C";
    @Bind(R.id.recyclerView) RecyclerView mRecyclerViewActions;
    private List<RowProspectAction> mRowProspectActions;
    private RowCustomer mRowCustomer;
    /**
     * Set only by whether the "isHistory" extra is present; its value is never read. An extra
     * holding false therefore still selects history mode. The flag chooses both the endpoint and
     * the date column shown.
     */
    private boolean mIsHistory;
    /**
     * Shown in GetProspectActionTask.onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list, Boolean.FALSE, functionalArea);
        ButterKnife.bind(this);

        Intent i = getIntent();
        // Must hold a RowCustomer, because its id builds the request URL in FillAdapterTask.
        mRowCustomer = (RowCustomer)i.getSerializableExtra("prospect");
        mIsHistory = i.hasExtra("isHistory");
        if(mIsHistory) this.setTitle("Activity History");

        mRecyclerViewActions.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewActions.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewActions.addItemDecoration(itemDecoration);

        new FillAdapterTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_only, menu);
        // Walks every inflated item and hides the add item when the permission check refuses it.
        // Here META is read without a null check.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            switch (menuItem.getItemId()) {
                case R.id.menu_add:
                    if (!ContextWrapper.META.isAllowed("com.tms.client.loadmaster.crm.EntryProspectAction", "toolbar:addAction")) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Triggered when an option is chosen on the action bar menu
     * */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent i;

        switch (item.getItemId())
        {
            case R.id.menu_add:
                // Opens the action screen in mode 0 for this prospect, with comments off and
                // isHistory false.
                i = new Intent(getApplicationContext(), ProspectActionActivity.class);
                i.putExtra("mode", 0);
                i.putExtra("addCommentEnabled", false);
                i.putExtra("prospect", mRowCustomer);
                i.putExtra("isHistory", false);
                startActivity(i);
                break;
        }
        return true;
    }

    private class FillAdapterTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected void onPreExecute(){
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... v)
        {   
            HttpRequest request = null;
            Boolean b;

            try {
            if(!mIsHistory){
                request = TmsHttpRequest.get(getApplicationContext(), "/crm/prospects/"
                        + mRowCustomer.getId() + "/upcoming", null);
            }
            else {
                request = TmsHttpRequest.get(getApplicationContext(), "/crm/prospects/"
                        + mRowCustomer.getId() + "/history", null);
            }
            // Success needs both a body and a status below 400, so a 404 with an error body counts
            // as failure. Both endpoints are parsed with the same UPCOMING_LIST format.
            if (!request.isBodyEmpty() && request.code() < 400)
            {
                ProspectActionParser parser = new ProspectActionParser(ProspectActionParser.UPCOMING_LIST);
                mRowProspectActions = parser.parseDataSet(request.body());
                b = Boolean.TRUE;
            }
            else {
                b = Boolean.FALSE;
            }
            } catch (HttpRequest.HttpRequestException e) {
                // Only HttpRequestException is caught here.
                b = Boolean.FALSE;
            }
            return b;
        }

        @Override
        protected void onPostExecute(final Boolean success){
            mProgressBar.setVisibility(View.GONE);
            // The && keeps the list from being read after a failure, when it may still be null. On
            // failure or an empty result, no adapter is set and no empty notice is shown.
            if (success && mRowProspectActions.size() > 0)
            {   
                UpcomingActivityAdapter upcomingActivityAdapter = new UpcomingActivityAdapter(getApplicationContext(), mRowProspectActions, mIsHistory)
                {
                    @Override
                    public void onBindViewHolder(final ViewHolder viewHolder, int position)
                    {
                        super.onBindViewHolder(viewHolder, position);
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                                // Reads the position at click time and skips clicks on rows that
                                // are no longer in the adapter.
                                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                new GetProspectActionTask().execute(mRowProspectActions.get(viewHolder.getAdapterPosition()));
                            }
                        });
                    }
                };
                mRecyclerViewActions.setAdapter(upcomingActivityAdapter);
            }
        }
    }

    private class GetProspectActionTask extends AsyncTask<RowProspectAction, Void, Void>
    {
        @Override
        protected void onPreExecute(){
            mProgressDialog = ProgressDialog.show(UpcomingActionsListActivity.this, "", "Getting action details..."); 
        }

        @Override
        protected Void doInBackground(RowProspectAction... params)
        {   
            RowProspectAction action = params[0];
            try {
            // The action id is appended to the path as it is, without URL encoding.
            HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/crm/prospectActions/" + action.getId(), null);
            if (!request.isBodyEmpty() && request.code() < 400)
            {   
                ProspectActionParser parser = new ProspectActionParser(ProspectActionParser.ACTION_DETAIL);
                List<RowProspectAction> actions = parser.parseDataSet(request.body());

                // Only the first parsed action is opened. The screen is started from inside the
                // background step, and mode 2 and the current history flag are passed along.
                if (actions.size() > 0){
                    Intent i = new Intent(getApplicationContext(), ProspectActionActivity.class);
                    i.putExtra("data", actions.get(0));
                    i.putExtra("addCommentEnabled", ContextWrapper.META .isAllowed("com.tms.client.loadmaster.crm.EntryProspectAction", "commentsGrid:buttonAdd"));
                    i.putExtra("mode", 2);
                    i.putExtra("isHistory", mIsHistory);
                    startActivity(i);
                }
            }
            } catch (HttpRequest.HttpRequestException e) {
                // Request failed; the dialog just closes.
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void v){
            // Runs whether or not details were found, so the dialog always closes.
            mProgressDialog.dismiss();
        }
    }
}
