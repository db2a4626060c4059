/*
 * Wraps a prospect action row that supports comments and contacts, with children held in its child
 * row map under fixed keys. Index helpers turn stored single-letter codes into spinner positions.
 * getStatusForIndex maps status positions back to codes. clone rebuilds the row from its names,
 * values and child rows.
 */
package com.tms.android.models;

import com.tms.android.lib.Util;
import com.tms.android.lib.models.Commentable;
import com.tms.android.lib.models.Contactable;
import com.tms.android.lib.models.RowComment;
import com.tms.android.lib.models.RowCustomer;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;

import java.util.ArrayList;
import java.util.List;

public class RowProspectAction extends TableRow implements Commentable, Contactable {
	private static final long serialVersionUID = 6162321469919878436L;
	/**
	 * The row type code returned for both comments and contacts of this row.
	 */
	private static final String ROW_TYPE = "3";
	public static final int METHOD_RECURRING_CONTACT = 2;

	@Override
	public String getCommentRowType() {
		return ROW_TYPE;
	}

	@Override
	public String getId() {
		return this.getString("id");
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<RowComment> getComments() {
		return (List<RowComment>) getChildRows().get("comments");
	}

	@Override
	public void setComments(List<RowComment> rows) {
		getChildRows().put("comments", rows);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void addComment(RowComment row) {
		// The comment list is created on first use, so the first added comment starts a new list
		// stored under "comments".
		if (getComments() == null) {
			setComments(new ArrayList<RowComment>());
		}
		((List<RowComment>) getChildRows().get("comments")).add(row);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<TableRow> getContacts() {
		return (List<TableRow>) getChildRows().get("contacts");
	}

	@Override
	public String getContactRowType() {
		return ROW_TYPE;
	}

	public RowCustomer getCustomer() {
		return (RowCustomer) this.getChildRows().get("customer");
	}

	public int getNextActionIndex() {
		// Only "U" selects the second spinner entry; any other value selects the first.
		return "U".equals(getString("next_action")) ? 1 : 0;
	}

	public String getPriorityDescription() {
		switch (getString("priority")) {
			case "L":
				return "Low";
			case "M":
				return "Medium";
			case "H":
				return "High";
			default:
				return "";
		}
	}

	public int getPriorityIndex() {
		// "M" gives 1 and "H" gives 2; "L" and any other value give 0.
		switch (getString("priority")) {
			case "M":
				return 1;
			case "H":
				return 2;
			default:
				return 0;
		}
	}

	public int getStatusIndex() {
		// Positions follow the order C, X, P, R, N; an unknown status also gives 0, the same as
		// "C".
		switch (getString("status")) {
			case "C":
				return 0;
			case "X":
				return 1;
			case "P":
				return 2;
			case "R":
				return 3;
			case "N":
				return 4;
			default:
				return 0;
		}
	}

	public static String getStatusForIndex(int index) {
		// Inverse of getStatusIndex for 0 to 4; any other index returns the text "NULL", not a
		// null reference.
		switch (index) {
			case 0:
				return "C";
			case 1:
				return "X";
			case 2:
				return "P";
			case 3:
				return "R";
			case 4:
				return "N";
			default:
				return "NULL";
		}
	}

	public String getOpportunityWithDescr() {
		StringBuilder descr = new StringBuilder();

		// Builds "id : name", e.g. "12 : Renewal"; a missing id leaves a leading " : ", and a
		// missing name leaves just the id.
		if (!Util.isEmptyString(getString("opportunity_id"))) {
			descr.append(getString("opportunity_id"));
		}

		if (!Util.isEmptyString(getString("__oppName"))) {
			descr.append(" : ").append(getString("__oppName"));
		}

		return descr.toString();
	}

	public RowUsers getOperationsUser() {
		return (RowUsers) this.getChildRows().get("operationsUser");
	}

	public TableRow getSalesperson() {
		return (TableRow) this.getChildRows().get("salesperson");
	}

	@Override
	public Object clone() {
		// The super.clone() result is discarded; a new RowProspectAction gets the formatter and
		// the non-empty names, values and child rows copied in.
		super.clone();

		RowProspectAction row = new RowProspectAction();
		if (this.mDataFormatter != null) {
			row.mDataFormatter = this.mDataFormatter;
		}
		if (!Util.isEmptyString(this.getTableName())) {
			row.setTableName(this.getTableName());
		}
		if (!Util.isEmptyString(this.getPrimaryKeyField())) {
			row.setPrimaryKeyField(this.getPrimaryKeyField());
		}
		if (!Util.isEmptyString(this.getDescriptionField())) {
			row.setDescriptionField(this.getDescriptionField());
		}
		row.getValues().putAll(this.getValues());
		if (this.getChildRows().size() > 0) {
			row.getChildRows().putAll(this.getChildRows());
		}

		return row;
	}
}
