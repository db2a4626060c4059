/*
 * A URL field that, when tapped outside search and edit mode, hands its text to ACTION_VIEW as a
 * URI so a matching app can open it. If no app can handle the address, the tap is silently
 * ignored.
 */
package com.tms.android.lib.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

/**
 * UI Element class to manage Urls
 */
public class UrlEdit extends CustomEdit {

    public UrlEdit(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchUrl();
                }
            });
        }
    }

    /**
     * Launches the Url
     */
    private void launchUrl() {
        // Unlike the email and phone fields, there is no empty-text check before building the
        // intent.
        String url = getText().toString();

        if (!mSearchMode && !mEditMode) {
            // Uri.parse does not validate the text; whether anything opens depends on which
            // installed apps match the resulting URI.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                getContext().startActivity(i);
            } catch (ActivityNotFoundException e) {
                // No application can open this address
            }
        }
    }
}
