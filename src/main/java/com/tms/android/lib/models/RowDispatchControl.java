/*
 * Holds one dispatch control row in a static field that setInstance sets and getInstance reads
 * back, returning null until it is set; the instance methods read warning values as ints from the
 * row.
 */
package com.tms.android.lib.models;

public class RowDispatchControl extends TableRow {

    /**
     * Used to provide serialization versioning for this class
     */
    private static final long serialVersionUID = -2167376358391350233L;

    static TableRow ROW;

    private RowDispatchControl() {
    }

    public static TableRow getInstance() {
        return ROW;
    }

    public static void setInstance(TableRow dispatchControlRow) {
        ROW = dispatchControlRow;
    }

    public int getPickupWarning() {
        return getInt("pickup_warning");
    }

    public int getDeliveryWarning() {
        return getInt("delivery_warning");
    }
}
