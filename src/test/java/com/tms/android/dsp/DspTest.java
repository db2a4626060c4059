package com.tms.android.dsp;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.MetaDataParser;
import com.tms.android.testing.StandInTest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Row;

/** Base of the dsp tests: the shared records, and signing in the way the menus leave things. */
public abstract class DspTest extends StandInTest {

    /** Signs in as the user and loads the metadata and dispatch control as the sign-in and menu screens do. */
    protected void signIn(String userId) {
        DspData.fill(store);
        signedInAs(userId);
        String xml = TmsHttpRequest.get(RuntimeEnvironment.getApplication(), "/metadata", null).body();
        ContextWrapper.META = new MetaDataParser().parseDataSet(xml);
        ContextWrapper.SERVICE_VERSION = ContextWrapper.META.getInt("serviceVersion");
        com.tms.android.lib.models.RowDispatchControl.setInstance(new com.tms.android.lib.parsers.DispatchControlParser()
                .parseDataSet(TmsHttpRequest.get(RuntimeEnvironment.getApplication(), "/dispatch/dispatchControl", null).body()));
        if (ContextWrapper.META.getChildRows().containsKey("currentUser")) {
            RowUsers.setCurrentUser((RowUsers) ContextWrapper.META.getChildRows().get("currentUser"));
        }
    }

    /** Lays a list out and clicks its row. */
    protected static void clickRow(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        list.getChildAt(position).performClick();
    }

    /** Types into a field and leaves it, as the screens save a field's value when it loses focus. */
    protected static void type(android.app.Activity a, int id, String value) {
        android.widget.TextView v = (android.widget.TextView) a.findViewById(id);
        v.setText(value);
        if (v.getOnFocusChangeListener() != null) {
            v.getOnFocusChangeListener().onFocusChange(v, false);
        }
    }

    protected Row stored(String kind, String id) {
        return store.get(kind, id);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
