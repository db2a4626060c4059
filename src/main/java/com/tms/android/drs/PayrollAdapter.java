package com.tms.android.drs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.carriers.CarrierPayrollListActivity;
import com.tms.android.lib.models.TableRow;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *
 * an adapter class for {@link RecyclerView} listing section headers, pending settlements/deductions and payroll checks
 */

public class PayrollAdapter extends RecyclerView.Adapter<PayrollAdapter.ViewHolder>{

    /**
     * View type numbers shared by getItemViewType and both switch statements. Header rows use the
     * unnamed type 1, so these must stay different from 1.
     */
    public static final int TYPE_CHECK = 2;
    public static final int TYPE_SETTLEMENT = 3;

    /**
     * Flat list the adapter shows, in the order setCollection builds it. Positions index straight
     * into it.
     */
    protected List<TableRow> mCollection;

    private List<TableRow> mChecks;
    private List<TableRow> mSettlements;
    /**
     * Each flag is set once a header has been given its text and is never reset. Header text
     * itself is chosen by position.
     */
    private boolean mIsCheckHeader = false;
    private boolean mIsSettlementHeader = false;
    private Context mContext;
    HashMap<String, String> mParams;


    public PayrollAdapter(Context context, List<TableRow> checks, List<TableRow> settlements, HashMap<String, String> params){
        mContext = context;
        mChecks = checks;
        mSettlements = settlements;
        mParams = params;
        // getItemCount reads the passed lists' sizes live, so those lists must not change size
        // after this copy is built.
        setCollection();
    }

    /**
     *
     * builds the list: an empty row for the settlement header, the settlements,
     * an empty row for the check header, then the checks
     */

    private void setCollection() {
        // Example: 3 settlements and 2 checks give 7 rows. The header is at 0, settlements at 1-3,
        // the second header at 4 and checks at 5-6.
        mCollection = new ArrayList<>();
        TableRow tableRow = new TableRow(); //header row
        mCollection.add(tableRow);

        // A null or empty settlement list still yields both header rows, so the list never has
        // fewer than two rows.
        if(mSettlements != null && mSettlements.size() > 0){
            for(TableRow settlement: mSettlements){
                mCollection.add(settlement);
            }
        }
        //Add a header row between settlements and checks
        TableRow tableRow_spaceBetweenSettlementAndCheck = new TableRow();
        mCollection.add(tableRow_spaceBetweenSettlementAndCheck);

        if(mChecks != null && mChecks.size() > 0){
            for(TableRow check: mChecks){
                mCollection.add(check);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 1 is the header type. Any row matching none of the tests below gets it, including the
        // two header rows.
        int type = 1;
        TableRow tableRow = mCollection.get(position);
        // Checks are tested first. They only count as checks inside PayrollListActivity or
        // CarrierPayrollListActivity; elsewhere a "drs_payroll_hist" row falls through to the
        // header type.
        if(rowIsACheck(tableRow)){
            type = TYPE_CHECK;
        }else if(rowNameEqualsDrsPendingDeduct(tableRow) || rowNameEqualsSettlement(tableRow) || rowNameIsEmptyButHasOrderID(tableRow)) {
            type = TYPE_SETTLEMENT;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        // The 2 counts the two header rows added in setCollection. The total must equal
        // mCollection's size, or get(position) goes out of range.
        int size = 2;
        if(mChecks != null)
            size += mChecks.size();
        if(mSettlements != null)
            size += mSettlements.size();
        return size;
    }

    /**
     *
     * creates a viewholder for a check, a header or a settlement/deduction
     *
     * @param parent    the {@link android.view.ViewGroup} the new view is inflated into
     * @param viewType  the view type from {@link #getItemViewType(int)}
     * @return          An instance of a {@link ViewHolder} class
     */

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the three cases below.
        ViewHolder holder = null;
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        View v;

        switch (viewType) {
            case TYPE_CHECK:
                v = layoutInflater.inflate(R.layout.payroll_check_listrow, parent, false);
                holder = new CheckViewHolder(v);
                break;
            case 1:
                // Both layouts are bound as SubHeaderViewHolder, so recyclerview_empty_row must
                // also contain subhead_text.
                if (context instanceof SettlementListActivity) {
                    //Add a "thin" whitespace
                    v = layoutInflater.inflate(R.layout.recyclerview_empty_row, parent, false);
                    holder = new SubHeaderViewHolder(v);
                }else {
                    v = layoutInflater.inflate(R.layout.recyclerview_section_header, parent, false);
                    holder = new SubHeaderViewHolder(v);
                }
                break;
            case TYPE_SETTLEMENT:
                v = layoutInflater.inflate(R.layout.settlement_details_listrow, parent, false);
                holder = new SettlementViewHolder(v);
                break;
        }
        return holder;
    }

    /**
     *
     * binds an item to its viewholder
     *
     * @param viewHolder    A referenced {@link ViewHolder} object (from {@link PayrollAdapter#onCreateViewHolder(ViewGroup, int)})
     * @param position      an int used to reference an item while binding to a viewholder
     */

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        final TableRow tableRow = mCollection.get(position);
        // Amounts use the currency format of the device's default locale.
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();

        switch (viewHolder.getItemViewType()) {
            case TYPE_CHECK:
                final CheckViewHolder vChecks = (CheckViewHolder) viewHolder;

                vChecks.mTvCheckInfo.setText(tableRow.getString("check_number", ""));
                vChecks.mTvCheckDate.setText(tableRow.getDateAsString("check_date"));
                vChecks.mTvGrossAmount.setText(currencyFormat.format(tableRow.getDecimal("__payrollTotalPay")));
                vChecks.mTvNetAmount.setText(currencyFormat.format(tableRow.getDecimal("net_pay")));

                vChecks.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only process type "S" has settlement details. Any other value shows the
                        // toast instead of opening SettlementListActivity.
                        if (!tableRow.getString("process_type").equals("S")) {
                            Toast.makeText(mContext, "This check was manually entered or imported. Settlement details are unavailable.", Toast.LENGTH_LONG).show();
                        } else {
                            Intent detailsIntent = new Intent(mContext, SettlementListActivity.class);
                            detailsIntent.putExtra("checkNumber", tableRow.getString("check_number"));
                            // Forwards the same params map this adapter received.
                            detailsIntent.putExtra("params", mParams);
                            mContext.startActivity(detailsIntent);
                        }
                    }
                });

                break;
            case 1:
                final SubHeaderViewHolder vHeader = (SubHeaderViewHolder) viewHolder;

                // Header text depends on position: the header at position 0 gets a settlement
                // title and the other header row gets a check title.
                if(position == 0 && mSettlements != null && mSettlements.size()>0) {
                    vHeader.mTvSubHeadText.setText(R.string.pending_settlements);
                    vHeader.mTvSubHeadText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                    mIsSettlementHeader = true;
                }
                else if(position != 0){

                    // Check titles are only set in the two payroll list activities. In any other
                    // context the header keeps whatever text its view already has.
                    if(mChecks != null && mChecks.size()>0 && ((mContext instanceof PayrollListActivity) || (mContext instanceof CarrierPayrollListActivity))) {
                        vHeader.mTvSubHeadText.setText(R.string.settlement_checks);
                        vHeader.mTvSubHeadText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                        mIsCheckHeader = true;
                    }else if((mChecks == null || mChecks.size() == 0) && ((mContext instanceof PayrollListActivity) || (mContext instanceof CarrierPayrollListActivity))){
                        vHeader.mTvSubHeadText.setText(R.string.no_settlement_checks);
                        vHeader.mTvSubHeadText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                        mIsCheckHeader = true;
                    }
                }
                else {
                    // No settlements: the header at position 0 shows the empty-state title and marks
                    // the settlement header as done.
                    vHeader.mTvSubHeadText.setText(R.string.no_pending_settlements);
                    vHeader.mTvSubHeadText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                    mIsSettlementHeader = true;
                }

                break;
            case TYPE_SETTLEMENT:
                final SettlementViewHolder vSettlements = (SettlementViewHolder) viewHolder;
                // Rows whose name starts with "settlement", or unnamed rows with an order_id, show
                // full shipment details.
                if(rowNameEqualsSettlement(tableRow) || rowNameIsEmptyButHasOrderID(tableRow)){
                    vSettlements.tvOrderId.setText(tableRow.getString("order_id"));
                    vSettlements.tvAmount.setText(currencyFormat.format(tableRow.getDecimal("__total_pay")));
                    vSettlements.tvShipDate.setText(tableRow.getDateTimeAsString("ship_date"));
                    vSettlements.tvShipCSZ.setText(mContext.getString(R.string.comma_separator, tableRow.getString("origin_city"), tableRow.getString("origin_state")));
                    vSettlements.tvDelDate.setText(tableRow.getDateTimeAsString("delivery_date"));
                    vSettlements.tvDelCSZ.setText(mContext.getString(R.string.comma_separator, tableRow.getString("destination_city"), tableRow.getString("destination_state")));
                    // a recycled deduction row may have hidden these
                    vSettlements.tvDelDate.setVisibility(View.VISIBLE);
                    vSettlements.tvDelCSZ.setVisibility(View.VISIBLE);
                }
                else if(rowNameEqualsDrsPendingDeduct(tableRow)){
                    vSettlements.tvOrderId.setText(tableRow.getString("order_id"));
                    // Deductions show "__other_pay" and the transaction date in the ship slots.
                    // They show "(Deduction)" when short_desc is absent.
                    vSettlements.tvAmount.setText(currencyFormat.format(tableRow.getDecimal("__other_pay")));
                    vSettlements.tvShipDate.setText(tableRow.getDateTimeAsString("transaction_date"));
                    vSettlements.tvShipCSZ.setText(tableRow.getString("short_desc", "(Deduction)"));
                    vSettlements.tvDelDate.setVisibility(View.GONE);
                    vSettlements.tvDelCSZ.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     *
     * identifies an item as a pending deduction
     *
     * @param tableRow  retrieved value used to identify the type of table
     * @return          true, if the tableRow bears the name "drs_pending_deduct"
     */

    public boolean rowNameEqualsDrsPendingDeduct(TableRow tableRow){
        boolean is = false;
        if(tableRow.getString("__name").equals("drs_pending_deduct"))
            is = true;
        return is;
    }

    /**
     *
     * identifies an item as a settlement
     *
     * @param tableRow  retrieved values matched with table names
     * @return          true, if the tableRow's name starts with "settlement"
     */

    public boolean rowNameEqualsSettlement(TableRow tableRow){
        boolean is = false;
        // Prefix match, so any table name beginning with "settlement" counts.
        if(tableRow.getString("__name").startsWith("settlement"))
            is = true;
        return is;
    }

    /**
     * The result also depends on the hosting Context, so the same row can be a check in one
     * activity and not in another.
     */
    public boolean rowIsACheck(TableRow tableRow){
        boolean is = false;
        if(tableRow.getString("__name").equals("drs_payroll_hist") && (mContext instanceof PayrollListActivity || mContext instanceof CarrierPayrollListActivity))
            is = true;
        return is;
    }

    public boolean rowNameIsEmptyButHasOrderID(TableRow tableRow){
        boolean is = false;
        // A row with an empty name counts as a settlement only when it carries an order_id.
        if(tableRow.getString("__name").isEmpty() && tableRow.containsKey("order_id"))
            is = true;
        return is;
    }

    /**
     * Common base so one adapter can return the check, settlement and header holders.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public ViewHolder(View view) {
            super(view);
        }
    }

    public static class CheckViewHolder extends ViewHolder {
        @Bind(R.id.tvCheckInfo) TextView mTvCheckInfo;
        @Bind(R.id.tvCheckDate) TextView mTvCheckDate;
        @Bind(R.id.tvGrossAmount) TextView mTvGrossAmount;
        @Bind(R.id.tvNetAmount) TextView mTvNetAmount;

        public CheckViewHolder(View view) {
            super(view);
            // Looks up the @Bind fields in this row view. Each id must exist in the inflated
            // layout.
            ButterKnife.bind(this, view);
        }
    }

    public static class SettlementViewHolder extends ViewHolder {
        @Bind(R.id.tvOrderId) TextView tvOrderId;
        @Bind(R.id.tvAmount) TextView tvAmount;
        @Bind(R.id.tvShipDate) TextView tvShipDate;
        @Bind(R.id.tvShipCSZ) TextView tvShipCSZ;
        @Bind(R.id.tvDelDate) TextView tvDelDate;
        @Bind(R.id.tvDelCSZ) TextView tvDelCSZ;

        public SettlementViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

        }
    }

    public static class SubHeaderViewHolder extends ViewHolder {
        @Bind(R.id.subhead_text) TextView mTvSubHeadText;

        public SubHeaderViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
