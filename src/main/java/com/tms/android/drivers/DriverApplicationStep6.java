/*
 * Lists the applicant's employment history and edits it through EmploymentRecordActivity.
 * onCreateView takes the list from applicationRecord, or starts an empty one, and shows it through
 * EmploymentRecordsAdapter. Tapping a row or calling addRecord launches the activity with a
 * position. onActivityResult then replaces, appends or removes the entry at the returned position
 * and rebuilds the adapter. The adapter reads the same employmentRecords list that the page edits,
 * and bindDataFields hands that list back to the record.
 */
package com.tms.android.drivers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.DividerItemDecoration;
import com.tms.android.models.RowDriverApplication;

import java.util.ArrayList;

public class DriverApplicationStep6 extends DriverApplicationStep {

    @Bind(R.id.recyclerView) RecyclerView mRecyclerView;

    /**
     * One request code serves both adding and editing. In onActivityResult, the returned position,
     * not the code, tells the two apart.
     */
    static final int RECORD_REQUEST = 0;

    /**
     * Each adapter built here holds this same list object, so a change made through the page shows
     * up in the adapter's rows.
     */
    ArrayList<TableRow> employmentRecords;
    /**
     * Each instance of this page holds its own adapter; onCreateView and resetAdapter each
     * replace it.
     */
    EmploymentRecordsAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.generic_list, container, false);
        ButterKnife.bind(this, rootView);

        if (applicationRecord != null) {
            employmentRecords = applicationRecord.getEmploymentRecords();
        }
        // Covers both a missing record and a record without a list, so after onCreateView the
        // adapter and onActivityResult have a list to work on.
        if (employmentRecords == null) {
            employmentRecords = new ArrayList<>();
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(itemDecoration);

        adapter = new EmploymentRecordsAdapter(getActivity(), employmentRecords);
        mRecyclerView.setAdapter(adapter);

        return rootView;
    }


    protected void addRecord() {
        Intent i = new Intent();
        i.setClass(getActivity().getApplicationContext(), EmploymentRecordActivity.class);
        // Passing the current count marks a new entry, because it is one past the last index and
        // onActivityResult appends it. For example, with 3 records, position 3 is not below the
        // count, so the returned row is added at the end.
        i.putExtra("position", adapter.getItemCount());
        startActivityForResult(i, RECORD_REQUEST);
    }


    @Override
    public void bindDataFields() {
        /* nothing to bind without an application record */

        if (applicationRecord == null)
            return;

        // Passes the page's whole list, including rows added, replaced or removed since
        // onCreateView.
        applicationRecord.setEmploymentRecords(employmentRecords);
    }


    @Override
    public void setRowDriverApplication(RowDriverApplication row) {
        applicationRecord = row;
    }

    @Override
    public RowDriverApplication getRowDriverApplication() {
        return applicationRecord;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data );

        // Switches on resultCode first, and only the OK branch checks the request code.
        switch(resultCode ) {
            /* record added or updated */
            case Activity.RESULT_OK:
                if (requestCode == RECORD_REQUEST) {
                    if (data.hasExtra("result")) {
                        TableRow row = (TableRow) data.getSerializableExtra("result");
                        int position = data.getIntExtra("position", -1);

                        // A position below the count replaces that entry, and one at or past the
                        // count appends. For example, with 2 records, position 1 replaces the
                        // second and position 2 adds a third.
                        if (position < adapter.getItemCount())
                            employmentRecords.set(position, row);
                        else
                            employmentRecords.add(row);

                        resetAdapter();
                    }
                }
                break;

            /* record deleted */
            case EmploymentRecordActivity.RESULT_DELETE:
                int position = data.getIntExtra("position", -1);
                // remove(int) shifts every later entry down one index, so the adapter is rebuilt
                // to bring the rows' positions back in line.
                employmentRecords.remove(position);
                resetAdapter();
                break;
        }
    }

    private void resetAdapter() {
        // Detaching first and then attaching a new adapter over the same list rebinds every row
        // after a set, add or remove.
        mRecyclerView.setAdapter(null);
        adapter = new EmploymentRecordsAdapter(getActivity(), employmentRecords);
        mRecyclerView.setAdapter(adapter);
    }


    class EmploymentRecordsAdapter extends RecyclerView.Adapter<EmploymentRecordsAdapter.ViewHolder> {

        private ArrayList<TableRow> mEmploymentRecords;
        private Context mContext;


        public EmploymentRecordsAdapter(Context context, ArrayList<TableRow> records) {
            mContext = context;
            mEmploymentRecords = records;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, giving a count of 0 rather than failing.
            return mEmploymentRecords != null ? mEmploymentRecords.size() : 0;
        }


        public Object getItem(int position) {
            return mEmploymentRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they change whenever an earlier entry is removed.
            return position;
        }



        public class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.endDate) TextView mTvEndDate;
            @Bind(R.id.startDate) TextView mTvStartDate;
            @Bind(R.id.titleCompany) TextView mTvTitle;
            @Bind(R.id.csz) TextView mTvCSZ;


            public ViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View employmentRecordView = inflater.inflate(
                    R.layout.employment_records_listrow,
                    parent,
                    false);
            // Inflating with parent and attachToRoot false gives the row the RecyclerView's layout
            // params and leaves attaching to the RecyclerView.
            return new ViewHolder(employmentRecordView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int position) {
            TableRow record = mEmploymentRecords.get(position);

            viewHolder.mTvEndDate.setText(record.getDateAsString("to_date"));
            viewHolder.mTvStartDate.setText(record.getDateAsString("from_date"));
            // position_held and employer_name fill the two arguments of the position_title format
            // string.
            viewHolder.mTvTitle.setText(mContext.getString(R.string.position_title,
                    record.getString("position_held"),
                    record.getString("employer_name")));

            // The city line is built only when a city is named, so a state or zip on its own
            // leaves it blank. The else branch clears text that a recycled holder kept from
            // another record.
            if (!Util.isEmptyString(record.getString("city"))) {
                RowCity city = new RowCity();
                city.setString("name", record.getString("city"));
                city.setString("state_id", record.getString("state"));
                city.setString("zip_code", record.getString("zip_code"));
                viewHolder.mTvCSZ.setText(city.toString());
            } else {
                viewHolder.mTvCSZ.setText("");
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position at click time instead of the bound one, because the
                    // holder may have moved since binding. NO_POSITION means the row has no place
                    // in the current data, so the click is ignored.
                    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    Intent i = new Intent();
                    i.setClass(view.getContext(), EmploymentRecordActivity.class);
                    i.putExtra("position", viewHolder.getAdapterPosition());
                    // Reads through the page's current adapter field, which resetAdapter may have
                    // replaced. Every adapter here wraps the same list, so the item found is the
                    // same.
                    i.putExtra("data", (TableRow)adapter.getItem(viewHolder.getAdapterPosition()));
                    startActivityForResult(i, RECORD_REQUEST);
                }
            });
        }
    }
}
