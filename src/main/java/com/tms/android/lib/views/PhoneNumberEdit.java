/*
 * A phone number field that formats its text as it is typed. Tapped outside search and edit mode
 * with non-empty text, it opens the dialer prefilled with that number; if no dialer exists, it
 * shows a toast.
 */
package com.tms.android.lib.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.tms.android.lib.Util;

/**
 * UI Element class to manage Phone Numbers
 */
public class PhoneNumberEdit extends CustomEdit {

    public PhoneNumberEdit(Context context) {
        // Passes null attrs, so no XML attributes are applied.
        this(context, null);
    }

    public PhoneNumberEdit(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            // The formatting watcher rewrites the text as it changes, so getText later returns the
            // formatted form.
            this.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    launchPhoneDialer();
                }
            });
        }
    }

    private void launchPhoneDialer() {
        if (!mSearchMode && !mEditMode && !Util.isEmptyString(getText().toString())) {

            try {
                // The formatted text is appended unchanged after "tel:". ACTION_DIAL only opens
                // the dialer and never places the call.
                getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getText().toString())));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getContext(), "No phone application found", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
