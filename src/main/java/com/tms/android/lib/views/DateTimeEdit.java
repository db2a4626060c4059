/*
 * Wraps one EditText in a horizontal layout that parses typed date-time text into a Date on blur
 * and shows it in the formatter's date-time form. setDate stores the Date, rewrites the text and,
 * when a TableRow is bound, writes the XML form of the date, or "", to the column named by the
 * tag. The formatter and the Context are static, so every instance shares them, and each
 * construction replaces the shared Context. Saved state carries the text and the Date, and
 * children are frozen and thawed only through this view. A focus listener set on this view goes to
 * the inner text field in place of the built-in conversion.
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
 * A more proper implementation of a date edit box, that's convertable between number date and string date
 */
@Deprecated
public class DateTimeEdit extends LinearLayout
{
	private EditText _text; // sub object
	private Date date; // date value
	/**
	 * Shared by all instances. The one-argument constructor builds it even in layout previews,
	 * while the two-argument one skips it there.
	 */
	private static DataFormatter formatter;
	/**
	 * Static, so every instance parses with the Context of the most recently constructed instance.
	 */
	private static Context context;
	private TableRow row;
	static InputFilter[] dateFilter = new InputFilter[] { new DateInputFilter() };
	
	public DateTimeEdit(Context _context)
	{
		super(_context);
		context = _context;
		
		// Add the formatter, constructing one if null
		if (formatter == null)
		{
			formatter = new DataFormatter();
		}
		
		createChildControls(context);
	}

	public DateTimeEdit(Context _context, AttributeSet attrs)
	{
		super(_context, attrs);
		context = _context;
		
		// Add the formatter, constructing one if null
		if (formatter == null && !this.isInEditMode())
		{
			formatter = new DataFormatter();
		}
		
		// Unlike DateEdit, the children are built even in layout previews.
		createChildControls(context);
	}
	
	public EditText getEditText()
	{
		return _text;
	}
	// create the child editor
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

		_text.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Only process date when focus moved
				if (!hasFocus)
				{
					// This listener is replaced if a caller uses the setOnFocusChangeListener
					// override below.
					convertEnteredText(_text.getText().toString());
				}
			}
		});
		
		_text.setImeOptions(-4);
		
		this.addView(_text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
	}
	
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener)
	{
		_text.setOnFocusChangeListener(null);
		// Replaces the built-in conversion listener, so text is then converted only if the caller
		// calls convertEnteredText.
		_text.setOnFocusChangeListener(onFocusChangeListener);
	}

	public String getText()
	{
		// Returns the raw text, without the empty check that DateEdit.getText makes.
		return _text.getText().toString();
	}
	public void setText(String text)
	{
		_text.setText(text);
	}

	public Date getDate()
	{
		return this.date;
	}

	public void setDate(Date date)
	{
		this.date = date;
		// Passes false, where DateEdit passes true to the same formatter call.
		_text.setText(formatter.dateOutConvert(date, false));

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
		// Does not call super; only the inner text field changes state.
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
		// Only removes focusability; setEditMode makes the field focusable again.
		_text.setFocusable(false);
	}

	public void convertEnteredText(String inValue)
	{
		if (!Util.isEmptyString(inValue))
		{
			try
			{
				// Uses the shared static Context, which is the one from the latest constructor
				// call.
				LmeDate lmeDate = LmeDate.convertStringToDateTime(context, inValue);

				// date will be in the form mm/dd/yyyy hh:mm:ss am|pm
				this.setDate(formatter.dateFromDateTimeString(lmeDate.toString()));
			}
			catch (Exception ex)
			{
				// A failed parse is only logged, and the previous date and text stay in place.
				Log.e(Util.getTag(), ex.getMessage());
			}
		}
		else
		{
			// Empty text clears the date and writes "" to any bound row.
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
		// The cast expects the state produced by onSaveInstanceState above.
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());

		this._text.setText(savedState.getText());
		this.date = savedState.getDate();
	}

	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		// Freezes this view only; the inner text field is restored through SavedState rather than
		// by its own id.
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

			// The reads must follow writeToParcel's order: text, then date.
			this.text = source.readString();
			this.date = (Date) source.readSerializable();
		}

		private SavedState(Parcelable superState, String text,
						   Date date) {
			super(superState);

			this.text = text;
			this.date = date;
		}

		public String getText() {
			return this.text;
		}

		public Date getDate() {
			return this.date;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);

			dest.writeString(this.text);
			dest.writeSerializable(this.date);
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
