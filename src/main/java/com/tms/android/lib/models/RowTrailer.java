/*
 * Row model for a "trailer" record, keyed by "id", with comments held as a list under "comments"
 * in the inherited child-row map. A static helper turns search form answers into server codes and
 * URL-encodes them. clone gives a shallow copy that shares the child rows.
 */
package com.tms.android.lib.models;

import com.tms.android.lib.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class RowTrailer extends TableRow implements Commentable {
	
	public static final String COMMENT_ROW_TYPE = "E";
	
	public RowTrailer() {
		setTableName("trailer");
		setPrimaryKeyField("id");
	}

	@Override
	public String getId() {
		return getString("id");
	}

	public String getCommentRowType() {
		return COMMENT_ROW_TYPE;
	}

	
	@SuppressWarnings("unchecked")
	@Override
	public List<RowComment> getComments() {
		return (List<RowComment>) getChildRows().get("comments");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setComments(List<RowComment> comments) {
		// Stores the list object itself, so later changes to it through getComments are visible
		// here.
		getChildRows().put("comments", comments);
	}

	@Override
	public void addComment(RowComment comment) {
		// A comment is only added when a "comments" entry already exists. Otherwise the call does
		// nothing, so call setComments first for a new row.
		if(this.getChildRows().containsKey("comments"))
			this.getComments().add(comment);
	}

	/********************************************************
	 * Methods for extended result search advanced search
	 *******************************************************/

	public static HashMap<String, String> buildSearchXml(HashMap<String, String> searchKeys) {
		// Values are replaced in the caller's map during the loop; each value is put back under an
		// existing key, so the key set stays the same.
		for (String tag : searchKeys.keySet()) {
			String newValue = null;
			if (!Util.isEmptyString(searchKeys.get(tag))) {
				switch (tag) {
					// "Yes" becomes "Y" and "No" becomes "N"; anything else, and every other key,
					// is only encoded.
					case "isEmpty":
						if (searchKeys.get(tag).equals("Yes"))
							newValue = "Y";
						else if (searchKeys.get(tag).equals("No"))
							newValue = "N";
				}
			}
			try {
				searchKeys.put(tag, URLEncoder.encode(newValue == null ? searchKeys.get(tag) : newValue, "UTF-8"));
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
		RowTrailer row = new RowTrailer();

		if (mDataFormatter != null)
			row.mDataFormatter = mDataFormatter;

		if (!Util.isEmptyString(getTableName()))
			row.setTableName(getTableName());

		if (!Util.isEmptyString(getPrimaryKeyField()))
			row.setPrimaryKeyField(getPrimaryKeyField());

		if (!Util.isEmptyString(getDescriptionField()))
			row.setDescriptionField(getDescriptionField());

		row.getValues().putAll(getValues());

		if (getChildRows().size() > 0) {
			// Values get a fresh map, but child entries are the same objects in both rows.
			// listChildren is not carried over.
			row.getChildRows().putAll(getChildRows());
		}

		return row;
	}
}
