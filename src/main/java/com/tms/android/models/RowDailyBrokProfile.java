package com.tms.android.models;

import com.tms.android.lib.Util;
import com.tms.android.lib.models.TableRow;

/**
 * A brokerage vital-signs profile, from list/daily_brok_profile. Its chart image names are kept
 * in the "imageFileNames" child entry (a list of String). Its toString, "id : descr", labels the
 * profile spinner; the basis getters turn the stored codes into text for the profile summary.
 * The asset profile, RowDailySnapProfile, is a kind of this one.
 */
public class RowDailyBrokProfile extends TableRow {

	private static final long serialVersionUID = 3958215871296633614L;

	public RowDailyBrokProfile() {
		super();
		setTableName("daily_brok_profile");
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

	/**
	 * Copies the table settings, values and child entries of this row into dst.
	 */
	protected <T extends TableRow> T copyInto(T dst) {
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

	@Override
	public Object clone() {
		return copyInto(new RowDailyBrokProfile());
	}
}
