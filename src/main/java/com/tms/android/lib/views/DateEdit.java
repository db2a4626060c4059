/*
 * Wraps one EditText in a horizontal layout and turns the typed text into a Date when the text
 * field loses focus. convertEnteredText parses the text through LmeDate and DataFormatter. setDate
 * then stores the Date, rewrites the text in the formatter's display form and, if a TableRow is
 * bound, writes the XML form of the date, or an empty string, into the column named by this view's
 * tag. Saved state holds the text and the Date together, and child views are not saved or restored
 * on their own. In layout previews no children are built, so _text stays null.
 */
package com.tms.android.lib.views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.filters.DateInputFilter;
import com.tms.android.lib.models.LmeDate;
import com.tms.android.lib.models.TableRow;

import java.util.Date;

/**
 * A more proper implementation of a date edit box, that's convertable between number date and string date.
 */
@Deprecated
public class DateEdit extends LinearLayout
{
	private EditText _text; // sub object

	/**
	 * Set only outside layout previews; convertEnteredText passes it to LmeDate.
	 */
	private Context context;
	private TableRow row;
	/**
	 * Null when the text is empty or has not been parsed yet.
	 */
	private Date date; // current date value (if any)
	/**
	 * Static and shared by all instances; the first instance created outside layout previews
	 * builds it.
	 */
	private static DataFormatter formatter;
	/**
	 * Static, so every instance uses the same filter array.
	 */
	static InputFilter[] dateFilter = new InputFilter[] { new DateInputFilter() };

	public DateEdit(Context context)
	{
		this(context, null);
	}

	public DateEdit(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		if (!this.isInEditMode())
		{
			this.context = context;

			if (formatter == null)
			{
				formatter = new DataFormatter();
			}

			this.createChildControls(context);
		}
	}

	private void createChildControls(Context context)
	{
		this.setBackgroundColor(this.getResources().getColor(R.color.full_alpha));
		this.setOrientation(HORIZONTAL);
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		_text = new EditText(context);
		_text.setSingleLine();
		_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		_text.setRawInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);

		// use the filter for now, as it prevents unwanted/unrecognizable characters
		_text.setFilters(dateFilter);

		// Text is parsed only on blur, so getDate can lag behind text that is still being typed.
		_text.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Only process date when focus moved
				if (!hasFocus)
				{
					convertEnteredText(_text.getText().toString());
				}
			}
		});

		this.addView(_text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
	}

	public String getText()
	{
		// Returns "" whenever Util.isEmptyString reports the text as empty, and the raw text
		// otherwise.
		return (!Util.isEmptyString(_text.getText().toString())) ? _text.getText().toString() : "";
	}
	public void setText(String text)
	{
		// Changes only the visible text; the stored date and the bound row are left unchanged.
		_text.setText(text);
	}

	public Date getDate()
	{
		return this.date;
	}

	public void setDate(Date date)
	{
		this.date = date;
		// Passes true here, where DateTimeEdit.setDate passes false; that flag is the only
		// difference between the two setDate methods.
		_text.setText(formatter.dateOutConvert(date, true));

		if (row != null)
		{
			if (this.getDate() != null)
			{
				// With a row bound, a tag is required, because its string is used as the column
				// name.
				row.setString(this.getTag().toString(), DataFormatter.dateXmlConvert(this.getDate()));
			}
			else
			{
				row.setString(this.getTag().toString(), "");
			}
		}
	}

	public void setEditEnabled(boolean enabled)
	{
		_text.setEnabled(enabled);
		_text.setFocusableInTouchMode(enabled);
		_text.setFocusable(enabled);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// Does not call super, so only the inner text field is enabled or disabled.
		this.setEditEnabled(enabled);
	}



	public void setSearchMode()
	{
		this.setEnabled(true);
	}
	public void setEditMode()
	{
		this.setEnabled(true);
	}
	public void setDisplayMode()
	{
		// Only removes focusability; the text stays enabled, and setEditMode restores focus
		// through setEnabled(true).
		_text.setFocusable(false);
	}

	public EditText getEditText()
	{
		return _text;
	}
	public void convertEnteredText(String inValue)
	{
		if (!Util.isEmptyString(inValue))
		{
			try
			{
				LmeDate lmeDate = LmeDate.convertStringToDateTime(this.context, inValue);

				// date will be in the form mm/dd/yyyy hh:mm:ss am|pm
				this.setDate(formatter.dateFromDateTimeString(lmeDate.toString()));
			}
			catch (Exception ex)
			{
				// On a parse error the message is logged, and the old date, text and row value are
				// kept.
				Log.e(Util.getTag(), ex.getMessage());
			}
		}
		else
		{
			// Empty text clears the date and writes "" to the bound row column.
			this.setDate(null);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();

		return new SavedState(superState, this._text.getText().toString(), this.date);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The cast expects the state returned by onSaveInstanceState above.
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());

		this._text.setText(savedState.getText());
		this.date = savedState.getDate();
	}

	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		// Children are not saved under their own ids; the inner text comes back through SavedState
		// instead.
		super.dispatchFreezeSelfOnly(container);
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		super.dispatchThawSelfOnly(container);
	}

	public void setRow(TableRow row)
	{
		this.row = row;
	}

	protected static class SavedState extends BaseSavedState {
		private String text;
		private Date date;

		public SavedState(Parcel source) {
			super(source);

			// Reads in the same order writeToParcel writes: the text first, then the serialized
			// date.
			text = source.readString();
			date = (Date) source.readSerializable();
		}

		private SavedState(Parcelable superState, String text, Date date) {
			super(superState);

			this.text = text;
			this.date = date;
		}

		public String getText() {
			return text;
		}

		public Date getDate() {
			return date;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);

			dest.writeString(text);
			dest.writeSerializable(date);
		}

		// used when restoring the state from a parcel
        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
