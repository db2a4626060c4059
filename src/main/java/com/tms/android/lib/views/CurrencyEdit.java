/*
 * Provides a horizontal compound control that pairs a single-line amount field with a button for
 * picking or inspecting a currency. Whether multi-currency is on is read once in the constructor;
 * when it is off the button is hidden, and when it is on a click opens either a search dialog that
 * picks a currency code or a read-only exchange-details dialog. setCurrency pushes a Currency into
 * the field and button and, when a tag is set, writes its values into the row given by setRow, so
 * setRow should be called first. State survives recreation through SavedState, which freezes only
 * this view and not its children.
 */
package com.tms.android.lib.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.models.Currency;
import com.tms.android.lib.models.MultiCurrencyPreferences;
import com.tms.android.lib.models.TableRow;

import java.text.DecimalFormat;

@Deprecated
public class CurrencyEdit extends LinearLayout {

	/**
	 * Static, so all instances share it; created by the first constructor that runs outside the
	 * layout editor and stays null in edit mode. showCurrencyDetails uses it to format the
	 * conversion date.
	 */
	private static DataFormatter formatter;
	private EditText _text;
	private Button _button;
	private Currency currency;
	/**
	 * When true, a button click replaces currency with new Currency(true) and opens the search
	 * dialog instead of the details dialog.
	 */
	private boolean searchMode = false;
	/**
	 * In update mode the search dialog leaves out the TRANS and FUNC entries; setUpdateMode also
	 * copies this value into searchMode.
	 */
	private boolean updateMode = false;
	private boolean multiCurrencyEnabled = false;
	private TableRow row;
	/**
	 * Obtained lazily by whichever method first needs default shared preferences, then reused.
	 */
	private SharedPreferences prefs;
	/**
	 * Only assigned inside showCurrencyDetails, so getDecimalFormatter returns null until that
	 * dialog has been shown once.
	 */
	private DecimalFormat functionalFormatter;
	private Context context;

	public CurrencyEdit(Context context) {
		this(context, null);
	}

	public CurrencyEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The stored context falls back to ContextWrapper.CONTEXT when the caller passes null;
		// dialogs and preference lookups use this field.
		if (context != null) {
			this.context = context;
		} else {
			this.context = ContextWrapper.CONTEXT;
		}
		// isInEditMode is true in the layout preview, where no formatter is created.
		if (formatter == null && !isInEditMode()) {
			formatter = new DataFormatter();
		}
		
		createChildControls(context);
	}

	private void createChildControls(Context context) {
		setBackgroundColor(getResources().getColor(R.color.full_alpha));
		setOrientation(LinearLayout.HORIZONTAL);

		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);

		_text = new EditText(context);
		// Copies only the tag present at this moment; a later setTag on this layout does not reach
		// the EditText.
		_text.setTag(getTag());
		_text.setSingleLine();
		_text.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		// Weight 1 lets the text field take all width the wrap-content button leaves.
		addView(_text, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT, 1f));

		_button = new Button(context);

		// Read once here; a later preference change does not affect this instance, though
		// onRestoreInstanceState overwrites the flag with the saved value.
		multiCurrencyEnabled = MultiCurrencyPreferences.getInstance(context).isMultiCurrencyEnabled();
		if (multiCurrencyEnabled) {
			_button.setText("Options");

			_button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// searchMode picks the dialog: search mode starts a fresh Currency(true) that
					// the dialog's OK handler fills in, otherwise the current currency is
					// displayed.
					if (searchMode) {
						currency = new Currency(true);
						//launch alert dialog
						showSearchDialog();
						
					} else {
						showCurrencyDetails();
					}
				}
			});
		} else {
			_button.setVisibility(View.GONE);
		}
		
		RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		buttonLayoutParams.addRule(RelativeLayout.ALIGN_TOP, _text.getTop());
		buttonLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, _text.getBottom());
		addView(_button, buttonLayoutParams);
	}

	public String getText() {
		return this._text.getText().toString();
	}

	public void setText(String text) {
		this._text.setText(text);
	}

	public Currency getCurrency() {
		return currency;
	}

	public EditText getEdit() {
		return this._text;
	}

	public Button getButton() {
		return this._button;
	}

	public void setSearchMode(boolean searchMode) {
		this.searchMode = searchMode;
	}

	/**
	 * A null argument recurses with new Currency(), so the tag step below runs twice in that case,
	 * once inside the recursive call and once here.
	 */
	public void setCurrency(Currency currency) {
		if (currency != null) {
			this.currency = currency;
			_text.setText(currency.getDisplayAmount());
			
				// The button shows the code only if a colour is stored under
				// "<code>_indicatorColorHex"; e.g. code CAD with "#FF0000" gives red text "CAD",
				// while with no colour the button keeps its previous text.
				if (multiCurrencyEnabled && currency.getValue() != null) {
					prefs = PreferenceManager.getDefaultSharedPreferences(context);
					String colorHex = prefs.getString(currency.getCurrencyCode() + "_indicatorColorHex", null);
					if (!Util.isEmptyString(colorHex)) {
						_button.setText(currency.getCurrencyCode());
						_button.setTextColor(Color.parseColor(colorHex));
					}
				} else {
					// Reached when multi-currency is off or the value is null; nothing in
					// setCurrency makes the button visible again, only a restore of saved state
					// can.
					_button.setVisibility(View.GONE);
				}
		} else {
			setCurrency(new Currency());
		}
		
		// The tag string is passed as the key under which Currency writes its values into row,
		// which is null unless setRow was called.
		if(this.getTag() != null) {
			this.currency.setRowValues(row, this.getTag().toString());
		}
		
	}

	public void setEditEnabled(boolean enabled) {
		this._text.setFocusable(enabled);
		this._text.setFocusableInTouchMode(enabled);
	}

	public void setButtonEnabled(boolean enabled) {
		this._button.setEnabled(enabled);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Does not call super, so the layout's own enabled flag is left unchanged; only the two
		// children are switched.
		this.setEditEnabled(enabled);
		this.setButtonEnabled(enabled);
	}
	
	public void setUpdateMode(boolean updateMode) {
		this.updateMode = updateMode;
		this.searchMode = updateMode;
	}

	/**
	 * Precondition: currency must already be set, because its amount, date, rate and base amount
	 * are read unguarded; the dialog is display-only.
	 */
	private void showCurrencyDetails() {
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.McLeod_Dialogs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The root is searched among this control's own descendants; when none matches, inflate
		// returns the new layout without attaching it.
		View dialogLayout = inflater.inflate(R.layout.dialog_currency_details,
				(ViewGroup) findViewById(R.id.currencyDetailsLayout));

		dialog.setView(dialogLayout);
		dialog.setTitle("Currency Exchange");
		dialog.setCancelable(false);

		EditText editTransactionAmount = (EditText) dialogLayout.findViewById(R.id.transactionAmount);
		Spinner spinCurrencyCode = (Spinner) dialogLayout.findViewById(R.id.currencyCode);
		EditText editExchangeDate = (EditText) dialogLayout.findViewById(R.id.exchangeDate);
		EditText editExchangeRate = (EditText) dialogLayout.findViewById(R.id.exchangeRate);
		EditText editFunctionalAmount = (EditText) dialogLayout.findViewById(R.id.functionalAmount);
		
		editTransactionAmount.setText(currency.getDisplayAmount());
		if (currency.getConversionDate() != null) {
			editExchangeDate.setText(formatter.dateOutConvert(currency.getConversionDate(), false));
		} else {
			editExchangeDate.setText("");
		}
		
		if (currency.getConversionRate() != null) {
			editExchangeRate.setText(currency.getConversionRate().toString());
		} else {
			editExchangeRate.setText("");
		}
		
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		// The functional currency defaults to "USD"; its DecimalFormat is kept in
		// functionalFormatter and used to print the base amount.
		String functionalCurrencyCode = prefs.getString("currencyControl_functionalCurrency", "USD");
		functionalFormatter = MultiCurrencyPreferences.getInstance(context).getDecimalFormat(functionalCurrencyCode);
		editFunctionalAmount.setText(functionalFormatter.format(currency.getBaseAmount()));
		
		ArrayAdapter<String> currencyCodeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
		currencyCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The spinner holds a single entry, the description stored under "<code>_descr",
		// defaulting to "US Dollar", so it only labels the current code.
		currencyCodeAdapter.add(prefs.getString(currency.getCurrencyCode() + "_descr", "US Dollar"));
		spinCurrencyCode.setAdapter(currencyCodeAdapter);
		
		// All fields are made unfocusable so the dialog cannot be used to edit the currency.
		editTransactionAmount.setFocusable(false);
		editExchangeDate.setFocusable(false);
		editExchangeRate.setFocusable(false);
		editFunctionalAmount.setFocusable(false);


		// The handler does nothing; since the dialog is not cancelable, OK is the only way to
		// close it.
		dialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});


		AlertDialog alert = dialog.create();
		alert.show();
	}
	
	private void showSearchDialog() {
		
		if (context == null) {
			context = getContext();
		}
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.McLeod_Dialogs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogLayout = inflater.inflate(R.layout.multicurrency_search,
				(ViewGroup) findViewById(R.id.multicurrencySearchLayout));

		dialog.setView(dialogLayout);
		dialog.setTitle("Multi-currency Search Option");
		dialog.setCancelable(false);
		
		final Spinner input = (Spinner) dialogLayout.findViewById(R.id.multicurrencySearchOption);
		
		ArrayAdapter<TableRow> currencyTypeAdapter = new ArrayAdapter<TableRow>(context,android.R.layout.simple_spinner_item);
		currencyTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// Outside update mode the TRANS and FUNC pseudo-types are listed first, followed by each
		// currency type flagged as available in the current company.
		if (!updateMode) {
			TableRow trans = new TableRow();
			trans.put("id", "TRANS");
			trans.put("descr", "Transactional");
			TableRow func = new TableRow();
			func.put("id", "FUNC");
			func.put("descr", "Functioanl");
			
			currencyTypeAdapter.add(trans);
			currencyTypeAdapter.add(func);
		}
		
		for (TableRow t : MultiCurrencyPreferences.sCurrencyTypes) {
			// don't display currencies unavailable for the current company
			if (t.getBoolean("__availableInCurrentCompany")) {				
				currencyTypeAdapter.add(t);
			}
		}
		
		currencyTypeAdapter.notifyDataSetChanged();
		input.setAdapter(currencyTypeAdapter);

		dialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The selection is null when the adapter is empty, and then the currency code
				// stays unset.
				TableRow t = (TableRow)input.getSelectedItem();
				if (t == null) {
					return;
				}
				currency.setCurrencyCode(t.getString("id"));
				_button.setText(t.getString("id"));
				// TRANS and FUNC only set the code and button text; real currency codes also
				// recolour the button from their stored indicator colour.
				if ("TRANS".equals(t.getString("id")) || "FUNC".equals(t.getString("id"))) {
				} else {
					if (prefs == null) {
						prefs = PreferenceManager.getDefaultSharedPreferences(CurrencyEdit.this.context);
					}
					String colorHex = prefs.getString(currency.getCurrencyCode() + "_indicatorColorHex", null);
					if (!Util.isEmptyString(colorHex)) {
						_button.setTextColor(Color.parseColor(colorHex));
					}
				}
			}
		});

		AlertDialog alert = dialog.create();
		alert.show();
	}
	
	/**
	 * Precondition: a colour must be stored under id + "_indicatorColorHex", because the value is
	 * passed to Color.parseColor without a check.
	 */
	public void setDefaultCodeDisplay(String id) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		String colorHex = prefs.getString(id + "_indicatorColorHex", null);
		_button.setTextColor(Color.parseColor(colorHex));
		_button.setText(id);
	}

	public DecimalFormat getDecimalFormatter() {
		return functionalFormatter;
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		// Only the button's own visibility is saved, independent of its ancestors.
		return new SavedState(superState, this._text.getText().toString(),
				this._button.getVisibility() == View.VISIBLE, this.currency, this.searchMode, this.updateMode, this.multiCurrencyEnabled);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The cast assumes state came from onSaveInstanceState above.
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		this._text.setText(savedState.getText());
		this._button
				.setVisibility(savedState.isButtonVisible() ? View.VISIBLE
						: View.GONE);
		this.currency = savedState.getCurrency();
		this.searchMode = savedState.isSearchMode();
		this.updateMode = savedState.isUpdateMode();
		// The saved flag overrides the value the constructor read from preferences.
		this.multiCurrencyEnabled = savedState.isMultiCurrencyEnabled();
	}

	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		// Freezing only this view keeps the child EditText from saving under its own id; its text
		// is carried in SavedState instead, so several instances cannot overwrite each other's
		// state.
		super.dispatchFreezeSelfOnly(container);
	}

	@Override
	protected void dispatchRestoreInstanceState(
			SparseArray<Parcelable> container) {
		super.dispatchThawSelfOnly(container);
	}

	public void setRow(TableRow row) {
		this.row = row;
	}
	

	/**
	 * Carries the field text, button visibility, currency and three mode flags across recreation;
	 * Currency travels as a Serializable.
	 */
	protected static class SavedState extends BaseSavedState {

		private String text;
		private boolean isButtonVisible;
		private Currency currency;
		private boolean searchMode;
		private boolean updateMode;
		private boolean multiCurrencyEnabled;

		public SavedState(Parcelable superState, String text,
				boolean isButtonVisible, Currency currency, boolean searchMode, boolean updateMode, boolean multiCurrencyEnabled) {
			super(superState);
			this.text = text;
			this.isButtonVisible = isButtonVisible;
			this.currency = currency;
			this.searchMode = searchMode;
			this.updateMode = updateMode;
			this.multiCurrencyEnabled = multiCurrencyEnabled;
		}

		/**
		 * Reads in exactly the order writeToParcel writes: string, visibility int, serializable
		 * currency, then search, update and multi-currency ints; any change must be mirrored in
		 * both places.
		 */
		public SavedState(Parcel source) {
			super(source);
			this.text = source.readString();
			this.isButtonVisible = source.readInt() == 1;
			this.currency = (Currency) source.readSerializable();
			this.searchMode = source.readInt() == 1;
			this.updateMode = source.readInt() == 1;
			this.multiCurrencyEnabled = source.readInt() == 1;
		}

		public String getText() {
			return this.text;
		}

		public boolean isButtonVisible() {
			return this.isButtonVisible;
		}

		public Currency getCurrency() {
			return this.currency;
		}

		public boolean isSearchMode() {
			return this.searchMode;
		}
		
		public boolean isUpdateMode() {
			return this.updateMode;
		}
		
		public boolean isMultiCurrencyEnabled() {
			return this.multiCurrencyEnabled;
		}

		@Override
		public void writeToParcel(Parcel destination, int flags) {
			super.writeToParcel(destination, flags);
			destination.writeString(this.text);
			// Booleans are encoded as 1 or 0 ints, which the parcel constructor turns back with ==
			// 1.
			destination.writeInt(this.isButtonVisible ? 1 : 0);
			destination.writeSerializable(this.currency);
			destination.writeInt(this.isSearchMode() ? 1 : 0);
			destination.writeInt(this.updateMode ? 1 : 0);
			destination.writeInt(this.multiCurrencyEnabled ? 1 : 0);
		}

		/**
		 * Parcelable requires this static CREATOR to rebuild SavedState from a parcel.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR 
		= new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

}
