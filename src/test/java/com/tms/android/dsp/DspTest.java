package com.tms.android.dsp;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tms.android.testing.SignIn;
import com.tms.android.testing.StandInTest;

import org.robolectric.shadows.ShadowToast;


import static org.robolectric.Shadows.shadowOf;

/** Base of the dsp tests: the shared records, and signing in the way the menus leave things. */
public abstract class DspTest extends StandInTest {

    /** Signs in as the user and loads the metadata and dispatch control as the sign-in and menu screens do. */
    protected void signIn(String userId) {
        DspData.fill(store);
        signedInAs(userId);
        SignIn.metadata();
        SignIn.dispatchControl();
    }

    /** The office menu, reached from the launcher as a signed-in office user reaches it. */
    protected static com.tms.android.LoadMaster loadMaster() {
        com.tms.android.WelcomeScreenActivity welcome = start(com.tms.android.WelcomeScreenActivity.class, null);
        com.tms.android.LoadMaster menu = next(welcome, com.tms.android.LoadMaster.class);
        waitFor(() -> "Acme Logistics".equals(String.valueOf(menu.getTitle())));
        return menu;
    }

    /** Presses a button of the office menu and returns the screen it opens. */
    protected static <T extends android.app.Activity> T fromMenu(int button, Class<T> screen) {
        com.tms.android.LoadMaster menu = loadMaster();
        menu.findViewById(button).performClick();
        return next(menu, screen);
    }

    /** Types into a field and leaves it, as the screens save a field's value when it loses focus. */
    protected static void type(android.app.Activity a, int id, String value) {
        android.widget.TextView v = (android.widget.TextView) a.findViewById(id);
        if (v.getOnFocusChangeListener() != null) {
            v.getOnFocusChangeListener().onFocusChange(v, true);
        }
        v.setText(value);
        if (v.getOnFocusChangeListener() != null) {
            v.getOnFocusChangeListener().onFocusChange(v, false);
        }
    }

    /** Waits, letting the clock run on, until a toast with this text has been shown. */
    protected static void waitForToast(String text) {
        waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return text.equals(ShadowToast.getTextOfLatestToast());
        });
    }

    /** The question dialog now showing (progress dialogs left out). */
    protected static android.app.AlertDialog dialog() {
        android.app.AlertDialog[] found = new android.app.AlertDialog[1];
        waitFor(() -> {
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing()) {
                    found[0] = (android.app.AlertDialog) d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE) of the dialog now showing. */
    protected static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
