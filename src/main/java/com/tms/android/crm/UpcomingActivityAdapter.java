/*
 * Renders a list of prospect actions, one row per list element. Each row inflates the
 * upcoming_activity_listrow layout and fills its holder's text views from the action's fields. The
 * history flag given at construction picks which date is shown, and a high priority is drawn in
 * red.
 */
package com.tms.android.crm;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.models.RowProspectAction;

import java.util.List;

public class UpcomingActivityAdapter extends RecyclerView.Adapter<UpcomingActivityAdapter.ViewHolder>
{
    private List<RowProspectAction> mRowProspectActions;
    private Context mContext;
    private boolean mIsHistory;

    public UpcomingActivityAdapter(Context context, List<RowProspectAction> actions, boolean isHistory){
        mContext = context;
        mIsHistory = isHistory;
        // Keeps a reference to the caller's list, and getItemCount reads its current size.
        mRowProspectActions = actions;
    }

    @Override
    public int getItemCount(){
        return mRowProspectActions.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        Context context = parent.getContext();
        View convertView = LayoutInflater.from(context).inflate(R.layout.upcoming_activity_listrow, parent, false);
        ViewHolder viewHolder = new ViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position){
        RowProspectAction action = mRowProspectActions.get(position);
        // History rows show the date the action happened; upcoming rows show the due date.
        if(!mIsHistory) {
            viewHolder.mDueDate.setText(action.getDateAsString("date_due"));
        }
        else {
            viewHolder.mDueDate.setText(action.getDateAsString("action_date"));
        }
        viewHolder.mPriority.setText(action.getPriorityDescription());
        viewHolder.mContactName.setText(action.getString("primary_contact"));
        viewHolder.mActivityId.setText(action.getString("activity_id"));
        viewHolder.mDescription.setText(action.getString("descr"));

        // Both branches set a colour because holders are recycled. Without the else, a row that
        // once showed "H" in red would stay red when reused for a lower-priority action.
        if("H".equals(action.getString("priority")))
            viewHolder.mPriority.setTextColor(Color.RED);
        else
            viewHolder.mPriority.setTextColor(Util.getTextColorPrimary(mContext));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        @Bind(R.id.dueDate) TextView mDueDate;
        @Bind(R.id.priority) TextView mPriority;
        @Bind(R.id.contactName) TextView mContactName;
        @Bind(R.id.activityId) TextView mActivityId;
        @Bind(R.id.activityDescription) TextView mDescription;

        public ViewHolder(View convertView){
            super(convertView);
            // Fills the annotated fields from the inflated row view, once per holder.
            ButterKnife.bind(this, convertView);
        }
    }
}
