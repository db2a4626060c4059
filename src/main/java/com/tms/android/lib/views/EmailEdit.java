/*
 * An email field that warns and launches mail: when focus leaves it outside search mode, a toast
 * appears if the text is non-empty and fails the address check. A tap outside search and edit mode
 * opens a mailto compose screen for the entered address. Both paths read the current text fresh
 * each time, and both are gated by the mode flags inherited from CustomEdit.
 */
package com.tms.android.lib.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.tms.android.lib.Util;

/**
 * UI Element Class to manage Email
 */
public class EmailEdit extends CustomEdit {

    public EmailEdit(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Listeners are attached only at runtime, so the layout editor preview gets a plain field.
        if (!isInEditMode()) {
            this.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Validation runs only when focus is lost and is skipped entirely in search
                    // mode.
                    if (!mSearchMode) {
                        if (!hasFocus) {
                            validateEmailAddress();
                        }
                    }
                }
            });

            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchEmailIntent();
                }
            });
        }
    }

    /**
     * Checks to see if it is a valid email address
     */
    private void validateEmailAddress() {
        // isEmailValid treats empty text as valid, so clearing the field never raises the toast.
        if (!isEmailValid()) {
            Toast.makeText(getContext(), "Email address is not valid", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Launches the email
     */
    private void launchEmailIntent() {
        if (!mSearchMode && !mEditMode && !Util.isEmptyString(getText().toString())) {
            String email = getText().toString();
            if (!Util.isEmptyString(email)) {
                try {
                    // fromParts puts the address in the scheme-specific part of the mailto URI. If
                    // no installed app handles ACTION_SENDTO, startActivity throws and the toast
                    // below reports it.
                    getContext().startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), "No email application found", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Checks to see if the edit text has a valid email address
     *
     * @return boolean
     */
    public boolean isEmailValid() {
        // Empty text short-circuits to true without calling Util.isEmailValid: "" returns true,
        // while "abc" depends entirely on that utility check.
        return Util.isEmptyString(getText().toString()) || Util.isEmailValid(getText().toString());
    }

}
