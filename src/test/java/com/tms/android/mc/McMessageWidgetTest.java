/*
 * Checks the mobile-comm widget. Creating it starts McMessageWidget.UpdateService, which the test
 * then builds and starts by hand. The RemoteViews the service produces are applied to real views
 * to read the count, the update note and the tap action. views() reads the service's private
 * mRemoteViews field by reflection, because that field is where the built views are held.
 */
package com.tms.android.mc;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import com.tms.android.R;
import com.tms.android.edi.OfficeUserTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class McMessageWidgetTest extends OfficeUserTest {

    /** The views the service last handed to the widget manager. */
    private static RemoteViews views(McMessageWidget.UpdateService service) throws Exception {
        Field f = McMessageWidget.UpdateService.class.getDeclaredField("mRemoteViews");
        f.setAccessible(true);
        return (RemoteViews) f.get(service);
    }

    @Test
    public void theWidgetCountsUnconfirmedMessagesAndOpensTheList() throws Exception {
        signInOfficeUser();
        store.add("mc_message", "id", "11", "mc_unit_no", "T100", "message_type", "I", "is_current", "Y");
        store.add("mc_message", "id", "12", "mc_unit_no", "T100", "message_type", "I", "is_current", "Y");
        // Message 13 is not current, so two of the three messages count as unconfirmed.
        store.add("mc_message", "id", "13", "mc_unit_no", "T100", "message_type", "I", "is_current", "N");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(McMessageWidget.class, R.layout.mc_message_widget);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(McMessageWidget.UpdateService.class.getName(), start.getComponent().getClassName());
        // The service is built from the very intent that creating the widget started, so it runs
        // with the same extras.
        McMessageWidget.UpdateService service =
                Robolectric.buildService(McMessageWidget.UpdateService.class, start).create().startCommand(0, 1).get();
        // the service fills its views on a thread of its own: the tap's intent is the last thing it sets
        waitFor(() -> views(service) != null
                && views(service).apply(app, new FrameLayout(app)).findViewById(R.id.widget).hasOnClickListeners());

        // A fresh apply onto a new FrameLayout gives a view tree whose texts and click can be
        // checked.
        View widget = views(service).apply(app, new FrameLayout(app));
        assertEquals("2 unconfirmed messages", text(widget, R.id.word_title));
        assertTrue(text(widget, R.id.word_text).startsWith("Last updated"));
        widget.findViewById(R.id.widget).performClick();
        // The click's activity start does not happen at once, so the test waits for it before
        // reading the started intent.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(McMessageListActivity.class.getName(), opened.getComponent().getClassName());
    }
}
