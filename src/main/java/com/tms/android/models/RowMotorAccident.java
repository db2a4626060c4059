package com.tms.android.models;

import com.tms.android.lib.Util;
import com.tms.android.lib.models.Commentable;
import com.tms.android.lib.models.RowComment;
import com.tms.android.lib.models.TableRow;

import java.util.ArrayList;
import java.util.List;

/**
 * A motor accident ("motoraccident" table, keyed by "id"). day_of_week is stored as a number,
 * 1 (Sunday) to 7 (Saturday), which is also the position of the day in the day spinner, whose
 * position 0 is the empty choice.
 */
public class RowMotorAccident extends TableRow implements Commentable {

	private static final long serialVersionUID = 4733152920306001657L;

	public static final String ROW_TYPE = "A";

	private static final String[] DAY_NAMES = {
			"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

	public RowMotorAccident() {
		super();
		setTableName("motoraccident");
		setPrimaryKeyField("id");
	}

	@Override
	public String getId() {
		return getString("id");
	}

	@Override
	public String getCommentRowType() {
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

	/**
	 * The stored value for a day name: "Sunday" gives "1" and "Saturday" gives "7". Case is
	 * ignored and three letters are enough ("mon" gives "2"). Anything else, including the empty
	 * choice, gives "".
	 */
	public String getDayOfWeekDBValue(String dayName) {
		if (Util.isEmptyString(dayName)) {
			return "";
		}
		String name = dayName.trim().toLowerCase();
		if (name.length() < 3) {
			return "";
		}
		for (int i = 0; i < DAY_NAMES.length; i++) {
			if (DAY_NAMES[i].toLowerCase().startsWith(name.substring(0, 3))) {
				return String.valueOf(i + 1);
			}
		}
		return "";
	}

	@Override
	public Object clone() {
		RowMotorAccident dst = new RowMotorAccident();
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
