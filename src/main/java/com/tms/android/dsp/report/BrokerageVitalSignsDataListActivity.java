/*
 * Shows a scrolling list of brokerage vital-signs columns for the profile passed to the host
 * activity, and opens a detail activity when a row is tapped. Creating the view binds the
 * RecyclerView, reads the profile from the host's Intent and starts GetDataTask. That task shows a
 * progress dialog, fetches and parses the data off the main thread, then installs a new adapter
 * and signals an EmptyListHandler when nothing came back. The adapter keeps a reference to the
 * parsed list and reads it again on each click.
 */
package com.tms.android.dsp.report;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.views.DividerItemDecoration;
import com.tms.android.models.RowDailyBrokProfile;
import com.tms.android.parsers.BrokerageVitalSignsParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class BrokerageVitalSignsDataListActivity extends Fragment {

    @Bind(R.id.recyclerView) RecyclerView mRecyclerViewVitalSigns;
    private ProgressDialog mProgressDialog;
    private EmptyListHandler mEmptyListHandler;
    private RowDailyBrokProfile mRowDailyBrokProfile;
    private ArrayList<BrokerageVitalSignsDataColumn> mBrokerageVitalSignsDataColumns;
    private BrokerageVitalSignsAdapter mVitalSignsAdapter;

    public BrokerageVitalSignsDataListActivity() {
        // Starting with an empty list lets the size check after loading work even when the request
        // fails or returns an empty body and nothing is parsed.
        mBrokerageVitalSignsDataColumns = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.generic_list, container, false);
        ButterKnife.bind(this, view);
        // The profile must be read before the task starts, because doInBackground reads its id; if
        // the host Intent has no "profile" extra this is null, and the fetch then fails inside the
        // task's catch.
        mRowDailyBrokProfile = (RowDailyBrokProfile) getActivity().getIntent().
                getSerializableExtra("profile");
        mEmptyListHandler = new EmptyListHandler();
        mRecyclerViewVitalSigns.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerViewVitalSigns.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        mRecyclerViewVitalSigns.addItemDecoration(itemDecoration);
        // On first creation the adapter is still null, so the list stays empty until onPostExecute
        // sets the adapter built from the response.
        mRecyclerViewVitalSigns.setAdapter(mVitalSignsAdapter);
        new GetDataTask().execute();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a dialog still showing from an unfinished load when the view is torn down, so
        // it does not outlive the window it was shown in.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * {@link RecyclerView.Adapter} to drive the population of data.
     */
    static class BrokerageVitalSignsAdapter extends RecyclerView.Adapter<BrokerageVitalSignsAdapter.ViewHolder> {

        ArrayList<BrokerageVitalSignsDataColumn> mDataColumns;
        Context mContext;

        /**
         * View holder for holding data views.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.date) TextView tvDate;
            @Bind(R.id.day_of_week) TextView tvDayofWeek;

            public ViewHolder(View convertView) {
                super(convertView);
                ButterKnife.bind(this, convertView);
            }
        }

        /**
         * Stores the caller's list reference; the fragment passes the application context, which
         * is why onClick adds FLAG_ACTIVITY_NEW_TASK.
         */
        public BrokerageVitalSignsAdapter(Context context,
                                          ArrayList<BrokerageVitalSignsDataColumn> vitalSigns) {
            mContext = context;
            mDataColumns = vitalSigns;
        }

        @Override
        public BrokerageVitalSignsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate the layout.
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View rowView = inflater.inflate(R.layout.vital_signs_listrow, parent, false);
            BrokerageVitalSignsAdapter.ViewHolder viewHolder = new BrokerageVitalSignsAdapter.ViewHolder(rowView);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final BrokerageVitalSignsAdapter.ViewHolder viewHolder, int position) {
            // Set up holder data.
            BrokerageVitalSignsDataColumn vitalSign = mDataColumns.get(position);
            viewHolder.tvDate.setText(vitalSign.getDate());
            viewHolder.tvDayofWeek.setText(vitalSign.getDayOfWeek());
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder may have been removed or be awaiting layout since it was bound,
                    // so the live adapter position is read on each tap, and taps with no position
                    // are ignored.
                    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    Intent vitalSignsViewActivity = new Intent(mContext,
                            BrokerageVitalSignsDataActivity.class);
                    vitalSignsViewActivity.putExtra("data",
                            mDataColumns.get(viewHolder.getAdapterPosition()));
                    // Starting an activity from a non-Activity context such as the application
                    // context requires this flag.
                    vitalSignsViewActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(vitalSignsViewActivity);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataColumns.size();
        }

    }

    /**
     * Task to get brokerage vital signs data.
     */
    class GetDataTask extends AsyncTask<Void, Void, Void> {

        private Context mAppContext;

        @Override
        protected void onPreExecute () {
            // Runs on the main thread before the fetch; the application context captured here is
            // what the request and the adapter use.
            mAppContext = getActivity().getApplicationContext();
            mProgressDialog = ProgressDialog.show(getActivity(), "",
                    "Loading data", true);
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Issue REST API to get brokerage vital signs.
                HashMap<String, String> localParams = new HashMap<>();
                // The id is URL-encoded as UTF-8 before it is added to the request parameters.
                String id = URLEncoder.encode(mRowDailyBrokProfile.getString("id"), "UTF-8");
                localParams.put("id", id);
                HttpRequest request = TmsHttpRequest.get(mAppContext,
                        "/vitalSigns/brokerage/data", localParams);

                // Parse response.
                if (!request.isBodyEmpty()) {
                    // Reached only for a non-empty body; otherwise the list and adapter fields
                    // keep their previous values, so on a first load the list stays empty and the
                    // adapter null.
                    BrokerageVitalSignsParser parser = new BrokerageVitalSignsParser();
                    // Both fields are written on the worker thread and read in onPostExecute;
                    // AsyncTask makes these writes visible to the main thread.
                    mBrokerageVitalSignsDataColumns =
                            (ArrayList)parser.parseDataSet(request.body());
                    mVitalSignsAdapter = new BrokerageVitalSignsAdapter(mAppContext,
                            mBrokerageVitalSignsDataColumns);
                }
            } catch (Exception e) {
                // Any failure, including encoding, network or parsing errors, is logged and
                // swallowed, so onPostExecute still runs and dismisses the dialog.
                Log.e(Util.getTag(mAppContext),
                        "Unable to retrieve brokerage vital signs data", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute (Void unused) {
            // Stop progress dialog.
            mProgressDialog.dismiss();

            // Adapt data records.
            mRecyclerViewVitalSigns.setAdapter(mVitalSignsAdapter);

            // Decide whether to show empty-list icon and message.
            if (mBrokerageVitalSignsDataColumns.size() == 0) {
               // Sends an empty message with what = 0 only when no columns were parsed; a
               // non-empty result sends nothing.
               mEmptyListHandler.sendEmptyMessage(0);
            }
        }

    }

}
