/*
 * Reports a service failure on the delivery stop L2. openFailure opens its group once L2 has
 * arrived, and the tests pick a delay code through a picker that returns a result, fill the
 * comment, sign and send. They check that the delay code, comment and signature reach the first
 * driver_stop_report, and that a send missing the delay code or the comment stores no report.
 */
package com.tms.android.ltldrivers;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.tms.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import server.Row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceFailureTest extends LtlTestBase {

    private ConfirmationActivity openFailure() {
        store.get("stop", "L2").set("__hasArrived", "true").set("actual_arrival", at(-1));
        GroupedStopsDetailActivity group = openGroup(1);
        // The location name appearing shows the group has loaded L2 before its menu is used.
        waitFor(() -> "Delta Foods".equals(text(group, R.id.tvLocationName)));
        shadowOf(group).clickMenuItem(R.id.action_report_service_failure);
        return next(group, ConfirmationActivity.class);
    }

    /** Taps the delay-code picker and lets it answer with the code. */
    private static void pickDelayCode(ConfirmationActivity confirm, String code) {
        confirm.findViewById(R.id.btnDelayCodeThumb).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(confirm).getNextStartedActivityForResult();
        // The picker must be given L2's stop type, SO.
        assertEquals("SO", picker.intent.getStringExtra("stop_type"));
        shadowOf(confirm).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("result", code));
    }

    @Test
    public void aServiceFailureIsSentWithItsDelayCodeAndComment() {
        ConfirmationActivity confirm = openFailure();
        pickDelayCode(confirm, "WX");
        ((EditText) confirm.findViewById(R.id.tvComments)).setText("Road closed by flooding");
        sign(confirm, "Dave Driver");
        shadowOf(confirm).clickMenuItem(R.id.action_send);
        waitFor(() -> {
            runStartedServices();
            return "true".equals(store.get("stop", "L2").get("__hasFailed"));
        });
        Row failure = store.all("driver_stop_report").get(0).children("failure").get(0);
        assertEquals("WX", failure.get("delayCode"));
        assertEquals("Road closed by flooding", failure.get("comment"));
    }

    @Test
    public void aServiceFailureIsSentWithTheSignature() {
        ConfirmationActivity confirm = openFailure();
        pickDelayCode(confirm, "WX");
        ((EditText) confirm.findViewById(R.id.tvComments)).setText("Dock closed");
        sign(confirm, "Dave Driver");
        shadowOf(confirm).clickMenuItem(R.id.action_send);
        Row signature = sentReport().children("signature").get(0);
        assertEquals("Dave Driver", signature.get("name"));
        assertEquals(1, signature.children("image").size());
    }

    @Test
    public void aServiceFailureNeedsADelayCodeAndAComment() {
        ConfirmationActivity confirm = openFailure();
        ((EditText) confirm.findViewById(R.id.tvComments)).setText("Road closed");
        sign(confirm, "Dave Driver");
        // The first send has no delay code; the second has one but an empty comment. Running the
        // started services afterwards would deliver anything queued, so an empty report table
        // shows that neither send was accepted.
        shadowOf(confirm).clickMenuItem(R.id.action_send);
        pickDelayCode(confirm, "WX");
        ((EditText) confirm.findViewById(R.id.tvComments)).setText("");
        shadowOf(confirm).clickMenuItem(R.id.action_send);
        runStartedServices();
        assertTrue(store.all("driver_stop_report").isEmpty());
    }
}
