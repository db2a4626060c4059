package com.tms.android.testing;

import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowDispatchControl;
import com.tms.android.lib.models.RowMetaData;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.DispatchControlParser;
import com.tms.android.lib.parsers.MetaDataParser;

import org.robolectric.RuntimeEnvironment;

/** What the sign-in leaves once the token is kept (StandInTest.signedInAs): the metadata and the dispatch control. */
public final class SignIn {
    private SignIn() {
    }

    /** GET /metadata, kept as the sign-in keeps it: ContextWrapper.META, the service version and the current user. */
    public static RowMetaData metadata() {
        String xml = TmsHttpRequest.get(RuntimeEnvironment.getApplication(), "/metadata", null).body();
        RowMetaData meta = new MetaDataParser().parseDataSet(xml);
        ContextWrapper.META = meta;
        ContextWrapper.SERVICE_VERSION = meta.getInt("serviceVersion");
        RowUsers user = (RowUsers) meta.getChildRows().get("currentUser");
        if (user != null) {
            RowUsers.setCurrentUser(user);
        }
        return meta;
    }

    /** GET /dispatch/dispatchControl, kept in RowDispatchControl. */
    public static void dispatchControl() {
        String xml = TmsHttpRequest.get(RuntimeEnvironment.getApplication(), "/dispatch/dispatchControl", null).body();
        RowDispatchControl.setInstance(new DispatchControlParser().parseDataSet(xml));
    }
}
