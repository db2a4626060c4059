/*
 * Shows one vital signs data column as a vertical list of label and value rows. onCreate sets up
 * the layout, binds the RecyclerView, gives it a linear layout with dividers, and reads the
 * serialized column from the intent extra "data" before calling setData. setData maps each string
 * resource id to its display value in a LinkedHashMap and hands the map to VitalSignsDataAdapter,
 * so the list follows the order of the put calls. When the column is null, no adapter is set and
 * the list stays empty.
 */
package com.tms.android.dsp.report;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.adapters.VitalSignsDataAdapter;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.views.DividerItemDecoration;

import java.util.LinkedHashMap;

public class VitalSignsDataActivity extends LmeUserActivity {

    @Bind(R.id.recyclerView)
    RecyclerView mRecyclerViewVitalSigns;
    private VitalSignsDataColumn mVitalSignsDataColumn;

    /**
     * Handed to the LmeUserActivity setContentView overload together with the layout.
     */
    public final String functionalArea = "R";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.generic_list, false, functionalArea);
        // Binding has to follow setContentView, because it looks up recyclerView in the content
        // just set; in the reverse order there would be nothing to find.
        ButterKnife.bind(this);

        mRecyclerViewVitalSigns.setLayoutManager(new LinearLayoutManager(this));
        // Lets the list skip re-measuring itself when adapter contents change, since its size
        // comes from its layout and not from its rows.
        mRecyclerViewVitalSigns.setHasFixedSize(true);
        // VERTICAL matches the default vertical orientation of the LinearLayoutManager set above.
        mRecyclerViewVitalSigns.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        // getExtras() is read directly, so the intent must carry extras; a missing "data" entry
        // gives null, and setData then shows nothing.
        mVitalSignsDataColumn = (VitalSignsDataColumn) getIntent().getExtras().getSerializable("data");

        setData();
    }

    private void setData() {
        if(mVitalSignsDataColumn != null) {
            // Insertion order is display order, and a key put twice would keep its first slot but
            // take the later value.
            LinkedHashMap<Integer, String> dataValues = new LinkedHashMap<>();

            // The date row becomes a summary label: a value containing "days", such as "30 days",
            // shows "Total"; failing that, one containing "Per" shows "Average"; any other value
            // is shown as is. The "days" test runs first, so a value holding both words gives
            // "Total".
            if(mVitalSignsDataColumn.getDateOrValue().contains("days"))
                dataValues.put(R.string.activity_vs_date, "Total");
            else if(mVitalSignsDataColumn.getDateOrValue().contains("Per"))
                dataValues.put(R.string.activity_vs_date, "Average");
            else
                dataValues.put(R.string.activity_vs_date, mVitalSignsDataColumn.getDateOrValue());
            // The remaining rows keep the order written here, running from revenue through miles,
            // orders, tractors and incidents to trailers.
            dataValues.put(R.string.activity_vs_day_of_week, mVitalSignsDataColumn.getDayOfWeek());
            dataValues.put(R.string.activity_vs_sched_ship_rev, mVitalSignsDataColumn.getSchedShipRev());
            dataValues.put(R.string.activity_vs_sched_del_rev, mVitalSignsDataColumn.getSchedDelRev());
            dataValues.put(R.string.activity_vs_billed_rev, mVitalSignsDataColumn.getBilledRevenue());
            dataValues.put(R.string.activity_vs_gross, mVitalSignsDataColumn.getGrossRevenue());
            dataValues.put(R.string.activity_vs_fuel_surcharge, mVitalSignsDataColumn.getFuelSurcharge());
            dataValues.put(R.string.activity_vs_perc_fuel_surcharge, mVitalSignsDataColumn.getFuelSurchargePercentage());
            dataValues.put(R.string.activity_vs_total_acc, mVitalSignsDataColumn.getTotalAccessorials());
            dataValues.put(R.string.activity_vs_perc_total_acc, mVitalSignsDataColumn.getAccessorialsPercentage());
            dataValues.put(R.string.activity_vs_revenue, mVitalSignsDataColumn.getRevenue());
            dataValues.put(R.string.activity_vs_revenue_goal, mVitalSignsDataColumn.getRevenueGoal());
            dataValues.put(R.string.activity_vs_difference, mVitalSignsDataColumn.getRevenueDifference());
            dataValues.put(R.string.activity_vs_perc_rev_goal, mVitalSignsDataColumn.getRevenueGoalPercentage());
            dataValues.put(R.string.activity_vs_proj_profit, mVitalSignsDataColumn.getProjectedProfit());
            dataValues.put(R.string.activity_vs_billed_miles, mVitalSignsDataColumn.getBilledMiles());
            dataValues.put(R.string.activity_vs_loaded_miles, mVitalSignsDataColumn.getLoadedMiles());
            dataValues.put(R.string.activity_vs_empty_miles, mVitalSignsDataColumn.getEmptyMiles());
            dataValues.put(R.string.activity_vs_total_miles, mVitalSignsDataColumn.getTotalMiles());
            dataValues.put(R.string.activity_vs_deadhead_perc, mVitalSignsDataColumn.getDeadheadPercentage());
            dataValues.put(R.string.activity_vs_deadhead_perc_goal, mVitalSignsDataColumn.getDeadheadPercentageGoal());
            dataValues.put(R.string.activity_vs_deadhead_perc_diff, mVitalSignsDataColumn.getDeadheadPercentageDifference());
            dataValues.put(R.string.activity_vs_rev_per_loaded, mVitalSignsDataColumn.getRevenuePerLoadedMile());
            dataValues.put(R.string.activity_vs_rev_per_loaded_goal, mVitalSignsDataColumn.getRevenuePerLoadedMileGoal());
            dataValues.put(R.string.activity_vs_rev_per_loaded_diff, mVitalSignsDataColumn.getRevenuePerLoadedMileDifference());
            dataValues.put(R.string.activity_vs_gros_rev_tot_miles, mVitalSignsDataColumn.getGrossRevenueTotalMiles());
            dataValues.put(R.string.activity_vs_gross_rev_mile_goal, mVitalSignsDataColumn.getGrossRevenuePerMileGoal());
            dataValues.put(R.string.activity_vs_rev_per_mile_diff, mVitalSignsDataColumn.getGrossRevenuePerMileDifference());
            // Getters wrapped in String.valueOf are turned into text here and below, so that every
            // map value is a String.
            dataValues.put(R.string.activity_vs_num_orders, String.valueOf(mVitalSignsDataColumn.getNumberOfOrders()));
            dataValues.put(R.string.activity_vs_ord_avg_bill_miles, mVitalSignsDataColumn.getOrderAverageBillMiles());
            dataValues.put(R.string.activity_vs_rev_per_tractor, mVitalSignsDataColumn.getRevenuePerTractor());
            dataValues.put(R.string.activity_vs_rev_tractor_goal, mVitalSignsDataColumn.getRevenuePerTractorGoal());
            dataValues.put(R.string.activity_vs_rev_tractor_diff, mVitalSignsDataColumn.getRevenuePerTractorDifference());
            dataValues.put(R.string.activity_vs_rev_working_tractor, mVitalSignsDataColumn.getRevenuePerWorkingTractor());
            dataValues.put(R.string.activity_vs_orders_entered, String.valueOf(mVitalSignsDataColumn.getOrdersEntered()));
            dataValues.put(R.string.activity_vs_dispatches_made, String.valueOf(mVitalSignsDataColumn.getDispatchesMade()));
            dataValues.put(R.string.activity_vs_dispatches_completed, String.valueOf(mVitalSignsDataColumn.getDispatchesCompleted()));
            dataValues.put(R.string.activity_vs_ord_tract_week, String.valueOf(mVitalSignsDataColumn.getOrdersPerTractorPerWeek()));
            dataValues.put(R.string.activity_vs_driver_exits, String.valueOf(mVitalSignsDataColumn.getDriverExits()));
            dataValues.put(R.string.activity_vs_accidents, String.valueOf(mVitalSignsDataColumn.getAccidents()));
            dataValues.put(R.string.activity_vs_accident_cost, mVitalSignsDataColumn.getAccidentCost());
            dataValues.put(R.string.activity_vs_osd, String.valueOf(mVitalSignsDataColumn.getOSD()));
            dataValues.put(R.string.activity_vs_service_failures, String.valueOf(mVitalSignsDataColumn.getServiceFailures()));
            dataValues.put(R.string.activity_vs_total_tractors, String.valueOf(mVitalSignsDataColumn.getTotalTractors()));
            dataValues.put(R.string.activity_vs_open_tractors, String.valueOf(mVitalSignsDataColumn.getOpenTractors()));
            dataValues.put(R.string.activity_vs_working_tractors, String.valueOf(mVitalSignsDataColumn.getWorkingTractors()));
            dataValues.put(R.string.activity_vs_in_service_perc, mVitalSignsDataColumn.getInServicePercentage());
            dataValues.put(R.string.activity_vs_in_service_perc_goal, mVitalSignsDataColumn.getInServicePercentageGoal());
            // This row uses the activity_vs_diffence key, a different resource from
            // activity_vs_difference above, so both rows are kept.
            dataValues.put(R.string.activity_vs_diffence, mVitalSignsDataColumn.getInServicePercentageDifference());
            dataValues.put(R.string.activity_vs_total_trailers, String.valueOf(mVitalSignsDataColumn.getTotalTrailers()));
            dataValues.put(R.string.activity_vs_idle_trailers, String.valueOf(mVitalSignsDataColumn.getIdleTrailers()));
            dataValues.put(R.string.activity_vs_in_service_trailers, String.valueOf(mVitalSignsDataColumn.getInServiceTrailers()));
            dataValues.put(R.string.activity_vs_trailer_util, mVitalSignsDataColumn.getTrailerUtilization());
            dataValues.put(R.string.activity_vs_trailer_util_goal, mVitalSignsDataColumn.getTrailerUtilizationGoal());
            dataValues.put(R.string.activity_vs_trailer_util_diff, mVitalSignsDataColumn.getTrailerUtilizationDifference());

            // The adapter is set only after every row is in the map, so it receives the full list
            // in one step.
            mRecyclerViewVitalSigns.setAdapter(new VitalSignsDataAdapter(this.getApplicationContext(), dataValues));
        }
    }
}
