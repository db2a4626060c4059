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
import com.tms.android.models.RowDailySnapProfile;
import com.tms.android.parsers.VitalSignsParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the vital signs rows for the profile passed to the hosting activity under "profile".
 * Tapping a row opens VitalSignsDataActivity with that row.
 */
public class VitalSignsDataListFragment extends Fragment {

    @Bind(R.id.recyclerView) RecyclerView mRecyclerViewVitalSigns;

    private VitalSignsAdapter mVitalSignsAdapter;
    private ProgressDialog mProgressDialog;
    private EmptyListHandler mEmptyListHandler;
    private RowDailySnapProfile mRowDailySnapProfile;
    private ArrayList<VitalSignsDataColumn> mVitalSignsDataColumns = new ArrayList<>();
    private GetDataTask mGetDataTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout must contain R.id.recyclerView, because the binder below requires it.
        View view = inflater.inflate(R.layout.generic_list, container, false);
        // Must run before mRecyclerViewVitalSigns is used, because it sets that field.
        ButterKnife.bind(this, view);

        // Get the profile passed in the intent.
        mRowDailySnapProfile = (RowDailySnapProfile)getActivity().getIntent().getSerializableExtra("profile");

        mEmptyListHandler = new EmptyListHandler();

        // Connect RecyclerView with LinearLayoutManager and Adapter.
        mRecyclerViewVitalSigns.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tells the RecyclerView that changes to the items do not change its own size.
        mRecyclerViewVitalSigns.setHasFixedSize(true);

        // Add Divider Decoration.
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        mRecyclerViewVitalSigns.addItemDecoration(itemDecoration);

        // Set up adapter; it is replaced once the data has been retrieved.
        mRecyclerViewVitalSigns.setAdapter(mVitalSignsAdapter);

        // Fetch Vital Signs data.
        mGetDataTask = new GetDataTask();
        mGetDataTask.execute();

        mRecyclerViewVitalSigns.setClickable(true);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mGetDataTask != null) {
            mGetDataTask.cancel(true);
            mGetDataTask = null;
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Keeps a reference to the list passed in, not a copy, so later changes to that list show here
     * once notified.
     */
    class VitalSignsAdapter extends RecyclerView.Adapter<VitalSignsAdapter.ViewHolder> {

        // Store a member variable for the vital signs data.
        private ArrayList<VitalSignsDataColumn> mDataColumns;

        // Store the context for easy access.
        private Context mContext;

        // Pass in the vital signs data array into the constructor.
        public VitalSignsAdapter(Context context, ArrayList<VitalSignsDataColumn> vitalSigns) {
            mContext = context;
            mDataColumns = vitalSigns;
        }

        // Provide a direct reference to each of the views within a data item.
        // Used to cache the views within the item layout for fast access.
        public class ViewHolder extends RecyclerView.ViewHolder {

            @Bind(R.id.date) TextView tvDate;
            @Bind(R.id.day_of_week) TextView tvDayofWeek;

            // We also create a constructor that accepts the entire item row and does the view lookups to find each subview.
            public ViewHolder(View itemView) {
                // Stores the itemView in a public final member variable that can be used to access the context from any ViewHolder instance.
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

        // Usually involves inflating a layout from XML and returning the holder.
        @Override
        public VitalSignsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            // Inflate the custom layout.
            View rowView = inflater.inflate(R.layout.vital_signs_listrow, parent, false);

            // Return a new holder instance.
            return new ViewHolder(rowView);
        }

        // Populate data into the item through the holder.
        @Override
        public void onBindViewHolder(final VitalSignsAdapter.ViewHolder viewHolder, final int position) {

            final VitalSignsDataColumn vitalSign = mDataColumns.get(position);

            // Set item views based on view model into view holder.
            viewHolder.tvDate.setText(vitalSign.getDateOrValue());
            viewHolder.tvDayofWeek.setText(vitalSign.getDayOfWeek());

            // Clicking on item opens the vital signs detail screen.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    Intent vitalSignsViewActivity = new Intent(mContext, VitalSignsDataActivity.class);
                    // mContext is the application context. Starting an activity from a
                    // non-activity context requires this flag.
                    vitalSignsViewActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Reads the position at click time, not the bound position, so the row sent
                    // matches the current data.
                    vitalSignsViewActivity.putExtra("data", mDataColumns.get(viewHolder.getAdapterPosition()));

                    mContext.startActivity(vitalSignsViewActivity);
                }
            });
        }

        // Return the total count of items.
        @Override
        public int getItemCount() {
            return mDataColumns.size();
        }
    }

    /**
     * Loads the rows off the UI thread. Any failure leaves the adapter null and the list as it
     * was, which onPostExecute shows as empty.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        private Context mAppContext;

        @Override
        protected void onPreExecute() {
            mAppContext = getActivity().getApplicationContext();
            // Show progress dialog.
            mProgressDialog = ProgressDialog.show(getActivity(), "", "Loading data", true);
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // Set up query parameters.
                HashMap<String, String> localParams = new HashMap<String, String>();
                // A missing profile throws here. The catch below logs it and the list stays empty.
                localParams.put("id", URLEncoder.encode(mRowDailySnapProfile.getString("id"), "UTF-8"));

                // Query the data.
                HttpRequest request = TmsHttpRequest.get(mAppContext, "/vitalSigns/data", localParams);

                // An empty body leaves both the list and the adapter unchanged.
                if (!request.isBodyEmpty()) {

                    // Parse response.
                    VitalSignsParser parser = new VitalSignsParser();
                    // Unchecked cast: the parser's result is taken to be a list of
                    // VitalSignsDataColumn.
                    mVitalSignsDataColumns = (ArrayList<VitalSignsDataColumn>) parser.parseDataSet(request.body());

                    // Create and set adapter.
                    mVitalSignsAdapter = new VitalSignsAdapter(mAppContext, mVitalSignsDataColumns);
                }

            } catch (Exception e) {
                // Every error is logged and swallowed, so onPostExecute runs unless the task is cancelled.
                Log.e(Util.getTag(mAppContext), "Unable to retrieve vital signs data", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Close progress dialog.
            mProgressDialog.dismiss();

            // In case data was retrieved through server call, we need to reset adapter.
            mRecyclerViewVitalSigns.setAdapter(mVitalSignsAdapter);

            // The list starts as an empty ArrayList, so this check is reached even when no data
            // was loaded.
            if (mVitalSignsDataColumns.size() == 0) {
                mEmptyListHandler.sendEmptyMessage(0);
            }
        }
    }

}
