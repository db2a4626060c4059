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
 * A customer or prospect ("customer" table, keyed by "id"). The address is held in address1,
 * address2, city, state_id, zip_code and city_id. A customer read on its own (CustomerParser's
 * detail query) also carries its contacts, comments, salespersons and users.
 */
public class RowCustomer extends TableRow implements Commentable, Contactable, Geocodable {

	private static final long serialVersionUID = 5412338919004592411L;

	public static final String ROW_TYPE = "C";

	/**
	 * Credit status codes in the order of the credit status spinner. Position 0 is the empty
	 * ("<NULL>") choice; each other entry's label starts with its code, which is what the
	 * customer screen sends back.
	 */
	public static final String[] CREDIT_STATUS_CODES = {"", "A", "C", "D", "H"};

	private String mOverrideLabel = null;

	public RowCustomer() {
		super();
		setTableName("customer");
		setPrimaryKeyField("id");
		setDescriptionField("name");
	}

	@Override
	public String getId() {
		return getString("id");
	}

	@Override
	public String getCommentRowType() {
		return ROW_TYPE;
	}

	@Override
	public String getContactRowType() {
		return ROW_TYPE;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<RowComment> getComments() {
		return (List<RowComment>) getChildRows().get("comments");
	}

	@Override
	public void setComments(List<RowComment> comments) {
		getChildRows().put("comments", comments);
	}

	/**
	 * Adds to the stored list; one is created when none is stored yet.
	 */
	@Override
	public void addComment(RowComment comment) {
		if (getComments() == null) {
			setComments(new ArrayList<RowComment>());
		}
		getComments().add(comment);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<TableRow> getContacts() {
		return (List<TableRow>) getChildRows().get("contacts");
	}

	@SuppressWarnings("unchecked")
	public List<RowSalesperson> getSalespersons() {
		return (List<RowSalesperson>) getChildRows().get("salespersons");
	}

	@SuppressWarnings("unchecked")
	public List<RowUsers> getUsers() {
		return (List<RowUsers>) getChildRows().get("users");
	}

	/**
	 * The salesperson named by salesperson_id among the loaded salespersons. Null when the
	 * customer has no salesperson or none was loaded.
	 */
	public RowSalesperson getSalesPerson() {
		return findSalesperson(getString("salesperson_id"));
	}

	/**
	 * The salesperson named by sales_manager_id among the loaded salespersons, or null.
	 */
	public RowSalesperson getSalesManager() {
		return findSalesperson(getString("sales_manager_id"));
	}

	/**
	 * The user named by operations_user among the loaded users, or null.
	 */
	public RowUsers getOperationsUser() {
		String id = getString("operations_user");
		List<RowUsers> users = getUsers();
		if (Util.isEmptyString(id) || users == null) {
			return null;
		}
		for (RowUsers user : users) {
			if (id.equals(user.getString("id"))) {
				return user;
			}
		}
		return null;
	}

	private RowSalesperson findSalesperson(String id) {
		List<RowSalesperson> persons = getSalespersons();
		if (Util.isEmptyString(id) || persons == null) {
			return null;
		}
		for (RowSalesperson person : persons) {
			if (id.equals(person.getString("id"))) {
				return person;
			}
		}
		return null;
	}

	/**
	 * Position of credit_status in CREDIT_STATUS_CODES; 0 for no status or an unknown code.
	 */
	public int getCreditStatusIndex() {
		String status = getString("credit_status").trim().toUpperCase();
		if (!Util.isEmptyString(status)) {
			for (int i = 1; i < CREDIT_STATUS_CODES.length; i++) {
				if (CREDIT_STATUS_CODES[i].equals(status.substring(0, 1))) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Turns the values of the customer or prospect search form (view tag to text) into the
	 * query parameters of /customers or /crm/prospects, in place:
	 * <ul>
	 * <li>typed city/state/zip text under "csz" is split into city, state and zip;</li>
	 * <li>the credit_status and type_of spinners send their code, the first letter of the
	 * label ("Approved" gives "A"); the empty "&lt;NULL&gt;" choice is left out;</li>
	 * <li>check box values "true"/"false" become "Y"/"N";</li>
	 * <li>every value is URL-encoded as UTF-8.</li>
	 * </ul>
	 */
	public static HashMap<String, String> buildSearchParams(HashMap<String, String> params) {
		// A copy of the keys, since the loop replaces and removes entries.
		for (String key : new ArrayList<String>(params.keySet())) {
			String value = params.get(key);
			if (key.equals("csz")) {
				params.remove(key);
				Map<AddressStringParser.AddressComponent, String> csz = AddressStringParser.parseAddress(value);
				if (csz != null) {
					putEncoded(params, "city", csz.get(AddressStringParser.AddressComponent.CITY));
					putEncoded(params, "state", csz.get(AddressStringParser.AddressComponent.STATE));
					putEncoded(params, "zip", csz.get(AddressStringParser.AddressComponent.ZIP));
				}
				continue;
			}
			if (Util.isEmptyString(value) || "<NULL>".equalsIgnoreCase(value.trim())) {
				params.remove(key);
				continue;
			}
			if (key.equals("credit_status") || key.equals("type_of")) {
				value = value.trim().substring(0, 1);
			} else if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
				value = Util.getBooleanSearchValue(value);
			}
			putEncoded(params, key, value);
		}
		return params;
	}

	private static void putEncoded(HashMap<String, String> params, String key, String value) {
		if (value == null) {
			return;
		}
		try {
			params.put(key, URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8.
			throw new AssertionError("UTF-8 is unknown");
		}
	}

	/**
	 * The customer's city as a RowCity, for city edits. Null when the customer has no city.
	 */
	public RowCity getRowCity() {
		if (Util.isEmptyString(getCity()) && Util.isEmptyString(getString("city_id"))) {
			return null;
		}
		RowCity city = new RowCity();
		city.setString("id", getString("city_id"));
		city.setString("name", getCity());
		city.setString("state_id", getState());
		city.setString("zip_code", getZip());
		return city;
	}

	/**
	 * For example "Dallas, TX 75201"; missing parts are left out.
	 */
	public String getCSZ() {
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
		return getString("state_id");
	}

	@Override
	public String getZip() {
		return getString("zip_code");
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
		RowCustomer dst = new RowCustomer();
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
