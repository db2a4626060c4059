/*
 * Robolectric tests drive the customer menu as a signed-in customer user. Each test seeds the
 * store with a company, a customer and a user tied to both, launches the menu and follows the
 * screens it opens. The rate-request test checks the form layout and the toast for a missing
 * email. It then fills in two cities and a trailer type through pick, which clicks a thumb and
 * hands a prepared result back to the waiting screen, and waits for the stored quote. Other tests
 * cover an unreachable server and signing out.
 */
package com.tms.android.customers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.tms.android.R;
import com.tms.android.WelcomeScreenActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.models.RowCity;
import com.tms.android.testing.StandInTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Row;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomerMenuTest extends StandInTest {

    /**
     * Builds a city row carrying only id, name, state and zip code, which is passed back under the
     * "CITY" extra as the city picker's result.
     */
    private static RowCity city(String id, String name, String state, String zip) {
        RowCity c = new RowCity();
        c.put("id", id);
        c.put("name", name);
        c.put("state_id", state);
        c.put("zip_code", zip);
        return c;
    }

    /**
     * The click makes the screen start its picker for a result, and that same intent is answered
     * with RESULT_OK and the given data, so the screen's result handling runs as if the user had
     * chosen it. The for-result lookup must come after the click, or there is no picker to find.
     */
    private static void pick(Activity a, int thumb, Intent result) {
        a.findViewById(thumb).performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, result);
    }

    /**
     * The user row links to the customer through type_number and to the company through
     * company_id. The static CURRENT_COMPANY is filled from the sign-in metadata only once
     * signedInAs has run.
     */
    private void signInCustomer() {
        store.add("company", "id", "TMS", "name", "Acme Logistics");
        store.add("customer", "id", "ACMEGROC", "name", "Acme Grocers");
        store.add("users", "id", "CCUSTOMER", "name", "Carla Customer", "web_user_type", "C", "type_number", "ACMEGROC",
                "company_id", "TMS");
        signedInAs("CCUSTOMER");
        ContextWrapper.CURRENT_COMPANY = Util.getCurrentCompany(com.tms.android.testing.SignIn.metadata());
    }

    @Test
    public void customerRequestsARateFromTheMenu() {
        signInCustomer();
        CustomerMenuActivity menu = start(CustomerMenuActivity.class, null);
        // A customer user's menu hides the quotes button.
        assertEquals(android.view.View.GONE, menu.findViewById(R.id.btnGetQuotes).getVisibility());
        menu.findViewById(R.id.btnRateReq).performClick();
        RateRequestActivity rate = next(menu, RateRequestActivity.class);
        View root = rate.getWindow().getDecorView();
        // The window is measured and laid out at a fixed 1080 by 1920 so the fields get real
        // positions. Without this, every top and bottom would be 0, and the overlap check below
        // would pass whatever the layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        assertTrue("fields overlap", rate.findViewById(R.id.contactName).getTop() >= rate.findViewById(R.id.companyName).getBottom());

        ((EditText) rate.findViewById(R.id.companyName)).setText("Acme Grocers");
        ((EditText) rate.findViewById(R.id.contactName)).setText("Carla Customer");
        // With a company and a contact but no email, sending is refused with a toast.
        shadowOf(rate).clickMenuItem(R.id.menu_send);
        assertEquals("Email address must be entered to request a quote.", ShadowToast.getTextOfLatestToast());

        ((EditText) rate.findViewById(R.id.contactEmail)).setText("carla@acmegrocers.example");
        pick(rate, R.id.shipperCszThumb, new Intent().putExtra("CITY", city("1", "Chicago", "IL", "60601")));
        pick(rate, R.id.consigneeCszThumb, new Intent().putExtra("CITY", city("2", "Dallas", "TX", "75201")));
        pick(rate, R.id.trailerTypeThumb, new Intent().putExtra("result", "V"));
        shadowOf(rate).clickMenuItem(R.id.menu_send);
        // The test polls until exactly one quote row exists, rather than asserting straight after
        // the click.
        waitFor(() -> store.all("quote").size() == 1);
        Row quote = store.all("quote").get(0);
        // ACMEGROC is the user's type_number from signInCustomer, not the company name typed into
        // the form.
        assertEquals("ACMEGROC", quote.get("customer_id"));
        assertEquals("Chicago", quote.get("shipper_city_name"));
        assertEquals("Dallas", quote.get("consignee_city_name"));
        assertEquals("V", quote.get("equipment_type_id"));
    }

    @Test
    public void aQuoteTheServerCannotBeReachedForIsReported() {
        signInCustomer();
        CustomerMenuActivity menu = start(CustomerMenuActivity.class, null);
        menu.findViewById(R.id.btnRateReq).performClick();
        RateRequestActivity rate = next(menu, RateRequestActivity.class);
        ((EditText) rate.findViewById(R.id.companyName)).setText("Acme Grocers");
        ((EditText) rate.findViewById(R.id.contactName)).setText("Carla Customer");
        ((EditText) rate.findViewById(R.id.contactEmail)).setText("carla@acmegrocers.example");
        pick(rate, R.id.shipperCszThumb, new Intent().putExtra("CITY", city("1", "Chicago", "IL", "60601")));
        pick(rate, R.id.consigneeCszThumb, new Intent().putExtra("CITY", city("2", "Dallas", "TX", "75201")));
        pick(rate, R.id.trailerTypeThumb, new Intent().putExtra("result", "V"));
        Server.stop(); // the connection drops
        // The form is filled as in the success case, so the stopped server is the only reason the
        // send fails; the test passes once the failure toast appears.
        shadowOf(rate).clickMenuItem(R.id.menu_send);
        waitFor(() -> "Could not create rate request, please call for a quote.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signOutLeavesTheMenu() {
        signInCustomer();
        CustomerMenuActivity menu = start(CustomerMenuActivity.class, null);
        // On this menu btnSignIn signs out: it starts the welcome screen and finishes the menu.
        menu.findViewById(R.id.btnSignIn).performClick();
        next(menu, WelcomeScreenActivity.class);
        assertTrue(menu.isFinishing());
    }
}
