/*
 * Seeds the shared test store with the rows the dsp tests start from: metadata and dispatch
 * control, a company, an office, a customer and a driver user, the customer, two locations with
 * their cities, one driver, tractor, trailer and carrier payee, and order 5001 on movement 1001
 * with two stops. DspTest.signIn calls fill before signing in. Each signed-in test therefore
 * starts from these rows and then changes single rows as it needs.
 */
package com.tms.android.dsp;

import server.Store;

/** The records the dsp tests share: an office user, a customer user, an order on a two-stop movement. */
final class DspData {
    /**
     * Only the static fill is used; no instance is created.
     */
    private DspData() {
    }

    static void fill(Store store) {
        store.add("metadata", "serviceVersion", "7", "serviceRevision", "2", "lmeVersion", "12", "lmeRevision", "1",
                "hasAsset", "true", "hasBrokerage", "true", "hasEDI", "true");
        // Dispatch control starts without service failures, unassign reasons or pay enforcement.
        // Tests that need them set the row and reload it.
        store.add("dispatch_control", "id", "1", "require_hubs", "N", "lock_clock_minutes", "15");
        store.add("company", "id", "TMS", "name", "Acme Logistics", "company_type", "A");
        store.add("users", "id", "JSMITH", "name", "John Smith", "web_user_type", "U", "company_id", "TMS",
                "time_format", "H", "is_active", "Y", "stub.password", "secret");
        // The customer user is tied to the seeded customer by type_number, which is why orders it
        // enters carry that customer id.
        store.add("users", "id", "CCUSTOMER", "name", "Carla Customer", "web_user_type", "C",
                "type_number", "ACMEGROC", "company_id", "TMS", "is_active", "Y", "stub.password", "customer");
        // The driver user is tied the same way to driver DRV1.
        store.add("users", "id", "DDRIVER_LTL", "name", "Lee Driver", "web_user_type", "D", "type_number", "DRV1",
                "company_id", "TMS", "is_active", "Y", "stub.password", "driver");
        store.add("customer", "id", "ACMEGROC", "name", "Acme Grocers", "address1", "400 Market St",
                "city_name", "CHICAGO", "state", "IL", "zip_code", "60601", "is_active", "Y");
        store.add("location", "id", "ACMEDC01", "name", "Acme Grocers DC", "address1", "400 Market St",
                "city_name", "CHICAGO", "state", "IL", "zip_code", "60601", "city_id", "5", "load_unload_param", "D");
        store.add("location", "id", "FWYARD", "name", "Fort Worth yard", "address1", "12 Elm St",
                "city_name", "FORT WORTH", "state", "TX", "zip_code", "76102", "city_id", "2", "load_unload_param", "D");
        store.add("city", "id", "5", "name", "CHICAGO", "state_id", "IL", "zip_code", "60601");
        store.add("city", "id", "2", "name", "FORT WORTH", "state_id", "TX", "zip_code", "76102");
        store.add("driver", "id", "DRV1", "name", "Dave Driver");
        store.add("tractor", "id", "T100", "descr", "Freightliner");
        store.add("trailer", "id", "TR200", "descr", "Dry van");
        store.add("payee", "id", "FASTFR", "name", "Fast Freight LLC");
        // Order 5001's charges agree with its rate: 1000 times 1 rate unit gives freight and total
        // of 1000. curr_movement_id links the order to movement 1001.
        store.add("orders", "id", "5001", "customer_id", "ACMEGROC", "status", "A", "blnum", "BL77",
                "commodity_id", "GROC", "weight", "20000", "pieces", "10", "rate_type", "F", "rate", "1000", "rate_units", "1",
                "freight_charge", "1000", "total_charge", "1000", "collection_method", "P", "curr_movement_id", "1001", "company_id", "TMS");
        // Movement 1001 starts at A, not brokerage, with no equipment or carrier. Tests set
        // brokerage, equipment and status as they need.
        store.add("movement", "id", "1001", "status", "A", "brokerage", "N", "loaded", "L", "company_id", "TMS");
        // S1 is the pickup, first in both the order and the movement sequence. Its scheduled
        // arrival is one day before S2's.
        store.add("stop", "id", "S1", "order_id", "5001", "movement_id", "1001", "order_sequence", "1",
                "movement_sequence", "1", "stop_type", "PU", "__typeDescr", "Pickup", "status", "A", "__statusDescr", "Available", "location_id", "FWYARD",
                "location_name", "Fort Worth yard", "city_name", "FORT WORTH", "state", "TX", "zip_code", "76102",
                "city_id", "2", "sched_arrive_early", "20261215080000-0600");
        // S2 is the stop-off at the consignee location, second in both sequences.
        store.add("stop", "id", "S2", "order_id", "5001", "movement_id", "1001", "order_sequence", "2",
                "movement_sequence", "2", "stop_type", "SO", "__typeDescr", "Stop off", "status", "A", "__statusDescr", "Available", "location_id", "ACMEDC01",
                "location_name", "Acme Grocers DC", "city_name", "CHICAGO", "state", "IL", "zip_code", "60601",
                "city_id", "5", "sched_arrive_early", "20261216080000-0600");
    }
}
