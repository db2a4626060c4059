/*
 * Shows, creates or edits one stop note, made of a comment type picked in a spinner plus free
 * text, and returns the edited row to the launching screen as an activity result. onCreate reads
 * the row and an integer mode from the intent: mode 2 only displays, mode 0 without a row starts a
 * blank one, and other cases display the row and then unlock it. Send and cancel both go through
 * getChanges, which copies the spinner and text into the row and reports whether anything
 * differed.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.CustomEdit;

public class StopNoteActivity extends LmeActivity {

    public final String functionalArea = "D";
    /**
     * Static, so every instance shares one value; onCreate overwrites it from the intent each
     * time.
     */
    static int MODE;

    @Bind(R.id.stopNote) CustomEdit editNote;
    @Bind(R.id.noteType) Spinner spinType;
    @Bind(R.id.toolbar) Toolbar mToolbar;

    private TableRow mTableRow;

    @Override
    protected void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_stop_note, false, functionalArea);

        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);

        Intent i = getIntent();
        // A missing "note" extra leaves the row null, and only mode 0 replaces it with a new row
        // below.
        mTableRow = (TableRow) i.getExtras().getSerializable("note");
        // Defaults to display-only mode 2 when the caller sends no mode.
        MODE = i.getIntExtra("mode", 2);
        if (MODE == 2) {
            setupDisplay();
        } else if (MODE == 0 && mTableRow == null) {
            mTableRow = new TableRow();
            setupAdd();
        } else {
            setupDisplay();
            setupAdd();
        }
    }

    private void setupDisplay() {
        setFieldsEnabled(false);

        // The position comes from the stored type code; for example "oc", in any letter case, maps
        // to position 2.
        spinType.setSelection(getTypePosition());
        editNote.setText(mTableRow.getString("comments"));
    }

    private void setFieldsEnabled(boolean enabled) {
        spinType.setEnabled(enabled);
        editNote.setEnabledMode(enabled);
    }

    private void setupAdd() {
        setFieldsEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.send_cancel_delete, menu);
        Intent i = getIntent();
        // Reads the mode from the intent again rather than from MODE; in mode 2 the whole
        // menuGroup_all group is hidden.
        if (i.getIntExtra("mode", 2) == 2) {
            menu.setGroupVisible(R.id.menuGroup_all, false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_send:
                saveChanges();
                break;
            case R.id.menu_cancel:
                cancelEdit();
                break;
            case R.id.menu_delete:
                deleteRecord();
                break;
        }
        return true;
    }

    private void saveChanges(){
        // Position 0 has no type code, so a note can be saved only with one of positions 1 to 4
        // selected.
        if(spinType.getSelectedItemPosition() == 0){
            Toast.makeText(this, "A comment type must be selected to save this record.", Toast.LENGTH_SHORT).show();
        } else if(Util.isEmptyString(editNote.getText().toString())) {
            Toast.makeText(this, "A comment must be entered to save this record.", Toast.LENGTH_SHORT).show();
        } else {
            // Writes the spinner code and comment text into mTableRow before it is returned.
            getChanges();

            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", mTableRow);

            Intent i = getIntent();
            // Echoes the caller's position back unchanged, either a list index as text or "new"
            // for an added note, so the caller can tell whether to replace or append.
            returnIntent.putExtra("position", i.getStringExtra("position"));

            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    private void cancelEdit() {
        // getChanges writes any edited values into mTableRow as it compares them; with nothing
        // changed the screen closes at once without a result, otherwise the user must confirm
        // discarding.
        if (!getChanges()) {
            finish();
        } else {
            AlertDialog.Builder alert  = new AlertDialog.Builder(this,R.style.McLeod_Dialogs);
            alert.setMessage(getResources().getString(R.string.cancel_message));
            alert.setCancelable(true).setPositiveButton(getResources().getString(R.string.menu_discard),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton(getResources().getString(R.string.menu_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    private boolean getChanges(){
        boolean hasChanged;
        hasChanged = false;
        // Every call tags the row with the stop_note table and the stopNotes name, whether or not
        // a field changed.
        mTableRow.setTableName("stop_note");
        mTableRow.put("__name", "stopNotes");

        // The type is compared first, while comment_type still holds the stored code; writing the
        // new code before this check would make getTypePosition return the current selection and
        // hide the change.
        if(Util.hasChanged(getTypePosition(), spinType.getSelectedItemPosition())){
            mTableRow.put("comment_type", getTypeCode());
            hasChanged = true;
        }

        // The comment is compared with the text stored in the row, and the row is overwritten only
        // when the two differ.
        if(Util.hasChanged(mTableRow.getString("comments"), editNote.getText().toString())){
            mTableRow.put("comments", editNote.getText().toString());
            hasChanged = true;
        }
        return hasChanged;
    }

    private void deleteRecord() {
        AlertDialog.Builder alert  = new AlertDialog.Builder(this,R.style.McLeod_Dialogs);
        alert.setMessage(getResources().getString(R.string.cancel_message));
        alert.setCancelable(true).setPositiveButton(getResources().getString(R.string.menu_discard),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("delete", true);
                        Intent i = getIntent();
                        returnIntent.putExtra("position", i.getStringExtra( "position"));
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                }).setNegativeButton(getResources().getString(R.string.menu_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    // Maps the stored comment type code to its spinner position.
    private int getTypePosition(){
        // Stays 0 for a null row or for a null or unrecognised comment_type.
        int i = 0;
        if(mTableRow != null) {
            String type = mTableRow.getString("comment_type");
            if ("DC".equalsIgnoreCase(type)) {
                i = 1;
            } else if ("OC".equalsIgnoreCase(type)) {
                i = 2;
            } else if ("HC".equalsIgnoreCase(type)) {
                i = 3;
            } else if ("BC".equalsIgnoreCase(type)) {
                i = 4;
            }
        }
        return i;
    }

    // Maps the selected spinner position back to its comment type code.
    private String getTypeCode(){
        String s;
        if(spinType == null)
            return "";
        switch(spinType.getSelectedItemPosition()){
            case 1: s = "DC";
                break;
            case 2: s = "OC";
                break;
            case 3: s = "HC";
                break;
            case 4: s = "BC";
                break;
            // Position 0 and any position above 4 give an empty code.
            default: s = "";
                break;
        }
        return s;
    }
}
