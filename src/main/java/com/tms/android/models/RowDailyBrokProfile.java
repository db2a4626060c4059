package com.tms.android.models;

import com.tms.android.lib.Util;
import com.tms.android.lib.models.TableRow;

/**
 * A brokerage vital-signs profile, from list/daily_brok_profile. Its chart image names are kept
 * in the "imageFileNames" child entry (a list of String). Its toString, "id : descr", labels the
 * profile spinner.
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
		return RowDailySnapProfile.describeDateBasis(getString("revenue_date_basis"));
	}

	/**
	 * The period the revenue goal is given for: revenue_goal_basis D, W, M or Y.
	 */
	public String getRevenueGoalBasis() {
		return RowDailySnapProfile.describeGoalBasis(getString("revenue_goal_basis"));
	}

	@Override
	public Object clone() {
		RowDailyBrokProfile dst = new RowDailyBrokProfile();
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
