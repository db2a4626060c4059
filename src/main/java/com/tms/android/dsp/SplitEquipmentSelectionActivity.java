/*
 * Collects a tractor id and up to two driver ids and hands them back to the screen that started
 * it. In onCreate each id box is tied to its thumb button and kind. Pressing a box's button
 * launches that box's picker intent with its own request code, and onActivityResult writes the
 * picked value into the matching box. The send menu item calls setEquipment, which either shows a
 * warning toast or returns the three ids under RESULT_OK and finishes.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.views.CustomThumbEdit;

public class SplitEquipmentSelectionActivity extends LmeActivity {
    /**
     * Request codes let onActivityResult tell which box a returned picker result belongs to, so
     * they must stay distinct.
     */
    private static final int TRACTOR_REQUEST = 0;
    private static final int DRIVER1_REQUEST = 1;
    private static final int DRIVER2_REQUEST = 2;
    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Bind(R.id.tractorId)
    CustomThumbEdit editTractorId;

    @Bind(R.id.tractorThumb)
    ImageButton tractorThumb;

    @Bind(R.id.driver1Id)
    CustomThumbEdit editDriver1Id;

    @Bind(R.id.driver1Thumb)
    ImageButton driver1Thumb;

    @Bind(R.id.driver2Id)
    CustomThumbEdit editDriver2Id;

    @Bind(R.id.driver2Thumb)
    ImageButton driver2Thumb;
    /**
     * Passed to setContentView along with the layout, as SplitStopSelectionActivity does with the
     * same value.
     */
    public final String functionalArea = "D";
    /**
     * The Handler is created while the activity is constructed on the main thread, so the
     * runnables posted to it run there too.
     */
    private Handler mUiHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_split_equipment_selection, false, functionalArea);

        // bind must come before setSupportActionBar and the thumb setup, because every bound field
        // is null until it runs.
        ButterKnife.bind(this);
        setSupportActionBar(this.mToolbar);

        editTractorId.setThumbBox(tractorThumb);
        editTractorId.setThumbKind("TRACTOR", "Tractor");

        editDriver1Id.setThumbBox(driver1Thumb);
        // Both driver boxes pass the same first argument and differ only in the second.
        editDriver1Id.setThumbKind("DRIVER", "Driver 1");

        editDriver2Id.setThumbBox(driver2Thumb);
        editDriver2Id.setThumbKind("DRIVER", "Driver 2");

        editTractorId.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(editTractorId.getIntent(), TRACTOR_REQUEST);
            }
        });
        editDriver1Id.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(editDriver1Id.getIntent(), DRIVER1_REQUEST);
            }
        });
        editDriver2Id.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(editDriver2Id.getIntent(), DRIVER2_REQUEST);
            }
        });
    }

    public void setEquipment() {
        // Only Tractor and Driver 1 are checked; Driver 2 is sent with whatever its box holds,
        // empty included.
        if (Util.isEmptyString(editTractorId.getText().toString()) || Util.isEmptyString(editDriver1Id.getText().toString())) {
            showMessageToast("The Tractor and Driver 1 fields are required to continue.");
        } else {
            Intent i = new Intent();
            i.putExtra("tractorId", editTractorId.getText().toString());
            i.putExtra("driver1Id", editDriver1Id.getText().toString());
            i.putExtra("driver2Id", editDriver2Id.getText().toString());
            // The caller reads the ids from the extras tractorId, driver1Id and driver2Id.
            setResult(Activity.RESULT_OK, i);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves its box unchanged; if the returned intent lacks a result
        // extra, getStringExtra yields null and that is what gets set.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TRACTOR_REQUEST:
                    editTractorId.setText(data.getStringExtra("result"));
                    break;
                case DRIVER1_REQUEST:
                    editDriver1Id.setText(data.getStringExtra("result"));
                    break;
                case DRIVER2_REQUEST:
                    editDriver2Id.setText(data.getStringExtra("result"));
                    break;
            }
        }
    }

    private void showMessageToast(final String msg) {
        // The toast appears 500 ms after the call, posted through the handler, and it uses the
        // application context rather than this activity.
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        }, 500);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.report_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the send item does anything, yet every item, including unhandled ones, is reported
        // as consumed by returning true.
        switch (item.getItemId()){
            case R.id.menu_report_send:
                setEquipment();
                break;
        }
        return true;
    }
}
