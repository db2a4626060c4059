/*
 * Row model for a "tractor" record, keyed by "id", whose related data sits in the inherited
 * child-row map. Comments are kept as a list under "comments". The dispatcher user is a single row
 * under "dispatcherUser". Drivers are a list under "drivers", told apart by each driver's "__name"
 * value. Static helpers turn search form answers and list indexes into the short codes sent to the
 * server, and clone gives a shallow copy.
 */
package com.tms.android.lib.models;

import com.tms.android.lib.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RowTractor extends TableRow implements Commentable {

    public static final String ROW_TYPE = "T";

	public RowTractor() {
		setDefaultValues();
	}

	private void setDefaultValues(){
		setTableName("tractor");
		setPrimaryKeyField("id");
	}

	@Override
	public String getId() {
		return getString("id");
	}

	@Override
	public String getCommentRowType() {
		// Same value as ROW_TYPE.
		return "T";
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<RowComment> getComments() {
		return (List<RowComment>) getChildRows().get("comments");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setComments(List<RowComment> comments) {
		// The cast needs an ArrayList; any other List type throws ClassCastException here.
		getChildRows().put("comments", (ArrayList<RowComment>) comments);
	}

	@Override
	public void addComment(RowComment comment) {
		// The list is created lazily and stored before the add, so the first comment lands in the
		// map's own list.
		List<RowComment> comments = this.getComments();
		if (comments == null) {
			comments = new ArrayList<RowComment>();
			this.setComments(comments);
		}
		comments.add(comment);
	}
	
	public RowUsers getDispatcherUser() {
		// The containsKey check avoids casting a missing entry; a stored null still returns null.
		if(getChildRows().containsKey("dispatcherUser")) {
			return (RowUsers) getChildRows().get("dispatcherUser");
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public RowDriver getDriver1() {
		// Returns the first entry whose "__name" is "driver1", or null when the list is missing or
		// has no match; getDriver2 works the same way for "driver2".
		if(getChildRows().containsKey("drivers")) {
			List<RowDriver> drivers = (List<RowDriver>) getChildRows().get("drivers");
			Iterator<RowDriver> driversIt = drivers.iterator();
			while(driversIt.hasNext()) {
				RowDriver d = driversIt.next();
				if("driver1".equals(d.getString("__name")))
					return d;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public RowDriver getDriver2() {
		if(getChildRows().containsKey("drivers")) {
			List<RowDriver> drivers = (List<RowDriver>) getChildRows().get("drivers");
			Iterator<RowDriver> driversIt = drivers.iterator();
			while(driversIt.hasNext()) {
				RowDriver d = driversIt.next();
				if("driver2".equals(d.getString("__name")))
					return d;
			}
		}
		return null;
	}

	/********************************************************
	 * Methods for extended result search advanced search
	 *******************************************************/

	public static HashMap<String, String> buildSearchXml(HashMap<String, String> searchKeys) {
		// Rewrites each value in place in the caller's map, which is also the map returned.
		// Replacing a value for an existing key does not change the key set, so the loop is not
		// disturbed.
		for (String tag : searchKeys.keySet()) {
			String newValue = null;
			if (!Util.isEmptyString(searchKeys.get(tag))) {
				switch (tag) {
					// Only "Yes" and "No" map to "Y" and "N"; any other text is passed on
					// unchanged.
					case "liability_insured":
						if (searchKeys.get(tag).equals("Yes"))
							newValue = "Y";
						else if (searchKeys.get(tag).equals("No"))
							newValue = "N";
						break;
					case "service_status":
						// Keep only the first character as the status code
						newValue = searchKeys.get(tag).substring(0, 1);
						break;
					case "pay_owner":
						// Any non-empty text other than "Driver" or "Owner" becomes "B".
						if (searchKeys.get(tag).equals("Driver"))
							newValue = "D";
						else if (searchKeys.get(tag).equals("Owner"))
							newValue = "O";
						else
							newValue = "B";
						break;
					default:
						break;
				}
			}

			try {
				// Keys left untouched by the switch (newValue null) keep their own text but are
				// still encoded, e.g. "New York" becomes "New+York".
				searchKeys.put(tag, URLEncoder.encode(newValue == null ? searchKeys.get(tag) : newValue, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new AssertionError("UTF-8 is unknown");
			}
		}

		return searchKeys;
	}

	/**
	 * A method to convert the ListView index into a code that is acceptable to the server.
	 *
	 * @param index - Index of the ListView item chosen
	 * @return String containing parameter constant
	 */
	public static String getWhoToPayValueFromIndex(int index) {
		// Uses the same "D", "O" and "B" codes as pay_owner in buildSearchXml. Index 0 and any
		// index outside 1 to 3 give null.
		switch (index) {
			case 0:
				return null;
			case 1:
				return "D";
			case 2:
				return "O";
			case 3:
				return "B";
		}

		return null;
	}

	/**
	 * Creates a copy of this row sharing its values and child rows.
	 *
	 * @return a copy of this row.
	 */
	@Override
	public Object clone() {
		// The constructor already sets the table name and key field, so the copies below only
		// matter if they were changed later.
		RowTractor row = new RowTractor();

		if (mDataFormatter != null)
			row.mDataFormatter = mDataFormatter;

		if (!Util.isEmptyString(getTableName()))
			row.setTableName(getTableName());

		if (!Util.isEmptyString(getPrimaryKeyField()))
			row.setPrimaryKeyField(getPrimaryKeyField());

		if (!Util.isEmptyString(getDescriptionField()))
			row.setDescriptionField(getDescriptionField());

		// The copy gets its own values map holding the same strings, so later put calls on either
		// row do not affect the other.
		row.getValues().putAll(getValues());

		if (getChildRows().size() > 0) {
			// Child entries such as the comment list are the same objects in both rows, so adding
			// a comment through one row shows up in the other. listChildren is not copied here, so
			// getChildren on the copy returns null even when getChildRows has entries.
			row.getChildRows().putAll(getChildRows());
		}

		return row;
	}
}
