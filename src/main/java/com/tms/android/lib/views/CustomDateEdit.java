package com.tms.android.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.models.LmeDate;
import com.tms.android.lib.models.TableRow;

import java.util.Calendar;
import java.util.Date;

/**
 * A date (and time) edit box. Typed text is read the way LmeDate reads it ("t", "t+1", "12/31",
 * "12/31/24 2:30pm" ...) when focus leaves the box or when getDate() is asked; setDate shows a
 * date as MM/dd/yyyy, with the time added when it is not midnight. With a row set, every date
 * change is written to the row under the column named by this view's tag.
 */
public class CustomDateEdit extends CustomEdit {

	private static DataFormatter sFormatter;

	private Date mDate;

	/** The text mDate was last shown as, or read from. */
	private String mDateText = "";

	private TableRow mRow;

	public CustomDateEdit(Context context) {
		this(context, null);
	}

	public CustomDateEdit(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (sFormatter == null) {
			sFormatter = new DataFormatter();
		}

		// Screens that set their own focus listener call convertEnteredText themselves.
		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					convertEnteredText(getText().toString());
				}
			}
		});
	}

	/**
	 * The date of the text now in the box: null for an empty box or text that is not a date.
	 * Text set with setText is read here too, so the result always matches what is shown.
	 */
	public Date getDate() {
		String text = getText().toString().trim();
		if (Util.isEmptyString(text)) {
			return null;
		}
		if (!text.equals(mDateText)) {
			mDate = parse(text);
			mDateText = text;
		}
		return mDate;
	}

	/**
	 * Shows the date (null empties the box) and writes it to the row, if one is set.
	 */
	public void setDate(Date date) {
		mDate = date;
		mDateText = format(date);
		setText(mDateText);
		writeToRow();
	}

	/**
	 * Reads typed text: empty text clears the date, a date is shown again in the standard form,
	 * and text that is not a date is left as typed while the last good date is kept.
	 */
	public void convertEnteredText(String inValue) {
		if (Util.isEmptyString(inValue) || Util.isEmptyString(inValue.trim())) {
			setDate(null);
			return;
		}
		if (inValue.trim().equals(mDateText)) {
			// Already shown in the standard form.
			return;
		}
		Date date = parse(inValue.trim());
		if (date != null) {
			setDate(date);
		} else {
			Log.e(Util.getTag(), "CustomDateEdit: [" + inValue + "] is not a date.");
		}
	}

	/**
	 * Date changes are written to this row under the tag's column.
	 */
	public void setRow(TableRow row) {
		mRow = row;
	}

	private void writeToRow() {
		if (mRow != null && getTag() != null) {
			mRow.setString(getTag().toString(), mDate != null ? DataFormatter.dateXmlConvert(mDate) : "");
		}
	}

	private Date parse(String text) {
		try {
			LmeDate lmeDate = LmeDate.convertStringToDateTime(getContext(), text);
			if (lmeDate != null) {
				Date date = sFormatter.dateFromDateTimeString(lmeDate.toString());
				if (date != null) {
					return date;
				}
			}
		} catch (Exception e) {
			Log.d(Util.getTag(), "CustomDateEdit: unable to read [" + text + "]: " + e.getMessage());
		}
		// Text in the box's own display form, whatever the time format setting.
		return sFormatter.dateFromDateTimeString(text);
	}

	private static String format(Date date) {
		if (date == null) {
			return "";
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		boolean midnight = cal.get(Calendar.HOUR_OF_DAY) == 0 && cal.get(Calendar.MINUTE) == 0
				&& cal.get(Calendar.SECOND) == 0;
		return sFormatter.dateOutConvert(date, midnight);
	}
}
