/*
 * Shows a list of movements in a RecyclerView, one movement_listrow per entry. The adapter keeps
 * the list it was given and reads it on every count and bind, so changes to that list appear once
 * the adapter is notified. Binding fills the id, status, a brokerage-or-asset label, an optional
 * override payee, and origin and destination stop lines. Placeholder text is used when a stop is
 * missing.
 */
package com.tms.android.dsp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.models.RowMovement;

import java.util.List;

public class MovementAdapter extends RecyclerView.Adapter<MovementAdapter.ViewHolder> {

    /**
     * Holds the caller's list reference. A null list makes getItemCount throw when the
     * RecyclerView asks for the count.
     */
    protected List<RowMovement> mRowMovementList;

    public MovementAdapter(List<RowMovement> movements) {
        mRowMovementList = movements;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View currentMovementView = inflater.inflate(R.layout.movement_listrow, parent, false);

        ViewHolder viewHolder = new ViewHolder(currentMovementView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        RowMovement rowMovement = mRowMovementList.get(position);

        TextView mvId = viewHolder.tvMoveId;
        mvId.setText(rowMovement.getString("id"));

        TextView status = viewHolder.tvMoveStatus;
        status.setText(rowMovement.getString("__statusDescr"));

        TextView isBrokerage = viewHolder.tvIsBrokerage;
        // A true "brokerage" value shows "Brokerage" and a false one shows "Asset".
        isBrokerage.setText(rowMovement.getBoolean("brokerage") ? "Brokerage" : "Asset");

        String overridePayeeId = rowMovement.getString("override_payee_id");
        TextView tvMoveOverridePayeeId = viewHolder.tvMoveOverridePayeeId;
        // Null or empty payee ids hide the view with GONE, so it takes no space. Both branches set
        // the visibility because a recycled holder may still carry the previous row's state.
        if(overridePayeeId != null && !overridePayeeId.isEmpty()) {
            tvMoveOverridePayeeId.setVisibility(View.VISIBLE);
            tvMoveOverridePayeeId.setText(overridePayeeId);
        } else
            tvMoveOverridePayeeId.setVisibility(View.GONE);

        // Each stop is checked on its own, so a movement can show a real origin with a placeholder
        // destination, or the reverse.
        if(rowMovement.getOriginStop() != null) {
            viewHolder.originIDName.setText(rowMovement.getOriginStop().getCodeAndName());
            viewHolder.originCityStZip.setText(rowMovement.getOriginStop().getCityStateZip());
        } else {
            viewHolder.originIDName.setText("(Origin ID and name)");
            viewHolder.originCityStZip.setText("Origin address");
        }

        if(rowMovement.getDestinationStop() != null) {
            viewHolder.destinationIDName.setText(rowMovement.getDestinationStop().getCodeAndName());
            viewHolder.destinationCityStZip.setText(rowMovement.getDestinationStop().getCityStateZip());
        } else {
            viewHolder.destinationIDName.setText("(Destination ID and name)");
            viewHolder.destinationCityStZip.setText("(Destination address)");
        }

    }

    @Override
    public int getItemCount() {
        return mRowMovementList.size();
    }

    /**
     * Static holder. Its constructor fills the bound fields from the row view through the
     * generated binder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.moveId)
        TextView tvMoveId;
        @Bind(R.id.moveStatus)
        TextView tvMoveStatus;
        @Bind(R.id.overridePayeeId)
        TextView tvMoveOverridePayeeId;
        @Bind(R.id.isBrokerage)
        TextView tvIsBrokerage;
        @Bind(R.id.originIDName)
        TextView originIDName;
        @Bind(R.id.originCityStZip)
        TextView originCityStZip;
        @Bind(R.id.destinationIDName)
        TextView destinationIDName;
        @Bind(R.id.destinationCityStZip)
        TextView destinationCityStZip;

        public ViewHolder(View convertView) {
            super(convertView);
            ButterKnife.bind(this,convertView);
        }
    }
}
