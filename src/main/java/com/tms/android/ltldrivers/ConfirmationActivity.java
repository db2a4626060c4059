/*
 * Hosts a confirmation screen for a stop. On a fresh start, onCreate copies the stop, movement,
 * order, grouping flag and confirm type from the launching intent into the arguments of a new
 * ConfirmationFragment. It titles the action bar by confirm type and adds the fragment to the
 * container. When the activity is destroyed, it deletes the numbered JPEG files left in the
 * private image directory.
 */
package com.tms.android.ltldrivers;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.Log;

import com.tms.android.R;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.lib.Util;

import java.io.File;
import java.security.InvalidParameterException;

public class ConfirmationActivity extends LmeDriverActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation, false);

        // Skipped on recreation because the fragment manager restores the earlier fragment with
        // its arguments, and adding another here would put a second copy in the container.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            // Missing extras come back as null and are passed on as null, so the fragment must
            // handle absent values.
            arguments.putSerializable("stop", getIntent().getSerializableExtra("stop"));
            arguments.putSerializable("movement", getIntent().getSerializableExtra("movement"));
            arguments.putSerializable("order", getIntent().getSerializableExtra("order"));
            arguments.putBoolean("is_grouped", getIntent().getBooleanExtra("is_grouped", false));

            int confirmType = getIntent().getIntExtra("confirm_type", ConfirmationFragment.UNKNOWN_TYPE);
            // UNKNOWN_TYPE (also the default) throws. Other values leave the title unchanged and
            // still open the fragment.
            switch (confirmType) {
                case ConfirmationFragment.START_DELIVERY:
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle("Start Delivery");
                    }
                    break;
                case ConfirmationFragment.COMPLETE_DELIVERY:
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle("Complete Delivery");
                    }
                    break;
                case ConfirmationFragment.COMPLETE_PICKUP:
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle("Complete Pickup");
                    }
                    break;
                case ConfirmationFragment.SERVICE_FAILURE:
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle("Service Failure");
                    }
                    break;
                case ConfirmationFragment.UNKNOWN_TYPE:
                    throw new InvalidParameterException();
            }

            // Stored after the switch, so an unknown type has already thrown. Any other value,
            // such as one with no matching case, is boxed to an Integer and passed on unchanged.
            arguments.putSerializable("confirm_type", confirmType);

            ConfirmationFragment fragment = new ConfirmationFragment();
            fragment.setArguments(arguments);
            getFragmentManager().beginTransaction().add(R.id.confirmation_container, fragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs after the base teardown on every destroy, so the temp images go whenever this
        // activity ends.
        cleanTempImages();
    }

    /**
     * Checks a fixed set of names, 19.jpg down to 1.jpg. Files named 0.jpg, 20.jpg or anything
     * else are left in place, and a failed delete is ignored without notice.
     */
    private void cleanTempImages() {
        Log.d(Util.getTag(), "cleanTempImages() called");
        ContextWrapper cw = new ContextWrapper(this);
        // App-private directory holding the images to send
        File directory = cw.getDir("imageSendDir", Context.MODE_PRIVATE);

        // Go through all temp images (19 down to 1)
        for (int fileNum = 19; fileNum > 0; fileNum--) {
            // For fileNum 7, this is "7.jpg" inside imageSendDir.
            File myPath = new File(directory, String.valueOf(fileNum) + ".jpg");
            Log.i(Util.getTag(), "cleanTempImages: checking if [" + myPath.getAbsolutePath() + "] exists...");
            if (myPath.exists()) {
                // Delete the file.
                Log.e(Util.getTag(), "cleanTempImages: deleting [" + myPath.getAbsolutePath() + "].");
                //noinspection ResultOfMethodCallIgnored
                myPath.delete();
            }
        }
        Log.d(Util.getTag(), "cleanTempImages() finished.");
    }
}
