/*
 * Lets the user create a callin for a movement that arrives in the intent extra "movement". The
 * order spinner is filled from that movement's child "orders" rows. A city is picked through
 * CitySearchActivity, and the result comes back in onActivityResult. The Send menu item checks
 * that a city and a call time are present, builds one self-closing XML element from the form, and
 * PUTs it to "/callins" in a background task. On success it returns RESULT_OK and finishes, so the
 * calling list can reload.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.CitySearchActivity;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;

import java.util.ArrayList;

public class CallinCreateActivity extends LmeActivity {
    /**
     * Request code for the city search, matched in onActivityResult.
     */
    static final int REQUEST_CODE = 0;
    /**
     * Passed to the three-argument setContentView of the base activity.
     */
    public final String functionalArea = "D";
    @Bind(R.id.city)
    CustomEdit editCity;
    @Bind(R.id.callTime)
    CustomDateEdit editCallTime;
    @Bind(R.id.setPointTemp)
    CustomEdit editSetPointTemp;
    @Bind(R.id.temperature)
    CustomEdit editTemperature;
    @Bind(R.id.orderId)
    Spinner spinOrderId;
    @Bind(R.id.remarksText)
    CustomEdit editRemarks;

    /**
     * The city chosen in the search screen, whose "id" becomes city_id. It is saved and restored
     * under the key "CITY" so it survives recreation.
     */
    private RowCity mRowCity;
    /**
     * Read from the intent in onCreate and dereferenced right away, so the starting intent must
     * carry "movement".
     */
    private RowMovement mRowMovement;
    /**
     * Shown in onPreExecute and dismissed in onPostExecute of the send task.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_callin_create, false, functionalArea);
        // Binding must come after setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        // Only a recreated activity has a saved city; a fresh start leaves mRowCity null until a
        // search returns.
        if (savedInstanceState != null) {
            mRowCity = (RowCity) savedInstanceState.getSerializable("CITY");
        }

        Intent i = getIntent();
        mRowMovement = (RowMovement) i.getSerializableExtra("movement");

        ArrayAdapter<String> orderAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        orderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The order rows are stored under the child key "orders". Each row's "id" becomes a
        // spinner entry in list order, and the selected string is later sent as order_id.
        ArrayList<RowOrders> orders = (ArrayList) mRowMovement.getChildRows().get("orders");
        for (RowOrders order : orders) {
            orderAdapter.add(order.getString("id"));
        }
        spinOrderId.setAdapter(orderAdapter);

        /*
         * Edit City onClick
         */
        editCity.setOnClickListener(new View.OnClickListener() {
            // Starts the city search with REQUEST_CODE so its result is routed back to
            // onActivityResult.
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(getApplicationContext(), CitySearchActivity.class);
                startActivityForResult(i, REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same "CITY" key that onCreate reads back.
        outState.putSerializable("CITY", mRowCity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check whether request was successful
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE:
                // A cancelled search leaves the previous city and its text unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    // Retrieve selected row from CitySearchActivity & set city text box to city name
                    mRowCity = (RowCity) data.getSerializableExtra("CITY");
                    // The text box shows RowCity.toString(); the id kept in mRowCity is what is
                    // sent.
                    editCity.setText(mRowCity.toString());
                }
                break;
        }
    }

    /**
     * Checks the displayed texts in order, city first and then call time. Only the first missing
     * one is reported, and the request is sent only when both are filled.
     */
    private void sendMessage() {
        if (Util.isEmptyString(editCity.getText().toString())) {
            Toast.makeText(getApplicationContext(), "A city is required to create a callin.",
                    Toast.LENGTH_SHORT).show();
        } else if (Util.isEmptyString(editCallTime.getText().toString())) {
            Toast.makeText(getApplicationContext(), "A call time is required to create a callin.",
                    Toast.LENGTH_SHORT).show();
        } else {
            // The XML is built here on the UI thread, because it reads the views; only the
            // finished string goes to the background task.
            new SendMessageTask().execute(getXmlData());
        }
    }

    // Escapes user-entered text for use inside an XML attribute value
    private static String escapeXml(String value) {
        // The ampersand must be replaced first. If it came later, it would also hit the entities
        // made by the other replacements and turn them into "&amp;quot;" and so on. For example, 5
        // < 6 & "ok" becomes 5 &lt; 6 &amp; &quot;ok&quot;.
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Movement, order, city and call time are always written. Set-point temperature, temperature
     * and remark are added only when their text is non-empty, and only these three free-text
     * values pass through escapeXml. For example, a remark of "late" gives <callin movement_id="…"
     * order_id="…" city_id="…" call_date_time="…" remark="late" />, with a space before the
     * closing "/>".
     */
    private String getXmlData() {
        StringBuilder builder = new StringBuilder("<callin ");
        builder.append("movement_id=\"").append(mRowMovement.getString("id")).append("\" ");
        builder.append("order_id=\"").append(spinOrderId.getSelectedItem().toString()).append("\" ");
        builder.append("city_id=\"").append(mRowCity.getString("id")).append("\" ");
        builder.append("call_date_time=\"").append(DataFormatter.dateXmlConvert(
                editCallTime.getDate())).append("\" ");
        if (!Util.isEmptyString(editSetPointTemp.getText().toString())) {
            builder.append("setpoint_temp=\"").append(escapeXml(editSetPointTemp.getText().toString())).append("\" ");
        }
        if (!Util.isEmptyString(editTemperature.getText().toString())) {
            builder.append("temperature=\"").append(escapeXml(editTemperature.getText().toString())).append("\" ");
        }
        if (!Util.isEmptyString(editRemarks.getText().toString())) {
            builder.append("remark=\"").append(escapeXml(editRemarks.getText().toString())).append("\" ");
        }
        builder.append("/>");
        // Logs the full payload at debug level.
        Log.d(Util.getTag(), builder.toString());
        return builder.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // This menu supplies the Send item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.report_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //Toolbar menu item for Send
            case R.id.menu_report_send:
                sendMessage();
                break;
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    /**
     * Takes the XML string as its only parameter and reports whether the server accepted it.
     */
    private class SendMessageTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // Indeterminate dialog with an empty title, kept up for the length of the request.
            mProgressDialog = ProgressDialog.show(CallinCreateActivity.this, "", "Creating callin", true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String requestText = params[0];
            try {
                HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/callins", requestText);
                // Any status below 400 counts as success: 200, 201 or 302 pass, while 400, 404 or
                // 500 fail.
                return (request.code() < 400);
            } catch (HttpRequest.HttpRequestException e) {
                Log.e(Util.getTag(), "Request failed", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mProgressDialog.dismiss();
            if (aBoolean) {
                // CallinListActivity reloads its list when it receives RESULT_OK.
                setResult(Activity.RESULT_OK);
                finish();
            }
            else {
                Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
                // The form stays open with its input, so the user can send again.
                Toast.makeText(getApplicationContext(), "There was an error creating the callin.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
