package com.tms.android.reports;

import android.app.Activity;
import android.content.Intent;

import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.testing.SignIn;
import com.tms.android.testing.StandInTest;


import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/** Sign-in and PDF helpers of the reports part's tests. */
abstract class ReportTestBase extends StandInTest {

    /** An office user signed in, with the metadata the sign-in loads (META and the current user). */
    protected void officeUserSignedIn() {
        store.add("metadata", "serviceVersion", "7", "serviceRevision", "0", "lmeVersion", "12", "lmeRevision", "0",
                "hasAsset", "true", "hasBrokerage", "true", "hasVitalSignsAsset", "true", "hasVitalSignsBrokerage", "true");
        store.add("company", "id", "TMS", "name", "Acme Logistics");
        store.add("users", "id", "JSMITH", "name", "John Smith", "web_user_type", "U", "company_id", "TMS",
                "is_active", "Y", "stub.password", "secret");
        signedInAs("JSMITH");
        loadMetadata();
    }

    /** What the sign-in leaves after GET /metadata: ContextWrapper.META and the current user. */
    protected void loadMetadata() {
        SignIn.metadata();
    }

    /** A day of the current month (so inside the report screens' default range), as the server stores dates. */
    protected static String thisMonth(int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, day);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime()) + "120000";
    }

    /** Taps the report screen's send item. */
    protected static void send(Activity a) {
        shadowOf(a).clickMenuItem(R.id.menu_report_send);
    }

    /** Waits for the PDF viewer intent and returns the text of the downloaded PDF. */
    protected static String openedPdf(Activity a) throws Exception {
        waitFor(() -> {
            Intent i = shadowOf(a).peekNextStartedActivity();
            return i != null && Intent.ACTION_VIEW.equals(i.getAction());
        });
        Intent i = shadowOf(a).getNextStartedActivity();
        if (!"application/pdf".equals(i.getType())) {
            throw new AssertionError("viewer type " + i.getType());
        }
        byte[] pdf = Files.readAllBytes(new File(TmsHttpRequest.FILEPATH, "tmp.pdf").toPath());
        String s = new String(pdf, StandardCharsets.ISO_8859_1);
        if (!s.startsWith("%PDF-") || !s.trim().endsWith("%%EOF")) {
            throw new AssertionError("not a PDF: " + s);
        }
        return s;
    }

    protected static Intent extras(String... pairs) {
        Intent i = new Intent();
        for (int k = 0; k < pairs.length; k += 2) {
            i.putExtra(pairs[k], pairs[k + 1]);
        }
        return i;
    }
}
