/*
 * Reads permission, branding and imaging metadata from the child-row map. The perms list holds
 * denials: a class/item match forbids an item, and rows of type V or E list view and edit denials
 * for a table. The imagingTables list names the tables that have imaging permission.
 */
package com.tms.android.lib.models;

import java.util.ArrayList;
import java.util.List;

public class RowMetaData extends TableRow {

    private static final long serialVersionUID = 3499373892771939585L;

    public List<TableRow> getPerms() {
        return (List<TableRow>) getChildRows().get("perms");
    }

    /**
     * A whole screen is checked as the item "Entire screen" of that class.
     */
    public boolean isScreenAllowed(String className) {
        return isAllowed(className, "Entire screen");
    }

    /**
     * Returns false on the first perm row whose class and item both match; with no perms list or
     * no match, the item is allowed.
     */
    public boolean isAllowed(String className, String itemName) {
        List<TableRow> perms = getPerms();
        if (perms != null) {
            for (TableRow perm : perms) {
                if (perm.getString("class").equals(className) &&
                        perm.getString("item").equals(itemName)) {
                    return false;
                }
            }
        }
        return true;  // Is allowed unless explicitly forbidden
    }

    public TableRow getBrandingRow() {
        return (getChildRows().containsKey("branding")) ?
                (TableRow) getChildRows().get("branding") : null;
    }

    private List<TableRow> getImagingTables() {
        return (!getChildRows().containsKey("imagingTables")) ? null :
                (List<TableRow>) getChildRows().get("imagingTables");
    }

    public boolean hasImagingPerms(String tableName) {
        List<TableRow> rows = getImagingTables();
        if (rows != null) {
            for (TableRow row : rows) {
                if (row.getString("name").equals(tableName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public List<TableRow> getTableViewDenies(String tableName) {
        List<TableRow> resRows = new ArrayList<>();
        // A missing perms list is treated as empty, so the result is an empty list rather than
        // null; only rows of type V for this class are kept.
        for (TableRow permRow : getPerms() != null ? getPerms() : new ArrayList<TableRow>()) {
            if (tableName.equals(permRow.getString("class")) &&
                    "V".equals(permRow.getString("type"))) {
                resRows.add(permRow);
            }
        }
        return resRows;
    }

    public List<TableRow> getTableEditDenies(String tableName) {
        List<TableRow> resRows = new ArrayList<>();
        // Same filter as getTableViewDenies, but for rows of type E.
        for (TableRow permRow : getPerms() != null ? getPerms() : new ArrayList<TableRow>()) {
            if (tableName.equals(permRow.getString("class")) &&
                    "E".equals(permRow.getString("type"))) {
                resRows.add(permRow);
            }
        }
        return resRows;
    }

}
