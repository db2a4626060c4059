package com.tms.android.lib.models;

import com.tms.android.lib.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * An OS&D (over, short and damaged) header ("osd_hdr" table, keyed by "id"). Its details are
 * fetched separately; its comments use the RowComment.OSD_HDR row type.
 */
public class RowOsdHdr extends TableRow implements Commentable {

	private static final long serialVersionUID = -4630184468981440409L;

	public RowOsdHdr() {
		super();
		setTableName("osd_hdr");
		setPrimaryKeyField("id");
	}

	@Override
	public String getId() {
		return getString("id");
	}

	@Override
	public String getCommentRowType() {
		return RowComment.OSD_HDR;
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

	@Override
	public Object clone() {
		RowOsdHdr dst = new RowOsdHdr();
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
