package com.tms.android.carriers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tms.android.R;

import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.testing.SignIn;
import com.tms.android.testing.StandInTest;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Signs a carrier (web user type R, payee FASTFR) in as WelcomeScreenActivity leaves it: the token,
 * then META, the current user and the current company from /metadata.
 */
public abstract class CarrierTest extends StandInTest {
    protected static final String CARRIER = "FASTFR";

    protected void signInCarrier() {
        store.add("company", "id", "TMS", "name", "Acme Logistics");
        store.add("payee", "id", CARRIER, "name", "Fast Freight LLC", "city_name", "Memphis", "state", "TN");
        store.add("users", "id", "RCARRIER", "name", "Ray Carrier", "web_user_type", "R", "type_number", CARRIER,
                "company_id", "TMS", "email_address", "ray@fastfreight.example", "default_search", "14", "stub.password", "carrier");
        signedInAs("RCARRIER");
        loadMeta();
    }

    /** What GetMetaDataTask does on sign-in. */
    protected static void loadMeta() {
        ContextWrapper.CURRENT_COMPANY = Util.getCurrentCompany(SignIn.metadata());
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }

    /** Opens a screen from the carrier menu's button. */
    protected static <T extends Activity> T fromMenu(int button, Class<T> screen) {
        CarrierMenuActivity menu = start(CarrierMenuActivity.class, null);
        click(menu, button);
        return next(menu, screen);
    }

    /** The rows a list shows once its task has filled it (laid out so that they exist). */
    protected static RecyclerView rows(Activity a, int count) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 20000);
        return rv;
    }

    protected static String rowText(RecyclerView rv, int row, int id) {
        return ((TextView) rv.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Hands the result of a finished screen back to the one that started it for a result. */
    protected static void returnTo(Activity caller, Activity finished) {
        waitFor(finished::isFinishing);
        ShadowActivity s = shadowOf(finished);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(started == null ? new Intent() : started.intent, s.getResultCode(), s.getResultIntent());
    }

    protected static void menu(Activity a, int item) {
        shadowOf(a).clickMenuItem(item);
    }

    /** Clicks the positive button of the dialog shown last (the app's and the support library's). */
    protected static void confirm() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }
}
