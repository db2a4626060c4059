package com.tms.android.lib;

import android.app.Activity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.tms.android.general.AutoGenSettings;
import com.tms.android.lib.models.Currency;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.CustomCityEdit;
import com.tms.android.lib.views.CustomCurrencyEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.EmailEdit;
import com.tms.android.lib.views.GeocodedEdit;
import com.tms.android.lib.views.PhoneNumberEdit;
import com.tms.android.lib.views.UrlEdit;
import com.tms.android.lib.views.YesNoToggle;

import java.util.HashMap;
import java.util.List;

public class LmeUtil {

	/**
	 * Uses a new map; the overload below collects values for the fields inside the layout.
	 */
	public static HashMap<String, String> getSearchValuesAsMap(ViewGroup layout) {
		return getSearchValuesAsMap(layout, null);
	}

	public static HashMap<String, String> getSearchValuesAsMap(ViewGroup layout, HashMap<String, String> searchValues) {
		String val;

		if (searchValues == null) {
			// The capacity is only a sizing hint; the map grows as needed.
			searchValues = new HashMap<String, String>(layout.getChildCount() / 2);
		}

		for (int i = 0; i < layout.getChildCount(); i++) {
			View view = layout.getChildAt(i);
			
			Class<? extends View> viewClass = view.getClass();

			// This matches exact classes, not instanceof, so a subclass not listed here is skipped
			// unless it is a ViewGroup. Every matched view must carry a tag.
			if (viewClass == EditText.class || viewClass == CustomEdit.class || viewClass == PhoneNumberEdit.class
					|| viewClass == EmailEdit.class || viewClass == GeocodedEdit.class || viewClass == UrlEdit.class
					|| viewClass == AppCompatEditText.class
					|| viewClass == CustomThumbEdit.class || viewClass == CustomDateEdit.class) {
				val = ((EditText) view).getText().toString();
				if (!Util.isEmptyString(val)) {
					searchValues.put(view.getTag().toString(), val);
				}
			} else if (viewClass == CheckBox.class || viewClass == AppCompatCheckBox.class) {
				// Always stored, so an unchecked box sends "false" rather than being left out.
				val = ((CheckBox) view).isChecked() ? "true" : "false";
				// CheckBox tappers can leave a check un-checked!!
				searchValues.put(view.getTag().toString(), val);
			} else if (viewClass == YesNoToggle.class) {
				YesNoToggle tog = (YesNoToggle) view;

				// Only recorded once the yes button has been changed from its initial state.
				if (tog.isYesButton() && tog.getHasChanged()) {
					searchValues.put(view.getTag().toString(), tog.isChecked() ? "Y" : "N");
				}
			}
			else if ( viewClass == Spinner.class  || viewClass == AppCompatSpinner.class) {
				if (((Spinner) view).getSelectedItem() != null) {
					val = ((Spinner) view).getSelectedItem().toString();
					if (!Util.isEmptyString(val)) {
						searchValues.put(view.getTag().toString(), val);
					}
				}
			} else if (viewClass == CustomCurrencyEdit.class) {
				Currency cur = ((CustomCurrencyEdit) view).getCurrency();
				// If we have a valid currency, use it.
				if (cur != null && !Util.isEmptyString(cur.getCurrencyCode())
						&& !Util.isEmptyString(((CustomCurrencyEdit) view).getText().toString())) {
					// "FUNC" keeps the plain tag key. "TRANS" sends only the amount. Any other
					// code sends both, e.g. tag "amt", code "EUR", text "10" gives amt_c=EUR and
					// amt_n=10.
					switch (cur.getCurrencyCode() ){
						case "FUNC":
							searchValues.put(view.getTag().toString(), ((CustomCurrencyEdit) view).getText().toString());
							break;
						case "TRANS":
							searchValues.put(view.getTag() + "_n", ((CustomCurrencyEdit) view).getText().toString());
							break;
						default:
							searchValues.put(view.getTag() + "_c", cur.getCurrencyCode());
							searchValues.put(view.getTag() + "_n", ((CustomCurrencyEdit) view).getText().toString());
							break;
					}
				} else if (ContextWrapper.MULTI_CURRENCY_ENABLED
						&& !Util.isEmptyString(((CustomCurrencyEdit) view).getText().toString())) {
					// Otherwise if MC is enabled and we have some text there use that!
					searchValues.put(view.getTag() + "_n",
							((CustomCurrencyEdit) view).getText().toString());
				} else if (!Util.isEmptyString(((CustomCurrencyEdit) view).getText().toString())) {
					// Just add a normal amount value since there is no MC.
					searchValues.put(view.getTag().toString(), ((CustomCurrencyEdit)view).getText().toString());
				}
			} else if (viewClass == CustomCityEdit.class) {
				// A picked city goes under the view's tag as the text it shows, then under fixed
				// keys, so a second city field overwrites the first's fixed keys.
				RowCity city = ((CustomCityEdit) view).getCity();
				if (city != null) {
					searchValues.put(view.getTag().toString(), city.toString());
					searchValues.put("city", city.getString("name"));
					searchValues.put("state", city.getState());
					if (!Util.isEmptyString(city.getZip())) {
						searchValues.put("zip", city.getZip());
					}

					searchValues.put("city_id", String.valueOf(city.getString("id")));
				}
	
			} else if (view instanceof ViewGroup) {
				// The same map is passed down, so a nested field with a repeated tag overwrites
				// the earlier value.
				searchValues = getSearchValuesAsMap((ViewGroup) view, searchValues);
			}

		}

		return searchValues;

	}
	
	/**
	 * Hides fields contained in the given layout by the passed table 
	 */
	public static void setFieldsHiddenByTable(ViewGroup layout, String tableName) {
		// Without META nothing is hidden. Only direct children are checked, and each must carry a
		// tag.
		if (ContextWrapper.META != null) {
			List<TableRow> perms = ContextWrapper.META.getTableViewDenies(tableName);
			for (int i = 0; i < layout.getChildCount(); i++) {
				View view = layout.getChildAt(i);
				for (TableRow tr : perms) {
					if (tr.getString("item").equals(view.getTag().toString())) {
						view.setVisibility(View.GONE);
						break;
					}
				}
			}
		}
	}

	/**
	 * Given a ViewGroup and a tag, hide every direct child of the group that carries that tag.
	 */
	public static void setRowHidden(ViewGroup layout, String tag) {
		// Only direct children are checked; nested groups are not searched.
		for (int i = 0; i < layout.getChildCount(); i++) {
			View view = layout.getChildAt(i);
			// Children may have no tag; check for tag nullity too.
			if (view.getTag() != null && view.getTag().toString().equals(tag)) {
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Given a ViewGroup and a tag, make every direct child of the group that carries that tag visible.
	 */
	public static void setRowVisible(ViewGroup layout, String tag) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			View view = layout.getChildAt(i);
			// Children may have no tag; check for tag nullity too.
			if (view.getTag() != null && view.getTag().toString().equals(tag)) {
				view.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public static void setRowVisibility(ViewGroup layout, String tag, boolean visibility) {
		if(visibility) {
			setRowVisible(layout, tag);
		} else {
			setRowHidden(layout, tag);
		}
	}
	
	/**
	 * Checks the TableViewPermission defined by tableName and field name to see if the view from the input
	 * should be hidden. If so, it hides its whole row within the layout. 
	 */
	public static void setViewRowHidden(ViewGroup layout, View view, String tableName, String fieldName) {
		// Assumes META is set. The field name is matched against the denies, but rows are hidden
		// by the view's tag.
		List<TableRow> perms = ContextWrapper.META.getTableViewDenies(tableName);
		for (TableRow tr : perms) {
			if (fieldName.equals(tr.getString("item"))) {
				setRowHidden(layout, view.getTag().toString());
				break;
			}
		}
	}
	
	/**
	 * Checks the TableViewPermission defined by tableName and the view's tag to see if the view
	 * should be hidden. If so, it hides it.
	 */
	public static void setSingleFieldHidden(View view, String tableName) {
		// Assumes META is set and the view carries a tag.
		List<TableRow> perms = ContextWrapper.META.getTableViewDenies(tableName);
		for (TableRow tr : perms) {
			if (view.getTag().toString().equals(tr.getString("item"))) {
				view.setVisibility(View.GONE);
				break;
			}
		}
	}	
	
	/**
	 * Returns true when the value is invalid, and shows a toast. An empty value is never invalid,
	 * and the value must be non-null.
	 */
	public static boolean validateAutogenFieldValue(Long systemSettingsMask, String autogenFieldValue, TableRow remapFieldDb, Activity activity){
		boolean remapIDInvalid = false;

		if(!autogenFieldValue.isEmpty() &&
				(AutoGenSettings.isManualEntryAllowed(systemSettingsMask) || !AutoGenSettings.isAutogenActive(systemSettingsMask))) {
			int maxLen = 8;
			// The limit is 8 characters, or 6 when "__isVMLicensed" is set; a 7-character ID then
			// fails.
			if(remapFieldDb.getBoolean("__isVMLicensed")){
				maxLen = 6;
			}

			if(autogenFieldValue.length() > maxLen){
				Toast.makeText(activity, "ID cannot be more than " + maxLen + " characters.", Toast.LENGTH_SHORT).show();
				remapIDInvalid = true;
			}
		}

		return remapIDInvalid;
	}
}
