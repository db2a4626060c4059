/*
 * Exposes a salesperson row as a contact parent and as a mappable address. Address parts are read
 * from the row's stored values. Some parts are read under a second attribute name. Coordinates are
 * written back into the same values, and the label is kept in a field of its own.
 */
package com.tms.android.lib.models;

import com.tms.android.lib.Util;

import java.util.List;

/**
 * A salesperson ("salesperson" table, keyed by "id"). The address is held in address, city,
 * state and zip_code; a salesperson read on its own also carries its contacts.
 */
public class RowSalesperson extends TableRow implements Contactable, Geocodable {

	private static final long serialVersionUID = -1790420716745567405L;

	public static final String ROW_TYPE = "S";

	/**
	 * Null means getLabel falls back to toString; setLabel(null) brings that fallback back.
	 */
	private String mOverrideLabel = null;

	public RowSalesperson() {
		super();
		setTableName("salesperson");
		setPrimaryKeyField("id");
		setDescriptionField("name");
	}

	@Override
	public String getId() {
		return getString("id");
	}

	@Override
	public String getContactRowType() {
		// Used as the parent_row_type of this salesperson's contacts, with getId as the
		// parent_row_id.
		return ROW_TYPE;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<TableRow> getContacts() {
		return (List<TableRow>) getChildRows().get("contacts");
	}

	@Override
	public String getAddr1() {
		return getString("address");
	}

	/**
	 * A salesperson has a single address line.
	 */
	@Override
	public String getAddr2() {
		return "";
	}

	/**
	 * The city; some replies name the attribute "city_name".
	 */
	@Override
	public String getCity() {
		return getString("city", getString("city_name"));
	}

	@Override
	public String getState() {
		return getString("state");
	}

	@Override
	public String getZip() {
		// As with the city, "zip" is read as the other name for zip_code.
		return getString("zip_code", getString("zip"));
	}

	/**
	 * For example "Dallas, TX 75201"; missing parts are left out.
	 */
	public String getCityStateZip() {
		StringBuilder sb = new StringBuilder();
		if (!Util.isEmptyString(getCity())) {
			sb.append(getCity());
		}
		if (!Util.isEmptyString(getState())) {
			// A separator is added only after earlier text, so a row with state "TX" and zip
			// "75201" but no city gives "TX 75201".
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
	public String getLatitude() {
		return getString("latitude");
	}

	@Override
	public String getLongitude() {
		return getString("longitude");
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

	@Override
	public Object clone() {
		RowSalesperson dst = new RowSalesperson();
		dst.mDataFormatter = mDataFormatter;
		// The constructor already set the table, key and description fields, so they are replaced
		// only when this row has non-empty ones.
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
		// Copied so the clone's map pin shows the same text.
		dst.mOverrideLabel = mOverrideLabel;
		return dst;
	}
}
