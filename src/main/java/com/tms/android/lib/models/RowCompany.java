package com.tms.android.lib.models;

import com.tms.android.lib.Util;

/**
 * A company of the signed-in user's database, from the company elements of /metadata. Its
 * address keys are address1, address2, city, state and zip, and it can be geocoded for the map.
 */
public class RowCompany extends TableRow implements Geocodable {

	private static final long serialVersionUID = 2474036127389012513L;

	/** Company type codes, as carried in "type" and "company_type". */
	public static final String TYPE_ASSET = "A";
	public static final String TYPE_BROKERAGE = "B";
	public static final String TYPE_COMBINED = "C";
	public static final String TYPE_LTL = "L";

	private String mOverrideLabel = null;

	public RowCompany() {
		super();
		setTableName("company");
		setPrimaryKeyField("id");
	}

	/**
	 * Describes a company type code. An unknown code is returned as it is, and null or "" gives "".
	 */
	public static String getTypeDescription(String type) {
		if (Util.isEmptyString(type)) {
			return "";
		}
		switch (type.trim().toUpperCase()) {
			case TYPE_ASSET:
				return "Asset";
			case TYPE_BROKERAGE:
				return "Brokerage";
			case TYPE_COMBINED:
				return "Asset and Brokerage";
			case TYPE_LTL:
				return "LTL";
			default:
				return type;
		}
	}

	@Override
	public String getAddr1() {
		return getString("address1");
	}

	@Override
	public String getAddr2() {
		return getString("address2");
	}

	@Override
	public String getCity() {
		return getString("city");
	}

	@Override
	public String getState() {
		return getString("state");
	}

	@Override
	public String getZip() {
		return getString("zip");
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

	/**
	 * The company name unless a label was set.
	 */
	@Override
	public String getLabel() {
		return mOverrideLabel != null ? mOverrideLabel : getString("name");
	}

	@Override
	public void setLabel(String label) {
		mOverrideLabel = label;
	}

	@Override
	public Object clone() {
		RowCompany dst = new RowCompany();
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
