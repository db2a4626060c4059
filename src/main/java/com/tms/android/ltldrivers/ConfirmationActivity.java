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

        // Runs only on a fresh start. After recreation the fragment manager restores the fragment
        // itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putSerializable("stop", getIntent().getSerializableExtra("stop"));
            arguments.putSerializable("movement", getIntent().getSerializableExtra("movement"));
            arguments.putSerializable("order", getIntent().getSerializableExtra("order"));
            arguments.putBoolean("is_grouped", getIntent().getBooleanExtra("is_grouped", false));

            // 4 means no confirmation type was given
            int confirmType = getIntent().getIntExtra("confirm_type", 4);
            // Value 4 (also the default) throws. Values outside 0 to 4 leave the title unchanged
            // and still open the fragment.
            switch (confirmType) {
                case 0:
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle("Start Delivery");
                    }
                    break;
                case 1:
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle("Complete Delivery");
                    }
                    break;
                case 2:
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle("Complete Pickup");
                    }
                    break;
                case 3:
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle("Service Failure");
                    }
                    break;
                case 4:
                    throw new InvalidParameterException();
            }

            arguments.putSerializable("confirm_type", confirmType);

            ConfirmationFragment fragment = new ConfirmationFragment();
            fragment.setArguments(arguments);
            getFragmentManager().beginTransaction().add(R.id.confirmation_container, fragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        cleanTempImages();
    }

    private void cleanTempImages() {
        Log.d(Util.getTag(), "cleanTempImages() called");
        ContextWrapper cw = new ContextWrapper(this);
        // App-private directory holding the images to send
        File directory = cw.getDir("imageSendDir", Context.MODE_PRIVATE);

        // Go through all temp images (19 down to 1)
        for (int fileNum = 19; fileNum > 0; fileNum--) {
            // Only files named 1.jpg to 19.jpg are removed. Files such as 0.jpg, 20.jpg or other
            // names stay. A failed delete goes unreported.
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
