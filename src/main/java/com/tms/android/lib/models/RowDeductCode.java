package com.tms.android.lib.models;

import com.tms.android.lib.Util;

/**
 * A payroll deduct code ("deduct_code" table): id, short_desc and a default amount. Its
 * toString, "id : short_desc", is the text of the picker rows.
 */
public class RowDeductCode extends TableRow {

	private static final long serialVersionUID = -6385960446411419785L;

	public RowDeductCode() {
		super();
		setTableName("deduct_code");
		setPrimaryKeyField("id");
		setDescriptionField("short_desc");
	}

	@Override
	public Object clone() {
		RowDeductCode dst = new RowDeductCode();
		dst.mDataFormatter = mDataFormatter;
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
		dst.getChildRows().putAll(getChildRows());
		return dst;
	}
}
