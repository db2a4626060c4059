/*
 * Builds the search form for available loads in one of two modes chosen by the launching intent: a
 * state-to-state search, or a ship-city-and-radius search. The controls of the other mode are
 * hidden. On creation a background task fetches equipment types and states, fills the spinner
 * adapters and their parallel id lists, and only then attaches the adapters. On send,
 * performSearch maps each spinner selection back to its id, fills the fields of the unused mode
 * with "All", and passes the parameter map to the loads list screen. A city picked in the picker
 * comes back through onActivityResult and is stored in the city editor.
 */
package com.tms.android.carriers;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.GenericListParser;
import com.tms.android.lib.views.CustomCityEdit;
import com.tms.android.lib.views.CustomEdit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AvailableLoadsSearch extends LmeActivity {
    public final String functionalArea = "D";
    /**
     * Read once from the "isStateSearch" intent extra. It decides which controls are hidden,
     * whether a default radius is set, and which parameters performSearch sends.
     */
    private boolean mIsStateSearch;

    /**
     * Each adapter holds display labels, and the list below it holds the id at the same index.
     * Both must be appended together, as setSpinnerValues does.
     */
    private ArrayAdapter<String> mEquipmentAdapter;
    private List<String> mEquipmentIds;

    private ArrayAdapter<String> mStateAdapter;
    private List<String> mStateIds;

    /**
     * Request code for the city picker. The other two constants only choose which adapter and id
     * list setSpinnerValues fills.
     */
    private static final int CITY_REQUEST = 0;
    private static final int EQUIPMENT_TYPE = 1;
    private static final int STATE_TYPE = 2;

    @Bind(R.id.equipment) Spinner spinEquipmentType;
    @Bind(R.id.shipStateLabel) TextView tvShipState;
    @Bind(R.id.shipState) Spinner spinShipState;
    @Bind(R.id.shipCityStateZipLabel) TextView tvShipCityState;
    @Bind(R.id.shipCityStateZip) CustomCityEdit editShipCityState;
    @Bind(R.id.shipCityStateZipThumb) ImageButton btnShipCityThumb;
    @Bind(R.id.destStateLabel) TextView tvDestState;
    @Bind(R.id.destState) Spinner spinDestState;
    @Bind(R.id.radiusLabel) TextView tvRadius;
    @Bind(R.id.radius) CustomEdit editRadius;
    @Bind(R.id.daysFromToday) Spinner spinDaysFromToday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_loads_search, false, functionalArea);
        ButterKnife.bind(this);

        // getExtras() returns null when the intent carries no extras, so this screen must be
        // started with the "isStateSearch" extra present.
        mIsStateSearch = getIntent().getExtras().getBoolean("isStateSearch");

        mEquipmentAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        mEquipmentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mStateAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        mStateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        if (mIsStateSearch) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.title_state_search));
            }

            tvShipCityState.setVisibility(View.GONE);
            editShipCityState.setVisibility(View.GONE);
            btnShipCityThumb.setVisibility(View.GONE);
            tvRadius.setVisibility(View.GONE);
            editRadius.setVisibility(View.GONE);
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.title_ship_radius));
            }

            tvShipState.setVisibility(View.GONE);
            spinShipState.setVisibility(View.GONE);
            tvDestState.setVisibility(View.GONE);
            spinDestState.setVisibility(View.GONE);

            // The thumb button is handed to the city editor. Its click opens the editor's own
            // picker intent tagged with functional area "D", and the chosen city comes back under
            // CITY_REQUEST.
            editShipCityState.setThumbBox(btnShipCityThumb);
            editShipCityState.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = editShipCityState.getIntent();
                    intent.putExtra("functionalArea", "D");
                    startActivityForResult(intent, CITY_REQUEST);
                }
            });
        }

        // The spinners have no adapters until LoadSpinnerValues finishes, and performSearch checks
        // for this before building parameters.
        new LoadSpinnerValues().execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the current city untouched. A successful one is expected to
        // return the city row under the "CITY" extra.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case CITY_REQUEST:
                editShipCityState.setCity((RowCity) data.getSerializableExtra("CITY"));
                break;
            }
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.send_cancel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case R.id.menu_send:
            performSearch();
            break;

        case R.id.menu_cancel:
            finish();
            break;
        }

        // Both handled items still fall through to the superclass call, so its result is what this
        // method returns.
        return super.onOptionsItemSelected(item);
    }

    private void performSearch() {
        // The search is ignored until the loading task has attached the adapters. After that it
        // goes ahead even if the lists failed to load, because getSelectedId then yields "All".
        if (spinEquipmentType.getAdapter() == null) {
            return;
        }
        HashMap<String, String> parameters = new HashMap<>();
        // Both state spinners share mStateIds, so the same index lookup serves the ship state and
        // the destination state.
        parameters.put("equipmentTypeId", getSelectedId(mEquipmentIds, spinEquipmentType));
        parameters.put("shipState", getSelectedId(mStateIds, spinShipState));
        parameters.put("destState", getSelectedId(mStateIds, spinDestState));

        // In radius mode the city keys are sent only once a city has been picked, while the radius
        // is sent as typed, even if empty. In state mode all four keys are fixed to "All".
        if (! mIsStateSearch) {
            if (editShipCityState.getCity() != null) {
                parameters.put("cityId", editShipCityState.getCity().getString("id"));
                parameters.put("city", editShipCityState.getCity().getCity());
                parameters.put("state", editShipCityState.getCity().getState());
            }

            parameters.put("radius", editRadius.getText().toString());
        } else {
            parameters.put("cityId", "All");
            parameters.put("city", "All");
            parameters.put("state", "All");
            parameters.put("radius", "All");
        }

        parameters.put("daysFromToday", getDaysParse());

        Intent listIntent = new Intent(this, AvailableLoadsListActivity.class);
        listIntent.putExtra("result", parameters);
        startActivity(listIntent);
    }

    /**
     * Id at the spinner's selected position, or "All" when the list did not load.
     */
    private String getSelectedId(List<String> ids, Spinner spinner) {
        // Example: labels ["All", "Van"] with ids ["All", "12"] at position 1 return "12". An
        // empty spinner reports -1, which fails the range check and also gives "All".
        int position = spinner.getSelectedItemPosition();
        return (ids != null && position >= 0 && position < ids.size()) ? ids.get(position) : "All";
    }

    /**
     * Get a string representation of the number of days from today selected by the user.
     * @return string representing number of days selection or "All" if the non selection
     */
    private String getDaysParse(){
        String days;
        // Positions 0 to 5 map to 3, 5, 7, 10, 15 and 90 days, so the spinner entries must keep
        // that order. Position 2, for instance, sends "7"; any other position, including -1 when
        // nothing can be selected, sends "All".
        switch (spinDaysFromToday.getSelectedItemPosition()) {
        case 0:
            days = "3";
            break;
        case 1:
            days = "5";
            break;
        case 2:
            days = "7";
            break;
        case 3:
            days = "10";
            break;
        case 4:
            days = "15";
            break;
        case 5:
            days = "90";
            break;
        default:
            days = "All";
        }

        return days;
    }

    /**
     * Runs both lookups in one background pass. Each request has its own try block, so a failure
     * in equipment types still lets states load, and onPostExecute attaches the adapters either
     * way.
     */
    private class LoadSpinnerValues extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/availableLoads/equipmentType", null);
                // Equipment rows are parsed only for a status below 400 with a non-empty body.
                // Otherwise mEquipmentIds stays null and the equipment spinner stays empty.
                if (request.code() < 400 && ! request.isBodyEmpty()) {
                    GenericListParser parser = new GenericListParser("www_equipment_type");
                    @SuppressWarnings("unchecked")
                    ArrayList<TableRow> equipmentTypes = (ArrayList<TableRow>) parser.parseDataSet(request.body());

                    mEquipmentIds = new ArrayList<>();
                    // A leading "All" entry goes in before the server rows, so index 0 of both the
                    // adapter and the id list means no filter.
                    setSpinnerValues(EQUIPMENT_TYPE, "All", "All");

                    for (int i = 0; i < equipmentTypes.size(); i++) {
                        setSpinnerValues(EQUIPMENT_TYPE, equipmentTypes.get(i).getString("__equipment_descr"),
                                equipmentTypes.get(i).getString("equipment_type_id"));
                    }
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to get equipment types", e);
            }

            try {
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/availableLoads/states", null);
                String response = request.body();

                // The states body is parsed for any status below 400. An exception from the
                // request or the parser is caught and logged below, leaving mStateIds as it was.
                if (request.code() < 400) {
                    GenericListParser parser = new GenericListParser("state");
                    @SuppressWarnings("unchecked")
                    ArrayList<TableRow> stateTypes = (ArrayList<TableRow>) parser.parseDataSet(response);

                    mStateIds = new ArrayList<>();
                    setSpinnerValues(STATE_TYPE, "All", "All");

                    for (int i = 0; i < stateTypes.size(); i++) {
                        setSpinnerValues(STATE_TYPE, stateTypes.get(i).getString("name"),
                                stateTypes.get(i).getString("id"));
                    }
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to get states", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after both lookups. It attaches the adapters and resets each
            // selection to index 0, which is the "All" entry when a list loaded.
            mProgressBar.setVisibility(View.GONE);

            spinEquipmentType.setAdapter(mEquipmentAdapter);
            spinEquipmentType.setSelection(0);
            if (! mIsStateSearch) {
                // Radius mode starts with 100 in the radius field.
                editRadius.setText("100");
            }

            spinShipState.setAdapter(mStateAdapter);
            spinShipState.setSelection(0);

            // The destination spinner shares the ship state adapter, so both show the same list
            // and map through the same mStateIds.
            spinDestState.setAdapter(mStateAdapter);
            spinDestState.setSelection(0);

            // Resets the days spinner to position 0, which getDaysParse sends as 3 days.
            spinDaysFromToday.setSelection(0);
        }

        /**
         * Appends the label and the id together, so adapter positions and id list indexes stay
         * aligned. Any other dataSet value adds nothing.
         */
        private void setSpinnerValues(int dataSet, String itemText, String itemValue) {
            if (dataSet == EQUIPMENT_TYPE) {
                mEquipmentAdapter.add(itemText);
                mEquipmentIds.add(itemValue);
            } else if (dataSet == STATE_TYPE) {
                mStateAdapter.add(itemText);
                mStateIds.add(itemValue);
            }
        }
    }
}
