package com.tms.android.lib.models;

import com.tms.android.lib.Util;

/**
 * A row of the "city" table keyed by "id": name, state_id, zip_code, and optionally latitude,
 * longitude, timezone_id and county. It is what CitySearchActivity hands back under "CITY".
 */
public class RowCity extends TableRow implements Geocodable {

	private static final long serialVersionUID = -3307315911722813265L;

	private String mOverrideLabel = null;

	public RowCity() {
		super();
		setTableName("city");
		setPrimaryKeyField("id");
		setDescriptionField("name");
	}

	/**
	 * A city has no street address.
	 */
	@Override
	public String getAddr1() {
		return "";
	}

	@Override
	public String getAddr2() {
		return "";
	}

	@Override
	public String getCity() {
		return getString("name");
	}

	@Override
	public String getState() {
		return getString("state_id");
	}

	@Override
	public String getZip() {
		return getString("zip_code");
	}

	/**
	 * Null when the city carries no coordinates, so callers can test for a known position.
	 */
	@Override
	public String getLatitude() {
		return Util.isEmptyString(get("latitude")) ? null : get("latitude");
	}

	@Override
	public String getLongitude() {
		return Util.isEmptyString(get("longitude")) ? null : get("longitude");
	}

	@Override
	public void setLatitude(String latitude) {
		put("latitude", latitude);
	}

	@Override
	public void setLongitude(String longitude) {
		put("longitude", longitude);
	}

	@Override
	public String getLabel() {
		return mOverrideLabel != null ? mOverrideLabel : toString();
	}

	@Override
	public void setLabel(String label) {
		mOverrideLabel = label;
	}

	/**
	 * The usual city/state/zip text, for example "Dallas, TX 75201". Missing parts are left out:
	 * "Dallas, TX", "TX 75201" or "" for an empty row.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (!Util.isEmptyString(getCity())) {
			sb.append(getCity());
		}
		if (!Util.isEmptyString(getState())) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(getState());
		}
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
		RowCity dst = new RowCity();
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
		dst.mOverrideLabel = mOverrideLabel;
		return dst;
	}
}
