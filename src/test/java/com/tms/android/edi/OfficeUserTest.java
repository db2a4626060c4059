package com.tms.android.edi;

import android.app.Activity;
import android.view.MenuItem;

import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.MetaDataParser;
import com.tms.android.testing.StandInTest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertNotNull;

/**
 * Base of the EDI, mobile comm and rapid alert tests: an office user (web_user_type U) whose
 * metadata has EDI, mobile comm, asset and rapid alert, signed in with that metadata loaded as
 * the sign-in leaves it.
 */
public abstract class OfficeUserTest extends StandInTest {

    /** Adds the office user JSMITH of company TMS, signs in and loads /metadata. */
    protected void signInOfficeUser() {
        store.add("metadata", "serviceVersion", "7", "serviceRevision", "2", "lmeVersion", "12", "lmeRevision", "1",
                "hasEDI", "true", "hasMobileComm", "true", "hasAsset", "true", "hasBrokerage", "true",
                "hasRapidAlert", "true");
        store.add("company", "id", "TMS", "name", "Acme Logistics");
        store.add("users", "id", "JSMITH", "name", "John Smith", "web_user_type", "U", "company_id", "TMS",
                "is_active", "Y", "stub.password", "secret");
        signedInAs("JSMITH");
        prefs().edit().putString("currentUser", "JSMITH").putInt("lmeVersion", 12).putInt("lmeRevision", 1).commit();
        String xml = TmsHttpRequest.get(RuntimeEnvironment.getApplication(), "/metadata", null).body();
        ContextWrapper.META = new MetaDataParser().parseDataSet(xml);
        ContextWrapper.SERVICE_VERSION = ContextWrapper.META.getInt("serviceVersion");
        RowUsers.setCurrentUser((RowUsers) ContextWrapper.META.getChildRows().get("currentUser"));
        ContextWrapper.CURRENT_COMPANY = Util.getCurrentCompany(ContextWrapper.META);
        assertNotNull(ContextWrapper.META);
    }

    protected static boolean menu(Activity a, int itemId) {
        MenuItem item = new RoboMenuItem(itemId);
        return a.onOptionsItemSelected(item);
    }
}
