package com.tms.android.models;

/**
 * An asset vital-signs (daily snapshot) profile, from list/daily_snap_profile. It reads like a
 * brokerage profile and adds the non-revenue basis.
 */
public class RowDailySnapProfile extends RowDailyBrokProfile {

	private static final long serialVersionUID = -8251934781202675187L;

	public RowDailySnapProfile() {
		super();
		setTableName("daily_snap_profile");
	}

	/**
	 * Which date counts non-revenue (empty) activity: non_revenue_basis B, D or S.
	 */
	public String getNonRevenueBasis() {
		return describeDateBasis(getString("non_revenue_basis"));
	}

	@Override
	public Object clone() {
		return copyInto(new RowDailySnapProfile());
	}
}
