package com.tms.android.carriers;

import android.app.Activity;
import android.view.View;

import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMetaData;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.MetaDataParser;
import com.tms.android.testing.StandInTest;

import org.robolectric.RuntimeEnvironment;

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
                "company_id", "TMS", "email_address", "ray@fastfreight.example", "stub.password", "carrier");
        signedInAs("RCARRIER");
        loadMeta();
    }

    /** What GetMetaDataTask does on sign-in. */
    protected static void loadMeta() {
        String xml = TmsHttpRequest.get(RuntimeEnvironment.getApplication(), "/metadata", null).body();
        RowMetaData meta = new MetaDataParser().parseDataSet(xml);
        ContextWrapper.META = meta;
        ContextWrapper.CURRENT_COMPANY = Util.getCurrentCompany(meta);
        RowUsers.setCurrentUser((RowUsers) meta.getChildRows().get("currentUser"));
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }
}
