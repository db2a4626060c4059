/*
 * Shows one carrier lane record in a form and lets the user add, view, edit or delete it;
 * ButterKnife binds the form's views. onCreate reads the mode and lane row from the intent, then
 * setupDisplay copies the row into the fields, while add mode first loads a default row from the
 * server. The menu items switch between display and edit by changing the static MODE and calling
 * setupDisplay again. Saving builds a pnn_lane XML string from the fields in getPostXml and sends
 * it with CreateLaneTask or UpdateLaneTask. The lookup buttons start other activities, whose picks
 * come back through onActivityResult.
 */
package com.tms.android.carriers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.YesNoToggle;
import com.tms.android.parsers.PnnLaneParser;

import java.util.HashMap;

/**
 * <pre>
 *     LanePrefsDetailsActivity
 *     A detail view to display details about a lane and allow for create, read, update, and delete
 *     of PNN lanes for a carrier.
 *     |------------------------------------------------------------------------------------------|
 *     |    File Type     |                              Package / Class                          |
 *     |------------------------------------------------------------------------------------------|
 *     | File Location    | com.tms.android.carriers.LanePrefsDetailsActivity                       |
 *     |------------------------------------------------------------------------------------------|
 *     | R (layout)       | R.layout.activity_lane_prefs_details                                    |
 *     |------------------------------------------------------------------------------------------|
 *     | Intent Extras    | mode - description: the display mode for this screen, expected to be    |
 *     |                       > Add, 0; Edit, 1; Display, 2;                                     |
 *     |                                                                                          |
 *     |                  | lane - type: TableRow - description: the existing lane row to display   |
 *     |------------------------------------------------------------------------------------------|
 *     | Tasks (class)    | DeleteLaneTask, CreateLaneTask, UpdateLaneTask, GetDefaultRecordTask    |
 *     |------------------------------------------------------------------------------------------|
 * </pre>
 */
public class LanePrefsDetailsActivity extends LmeActivity {
    /**
     * Passed to setContentView and put into every lookup intent as the functionalArea extra.
     */
    public final String functionalArea = "M";
    /**
     * Both flags start true but onCreate always overwrites them from the permission check;
     * onCreateOptionsMenu reads them only to hide Edit and Delete.
     */
    private boolean mIsPermittedUpdate = true;
    private boolean mIsPermittedDelete = true;

    /**
     * These fields are package visible so the generated ViewBinder can assign them when
     * ButterKnife.bind runs in onCreate. Each type spinner decides which lookup kind its
     * CustomThumbEdit offers.
     */
    @Bind(R.id.originType)                  Spinner spinOriginType;
    @Bind(R.id.origin)                      CustomThumbEdit editOrigin;
    @Bind(R.id.originThumb)                 ImageButton originThumb;
    /**
     * Each Exclude toggle is paired with its Not-Exclude companion in setupToggles. Only the
     * Exclude toggle's tag names the mLane column, and only that toggle is passed to the XML
     * helper.
     */
    @Bind(R.id.isOriginExclude)             YesNoToggle isOriginExclude;
    @Bind(R.id.isNotOriginExclude)          YesNoToggle isNotOriginExclude;

    @Bind(R.id.destinationType)             Spinner spinDestinationType;
    @Bind(R.id.destination)                 CustomThumbEdit editDestination;
    @Bind(R.id.destinationThumb)            ImageButton destinationThumb;
    @Bind(R.id.isDestinationExclude)        YesNoToggle isDestinationExclude;
    @Bind(R.id.isNotDestinationExclude)     YesNoToggle isNotDestinationExclude;

    @Bind(R.id.equipmentType)               CustomThumbEdit editEquipmentType;
    @Bind(R.id.equipmentTypeThumb)          ImageButton equipmentTypeThumb;

    /**
     * The lane being shown, taken from the intent or, in add mode, from the server's default
     * record. In add mode it stays null until GetDefaultRecordTask succeeds, and the exclude
     * toggles write into it directly.
     */
    private TableRow mLane;
    /**
     * The exclude flags of mLane as last shown by setupDisplay, put back into mLane on cancel.
     */
    private boolean mOriginExcludeBeforeEdit, mDestinationExcludeBeforeEdit;
    /**
     * Shared by all four tasks: each onPreExecute stores a new dialog here and the matching
     * onPostExecute dismisses whatever is stored.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Request codes for startActivityForResult. onActivityResult groups the three origin codes and
     * the three destination codes, so all seven values must stay distinct.
     */
    private static final int REQUEST_ORIGIN_STATE           = 0;
    private static final int REQUEST_ORIGIN_ZONE            = 1;
    private static final int REQUEST_ORIGIN_MKT_AREA        = 2;
    private static final int REQUEST_EQUIPTYPE              = 3;
    private static final int REQUEST_DEST_STATE             = 4;
    private static final int REQUEST_DEST_ZONE              = 5;
    private static final int REQUEST_DEST_MKT_AREA          = 6;

    /**
     * Compared with the database code of the selected spinner entry. State, zone and market area
     * get a lookup button; zip code gets none.
     */
    private static final String TYPE_STATE          = "S";
    private static final String TYPE_ZONE           = "Z";
    private static final String TYPE_MARKET_AREA    = "M";
    private static final String TYPE_ZIP_CODE       = "P";
    /**
     * Written as master_type in every posted lane, next to the current user's master code.
     */
    private static final String MASTER_TYPE_CARRIER = "C";

    // 0 = add, 1 = edit, 2 = display
    private static int MODE;

    /**
     * Each display array is passed together with its db-values array to Util.getDBValue and
     * Util.getDisplayValue, which translate between the spinner text and the code stored in the
     * lane.
     */
    private String[] mOriginDBValues;
    private String[] mOriginDisplayValues;
    private String[] mDestinationDBValues;
    private String[] mDestinationDisplayValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind must follow setContentView, because the views it looks up exist only
        // once the layout is inflated.
        setContentView(R.layout.activity_lane_prefs_details, false, functionalArea);
        ButterKnife.bind(this);

        // A missing mode extra defaults to 2, display. MODE is static, so every instance shares
        // it.
        MODE = getIntent().getIntExtra("mode", 2);
        mLane = (TableRow) getIntent().getSerializableExtra("lane");

        mOriginDBValues = getResources().getStringArray(R.array.origin_type_db_values);
        mOriginDisplayValues = getResources().getStringArray(R.array.origin_type);
        mDestinationDBValues = getResources().getStringArray(R.array.destination_type_db_values);
        mDestinationDisplayValues = getResources().getStringArray(R.array.destination_type);

        // With a lane whose lane_number is 12 the title reads "Lane 12 Detail"; with no lane it
        // reads "Lane Detail".
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Lane "
                    + ((mLane != null) ? (mLane.getString("lane_number") + " ") : "")
                    + "Detail");
        }

        // Both checks use the same screen name and differ only in the button key; the result only
        // decides which menu items are visible.
        mIsPermittedUpdate
                = ContextWrapper.META.isAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "gridLanes:buttonUpdate");
        mIsPermittedDelete
                = ContextWrapper.META.isAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "gridLanes:buttonDelete");

        // setupThumbs first works from the spinners' initial selection; setupDisplay calls it
        // again once the lane's stored types have been selected.
        setupThumbs();
        setupToggles();

        // Display mode fills the fields from the intent's lane right away. setupDisplay reads
        // mLane without a null check, so this path needs the lane extra.
        if (MODE == 2) {
            setupDisplay();
        }

        else if (MODE == 0) {
            // Add mode has no row yet, so setupDisplay waits until the default record has been
            // loaded.
            setupAdd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.send_cancel_edit_delete, menu);
        // editMode is true for add (0) and edit (1). Send and Cancel are shown only while editing.
        // Edit and Delete are shown only in display mode and also need their permission, so either
        // condition alone hides them.
        boolean editMode = (MODE == 0 || MODE == 1);
        // Items are matched by id, not by position; any item whose id is not listed keeps its
        // default visibility.
        for (int i = 0; i < menu.size(); i++) {
            switch (menu.getItem(i).getItemId()) {
                case R.id.menu_cancel:
                    if (!editMode) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
                case R.id.menu_delete:
                    if (editMode) {
                        menu.getItem(i).setVisible(false);
                    }
                    if (!mIsPermittedDelete) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
                case R.id.menu_edit:
                    if (editMode) {
                        menu.getItem(i).setVisible(false);
                    }
                    if (!mIsPermittedUpdate) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
                case R.id.menu_send:
                    if (!editMode) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
            }
        }
        // Returning true shows the menu. invalidateOptionsMenu after a mode change makes Android
        // call this method again, which recomputes visibility from the new MODE.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Delete checks this copy from the intent rather than mLane, so without a lane extra the
        // Delete item does nothing.
        TableRow lane = (TableRow) getIntent().getSerializableExtra("lane");

        switch (item.getItemId()) {
            case R.id.menu_cancel:
                // Cancel reloads every field from mLane and drops typed text. The exclude toggles
                // have already written into mLane, so their flags are put back first.
                if (mLane == null) {
                    // No record was loaded in add mode, so there is nothing to display.
                    finish();
                    break;
                }
                // Writing through the Exclude toggle's tag uses the same key the toggle listeners
                // use, so setupDisplay below reads the saved values back.
                mLane.setBoolean(isOriginExclude.getTag().toString(), mOriginExcludeBeforeEdit);
                mLane.setBoolean(isDestinationExclude.getTag().toString(), mDestinationExcludeBeforeEdit);
                // MODE is set before setupDisplay so that the fields are disabled.
                // invalidateOptionsMenu then swaps Send and Cancel for Edit and Delete.
                MODE = 2;
                setupDisplay();
                invalidateOptionsMenu();
                break;
            case R.id.menu_delete:
                // The dialog only asks; the delete request starts from dialogClickListener when
                // Yes is chosen.
                if (lane != null) {
                    new AlertDialog.Builder(this)
                            .setMessage("Delete lane?")
                            .setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener)
                            .show();
                }
                break;
            case R.id.menu_edit:
                // Edit keeps the current mLane and runs setupDisplay again in mode 1, which
                // enables the fields and attaches the spinner listeners.
                MODE = 1;
                setupDisplay();
                invalidateOptionsMenu();
                break;
            case R.id.menu_send:
                // Send validates the fields and starts the create or update task; the screen
                // closes only when that task succeeds.
                verifyAndPost();
                break;
        }
        // Every item, handled or not, also reaches the superclass, and the superclass's result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both dialog buttons share this listener. No (BUTTON_NEGATIVE) matches no case, so the dialog
     * just closes; Yes sends mLane's id to DeleteLaneTask.
     */
    private final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    new DeleteLaneTask().execute(mLane.getString("id"));
                    break;
            }
        }
    };

    /**
     * Both the origin and the destination text must be non-empty, while equipment type may be
     * blank. In display mode (2) neither task starts.
     */
    private void verifyAndPost() {
        if (!Util.isEmptyString(editOrigin.getText().toString())
                && !Util.isEmptyString(editDestination.getText().toString())) {
            if (MODE == 0) {
                // The XML is built here on the UI thread because it reads the views; only the
                // finished string goes to the background task.
                new CreateLaneTask().execute(getPostXml());
            } else if (MODE == 1) {
                new UpdateLaneTask().execute(getPostXml());
            }

        } else {
            Toast.makeText(this, "Origin and Destination are both required to save a lane.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the pnn_lane XML element sent to the server on create or update.
     *
     * @return pnn lane xml
     */
    private String getPostXml() {
        StringBuilder xml = new StringBuilder("<pnn_lane ");
        // id and lane_number are written only outside add mode. For example, editing lane id 7
        // with number 12 starts the element as <pnn_lane id="7" lane_number="12" master_type="C"
        // and then continues with master_id.
        if (MODE != 0) {
            if (mLane != null) {
                xml.append("id=\"").append(mLane.getString("id")).append("\" ");
                xml.append("lane_number=\"").append(mLane.getString("lane_number")).append("\" ");
            }
        }
        xml.append("master_type=\"").append(MASTER_TYPE_CARRIER).append("\" ");
        // master_id is the current user's master code, the same value the tasks send as the
        // carrierId query parameter.
        xml.append("master_id=\"").append(RowUsers.getCurrentUser().getTypeMasterCode()).append("\" ");

        // The spinner holds display text, so getDBValue maps it back to the stored code before it
        // is written as origin_type.
        String originTypeStr = Util.getDBValue(spinOriginType.getSelectedItem().toString(),
                mOriginDisplayValues, mOriginDBValues);
        xml.append("origin_type=\"").append(originTypeStr).append("\" ");
        // XmlHelper receives the same builder together with each view. Only the Exclude toggle of
        // each pair is passed, never its Not-Exclude companion.
        XmlHelper.getThumbEditXmlForUpdate(xml, editOrigin);
        XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isOriginExclude);

        String destTypeStr = Util.getDBValue(spinDestinationType.getSelectedItem().toString(),
                mDestinationDisplayValues, mDestinationDBValues);
        xml.append("destination_type=\"").append(destTypeStr).append("\" ");
        XmlHelper.getThumbEditXmlForUpdate(xml, editDestination);
        XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isDestinationExclude);

        XmlHelper.getThumbEditXmlForUpdate(xml, editEquipmentType);

        // The element is closed here, so nothing can be appended after this point.
        xml.append("/>"); //end pnn_lane
        return xml.toString();
    }

    /**
     * The fields get their first values from the server's default record, which is loaded in the
     * background. Until it arrives, mLane is null and the fields keep the state the layout gave
     * them.
     */
    private void setupAdd() {
        new GetDefaultRecordTask().execute();
    }

    private void setupDisplay() {
        // Only display mode disables input; add and edit both enable it.
        if (MODE == 2) {
            setFieldsEnabled(false);
        } else {
            setFieldsEnabled(true);
        }

        // Set origin info
        String originDisplayValue = Util.getDisplayValue(mLane.getString("origin_type"), mOriginDBValues, mOriginDisplayValues);
        // The stored origin_type code is first turned into display text, and that text into a
        // spinner position. For example, the code S becomes its display entry and then that
        // entry's index in the spinner.
        spinOriginType.setSelection(Util.getSpinnerPosition(spinOriginType, originDisplayValue));

        editOrigin.setText(mLane.getString("origin"));

        // The flag shown here is also saved as the value Cancel restores, because the toggle
        // listeners write every change straight into mLane.
        mOriginExcludeBeforeEdit = mLane.getBoolean(isOriginExclude.getTag().toString());
        isOriginExclude.setChecked(mOriginExcludeBeforeEdit);

        // Spinner listeners are attached in add and edit modes. There, changing a type rebuilds
        // both lookup buttons.
        if (MODE == 0 || MODE == 1) {
            // Setting a listener replaces any earlier one, so repeated calls from Edit don't stack
            // listeners. After Cancel the listeners stay attached, but the spinners are disabled
            // by then.
            spinOriginType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // setupThumbs is not told which spinner changed, so it rebuilds all three
                    // lookups.
                    setupThumbs();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            spinDestinationType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    setupThumbs();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
        String destDisplayValue =
                Util.getDisplayValue(mLane.getString("destination_type"), mDestinationDBValues, mDestinationDisplayValues);
        // setupThumbs runs only after both type spinners hold the lane's types, so each lookup
        // kind matches the stored type. In display mode no spinner listener exists to do this.
        spinDestinationType.setSelection(Util.getSpinnerPosition(spinDestinationType, destDisplayValue));
        setupThumbs();

        editDestination.setText(mLane.getString("destination"));
        mDestinationExcludeBeforeEdit = mLane.getBoolean(isDestinationExclude.getTag().toString());
        isDestinationExclude.setChecked(mDestinationExcludeBeforeEdit);

        // Set equipment type: add and edit modes use the code only, display mode also shows its description
        if (MODE == 0 || MODE == 1) {
            // While editing, the field holds only the equipment code. Display mode shows the code
            // together with the description stored under __equipment_type_desc.
            editEquipmentType.setText(mLane.getString("equipment_type"));
        } else {
            editEquipmentType.setText(Util.getThumbDisplayString(mLane, "equipment_type", "__equipment_type_desc"));
        }
    }

    /**
     * Switches every bound view, including both toggles of each pair and the three lookup buttons.
     * The thumb edits use setEnabledMode instead of setEnabled.
     */
    private void setFieldsEnabled(boolean enabled) {
        spinOriginType.setEnabled(enabled);
        editOrigin.setEnabledMode(enabled);
        originThumb.setEnabled(enabled);
        isOriginExclude.setEnabled(enabled);
        isNotOriginExclude.setEnabled(enabled);

        spinDestinationType.setEnabled(enabled);
        editDestination.setEnabledMode(enabled);
        destinationThumb.setEnabled(enabled);
        isDestinationExclude.setEnabled(enabled);
        isNotDestinationExclude.setEnabled(enabled);

        editEquipmentType.setEnabledMode(enabled);
        equipmentTypeThumb.setEnabled(enabled);
    }

    /**
     * Maps the selected origin type to a lookup kind and request code. State, zone and market area
     * each get one, while zip code and any other code give null, which hides the button. For
     * example, an entry whose code is Z yields ZONE with REQUEST_ORIGIN_ZONE.
     */
    private LaneThumbInfo getThumbKindForOrigin() {
        LaneThumbInfo info = null;
        String originType = Util.getDBValue(spinOriginType.getSelectedItem().toString(),
                mOriginDisplayValues, mOriginDBValues);

        switch (originType) {
            case TYPE_STATE:
                info = new LaneThumbInfo("STATE", REQUEST_ORIGIN_STATE);
                break;
            case TYPE_ZONE:
                info = new LaneThumbInfo("ZONE", REQUEST_ORIGIN_ZONE);
                break;
            case TYPE_MARKET_AREA:
                info = new LaneThumbInfo("MARKET_AREA", REQUEST_ORIGIN_MKT_AREA);
                break;
            case TYPE_ZIP_CODE:
            default:
                // No thumb
        }

        return info;
    }

    /**
     * Same mapping as for origin, but it returns the destination request codes, so
     * onActivityResult writes the pick into editDestination.
     */
    private LaneThumbInfo getThumbKindForDestination() {
        LaneThumbInfo info = null;
        String destinationType = Util.getDBValue(spinDestinationType.getSelectedItem().toString(),
                mDestinationDisplayValues, mDestinationDBValues);

        switch (destinationType) {
            case TYPE_STATE:
                info = new LaneThumbInfo("STATE", REQUEST_DEST_STATE);
                break;
            case TYPE_ZONE:
                info = new LaneThumbInfo("ZONE", REQUEST_DEST_ZONE);
                break;
            case TYPE_MARKET_AREA:
                info = new LaneThumbInfo("MARKET_AREA", REQUEST_DEST_MKT_AREA);
                break;
            case TYPE_ZIP_CODE:
            default:
                // No thumb
        }

        return info;
    }

    private void setupThumbs() {
        final LaneThumbInfo originThumbInfo = getThumbKindForOrigin();
        // The button is attached to the edit in every case; only its visibility and kind depend on
        // the selected type.
        editOrigin.setThumbBox(originThumb);
        if (originThumbInfo == null) {
            editOrigin.setThumbVisible(false);
        } else {
            editOrigin.setThumbVisible(true);
            // The selected spinner text goes along with the kind, for example ZONE together with
            // the zone entry's display label.
            editOrigin.setThumbKind(originThumbInfo.mThumbKind, spinOriginType.getSelectedItem().toString());
            editOrigin.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent comes from the edit itself. The extras ask for multiple selection
                    // and carry the functional area, and the request code tells onActivityResult
                    // which field to fill.
                    Intent thumbIntent = editOrigin.getIntent();
                    thumbIntent.putExtra("isMultiSelect", true);
                    thumbIntent.putExtra("functionalArea", functionalArea);
                    startActivityForResult(thumbIntent, originThumbInfo.mRequestCode);
                }
            });
        }

        // Destination is wired the same way, with its own button and its own request codes.
        final LaneThumbInfo destThumbInfo = getThumbKindForDestination();
        editDestination.setThumbBox(destinationThumb);
        if (destThumbInfo == null) {
            editDestination.setThumbVisible(false);
        } else {
            editDestination.setThumbVisible(true);
            editDestination.setThumbKind(destThumbInfo.mThumbKind, spinDestinationType.getSelectedItem().toString());
            editDestination.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent thumbIntent = editDestination.getIntent();
                    thumbIntent.putExtra("isMultiSelect", true);
                    thumbIntent.putExtra("functionalArea", functionalArea);
                    startActivityForResult(thumbIntent, destThumbInfo.mRequestCode);
                }
            });
        }

        // Equipment type has a lookup whatever the spinners show, and it is wired again on every
        // call.
        editEquipmentType.setThumbBox(equipmentTypeThumb);
        editEquipmentType.setThumbKind("TRAILER_EQUIPTYPE", "Equipment Type");
        editEquipmentType.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent thumbIntent = editEquipmentType.getIntent();
                thumbIntent.putExtra("isMultiSelect", true);
                thumbIntent.putExtra("functionalArea", functionalArea);
                startActivityForResult(thumbIntent, REQUEST_EQUIPTYPE);
            }
        });
    }

    private void setupToggles() {
        // Each Exclude toggle is linked to its companion in both directions. Whichever toggle of a
        // pair changes, the value written is the Exclude toggle's checked state under its tag, so
        // mLane holds one flag per pair.
        isOriginExclude.addCompanionToggle(isNotOriginExclude);
        isOriginExclude.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // mLane is null in add mode until the default record arrives; until then only the
                // toggle itself is marked as changed.
                if (mLane != null) {
                    mLane.setBoolean(isOriginExclude.getTag().toString(), isOriginExclude.isChecked());
                }
                isOriginExclude.setHasChanged(true);
            }
        });
        isNotOriginExclude.addCompanionToggle(isOriginExclude);
        isNotOriginExclude.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mLane != null) {
                    // This reads isOriginExclude, not the toggle that changed, so the stored flag
                    // keeps its Exclude meaning whichever button was pressed.
                    mLane.setBoolean(isOriginExclude.getTag().toString(), isOriginExclude.isChecked());
                }
                isNotOriginExclude.setHasChanged(true);
            }
        });

        isDestinationExclude.addCompanionToggle(isNotDestinationExclude);
        isDestinationExclude.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mLane != null) {
                    mLane.setBoolean(isDestinationExclude.getTag().toString(), isDestinationExclude.isChecked());
                }
                isDestinationExclude.setHasChanged(true);
            }
        });
        isNotDestinationExclude.addCompanionToggle(isDestinationExclude);
        isNotDestinationExclude.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mLane != null) {
                    mLane.setBoolean(isDestinationExclude.getTag().toString(), isDestinationExclude.isChecked());
                }
                isNotDestinationExclude.setHasChanged(true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled lookup leaves the field unchanged. The result
        // extra replaces the field's whole text, and unknown request codes are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ORIGIN_STATE:
                case REQUEST_ORIGIN_ZONE:
                case REQUEST_ORIGIN_MKT_AREA:
                    editOrigin.setText(data.getStringExtra("result"));
                    break;
                case REQUEST_EQUIPTYPE:
                    editEquipmentType.setText(data.getStringExtra("result"));
                    break;
                case REQUEST_DEST_STATE:
                case REQUEST_DEST_ZONE:
                case REQUEST_DEST_MKT_AREA:
                    editDestination.setText(data.getStringExtra("result"));
                    break;
            }
        }
    }

    /**
     * DeleteLaneTask
     * <p/>
     * A private, AsyncTask class that will perform an HTTP Delete request to delete the selected
     * PNN lane.
     * inputs:
     * - String - Lane ID
     */
    private class DeleteLaneTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(LanePrefsDetailsActivity.this, "",
                    "Deleting lane...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // The lane id is appended to the path; for example, id 7 gives /pnnLane/7.
                HttpRequest request = TmsHttpRequest.delete(getApplicationContext(), "/pnnLane/"
                        + params[0], null);

                // Any status below 400 counts as success; a null request or any exception counts
                // as failure.
                return (request != null && request.code() < 400);
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to delete PNN lane", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // On success the caller gets RESULT_OK and the screen closes; on failure the screen
            // stays open so the user can try again.
            mProgressDialog.dismiss();
            if (isSuccess) {
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(LanePrefsDetailsActivity.this,
                        "Could not remove lane, please try again later.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Pairs a lookup kind with the request code its result comes back under; only the two
     * getThumbKindFor methods create it.
     */
    private class LaneThumbInfo {
        private final String mThumbKind;
        private final int mRequestCode;

        public LaneThumbInfo(String thumbKind, int requestCode) {
            this.mThumbKind = thumbKind;
            this.mRequestCode = requestCode;
        }
    }

    /**
     * GetDefaultRecordTask
     * <p/>
     * A private, AsyncTask class that will perform an HTTP Get request to retrieve the default PNN
     * lane record.
     * inputs:
     * - null
     */
    private class GetDefaultRecordTask extends AsyncTask<Void, Void, TableRow> {

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(LanePrefsDetailsActivity.this, "",
                    "Getting default information...");
        }

        @Override
        protected TableRow doInBackground(Void... params) {
            try {
                // Asks the server for a new-record template. An empty body, a status of 400 or
                // more, a null parse result or any exception all make this method return null.
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/pnnLane/new", null);

                String body = request.body();
                if (!body.isEmpty() && request.code() < 400) {
                    PnnLaneParser parser = new PnnLaneParser();

                    TableRow row = parser.parseDataSet(body);

                    if (row != null) {
                        return row;
                    }
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to get PNN lane default record", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(TableRow tableRow) {
            mProgressDialog.dismiss();

            if (tableRow != null) {
                // The default row becomes mLane, so setupDisplay fills the fields from it and the
                // toggles start writing into it.
                mLane = tableRow;

                setupDisplay();
                setFieldsEnabled(true);
            } else {
                // On failure mLane stays null and the form keeps its layout state.
                Toast.makeText(LanePrefsDetailsActivity.this, "Could not get default lane details.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * UpdateLaneTask
     * <p/>
     * A private, AsyncTask class that will perform an HTTP Put request to update a PNN lane
     * inputs:
     * - String - The xml for the PNN lane
     */
    class UpdateLaneTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Set in the background and read in onPostExecute, which AsyncTask runs after
         * doInBackground, so the server's body and status can reach the toast and the log. If the
         * request throws, they keep "" and 0.
         */
        private String mMessage = "";
        private int mCode = 0;

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(LanePrefsDetailsActivity.this, "",
                    "Updating lane...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean isSuccess;

            try {
                String xml = params[0];

                HashMap<String, String> qParams = new HashMap<String, String>();
                // carrierId is the current user's master code, the same value getPostXml wrote as
                // master_id.
                qParams.put("carrierId", RowUsers.getCurrentUser().getTypeMasterCode());

                // PUT to /pnnLane/update, with the XML as the request body.
                HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/pnnLane/update", qParams, xml);
                mMessage = request.body();
                mCode = request.code();

                // A status below 400 is success; otherwise mMessage holds the response body that
                // the toast shows.
                isSuccess = (request.code() < 400);
            } catch (Exception e) {
                isSuccess = false;
                Log.e(Util.getTag(), "Unable to update PNN lane", e);
            }

            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mProgressDialog.dismiss();
            if (success) {
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(LanePrefsDetailsActivity.this,
                        "Could not update lane: [" + mMessage + "].",
                        Toast.LENGTH_LONG).show();
                Log.e(Util.getTag(getApplicationContext()), "UpdateEquipPrefTask: HTTP [" + mCode
                        + "]: [" + mMessage + "]");
            }

        }
    }

    /**
     * CreateLaneTask
     * <p/>
     * A private, AsyncTask class that will perform an HTTP Put request to create a new PNN lane
     * inputs:
     * - String - The xml for the PNN lane
     */
    class CreateLaneTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Same role as in UpdateLaneTask: these carry the server's body and status to
         * onPostExecute for the failure toast and log.
         */
        private String mMessage = "";
        private int mCode = 0;

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(LanePrefsDetailsActivity.this, "",
                    "Creating lane...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean isSuccess;

            try {
                String xml = params[0];

                HashMap<String, String> qParams = new HashMap<String, String>();
                qParams.put("carrierId", RowUsers.getCurrentUser().getTypeMasterCode());

                // Create also uses PUT and differs from update only in its path, /pnnLane/create.
                // In add mode getPostXml leaves out id and lane_number.
                HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/pnnLane/create", qParams, xml);
                mMessage = request.body();
                mCode = request.code();

                isSuccess = (request.code() < 400);
            } catch (Exception e) {
                isSuccess = false;
                Log.e(Util.getTag(), "Unable to create PNN lane", e);
            }

            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mProgressDialog.dismiss();
            if (success) {
                // On success the caller gets RESULT_OK and the screen closes; on failure the toast
                // shows the server's message and the screen stays in add mode.
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(LanePrefsDetailsActivity.this,
                        "Could not create lane: [" + mMessage + "].",
                        Toast.LENGTH_LONG).show();
                Log.e(Util.getTag(getApplicationContext()), "CreateEquipPrefTask: HTTP [" + mCode
                        + "]: [" + mMessage + "]");
            }

        }
    }
}
