package com.tms.android.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the core tests: what a dialog shows, and the screen an activity asked for. */
final class Screens {
    private Screens() {
    }

    /** The dialog shown last, or null. */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts the dialog shown last displays (title, message, buttons, fields), joined by " | ". */
    static String dialogText() {
        Dialog d = dialog();
        if (d == null || !d.isShowing()) {
            return "";
        }
        List<String> out = new ArrayList<>();
        texts(d.getWindow().getDecorView(), out);
        return String.join(" | ", out);
    }

    static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The next activity the given one started, if it is of the expected class (it is taken off the list). */
    static Intent started(Activity from, Class<?> expected) {
        Intent i = shadowOf(from).peekNextStartedActivity();
        if (i != null && i.getComponent() != null && expected.getName().equals(i.getComponent().getClassName())) {
            return shadowOf(from).getNextStartedActivity();
        }
        return null;
    }

    /** Clicks a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog shown last, of either AlertDialog kind. */
    static void clickDialogButton(int which) {
        Dialog d = dialog();
        if (d instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(which).performClick();
        }
    }
}
