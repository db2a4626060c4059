/*
 * Checks the refusals and limits of the office user's mobile-comm screens. These are sending
 * without a unit or form, replying to a trailer's message, an empty inbox, a menu trimmed by
 * denied rights, and a form left behind after its unit is cleared. Each test seeds only the rows
 * its rule needs and drives the screen through the menu or a direct start. It then reads the
 * latest toast, the store or a view's visibility.
 */
package com.tms.android.mc;

import android.content.Intent;
import android.widget.ListView;

import com.tms.android.R;
import com.tms.android.edi.OfficeUserTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The rules the message jobs rest on: a unit and a form to send, no replies to trailers, an empty inbox. */
public class McRulesTest extends OfficeUserTest {

    @Test
    public void aMessageNeedsAUnitAndAForm() {
        signInOfficeUser();
        store.add("mc_unit", "id", "T100", "mc_control_id", "MCLEODMOBL", "unit_type", "T");
        McMenuActivity menu = start(McMenuActivity.class, new Intent());
        menu.findViewById(R.id.btnMcMenuSendMessage).performClick();
        McMessageSendActivity send = next(menu, McMessageSendActivity.class);
        McMessageSendGeneralFragment general = fragment(send, McMessageSendGeneralFragment.class);
        // The two entries are the blank first entry plus T100; the blank one stays selected, so no
        // form is chosen.
        waitFor(() -> ((android.widget.Spinner) general.getView().findViewById(R.id.unitNumber)).getCount() == 2);
        menu(send, R.id.menu_mc_message_send);
        assertEquals("You must select a unit and form to send.", ShadowToast.getTextOfLatestToast());
        // The refusal writes nothing to the store.
        assertEquals(0, store.all("mc_message").size());
    }

    @Test
    public void aTrailersMessageCannotBeRepliedTo() {
        signInOfficeUser();
        store.add("mc_unit", "id", "L200", "mc_control_id", "MCLEODMOBL", "unit_type", "L");
        store.add("mc_message", "id", "21", "mc_unit_no", "L200", "message_type", "I", "is_current", "Y");
        McMenuActivity menu = start(McMenuActivity.class, new Intent());
        menu.findViewById(R.id.btnMcMenuMessages).performClick();
        McMessageListActivity list = next(menu, McMessageListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter() != null);
        shadowOf(rows).performItemClick(0);
        McMessageActivity view = next(list, McMessageActivity.class);
        menu(view, R.id.menu_mc_message_reply);
        // The reply check ends when the progress bar is hidden, and idle then lets the toast be
        // posted before it is read.
        waitFor(() -> view.findViewById(R.id.progressBar).getVisibility() != android.view.View.VISIBLE);
        idle();
        assertEquals("Unable to reply to message.", ShadowToast.getTextOfLatestToast());
        // No send screen is started for a unit of type L.
        assertNull(shadowOf(view).getNextStartedActivity());
    }

    @Test
    public void anEmptyInboxSaysSo() {
        signInOfficeUser();
        McMessageListActivity list = start(McMessageListActivity.class, new Intent());
        // A results bar starting with 0 marks the empty load.
        waitFor(() -> text(list, R.id.resultsBar).startsWith("0"));
        assertEquals("No records to display.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMenuHidesWhatTheUsersRightsDeny() {
        // The deny row is stored before sign-in, and it names the position list screen as a whole,
        // so only the Positions button is hidden.
        store.add("deny", "class", "com.tms.client.loadmaster.mc.PanelMcPositionListGrid", "item", "Entire screen",
                "type", "S");
        signInOfficeUser();
        McMenuActivity menu = start(McMenuActivity.class, new Intent());
        assertEquals(android.view.View.GONE, menu.findViewById(R.id.btnMcMenuPositions).getVisibility());
        assertEquals(android.view.View.VISIBLE, menu.findViewById(R.id.btnMcMenuMessages).getVisibility());
    }

    @Test
    public void aFormStaysUnsendableOnceItsUnitIsPutBackToBlank() {
        signInOfficeUser();
        store.add("mc_unit", "id", "T100", "mc_control_id", "MCLEODMOBL", "unit_type", "T");
        store.add("mc_form", "id", "0", "vendor_id", "MCLEODMOBL", "form_type", "B", "title", "Free form",
                "form_definition", "CAPMessage\nFLD", "version_number", "1");
        McMenuActivity menu = start(McMenuActivity.class, new Intent());
        menu.findViewById(R.id.btnMcMenuSendMessage).performClick();
        McMessageSendActivity send = next(menu, McMessageSendActivity.class);
        McMessageSendGeneralFragment general = fragment(send, McMessageSendGeneralFragment.class);
        android.widget.Spinner unit = (android.widget.Spinner) general.getView().findViewById(R.id.unitNumber);
        android.widget.Spinner form = (android.widget.Spinner) general.getView().findViewById(R.id.formNumber);
        waitFor(() -> unit.getCount() == 2);
        unit.setSelection(1);
        // Choosing T100 loads its one form, and idle lets the form tab build its fields before one
        // is filled.
        waitFor(() -> form.getCount() == 1);
        idle();
        McMessageSendFormFragment formTab = fragment(send, McMessageSendFormFragment.class);
        ((android.widget.EditText) ((android.view.ViewGroup) formTab.getView().findViewById(R.id.formLayout))
                .getChildAt(1)).setText("Go to Dallas");
        unit.setSelection(0);
        // Putting the unit back to blank empties the form spinner, so the typed field no longer
        // counts and the send is refused.
        waitFor(() -> form.getCount() == 0);
        idle();
        menu(send, R.id.menu_mc_message_send);
        assertEquals("You must select a unit and form to send.", ShadowToast.getTextOfLatestToast());
    }
}
