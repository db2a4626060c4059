package com.tms.android.testing;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Tapping a list's row as the user does: once the list holds it, laid out so that its row views exist. */
public final class Lists {
    private Lists() {
    }

    /** Waits until the list has row {@code position}, lays the list out and taps that row. */
    public static void tapRow(RecyclerView list, int position) {
        StandInTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        if (row == null) {
            throw new AssertionError("No row " + position + " of " + list.getAdapter().getItemCount());
        }
        row.itemView.performClick();
    }
}
