/*
 * Shows a Currency amount in an edit box and, when multi-currency is enabled in preferences, pairs
 * it with an outside button passed to setThumbBox. setCurrency stores the currency and writes its
 * display amount through CustomEdit.setText. It colours the button from a per-code colour in the
 * default shared preferences and copies the values into the bound TableRow under the view's tag.
 * Pressing the button opens a search dialog that picks a currency type code when the inherited
 * search flag is set, and a read-only exchange-details dialog otherwise.
 */
package com.tms.android.lib.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.models.Currency;
import com.tms.android.lib.models.MultiCurrencyPreferences;
import com.tms.android.lib.models.TableRow;

import java.text.DecimalFormat;
import java.util.Locale;

public class CustomCurrencyEdit extends CustomEdit
{
	/**
	 * Static, so the first instance created outside the layout editor builds it and every instance
	 * shares it; in layout previews it stays null.
	 */
	private static DataFormatter sDataFormatter;
	/**
	 * Stays false until setThumbBox reads the preference; while it is false, setCurrency hides any
	 * attached button.
	 */
	private boolean mIsMultiCurrencyEnabled = false;
	private Currency mCurrency;
	private Button mButton;
	/**
	 * Loaded from the default shared preferences by whichever runs first: setCurrency,
	 * showCurrencyDetails or the search dialog's OK handler.
	 */
	private SharedPreferences mSharedPreferences;
	private TableRow mTableRow;
	/**
	 * Assigned only in showCurrencyDetails, so getDecimalFormatter returns null until a details
	 * dialog has been opened.
	 */
	private DecimalFormat mFunctionalFormatter;

	public CustomCurrencyEdit(Context context)
	{
		this(context, null);
	}

	public CustomCurrencyEdit(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		if (!this.isInEditMode() && sDataFormatter == null)
			sDataFormatter = new DataFormatter();
	}

	/**
	 * Call this before setCurrency: the button's label, colour and visibility in setCurrency
	 * depend on the button and the flag that this call sets.
	 */
	public void setThumbBox(Button b)
	{
		mButton = b;
		createChildControls();
	}

	private void createChildControls()
	{
		if (mButton != null)
		{
			// The preference is read only here, so a later change is not seen until setThumbBox
			// runs again.
			mIsMultiCurrencyEnabled = MultiCurrencyPreferences.getInstance(getContext()).isMultiCurrencyEnabled();

			if (mIsMultiCurrencyEnabled)
			{
				mButton.setText(getContext().getString(R.string.currency_edit_options));
				mButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v)
					{
						// In search mode a fresh Currency(true) replaces the current one, and the
						// search dialog's OK handler writes the chosen code into that new object.
						if (mSearchMode)
						{
							mCurrency = new Currency(true);
							showSearchDialog();
						}
						else
							showCurrencyDetails();
					}
				});
			}
			else
			{
				// With multi-currency off, the button is hidden and gets no click listener.
				mButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);

		if (mButton != null)
			mButton.setEnabled(enabled);
	}

	@Override
	public void setEditMode()
	{
		// CustomEdit.setSearchMode also goes through this override, so the button is enabled in
		// search mode as well.
		super.setEditMode();

		if (mButton != null)
			mButton.setEnabled(Boolean.TRUE);
	}

	@Override
	public void setDisplayMode()
	{
		// This runs after super because CustomEdit.setLinkDisplayMode calls setEnabled(true), and
		// the override above would then re-enable the button; this line turns it off again.
		super.setDisplayMode();

		if (mButton != null)
			mButton.setEnabled(Boolean.FALSE);
	}

	public Currency getCurrency()
	{
		return mCurrency;
	}

	public void setCurrency(Currency currency)
	{
		if (currency != null)
		{
			mCurrency = currency;

			// CustomEdit.setText re-applies the current edit, display or search mode after the
			// text changes.
			setText(currency.getDisplayAmount());

			// The colour key is the code plus a suffix; for example, code "EUR" reads
			// "EUR_indicatorColorHex". If no colour is stored, the button keeps its earlier text
			// and colour.
			if (mIsMultiCurrencyEnabled && currency.getValue() != null)
			{
				mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

				String colorHex = mSharedPreferences.getString(currency.getCurrencyCode() + "_indicatorColorHex", null);

				if (!Util.isEmptyString(colorHex) && mButton != null)
				{
					mButton.setText(currency.getCurrencyCode());
					// The stored string must be in a form Color.parseColor accepts, such as
					// "#RRGGBB".
					mButton.setTextColor(Color.parseColor(colorHex));
				}
			}
			else if (mButton != null)
			{
				// Reached when multi-currency is off or the currency has no value; nothing in this
				// class makes the button visible again.
				mButton.setVisibility(View.GONE);
			}
		}
		else
		{
			// Null is replaced by a new Currency through recursion, so mCurrency is never null
			// afterwards; the tag step below then runs in the inner call and again here.
			this.setCurrency(new Currency());
		}

		if (getTag() != null)
		{
			// The tag names the row column. mTableRow comes from setRow, so call setRow first.
			mCurrency.setRowValues(mTableRow, getTag().toString());
		}
	}

	/**
	 * Read-only dialog: every field is disabled and OK only closes it. It reads
	 * mSharedPreferences, loading them here if setCurrency has not loaded them yet.
	 */
	private void showCurrencyDetails()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(), R.style.McLeod_Dialogs);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogLayout = inflater.inflate(R.layout.dialog_currency_details, (ViewGroup) findViewById(R.id.currencyDetailsLayout));
		dialog.setView(dialogLayout);
		dialog.setTitle("Currency Exchange");
		dialog.setCancelable(false);

		EditText editTransactionAmount = (EditText) dialogLayout.findViewById(R.id.transactionAmount);
		Spinner spinCurrencyCode = (Spinner) dialogLayout.findViewById(R.id.currencyCode);
		EditText editExchangeDate = (EditText) dialogLayout.findViewById(R.id.exchangeDate);
		EditText editExchangeRate = (EditText) dialogLayout.findViewById(R.id.exchangeRate);
		EditText editFunctionalAmount = (EditText) dialogLayout.findViewById(R.id.functionalAmount);

		editTransactionAmount.setText(mCurrency.getDisplayAmount());

		if (mCurrency.getConversionDate() != null)
			editExchangeDate.setText(sDataFormatter.dateOutConvert(mCurrency.getConversionDate(), false));
		else
			editExchangeDate.setText("");

		if (mCurrency.getConversionRate() != null)
			editExchangeRate.setText(String.format(Locale.getDefault(), "%f", mCurrency.getConversionRate()));
		else
			editExchangeRate.setText("");

		if (mSharedPreferences == null)
			mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		// The functional code falls back to "USD". Its formatter is kept so that
		// getDecimalFormatter can return it.
		String functionalCurrencyCode = mSharedPreferences.getString("currencyControl_functionalCurrency", "USD");
		mFunctionalFormatter = MultiCurrencyPreferences.getInstance(getContext()).getDecimalFormat(functionalCurrencyCode);
		editFunctionalAmount.setText(mFunctionalFormatter.format(mCurrency.getBaseAmount()));

		ArrayAdapter<String> currencyCodeAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
		currencyCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The spinner holds a single entry: the description stored under the code plus "_descr".
		currencyCodeAdapter.add(mSharedPreferences.getString(mCurrency.getCurrencyCode() + "_descr", "US Dollar"));
		spinCurrencyCode.setAdapter(currencyCodeAdapter);

		editTransactionAmount.setEnabled(false);
		editExchangeDate.setEnabled(false);
		editExchangeRate.setEnabled(false);
		editFunctionalAmount.setEnabled(false);

		// The empty handler means OK only dismisses the dialog.
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog alert = dialog.create();
		alert.show();
	}

	private void showSearchDialog()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(), R.style.McLeod_Dialogs);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogLayout = inflater.inflate(R.layout.multicurrency_search, (ViewGroup) findViewById(R.id.multicurrencySearchLayout));
		dialog.setView(dialogLayout);
		dialog.setTitle("Multi-currency Search Option");
		dialog.setCancelable(false);

		final Spinner input = (Spinner) dialogLayout.findViewById(R.id.multicurrencySearchOption);
		final ArrayAdapter<TableRow> currencyTypeAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
		currencyTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// The two general choices, TRANS and FUNC, are offered only while mEditMode is false,
		// ahead of the specific currency types.
		if (!mEditMode)
		{
			TableRow trans = new TableRow();
			trans.put("id", "TRANS");
			trans.put("descr", "Transactional");

			TableRow func = new TableRow();
			func.put("id", "FUNC");
			func.put("descr", "Functioanl");

			currencyTypeAdapter.add(trans);
			currencyTypeAdapter.add(func);
		}

		// Appends every currency type flagged as available; the list can end up empty.
		for (TableRow t : MultiCurrencyPreferences.sCurrencyTypes)
		{
			// only add the one that's available in the current company.
			if (t.getBoolean("__availableInCurrentCompany"))
				currencyTypeAdapter.add(t);
		}

		currencyTypeAdapter.notifyDataSetChanged();

		input.setAdapter(currencyTypeAdapter);

		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final TableRow t = (TableRow) input.getSelectedItem();
				// No selection, as with an empty list, leaves the currency and the button
				// unchanged.
				if (t == null)
					return;
				mCurrency.setCurrencyCode(t.getString("id"));
				mButton.setText(t.getString("id"));

				// The general choices have no stored colour, so the button keeps its earlier text
				// colour.
				if ("TRANS".equals(t.getString("id")) || "FUNC".equals(t.getString("id")))
					return;

				if (mSharedPreferences == null)
					mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

				final String colorHex = mSharedPreferences.getString(mCurrency.getCurrencyCode() + "_indicatorColorHex", null);
				if (!Util.isEmptyString(colorHex))
					mButton.setTextColor(Color.parseColor(colorHex));
			}
		});

		AlertDialog alert = dialog.create();
		alert.show();
	}

	public DecimalFormat getDecimalFormatter()
	{
		return mFunctionalFormatter;
	}

	public void setRow(TableRow row)
	{
		mTableRow = row;
	}
}
