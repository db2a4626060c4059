package com.tms.android.crm;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.models.RowProspectAction;

import java.util.List;

/**
 * Adapter for use with RecyclerView class for a list of upcoming prospect actions.
 */
public class CallListAdapter extends RecyclerView.Adapter<CallListAdapter.ViewHolder> {
    /**
     * The caller's list is held, not a copy; a caller that changes it must notify this adapter.
     */
    private List<RowProspectAction> mRowProspectActions;

    /**
     * Provide a reference to the type of views you're using
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.dueDate) TextView mDueDate;
        @Bind(R.id.priority) TextView mPriority;
        /**
         * The contactName view is filled with the customer id, not a name.
         */
        @Bind(R.id.contactName) TextView mProspectId;
        @Bind(R.id.activityId) TextView mActivityId;
        @Bind(R.id.activityDescription) TextView mDescription;
        final ColorStateList mPriorityDefaultColors;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            mPriorityDefaultColors = mPriority.getTextColors();
        }
    }

    /**
     * Constructor
     */
    public CallListAdapter(List<RowProspectAction> activities) {
        mRowProspectActions = activities;
    }

    /**
     * @see android.support.v7.widget.RecyclerView.Adapter#getItemCount()
     */
    @Override
    public int getItemCount() {
        // The row count always follows the current size of the shared list.
        return mRowProspectActions.size();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // create a new view
        Context context = viewGroup.getContext();
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.upcoming_activity_listrow, viewGroup, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        RowProspectAction rpa = mRowProspectActions.get(i);

        viewHolder.mDueDate.setText(rpa.getDateAsString("date_due"));
        viewHolder.mPriority.setText(rpa.getPriorityDescription());
        viewHolder.mProspectId.setText(rpa.getString("customer_id"));
        viewHolder.mActivityId.setText(rpa.getString("activity_id"));
        viewHolder.mDescription.setText(rpa.getString("descr"));
        // Priority "H" sets red text; other rows get the layout's default colour back.
        if ("H".equals(rpa.getString("priority"))) {
            viewHolder.mPriority.setTextColor(Color.RED);
        } else {
            viewHolder.mPriority.setTextColor(viewHolder.mPriorityDefaultColors);
        }
    }
}
