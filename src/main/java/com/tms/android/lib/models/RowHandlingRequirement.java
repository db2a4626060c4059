/*
 * Wraps one row of the handling_requirement table, keyed by hdr_id and described by
 * hdr_description. Each of six kinds of extra input (text, integer, float, date, time, timestamp)
 * has a need_* flag, a title and a value, all read through typed getters from the row's values.
 * isExtraRequired combines the six flags. A separate in-memory flag records whether the row is
 * marked as coming from an API call.
 */
package com.tms.android.lib.models;

import com.tms.android.lib.Util;

import java.util.Date;

/**
 * This represents a single handling requirement.
 */
public class RowHandlingRequirement extends TableRow {

    /**
     * Held as a plain field rather than in the row's values, so the clone below does not copy it
     * and a cloned row starts with false.
     */
    private boolean mIsCalledFromAPI;

    public RowHandlingRequirement() {
        setTableName("handling_requirement");
        setPrimaryKeyField("hdr_id");
        setDescriptionField("hdr_description");
    }

    /**
     * Rebuilds the table settings on a new instance, then copies values and child rows with
     * putAll, so both rows share the same child-list objects.
     */
    @Override
    public Object clone() {
        RowHandlingRequirement dst = new RowHandlingRequirement();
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
        dst.getValues().putAll(getValues());

        if (getChildRows().size() > 0) {
            dst.getChildRows().putAll(getChildRows());
        }

        return dst;
    }

    public String getId() {
        return getString("hdr_id");
    }

    /**
     * hdr_uid is the numeric key, separate from the hdr_id string that getId returns.
     */
    public int getUniqueId() {
        return getInt("hdr_uid");
    }

    public String getTitle() {
        return getString("hdr_title");
    }

    public void setIsCalledFromAPI(boolean isCalledFromAPI) {
        mIsCalledFromAPI = isCalledFromAPI;
    }

    public boolean isCalledFromAPI() {
        return mIsCalledFromAPI;
    }

    /**
     * True if any one of the six need_* flags is set; the checks stop at the first true flag, so
     * need_text being true returns without reading the other five.
     */
    public boolean isExtraRequired() {
        return isTextRequired() || isIntRequired() || isFloatRequired() ||
                isDateRequired() || isTimeRequired() || isTimeStampRequired();
    }

    public boolean isTextRequired() {
        return getBoolean("need_text");
    }

    public String getTextTitle() {
        return getString("text_title");
    }

    public String getTextValue() {
        return getString("text_value");
    }

    public boolean isIntRequired() {
        return getBoolean("need_integer");
    }

    public String getIntTitle() {
        return getString("integer_title");
    }

    public Integer getIntValue() {
        return getInt("integer_value");
    }

    public boolean isFloatRequired() {
        return getBoolean("need_float");
    }

    public String getFloatTitle() {
        return getString("float_title");
    }

    public Double getFloatValue() {
        return getDouble("float_value");
    }

    public boolean isDateRequired() {
        return getBoolean("need_date");
    }

    public String getDateTitle() {
        return getString("date_title");
    }

    public Date getDateValue() {
        return getDate("date_value");
    }

    public boolean isTimeRequired() {
        return getBoolean("need_time");
    }

    public String getTimeTitle() {
        return getString("time_title");
    }

    public Date getTimeValue() {
        return getDate("time_value");
    }

    public boolean isTimeStampRequired() {
        return getBoolean("need_timestamp");
    }

    public String getTimeStampTitle() {
        return getString("timestamp_title");
    }

    public Date getTimestampValue() {
        return getDate("timestamp_value");
    }

}
