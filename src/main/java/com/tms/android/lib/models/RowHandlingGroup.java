/*
 * Wraps one row of the hdr_x_fgp table, keyed by hdr_uid and described by fgp_uid, that ties a
 * handling requirement to a freight group. Typed getters read the freight group id and up to six
 * optional values (text, integer, float, date, time, timestamp) from the row's value map. Each
 * has* check pairs with the getter beside it, and clone rebuilds the same settings on a fresh
 * instance.
 */
package com.tms.android.lib.models;

import com.tms.android.lib.Util;

import java.util.Date;
import java.util.List;

/**
 * This represents a handling requirement assigned to a freight group.
 */
public class RowHandlingGroup extends TableRow {

    /**
     * Sets the table, key and description fields, so every instance points at hdr_x_fgp before any
     * values are read.
     */
    public RowHandlingGroup() {
        setTableName("hdr_x_fgp");
        setPrimaryKeyField("hdr_uid");
        setDescriptionField("fgp_uid");
    }

    @Override
    public Class<? extends TableRow> getChildClass(String relation) {
        // Child rows under the relation name handling_requirement are built as
        // RowHandlingRequirement; any other relation falls back to the parent's choice.
        if ("handling_requirement".equals(relation)) {
            return RowHandlingRequirement.class;
        }
        return super.getChildClass(relation);
    }

    @Override
    public Object clone() {
        RowHandlingGroup dst = new RowHandlingGroup();
        if (mDataFormatter != null) {
            dst.mDataFormatter = mDataFormatter;
        }
        if (!Util.isEmptyString(getTableName())) {
            dst.setTableName(getTableName());
        }
        if (!Util.isEmptyString(getPrimaryKeyField())) {
            dst.setPrimaryKeyField(getPrimaryKeyField());
        }
        if (!Util.isEmptyString(getDescriptionField())) {
            dst.setDescriptionField(getDescriptionField());
        }
        // Values and child rows are copied with putAll, so the clone holds the same value and
        // child-list objects, not copies of them.
        dst.getValues().putAll(getValues());

        if (getChildRows().size() > 0) {
            dst.getChildRows().putAll(getChildRows());
        }

        return dst;
    }

    public List<RowHandlingRequirement> getHandlingRequirements() {
        return (List<RowHandlingRequirement>) getChildRows().get("handlingRequirement");
    }

    public int getFreightGroupId() {
        return getInt("fgp_uid");
    }

    /**
     * Text counts as present only when non-empty, while the other has* checks below only test for
     * null.
     */
    public boolean hasTextValue() {
        return !Util.isEmptyString(getTextValue());
    }

    public String getTextValue() {
        return getString("text_value");
    }

    public boolean hasIntValue() {
        return getIntValue() != null;
    }

    public Integer getIntValue() {
        return getInt("integer_value");
    }

    public boolean hasFloatValue() {
        return getFloatValue() != null;
    }

    public Double getFloatValue() {
        return getDouble("float_value");
    }

    public boolean hasDateValue() {
        return getDateValue() != null;
    }

    public Date getDateValue() {
        return getDate("date_value");
    }

    public boolean hasTimeValue() {
        return getTimeValue() != null;
    }

    public Date getTimeValue() {
        return getDate("time_value");
    }

    public boolean hasTimestampValue() {
        return getTimestampValue() != null;
    }

    public Date getTimestampValue() {
        return getDate("timestamp_value");
    }

}
