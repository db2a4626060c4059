package com.tms.android.ar;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.MetaDataParser;
import com.tms.android.testing.StandInTest;

import org.robolectric.RuntimeEnvironment;

/**
 * Base of the office-part tests: an office (U) user signed in, with the metadata that LoadMaster loads.
 * LoadMaster itself does not start under Robolectric yet (its layout belongs to the core part), so
 * {@link #fromMenu} sends the intent that its button sends.
 */
public abstract class OfficeTest extends StandInTest {

    /** Signs JSMITH (office) in and loads META as LoadMaster does; extra name/value pairs go on the user. */
    protected void office(String... userAttributes) {
        store.add("metadata", "serviceVersion", "7", "serviceRevision", "2", "lmeVersion", "12", "lmeRevision", "1");
        store.add("company", "id", "TMS", "name", "Acme Logistics", "phoneFormat", "(###) ###-####");
        store.add("users", "id", "JSMITH", "name", "John Smith", "web_user_type", "U", "company_id", "TMS",
                "stub.password", "secret", "is_active", "Y", "time_format", "H").attributes()
                .putAll(server.Row.of("users", userAttributes).attributes());
        signedInAs("JSMITH");
        String xml = TmsHttpRequest.get(RuntimeEnvironment.getApplication(), "/metadata", null).body();
        ContextWrapper.META = new MetaDataParser().parseDataSet(xml);
        ContextWrapper.SERVICE_VERSION = ContextWrapper.META.getInt("serviceVersion");
        RowUsers user = (RowUsers) ContextWrapper.META.getChildRows().get("currentUser");
        if (user != null) {
            RowUsers.setCurrentUser(user);
        }
    }

    /** The screen a LoadMaster button opens (LoadMaster starts it with a plain intent). */
    protected static <T extends Activity> T fromMenu(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Lays the list out and taps its row. */
    protected static void tapRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        list.getChildAt(position).performClick();
    }

    protected static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }
}
