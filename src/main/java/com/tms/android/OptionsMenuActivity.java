/*
 * Shows the options dashboard: five styled menu buttons that open preferences or the about screen,
 * mail the app log, or mail and clear a transaction log for a RowMovement. onCreate first sends
 * the user to CredentialChoiceActivity when no "url" preference is stored. It then hides the two
 * transaction-log buttons unless the URL matches one host and a movement came in the intent or
 * saved state. That movement is the one both log buttons hand to DBHelper. onRestart relaunches
 * the same intent, so the screen rebuilds on return from a child screen such as Preferences.
 */
package com.tms.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.DBHelper;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.views.SubMenuButton;

/**
 * Dashboard for app options excluding final-level selections.
 */
public class OptionsMenuActivity extends LmeActivity {

    /**
     * RowMovement argument.
     */
    public static final String ARG_MOVEMENT = "move";

    @Bind(R.id.btnSysInfo)
    SubMenuButton btnAbout;
    @Bind(R.id.btnPreferences)
    SubMenuButton btnPreferences;
    @Bind(R.id.btnEmailLog)
    SubMenuButton btnEmailLog;
    @Bind(R.id.btnEmailTransLog)
    SubMenuButton btnEmailTransLog;
    @Bind(R.id.btnClearTransLog)
    SubMenuButton btnClearTransLog;

    /**
     * Stays null when neither the intent nor the saved state carries ARG_MOVEMENT; the log buttons
     * are then hidden, so their listeners cannot be reached by clicking.
     */
    private RowMovement move = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options_menu, false);
        ButterKnife.bind(this);

        String url = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("url", null);
        // A missing URL and an empty URL both count as not signed on; finish() plus return keep
        // the rest of onCreate from styling and wiring buttons on a screen that is closing.
        if (url == null || url.isEmpty()) {
            // No URL is set so assume that user is not signed on, start at beginning of sign-on process
            final Intent loginIntent = new Intent(this, CredentialChoiceActivity.class);
            startActivity(loginIntent);
            finish();
            return;
        }

        if (!url.toLowerCase().contains("ltl-host.example")) {
            btnEmailTransLog.setVisibility(View.GONE);
            btnClearTransLog.setVisibility(View.GONE);
        }

        if (Util.isSignedIn(getApplicationContext())) {

        }

        // The intent extra wins over the saved state; the saved-state branch is read only when the
        // intent lacks the key.
        if (getIntent().hasExtra(ARG_MOVEMENT)) {
            move = (RowMovement) getIntent().getSerializableExtra(ARG_MOVEMENT);
        } else if (savedInstanceState != null && savedInstanceState.containsKey(ARG_MOVEMENT)) { // use savedInstance
            move = (RowMovement) savedInstanceState.getSerializable(ARG_MOVEMENT);
        } else {
                btnEmailTransLog.setVisibility(View.GONE);
                btnClearTransLog.setVisibility(View.GONE);
        }


        // One colour from R.color.appBarColorUtilities is shared by all five buttons, each with
        // white text.
        final int optionsColor = getResources().getColor(R.color.appBarColorUtilities);

        // Update menu button styling
        btnPreferences.setIcon(R.attr.menuIconSettings);
        btnPreferences.setBackgroundColor(optionsColor);
        btnPreferences.setTextColor(Color.WHITE);

        btnAbout.setIcon(R.attr.menuIconAbout);
        btnAbout.setBackgroundColor(optionsColor);
        btnAbout.setTextColor(Color.WHITE);

        btnEmailLog.setIcon(R.attr.menuIconEmail);
        btnEmailLog.setBackgroundColor(optionsColor);
        btnEmailLog.setTextColor(Color.WHITE);

        btnEmailTransLog.setIcon(R.attr.menuIconEmail);
        btnEmailTransLog.setBackgroundColor(optionsColor);
        btnEmailTransLog.setTextColor(Color.WHITE);

        btnClearTransLog.setIcon(R.attr.menuIconDelete);
        btnClearTransLog.setBackgroundColor(optionsColor);
        btnClearTransLog.setTextColor(Color.WHITE);

        // Set button listeners
        btnPreferences.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(OptionsMenuActivity.this, Preferences.class));
            }
        });

        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(OptionsMenuActivity.this, AboutActivity.class));
            }
        });

        btnEmailLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmailLog_POJO.createAndSendLogEmail(OptionsMenuActivity.this);
            }
        });

        btnEmailTransLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the movement, which may be null, plus the contact address and subject
                // from resources, to DBHelper, which builds and sends the mail.
                DBHelper.getInstance(getApplicationContext())
                        .createAndSendLTLTxLogEmail(OptionsMenuActivity.this, move,
                                getString(R.string.contact_us_email_to),
                                getString(R.string.contact_us_email_subject));
            }
        });

        btnClearTransLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing goes through a confirmation dialog. Only the positive button calls
                // clearLTLLog; the negative button has no listener, so cancelling just dismisses
                // the dialog.
                new AlertDialog.Builder(OptionsMenuActivity.this, R.style.McLeod_Dialogs)
                        .setTitle("Please Confirm Log Clear")
                        .setMessage("About to clear the LTL Store & Forward Transaction Log for your assignment. \n\nThis is only for problem-solving purposes and will not affect your dispatcher's view of your activity. \n\nAre you sure you want to clear the log?")
                        .setPositiveButton("Yes, Clear", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                DBHelper.getInstance(getApplicationContext())
                                        .clearLTLLog(move);
                            }
                        })
                        .setNegativeButton("No, Cancel", null).show();
            }
        });

    }

    /**
     * Recreate the activity on restart.
     */
    @Override
    protected void onRestart(){
        // Finishes and restarts with the original intent, so onCreate runs again and re-reads the
        // URL and the movement, for example after the URL was changed in Preferences.
        super.onRestart();
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }
}
