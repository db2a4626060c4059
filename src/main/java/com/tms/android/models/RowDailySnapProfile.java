package com.tms.android.models;

import com.tms.android.lib.Util;
import com.tms.android.lib.models.TableRow;

/**
 * An asset vital-signs (daily snapshot) profile, from list/daily_snap_profile. Its toString,
 * "id : descr", labels the profile spinner; the basis getters turn the stored codes into text for
 * the profile summary.
 */
public class RowDailySnapProfile extends TableRow {

	private static final long serialVersionUID = -8251934781202675187L;

	public RowDailySnapProfile() {
		super();
		setTableName("daily_snap_profile");
		setPrimaryKeyField("id");
		setDescriptionField("descr");
	}

	/**
	 * Which date counts revenue: revenue_date_basis B, D or S.
	 */
	public String getRevenueDateBasis() {
		return describeDateBasis(getString("revenue_date_basis"));
	}

	/**
	 * The period the revenue goal is given for: revenue_goal_basis D, W, M or Y.
	 */
	public String getRevenueGoalBasis() {
		return describeGoalBasis(getString("revenue_goal_basis"));
	}

	/**
	 * Which date counts non-revenue (empty) activity: non_revenue_basis B, D or S.
	 */
	public String getNonRevenueBasis() {
		return describeDateBasis(getString("non_revenue_basis"));
	}

	/**
	 * B is the bill date, D the delivery date and S the ship date. Any other code is returned as
	 * it is, and an empty one gives "".
	 */
	static String describeDateBasis(String code) {
		if (Util.isEmptyString(code)) {
			return "";
		}
		switch (code.trim().toUpperCase()) {
			case "B":
				return "Bill date";
			case "D":
				return "Delivery date";
			case "S":
				return "Ship date";
			default:
				return code;
		}
	}

	/**
	 * D, W, M and Y are daily, weekly, monthly and yearly goals. Any other code is returned as it
	 * is, and an empty one gives "".
	 */
	static String describeGoalBasis(String code) {
		if (Util.isEmptyString(code)) {
			return "";
		}
		switch (code.trim().toUpperCase()) {
			case "D":
				return "Daily";
			case "W":
				return "Weekly";
			case "M":
				return "Monthly";
			case "Y":
				return "Yearly";
			default:
				return code;
		}
	}

	@Override
	public Object clone() {
		RowDailySnapProfile dst = new RowDailySnapProfile();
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
