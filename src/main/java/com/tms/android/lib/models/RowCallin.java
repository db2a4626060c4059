package com.tms.android.lib.models;

import com.tms.android.lib.Util;

/**
 * A check call ("callin" table, keyed by "id"). The position is held in city_name, state and
 * zip_code. A callin read on its own also carries the entering user, driver, tractor and carrier
 * as child rows (see CallinParser).
 */
public class RowCallin extends TableRow {

	private static final long serialVersionUID = 2901675396129938166L;

	public RowCallin() {
		super();
		setTableName("callin");
		setPrimaryKeyField("id");
	}

	public String getId() {
		return getString("id");
	}

	/**
	 * Null unless the callin was read with its driver.
	 */
	public RowDriver getDriver() {
		return (RowDriver) getChildRows().get("driver");
	}

	public RowTractor getTractor() {
		return (RowTractor) getChildRows().get("tractor");
	}

	public RowUsers getEnteredByUser() {
		return (RowUsers) getChildRows().get("enteredByUser");
	}

	public RowPayee getCarrier() {
		return (RowPayee) getChildRows().get("carrier");
	}

	/**
	 * The city name; older replies name the attribute "city".
	 */
	public String getCity() {
		return getString("city_name", getString("city"));
	}

	public String getState() {
		return getString("state");
	}

	public String getZip() {
		return getString("zip_code");
	}

	/**
	 * For example "Dallas, TX"; "" when no city is known.
	 */
	public String getCityState() {
		StringBuilder sb = new StringBuilder();
		if (!Util.isEmptyString(getCity())) {
			sb.append(getCity());
			if (!Util.isEmptyString(getState())) {
				sb.append(", ").append(getState());
			}
		} else if (!Util.isEmptyString(getState())) {
			sb.append(getState());
		}
		return sb.toString();
	}

	/**
	 * For example "Dallas, TX 75201"; the zip is added when present.
	 */
	public String getCityStateZip() {
		StringBuilder sb = new StringBuilder(getCityState());
		if (!Util.isEmptyString(getZip())) {
			if (sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(getZip());
		}
		return sb.toString();
	}

	@Override
	public Object clone() {
		RowCallin dst = new RowCallin();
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
