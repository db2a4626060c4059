/*
 * An assignment list for an offered movement. It passes true to the base constructor, then builds
 * sorted stop groups from the movement using the stored cleared-stop and group-stop preferences,
 * and sets the return and departure entries to null. swap repeats this setup for a new movement
 * and then refreshes the whole list.
 */
package com.tms.android.ltldrivers.adapters;

import android.content.Context;

import com.tms.android.Utility;
import com.tms.android.lib.models.RowMovement;

public class AssignmentAdapter_Offered extends AssignmentAdapter {
    public AssignmentAdapter_Offered(Context context, RowMovement rowMovement, AssignmentAdapterOnClickHandler clickHandler) {
        super(context, rowMovement, clickHandler, true);
        init_Offered(rowMovement);
    }

    private void init_Offered(RowMovement rowMovement) {
        mCurrentMovement = rowMovement;
        mShowCleared = Utility.getLTLShowClearedStops(mContext);
        mGroupStops = Utility.getLTLGroupStops(mContext);
        mArrayLists = createSortedStopGroups(mCurrentMovement, mContext, true, true);
        mReturn = null;
        mDeparture = null;
    }

    @Override
    public void swap(RowMovement rowMovement) {
        init_Offered(rowMovement);
        notifyDataSetChanged();
    }
}
