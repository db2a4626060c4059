/*
 * Shows one column of brokerage vital-sign figures as a labelled vertical list. onCreate binds the
 * views, sets up the recycler view with a vertical layout and dividers, reads the
 * BrokerageVitalSignsDataColumn passed in the "data" extra, then calls setData. setData maps each
 * label string resource id to the column's value for it, in a fixed order, and hands that ordered
 * map to VitalSignsDataAdapter, which fills the list. Nothing is fetched here: every value comes
 * from the object the caller put in the intent.
 */
package com.tms.android.dsp.report;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.adapters.VitalSignsDataAdapter;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.views.DividerItemDecoration;

import java.util.LinkedHashMap;

public class BrokerageVitalSignsDataActivity extends LmeActivity {
    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Bind(R.id.recyclerView)
    RecyclerView mRecyclerViewVitalSigns;

    /**
     * The same letter is passed to setContentView in onCreate.
     */
    public final String functionalArea = "R";

    /**
     * Set once in onCreate from the intent. When the "data" extra is absent it is null, setData
     * adds nothing, and the list never gets an adapter.
     */
    private BrokerageVitalSignsDataColumn mBrokerageVitalSignsDataColumn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.generic_list, false, "R");
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);

        mRecyclerViewVitalSigns.setLayoutManager(new LinearLayoutManager(this));
        // Fixed size lets RecyclerView skip re-measuring itself when its items change.
        mRecyclerViewVitalSigns.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration =
                new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewVitalSigns.addItemDecoration(itemDecoration);

        // getExtras() must be non-null here, and the "data" value must be a
        // BrokerageVitalSignsDataColumn or the cast throws ClassCastException.
        mBrokerageVitalSignsDataColumn = (BrokerageVitalSignsDataColumn) getIntent().getExtras().
                getSerializable("data");

        // Runs only after the layout manager and divider are set, so the adapter set inside
        // setData lays out with them.
        setData();
    }

    /**
     * Builds an ordered label-to-value map from the column and installs it as the list's adapter
     * in one step; it does nothing when no column was passed.
     */
    private void setData() {
        if (mBrokerageVitalSignsDataColumn != null) {
            // LinkedHashMap keeps insertion order, so rows appear in exactly the order of the put
            // calls below. Putting a key a second time would replace its value but keep its first
            // position.
            LinkedHashMap<Integer, String> dataValues = new LinkedHashMap<Integer, String>();

            // check for the total and the average columns
            if (mBrokerageVitalSignsDataColumn.getDate().contains("days")) {
                // The "days" test runs first, so date text containing both "days" and "Per" is
                // labelled "Total"; text containing neither is shown as it is.
                dataValues.put(R.string.activity_vs_date, "Total");
            } else if (mBrokerageVitalSignsDataColumn.getDate().contains("Per")) {
                dataValues.put(R.string.activity_vs_date, "Average");
            } else {
                dataValues.put(R.string.activity_vs_date, mBrokerageVitalSignsDataColumn.getDate());
            }

            // Each remaining entry pairs a label string resource id with the getter's value as it
            // stands; no formatting or calculation happens here.
            dataValues.put(R.string.activity_vs_day_of_week, mBrokerageVitalSignsDataColumn.getDayOfWeek());
            dataValues.put(R.string.activity_vs_ship_rev, mBrokerageVitalSignsDataColumn.getShippedRevenue());
            dataValues.put(R.string.activity_vs_del_rev, mBrokerageVitalSignsDataColumn.getDeliveredRevenue());
            dataValues.put(R.string.activity_vs_bill_rev, mBrokerageVitalSignsDataColumn.getBilledRevenue());
            dataValues.put(R.string.activity_vs_gross_rev, mBrokerageVitalSignsDataColumn.getGrossRevenue());
            dataValues.put(R.string.activity_vs_fuel_surcharge, mBrokerageVitalSignsDataColumn.getFuelSurcharge());
            dataValues.put(R.string.activity_vs_perc_fuel_surcharge,
                    mBrokerageVitalSignsDataColumn.getPercentFuelSurcharge());
            dataValues.put(R.string.activity_vs_total_acc, mBrokerageVitalSignsDataColumn.getTotalAccessorials());
            dataValues.put(R.string.activity_vs_perc_total_acc, mBrokerageVitalSignsDataColumn.getPercentAccessorial());
            dataValues.put(R.string.activity_vs_revenue, mBrokerageVitalSignsDataColumn.getRevenue());
            dataValues.put(R.string.activity_vs_revenue_goal, mBrokerageVitalSignsDataColumn.getRevenueGoal());
            dataValues.put(R.string.activity_vs_difference, mBrokerageVitalSignsDataColumn.getRevenueDifference());
            dataValues.put(R.string.activity_vs_perc_rev_goal, mBrokerageVitalSignsDataColumn.getPercentRevenueGoal());
            dataValues.put(R.string.activity_vs_margin, mBrokerageVitalSignsDataColumn.getMargin());
            dataValues.put(R.string.activity_vs_margin_goal, mBrokerageVitalSignsDataColumn.getMarginGoal());
            dataValues.put(R.string.activity_vs_margin_diff, mBrokerageVitalSignsDataColumn.getMarginDifference());
            dataValues.put(R.string.activity_vs_perc_margin, mBrokerageVitalSignsDataColumn.getPercentMargin());
            dataValues.put(R.string.activity_vs_perc_margin_goal,
                    mBrokerageVitalSignsDataColumn.getPercentMarginGoal());
            dataValues.put(R.string.activity_vs_perc_margin_diff,
                    mBrokerageVitalSignsDataColumn.getPercentMarginDifference());
            dataValues.put(R.string.activity_vs_target_pay, mBrokerageVitalSignsDataColumn.getTargetPay());
            dataValues.put(R.string.activity_vs_target_pay_diff,
                    mBrokerageVitalSignsDataColumn.getTargetPayDifference());
            dataValues.put(R.string.activity_vs_perc_target_margin,
                    mBrokerageVitalSignsDataColumn.getPercentTargetMargin());
            dataValues.put(R.string.activity_vs_perc_target_margin_diff,
                    mBrokerageVitalSignsDataColumn.getPercentTargetMarginDifference());
            dataValues.put(R.string.activity_vs_move_count, mBrokerageVitalSignsDataColumn.getMovementCount());
            dataValues.put(R.string.activity_vs_move_count_goal,
                    mBrokerageVitalSignsDataColumn.getMovementCountGoal());
            dataValues.put(R.string.activity_vs_move_count_diff,
                    mBrokerageVitalSignsDataColumn.getMovementCountDifference());
            dataValues.put(R.string.activity_vs_loaded_miles, mBrokerageVitalSignsDataColumn.getLoadedMiles());
            dataValues.put(R.string.activity_vs_move_avg_miles,
                    mBrokerageVitalSignsDataColumn.getMovementAvgMileage());
            dataValues.put(R.string.activity_vs_moves_entered, mBrokerageVitalSignsDataColumn.getMovementsEntered());
            dataValues.put(R.string.activity_vs_dispatches_made, mBrokerageVitalSignsDataColumn.getDispatchesMade());
            dataValues.put(R.string.activity_vs_dispatches_completed,
                    mBrokerageVitalSignsDataColumn.getDispatchesCompleted());
            dataValues.put(R.string.activity_vs_service_failures, mBrokerageVitalSignsDataColumn.getServiceFailures());
            dataValues.put(R.string.activity_vs_carriers_added, mBrokerageVitalSignsDataColumn.getCarriersAdded());
            dataValues.put(R.string.activity_vs_telemarketing,
                    mBrokerageVitalSignsDataColumn.getTelemarketingCallsMade());
            dataValues.put(R.string.activity_vs_cust_serviced, mBrokerageVitalSignsDataColumn.getCustomersServiced());
            dataValues.put(R.string.activity_vs_neg_margin_moves,
                    mBrokerageVitalSignsDataColumn.getNegativeMarginMoves());
            dataValues.put(R.string.activity_vs_customers_added, mBrokerageVitalSignsDataColumn.getCustomersAdded());
            dataValues.put(R.string.activity_vs_orders_billed, mBrokerageVitalSignsDataColumn.getOrdersBilled());
            dataValues.put(R.string.activity_vs_cash_receipts, mBrokerageVitalSignsDataColumn.getCashReceipts());
            dataValues.put(R.string.activity_vs_collection_calls, mBrokerageVitalSignsDataColumn.getCollectionCalls());

            // The adapter is created only after the map is complete, so the whole list appears at
            // once.
            mRecyclerViewVitalSigns.setAdapter(new VitalSignsDataAdapter(getApplicationContext(),
                    dataValues));
        }
    }
}
