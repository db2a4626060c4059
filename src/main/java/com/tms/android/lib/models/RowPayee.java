package com.tms.android.lib.models;

import com.tms.android.lib.Util;
import com.tms.android.lib.parsers.AddressStringParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to define a "payee" record
 */
public class RowPayee extends TableRow implements Commentable, Contactable, Geocodable {

	private String mOverrideLabel = null;

	@Override
	public String getCommentRowType() { return ROW_TYPE; }

	@Override
	public String getContactRowType() { return ROW_TYPE; }

	@Override
	public String getId() {
		return getString("id");
	}

	@Override
	public List<RowComment> getComments() {
		return (List) getChildRows().get("comments");
	}

	@Override
	public void setComments(List<RowComment> comments) { getChildRows().put("comments", comments);	}

	@Override
	public void addComment (RowComment comment) {
		if (getComments() == null) {
			setComments(new ArrayList<RowComment>());
		}
		getComments().add(comment);
	}

	@Override
	public List<TableRow> getContacts() {
		return (List) getChildRows().get("contacts");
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
		return getString("zip_code");
	}

	public String getSearchCity() {
		return getString("search_city_name");
	}

	public String getSearchState() {
		return getString("search_state");
	}

	public String getSearchZip() {
		return getString("search_zip_code");
	}

	/**
	 * @see Geocodable#getLatitude()
	 */
	@Override
	public String getLatitude() {
		return getString("latitude");
	}

	/**
	 * @see Geocodable#getLongitude()
	 */
	@Override
	public String getLongitude() {
		return getString("longitude");
	}

	/**
	 * @see Geocodable#setLatitude(String)
	 */
	@Override
	public void setLatitude(String latitude) {
		put("latitude", latitude);
	}

	/**
	 * @see Geocodable#setLongitude(String)
	 */
	@Override
	public void setLongitude(String longitude) {
		put("longitude", longitude);
	}

	/**
	 * Returns a combined City, State and Zip
	 * @return CSZ represented by a String
	 */
	public String getCSZ() {
		StringBuilder sb = new StringBuilder();
		// The state is added whenever a city exists, even if the state is empty. Example:
		// "Dallas", "TX", "75201" gives "Dallas, TX 75201"; with no zip the result ends in a
		// space.
		if (!Util.isEmptyString(getCity())) {
			sb.append(getCity()).append(", ").append(getState()).append(" ");
		}
		if (!Util.isEmptyString(getZip())) {
			sb.append(String.valueOf(getZip()));
		}
		return sb.toString();
	}

	/**
	 * Returns a combined search City, State and Zip
	 * @return CSZ represented by a String
	 */
	public String getSearchCSZ() {
		StringBuilder sb = new StringBuilder();
		if (!Util.isEmptyString(getSearchCity())) {
			sb.append(getSearchCity()).append(", ").append(getSearchState()).append(" ");
		}
		if (!Util.isEmptyString(getSearchZip())) {
			sb.append(String.valueOf(getSearchZip()));
		}
		return sb.toString();
	}

	/**
	 *
	 * @see TableRow#getLabel()
	 */
	@Override
	public String getLabel() {
		return mOverrideLabel != null ? mOverrideLabel : getString("id") + ":" + getCSZ();
	}

	/**
	 *
	 * @see TableRow#setLabel(String)
	 */
	@Override
	public void setLabel(String label) {
		mOverrideLabel = label;
	}

	/**
	 * Prepares search parameters: status fields are cut to their first character, a "csz" entry is
	 * split into city, state and zip code, and the other values are URL encoded.
	 * @return the updated parameters
	 */
	public static HashMap<String, String> getSearchParams(HashMap<String, String> params) {
		// The "csz" entry is split before the loop so that the city, state and zip code it adds
		// are encoded with the other values.
		if (params.containsKey("csz")) {
			setCSZSearchParams(params, params.get("csz"));
			params.remove("csz");
		}
		// Iterates over a copy of the keys because the loop replaces values; changing the map
		// while walking its own key set would throw ConcurrentModificationException.
		for (String key : new ArrayList<>(params.keySet())) {
			String data = null;
			if (key.equals("safety_rating")
				|| key.equals("broker_auth_status")
				|| key.equals("common_auth_status")
				|| key.equals("contract_auth_stat")
				|| key.equals("status")) {
				// Values for these keys must be non-null and non-empty; only the first character
				// is kept, so "Xyz" is sent as "X".
				data = params.get(key).substring(0, 1);
			}
			if (key.equals("csz")) {
				setCSZSearchParams(params, params.get(key));
				params.remove("csz");
			} else {
				try {
					params.put(key, URLEncoder.encode(data == null ? params.get(key) : data, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					// Every Java platform supports UTF-8, so this branch is not reached in
					// practice.
					throw new AssertionError("UTF-8 is unknown");
				}
			}
		}
		return params;
	}

	/**
	 * Only components the parser found are written, overwriting any existing city, state or
	 * zip_code; a null parse leaves params unchanged.
	 */
	public static HashMap<String, String> setCSZSearchParams(HashMap<String, String> params, String csz) {
		Map<AddressStringParser.AddressComponent, String> results = AddressStringParser.parseAddress(csz);
		if (results != null) {
			if (results.containsKey(AddressStringParser.AddressComponent.CITY)) {
				params.put("city", results.get(AddressStringParser.AddressComponent.CITY));
			}
			if (results.containsKey(AddressStringParser.AddressComponent.STATE)) {
				params.put("state", results.get(AddressStringParser.AddressComponent.STATE));
			}
			if (results.containsKey(AddressStringParser.AddressComponent.ZIP)) {
				params.put("zip_code", results.get(AddressStringParser.AddressComponent.ZIP));
			}
		}

		return params;
	}

	/**
	 * Null, empty or unlisted ratings map to 0; the listed codes map to 1 through 4.
	 */
	public static int getSafetyRatingIndex(String rating) {
		int retVal = 0;
		if (!Util.isEmptyString(rating)) {
			switch (rating) {
				case "N":
					retVal = 1;
					break;
				case "C":
					retVal = 2;
					break;
				case "S":
					retVal = 3;
					break;
				case "U":
					retVal = 4;
					break;
				default:
					retVal = 0;
			}
		}

		return retVal;
	}

	public static int getAuthStatusIndex(String status) {
		int retVal = 0;
		if (!Util.isEmptyString(status)) {
			switch (status) {
				case "A":
					retVal = 1;
					break;
				case "I":
					retVal = 2;
					break;
				case "N":
					retVal = 3;
					break;
				default:
					retVal = 0;
			}
		}

		return retVal;
	}

	public static int getPayeeStatusIndex(String status) {
		int retVal = 0;
		if (!Util.isEmptyString(status)) {
			switch (status) {
				case "A":
					retVal = 1;
					break;
				case "I":
					retVal = 2;
					break;
				case "N":
					retVal = 3;
					break;
				default:
					retVal = 0;
			}
		}

		return retVal;
	}

	/**
	 * Clones the TableRow object
	 * @return a new instance of TableRow with the same values as the original
	 */
	@Override
	public Object clone() {
		// Child row lists are copied by reference, so adding to the clone's comments also changes
		// the original's. The override label is not carried over, so the clone falls back to the
		// id and CSZ label.
		RowPayee rowF = new RowPayee();
		if (mDataFormatter != null) {
			rowF.mDataFormatter = mDataFormatter;
		}
		if (!Util.isEmptyString(getTableName())) {
			rowF.setTableName(getTableName());
		}
		if (!Util.isEmptyString(getPrimaryKeyField())) {
			rowF.setPrimaryKeyField(getPrimaryKeyField());
		}
		if (!Util.isEmptyString(getDescriptionField())) {
			rowF.setDescriptionField(getDescriptionField());
		}
		rowF.getValues().putAll(getValues());

		if (getChildRows().size() > 0) {
			rowF.getChildRows().putAll(getChildRows());
		}

		return rowF;
	}

	private static final String ROW_TYPE = "P";
}
