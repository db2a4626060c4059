package com.tms.android.general;

import com.tms.android.lib.ContextWrapper;
import com.tms.android.testing.SignIn;
import com.tms.android.testing.StandInTest;


/** Signs a user in the way the launcher leaves it: the token, then the metadata the menus read. */
public abstract class GeneralTestBase extends StandInTest {

    protected void signInWithMeta(String userId) {
        signedInAs(userId);
        ContextWrapper.SERVICE_REVISION = SignIn.metadata().getInt("serviceRevision");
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
