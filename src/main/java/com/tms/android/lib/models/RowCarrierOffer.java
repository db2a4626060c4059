/*
 * Wraps a carrier offer row whose child rows include stops and an order, and picks specific stops
 * out of them. getChildClass maps child names to the row classes used for them, and getStops
 * filters the stop children. getShipper and getConsignee match stops against the order's stop ids.
 * clone builds a new row that shares the source's values and child lists.
 */
package com.tms.android.lib.models;

import android.util.Log;

import com.tms.android.lib.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The non-specific carrier offer row
 */

public class RowCarrierOffer extends TableRow implements Stoppable {

    /**
     * Gets the mapping of name to class
     *
     * @param name The name to search for
     * @return The class in which to use
     */
    @Override
    public Class<? extends TableRow> getChildClass(String name) {
        // Names not listed here fall through to TableRow's own mapping.
        if ("stop".equals(name)) {
            return RowStop.class;
        }
        else if ("orders".equals(name)) {
            return RowOrders.class;
        }
        else if ("users".equals(name)) {
            return RowUsers.class;
        }
        else if ("freight_group".equals(name)) {
            return RowFreightGroup.class;
        }
        else if ("customer".equals(name)) {
            return RowCustomer.class;
        }
        else if ("movement".equals(name)) {
            return RowMovement.class;
        }
        else {
            return super.getChildClass(name);
        }
    }

    /**
     * Method to get the list of rows representing order stops.
     *
     * @return List of RowStop rows that represent the stops for the current movement
     */
    @Override
    public List<RowStop> getStops() {
        List<RowStop> rowsMoveStop = new ArrayList<RowStop>();
        // Only rows whose __name is stops are kept, so other rows stored under the same key are
        // left out; each call returns a new list.
        List<RowStop> rowsAllStops = (List<RowStop>) getChildRows().get("stops");
        for (RowStop rowStop : rowsAllStops) {
            if ("stops".equals(rowStop.getString("__name"))) {
                rowsMoveStop.add(rowStop);
            }
        }
        return rowsMoveStop;
    }

    /**
     * Getting the Order
     *
     * @return RowOrders result
     */
    public RowOrders getOrder() {
        // Returns the first row of the order child list, or null when there is no order child.
        return (getChildRows().get("order") != null ? (RowOrders) ((List) getChildRows().get("order")).get(0) : null);
    }

    /**
     * Getting the Shipper
     *
     * @return RowStop result
     */
    public RowStop getShipper() {
        try {
            List<RowStop> rows = (List<RowStop>) getChildRows().get("stops");

            for (RowStop r : rows) {
                // && binds tighter than ||, so a stop matches on id equality or, only when the
                // order has no shipper_stop_id key, on stop_type PU; the first match in list order
                // wins.
                if (getOrder().getString("shipper_stop_id").equals(r.getString("id")) || !getOrder().containsKey("shipper_stop_id") && r.getString("stop_type").equals("PU")) {
                    return r;
                }
            }
        }
        catch (Exception e) {
            // Any exception during the lookup, such as a missing order or stop list, is logged and
            // ends in null, the same result as finding no match.
            Log.e(Util.getTag(), "Could not get shipper for order " + (getOrder() != null ? getOrder().getString("id") : null));
        }

        return null;
    }

    /**
     * Getting the Consignee
     *
     * @return RowStop result
     */
    public RowStop getConsignee() {
        try {
            List<RowStop> rows = (List<RowStop>) getChildRows().get("stops");

            for (RowStop r : rows) {
                // Same rule as getShipper, using consignee_stop_id and stop type SO.
                if (getOrder().getString("consignee_stop_id").equals(r.getString("id")) || !getOrder().containsKey("consignee_stop_id") && r.getString("stop_type").equals("SO")) {
                    return r;
                }
            }
        }
        catch (Exception e) {
            Log.e(Util.getTag(), "Could not get Consignee for order " + (getOrder() != null ? getOrder().getString("id") : null));
        }

        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.tms.android.lib.models.TableRow#clone()
     */
    @Override
    public Object clone() {
        super.clone();

        RowCarrierOffer rowCarrierOffer = new RowCarrierOffer();

        if (mDataFormatter != null) {
            rowCarrierOffer.mDataFormatter = mDataFormatter;
        }

        // Empty names are skipped, so the new row keeps its own defaults for them.
        if (!Util.isEmptyString(getTableName())) {
            rowCarrierOffer.setTableName(getTableName());
        }

        if (!Util.isEmptyString(getPrimaryKeyField())) {
            rowCarrierOffer.setPrimaryKeyField(getPrimaryKeyField());
        }

        if (!Util.isEmptyString(getDescriptionField())) {
            rowCarrierOffer.setDescriptionField(getDescriptionField());
        }

        // putAll copies map entries, not the objects in them, so values and child row lists are
        // shared with the source row.
        rowCarrierOffer.getValues().putAll(getValues());

        if (getChildRows().size() > 0) {
            rowCarrierOffer.getChildRows().putAll(getChildRows());
        }

        return rowCarrierOffer;
    }

}
