/*
 * Lets the driver choose which messages to list (inbound, outbound or both, unread only, and how
 * many days back) and returns that choice to the calling activity. onCreate restores the last
 * saved choice from the default shared preferences. The send menu item triggers returnParameters,
 * which clears and rewrites those preferences and hands the same values back as a map in the
 * result Intent under "result". The bus is registered only between onResume and onPause.
 */
package com.tms.android.mc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.drivers.LmeDriverActivity;

import java.util.HashMap;

public class DriverFilterMessageActivity extends LmeDriverActivity {
	@Bind(R.id.message_type)
	Spinner msgType;
	@Bind(R.id.isUnread)
	CheckBox isUnread;
	@Bind(R.id.daysToShow)
	EditText daysToShow;
	/**
	 * Default shared preferences; the dvrmc_ keys are read in onCreate and rewritten in
	 * returnParameters.
	 */
	SharedPreferences filter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_mc_filter, false, "O");
		ButterKnife.bind(this);

		filter = PreferenceManager.getDefaultSharedPreferences(this);

		// The stored value is the spinner's display text, not the one-letter code. Only "Inbound"
		// and "Outbound" (any case) pick positions 1 and 2, any other text falls to 0, and an
		// empty value leaves the default selection.
		String type = filter.getString("dvrmc_msgtype", "");
		if (!Util.isEmptyString(type)) {
			if (type.equalsIgnoreCase("Inbound")) {
				msgType.setSelection(1);
			} else if (type.equalsIgnoreCase("Outbound")) {
				msgType.setSelection(2);
			} else {
				msgType.setSelection(0);
			}
		}

		if (filter.getString("dvrmc_unreadonly", "N").equalsIgnoreCase("Y"))
			isUnread.setChecked(true);

		// Empty or non-numeric text becomes 1, e.g. "abc" gives 1. A value of 1 leaves the field
		// blank, while "7" shows 7.
		String driverMcDaysback = filter.getString("dvrmc_daysback", "1");
		if (driverMcDaysback.isEmpty())
			driverMcDaysback = "1";
		int daysBack;
		try {
			daysBack = Integer.parseInt(driverMcDaysback);
		} catch (NumberFormatException ex) {
			daysBack = 1;
		}

		if (daysBack > 1)
			daysToShow.setText(Integer.toString(daysBack));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.report_send, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

		if (item.getItemId() == R.id.menu_report_send) {

			returnParameters();
			handled = true;
		} else {

			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

    @Override
    protected void onResume() {
        super.onResume();
        getBusInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An exception from unregister is logged instead of being thrown out of onPause.
        try {
            getBusInstance().unregister(this);
        } catch (Exception ex) {
            Log.e(Util.getTag(getApplicationContext()), ex.getMessage());
        }
    }

    private void returnParameters() {

		// The removal is applied first and the new values are written through a second editor, so
		// a key whose block fails below stays removed rather than keeping its old value.
		clearParameters();

		SharedPreferences.Editor editor = filter.edit();

		HashMap<String, String> params = new HashMap<>();
		try {
			String msgT;

			// Position 1 sends "I" and 2 sends "O"; any other position, including the first entry,
			// sends "B".
			if (msgType.getSelectedItemPosition() == 1)
				msgT = "I";
			else if (msgType.getSelectedItemPosition() == 2)
				msgT = "O";
			else
				msgT = "B";

			params.put("messageType", msgT);
			editor.putString("dvrmc_msgtype", msgType.getSelectedItem().toString());
		} catch (Exception ex) {
			Log.e(Util.getTag(getApplicationContext()),
					"Unable to set message type parameter");
		}

		try {
			params.put("unreadOnly", isUnread.isChecked() ? "Y" : "N");
			editor.putString("dvrmc_unreadonly", isUnread.isChecked() ? "Y" : "N");
		} catch (Exception ex) {
			Log.e(Util.getTag(getApplicationContext()),
					"Unable to set read only parameter");
		}

		try {
			// The raw text is passed through, so an empty field returns "" here and onCreate reads
			// it back as 1.
			params.put("daysToShow", daysToShow.getText().toString());
			editor.putString("dvrmc_daysback", daysToShow.getText().toString());
		} catch (Exception ex) {
			Log.e(Util.getTag(getApplicationContext()),
					"Unable to set days back parameter");
		}

		editor.apply();

		Intent returnIntent = new Intent();
		returnIntent.putExtra("result", params);
		setResult(RESULT_OK, returnIntent);
		Util.hideSoftKeyboard(this);

		finish();
	}

	private void clearParameters() {
		final SharedPreferences.Editor editor = filter.edit();
		editor.remove("dvrmc_msgtype");
		editor.remove("dvrmc_unreadonly");
		editor.remove("dvrmc_daysback");
		editor.apply();
	}

}
