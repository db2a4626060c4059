/*
 * Row model for a "users" record, keyed by "id", with "name" as its description so toString shows
 * "id : name". Two static fields hold a current user and a parent row shared across the whole
 * process until they are set again. Comments are a list stored under "comments" in the inherited
 * child-row map. The search helper only URL-encodes values and has no code mapping.
 */
package com.tms.android.lib.models;

import com.tms.android.lib.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RowUsers extends TableRow implements Commentable {
	
	public static final String AGENT_TYPE = "A";
	public static final String CUSTOMER_TYPE = "C";
	public static final String DRIVER_TYPE = "D";
	public static final String LOCATION_TYPE = "L";
	public static final String LMEUSER_TYPE = "U";
	public static final String CARRIER_TYPE = "R";

	public static final String ROW_TYPE = "U";
	
	/**
	 * Static and shared by every caller; it stays null until setCurrentUser is called.
	 */
	private static RowUsers sCurrentUser;
	private static TableRow sParentRow;
	
	public static RowUsers getCurrentUser() {
		return sCurrentUser;
	}
	
	public static void setCurrentUser(RowUsers currentUser) {
		sCurrentUser = currentUser;
	}

	public RowUsers() {
		setDefaultValues();
	}
	
	private void setDefaultValues(){
		setTableName("users");
		setPrimaryKeyField("id");
		setDescriptionField("name");
	}

	@Override
	public String getId() {
		return getString("id");
	}

	public String getCommentRowType() {
		// Comments on users are tagged with ROW_TYPE, which is also the value of LMEUSER_TYPE.
		return ROW_TYPE;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<RowComment> getComments() {
		return (List<RowComment>) getChildRows().get("comments");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setComments(List<RowComment> comments) {
		getChildRows().put("comments", comments);
	}

	@Override
	public void addComment(RowComment comment) {
		// Creates and stores an empty list first, so the add that follows always goes into the
		// stored list.
		if (getComments() == null) {
			setComments(new ArrayList<RowComment>());
		}
		this.getComments().add(comment);
	}

	/********************************************************
	 * Methods for extended result search advanced search
	 *******************************************************/

	public static HashMap<String, String> buildSearchXml(HashMap<String, String> searchKeys) {
		for (String tag : searchKeys.keySet()) {
			try {
				// Values are replaced in place in the caller's map; for example "A&B" becomes
				// "A%26B".
				searchKeys.put(tag, URLEncoder.encode(searchKeys.get(tag), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new AssertionError("UTF-8 is unknown");
			}
		}

		return searchKeys;
	}
	/**
	 * Creates a copy of this row sharing its values and child rows.
	 *
	 * @return a copy of this row.
	 */
	@Override
	public Object clone() {
		RowUsers row = new RowUsers();

		if (mDataFormatter != null)
			row.mDataFormatter = mDataFormatter;

		if (!Util.isEmptyString(getTableName()))
			row.setTableName(getTableName());

		if (!Util.isEmptyString(getPrimaryKeyField()))
			row.setPrimaryKeyField(getPrimaryKeyField());

		if (!Util.isEmptyString(getDescriptionField()))
			row.setDescriptionField(getDescriptionField());

		// The copy has its own values map, but its child rows (including comments) are the same
		// objects as in this row. listChildren is not copied.
		row.getValues().putAll(getValues());

		if (getChildRows().size() > 0) {
			row.getChildRows().putAll(getChildRows());
		}

		return row;
	}

	public String getWebUserType() {
		// Like every getString call, this gives "" rather than null when the field is missing or
		// empty.
		return getString("web_user_type");
	}

	public String getTypeMasterCode() {
		return getString("type_number");
	}
	
	public static void setParentRow(TableRow parentRow) {
		// Static, like sCurrentUser, so one parent row is shared by all callers until it is
		// replaced.
		sParentRow = parentRow;
	}

	public static TableRow getParentRow() {
		return sParentRow;
	}
}
