package com.tms.android.general;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.MetaDataParser;
import com.tms.android.testing.StandInTest;

import org.robolectric.RuntimeEnvironment;

/** Signs a user in the way the launcher leaves it: the token, then the metadata the menus read. */
public abstract class GeneralTestBase extends StandInTest {

    protected void signInWithMeta(String userId) {
        signedInAs(userId);
        HttpRequest r = TmsHttpRequest.get(RuntimeEnvironment.getApplication(), "/metadata", null);
        ContextWrapper.META = new MetaDataParser().parseDataSet(r.body());
        ContextWrapper.SERVICE_VERSION = ContextWrapper.META.getInt("serviceVersion");
        ContextWrapper.SERVICE_REVISION = ContextWrapper.META.getInt("serviceRevision");
        RowUsers user = (RowUsers) ContextWrapper.META.getChildRows().get("currentUser");
        if (user != null) {
            RowUsers.setCurrentUser(user);
        }
    }

    protected void officeUser(String id, String name) {
        store.add("users", "id", id, "name", name, "web_user_type", "U", "company_id", "TMS",
                "stub.password", "secret", "is_active", "Y");
    }

    protected void company() {
        store.add("company", "id", "TMS", "name", "Acme Logistics", "address1", "100 Commerce St",
                "city_name", "Dallas", "state", "TX", "zip_code", "75201");
    }
}
