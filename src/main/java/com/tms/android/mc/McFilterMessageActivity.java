package com.tms.android.mc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;

import java.util.HashMap;

/**
 * Filter of the office message list (McMessageListActivity). It shows the last filter used, and
 * the send menu item saves the new choices and returns them in the "result" extra as a HashMap of
 * /mcmessages query parameters: messageType (B, I or O), unreadOnly (Y or N), and unitId and
 * daysToShow when filled in. Started with "mode" 1 it edits the saved filter; with 0 it starts
 * from the defaults.
 */
public class McFilterMessageActivity extends LmeActivity {

    public final String functionalArea = FUNCTIONALAREA_MOBILECOMM;

    static final String PREF_MESSAGE_TYPE = "mcmsg_filter_msgtype";
    static final String PREF_UNIT = "mcmsg_filter_unit";
    static final String PREF_UNREAD_ONLY = "mcmsg_filter_unreadonly";
    static final String PREF_DAYS_BACK = "mcmsg_filter_daysback";

    /** Spinner positions of R.array.mc_filter_message_types map to these codes. */
    private static final String[] MESSAGE_TYPE_CODES = {"B", "I", "O"};

    static int MODE = 1;

    Spinner msgType;
    EditText unitId;
    CheckBox isUnread;
    EditText daysToShow;
    SharedPreferences filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mc_filter_message, false, functionalArea);
        setTitle(R.string.mc_filter_title);

        msgType = (Spinner) findViewById(R.id.mcFilterMessageType);
        unitId = (EditText) findViewById(R.id.mcFilterUnitId);
        isUnread = (CheckBox) findViewById(R.id.mcFilterUnreadOnly);
        daysToShow = (EditText) findViewById(R.id.mcFilterDaysToShow);

        filter = PreferenceManager.getDefaultSharedPreferences(this);
        MODE = getIntent().getIntExtra("mode", 1);

        if (MODE != 0) {
            String type = filter.getString(PREF_MESSAGE_TYPE, "B");
            for (int i = 0; i < MESSAGE_TYPE_CODES.length; i++) {
                if (MESSAGE_TYPE_CODES[i].equals(type) && i < msgType.getCount()) {
                    msgType.setSelection(i);
                }
            }
            unitId.setText(filter.getString(PREF_UNIT, ""));
            isUnread.setChecked("Y".equals(filter.getString(PREF_UNREAD_ONLY, "N")));
            daysToShow.setText(filter.getString(PREF_DAYS_BACK, ""));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.report_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_report_send) {
            returnParameters();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void returnParameters() {
        HashMap<String, String> params = new HashMap<>();

        int position = msgType.getSelectedItemPosition();
        String type = (position >= 0 && position < MESSAGE_TYPE_CODES.length) ? MESSAGE_TYPE_CODES[position] : "B";
        params.put("messageType", type);

        String unit = unitId.getText().toString().trim().toUpperCase();
        if (!Util.isEmptyString(unit)) {
            params.put("unitId", unit);
        }

        String unread = isUnread.isChecked() ? "Y" : "N";
        params.put("unreadOnly", unread);

        // Only a whole number of days above zero is sent; anything else means no day limit.
        String days = daysToShow.getText().toString().trim();
        try {
            if (Integer.parseInt(days) > 0) {
                params.put("daysToShow", days);
            } else {
                days = "";
            }
        } catch (NumberFormatException e) {
            days = "";
        }

        filter.edit()
                .putString(PREF_MESSAGE_TYPE, type)
                .putString(PREF_UNIT, unit)
                .putString(PREF_UNREAD_ONLY, unread)
                .putString(PREF_DAYS_BACK, days)
                .apply();

        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", params);
        setResult(RESULT_OK, returnIntent);
        Util.hideSoftKeyboard(this);
        finish();
    }
}
