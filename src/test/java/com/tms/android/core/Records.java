/*
 * Seeds a store with the rows the core tests start from: one metadata row with every has-flag set
 * to true, two company rows, and an active office user of web_user_type U with a stub password.
 * The core tests here call office() first in their @Before and add their own rows after it.
 */
package com.tms.android.core;

import server.Store;

/** Records the core tests share: the service's metadata, two companies and an office user. */
final class Records {
    private Records() {
    }

    static void office(Store store) {
        store.add("metadata", "serviceVersion", "7", "serviceRevision", "2", "lmeVersion", "12", "lmeRevision", "1",
                "hasEDI", "true", "hasAsset", "true", "hasBrokerage", "true", "hasMobileComm", "true",
                "hasRapidAlert", "true", "hasVitalSignsAsset", "true", "hasCarrierDriverApp", "true");
        store.add("company", "id", "TMS", "name", "Acme Logistics", "email_address", "dispatch@acme.example",
                "phoneFormat", "(###) ###-####");
        store.add("company", "id", "TMS2", "name", "Acme Brokerage", "email_address", "brokerage@acme.example",
                "phoneFormat", "###-###-####");
        store.add("users", "id", "JSMITH", "name", "John Smith", "web_user_type", "U", "company_id", "TMS",
                "is_active", "Y", "stub.password", "secret");
    }
}
