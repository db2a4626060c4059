/*
 * Adapts a list of RowCarrierOffer rows for a RecyclerView, with one offered_loads_listrow per
 * offer. onCreateViewHolder inflates the row, and ViewHolder binds its TextViews through
 * ButterKnife. onBindViewHolder fills them from the offer at that position: it looks up the
 * company name in the companies rows of ContextWrapper.META, formats the amount, and writes the
 * shipper and consignee stops.
 */
package com.tms.android.carriers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.models.Currency;
import com.tms.android.lib.models.RowCarrierOffer;
import com.tms.android.lib.models.TableRow;

import java.util.List;

public class OfferedLoadsListAdapter extends RecyclerView.Adapter<OfferedLoadsListAdapter.ViewHolder> {

    /**
     * The caller's list itself is kept, not a copy.
     */
    private List<RowCarrierOffer> mListOfferedLoads;

    public OfferedLoadsListAdapter(List<RowCarrierOffer> offeredLoads) {
        mListOfferedLoads = offeredLoads;
    }

    @Override
    public int getItemCount() {
        // Returns the list size; an empty list gives 0.
        return mListOfferedLoads.size() > 0 ? mListOfferedLoads.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Get the context of the parent
        Context context = parent.getContext();

        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the offered load row layout
        View convertView = inflater.inflate(R.layout.offered_loads_listrow, parent, false);

        // Return a new ViewHolder
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        RowCarrierOffer load = mListOfferedLoads.get(position);

        // Fetch the "company" lookup list
        List<TableRow> companies = (List) ContextWrapper.META.getChildRows().get("companies");

        // Match this offer with their company name
        String offerCompanyID = load.getString("company_id");
        // Default for a linear scan over the companies rows: the first row whose id equals the
        // offer's company_id supplies the name, and with no match the row shows this text.
        String offerCompanyName = "Unspecified Company";
        for(TableRow company: companies) {
            if(company.getString("id").equals(offerCompanyID)) {
                offerCompanyName = company.getString("name");
                break;
            }
        }

        // Set the data for each view item within the view holder
        viewHolder.tvCompanyName.setText(offerCompanyName);
        viewHolder.tvLoadId.setText(load.getString("order_id"));
        // A null amount falls back to the display amount of a newly constructed Currency, so the
        // rate field is always set for this row.
        viewHolder.tvOfferRate.setText(load.getCurrency("amount")!=null?load.getCurrency("amount").getDisplayAmount():new Currency().getDisplayAmount());

        // Populate the shipper stop info
        if(load.getShipper()!=null) {
            viewHolder.tvShipper.setText(load.getShipper().getCityStateZip());
            viewHolder.tvShipperSched.setText(load.getShipper().getDateTimeAsString("sched_arrive_early"));
        } else {
            // Missing stops blank the fields explicitly because view holders are reused; without
            // this a recycled row would keep the previous offer's shipper text.
            viewHolder.tvShipper.setText("");
            viewHolder.tvShipperSched.setText("");
        }

        // Populate the consignee stop info
        if(load.getConsignee()!=null) {
            viewHolder.tvConsignee.setText(load.getConsignee().getCityStateZip());
            viewHolder.tvConsigneeSchedule.setText(load.getConsignee().getDateTimeAsString("sched_arrive_early"));
        } else {
            // Same reuse rule for the consignee fields.
            viewHolder.tvConsignee.setText("");
            viewHolder.tvConsigneeSchedule.setText("");
        }
    }

    /**
     * Holds the row's seven TextViews so binding does not search the view tree again for each row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.companyName) TextView tvCompanyName;
        @Bind(R.id.loadId) TextView tvLoadId;
        @Bind(R.id.offerRate) TextView tvOfferRate;
        @Bind(R.id.shipper) TextView tvShipper;
        @Bind(R.id.shipperSchedule) TextView tvShipperSched;
        @Bind(R.id.consignee) TextView tvConsignee;
        @Bind(R.id.consigneeSchedule) TextView tvConsigneeSchedule;

        public ViewHolder(View itemView) {
            super(itemView);

            // Initialise butterknife view binding
            ButterKnife.bind(this, itemView);
        }
    }

}
