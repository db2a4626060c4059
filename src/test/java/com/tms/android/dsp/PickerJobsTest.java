/*
 * Checks three pickers: the order's commodity lookup, a reference number's qualifier lookup, and
 * the delay-code list for an LTL driver. thumbs() adds the lookup definitions all three draw on:
 * one commodity, one qualifier and two delay codes. Each test opens its screen with a hand-built
 * intent, taps row 0 of the picker and checks what the screen or the picker's result holds.
 */
package com.tms.android.dsp;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.tms.android.R;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.parsers.OrderParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.tms.android.testing.Lists.tapRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The pickers of the order and stop screens and the LTL driver's delay-code picker. */
public class PickerJobsTest extends DspTest {

    private void thumbs() {
        store.add(server.Xml.parse("<thumb kind=\"COMMODITY\" minSearchChars=\"0\" resultField=\"id\">"
                + "<col name=\"id\" title=\"Code\"/><col name=\"descr\" title=\"Description\"/>"
                + "<col name=\"hazmat\" title=\"Hazmat\"/><row id=\"PAINT\" descr=\"Paint, flammable\" hazmat=\"Y\"/></thumb>"));
        store.add(server.Xml.parse("<thumb kind=\"QUALIFIER\" minSearchChars=\"0\" resultField=\"id\">"
                + "<col name=\"id\" title=\"Code\"/><col name=\"descr\" title=\"Qualifier\"/>"
                + "<row id=\"PO\" descr=\"Purchase order\"/></thumb>"));
        store.add(server.Xml.parse("<thumb kind=\"DELAY_CODE\" minSearchChars=\"0\" resultField=\"id\">"
                + "<col name=\"id\" title=\"Code\"/><col name=\"descr\" title=\"Reason\"/>"
                + "<row id=\"WX\" descr=\"Weather\"/><row id=\"TR\" descr=\"Traffic\"/></thumb>"));
    }

    @Test
    public void commodityIsPickedFromTheFullRowList() {
        signIn("JSMITH");
        thumbs();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class);
        // The order screen gets order 5001 parsed from its detail, as a search would hand it over.
        i.putExtra("data", new OrderParser(OrderParser.ORDER_DETAIL).parseDataSet(TmsHttpRequest.get(RuntimeEnvironment.getApplication(),
                "/orders/5001", null).body()).get(0));
        OrderActivity order = start(OrderActivity.class, i);
        shadowOf(order).clickMenuItem(R.id.menu_edit);
        order.findViewById(R.id.commodityThumb).performClick();
        // peek leaves the intent recorded, so returnResult can pop it afterwards.
        Intent lookup = shadowOf(order).peekNextStartedActivityForResult().intent;
        // The picker is actually started with the recorded intent so its list can be tapped.
        ThumbListFullRowActivity list = start(ThumbListFullRowActivity.class, lookup);
        tapRow((RecyclerView) list.findViewById(R.id.searchRecyclerView), 0);
        OrderJobsTest.returnResult(order, list);
        assertEquals("PAINT", text(order, R.id.commodity));
        // PAINT's hazmat "Y" is expected to reach the order row as true.
        assertEquals(true, OrderActivity.sRowOrders.getBoolean("hazmat"));
    }

    @Test
    public void qualifierIsPickedForAReferenceNumber() {
        signIn("JSMITH");
        thumbs();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ReferenceNumberActivity.class);
        // Mode 0 and position "new" open the screen for a new reference number. Its data is the
        // first stop of order 5001.
        i.putExtra("mode", 0);
        i.putExtra("position", "new");
        i.putExtra("data", new OrderParser(OrderParser.ORDER_DETAIL).parseDataSet(TmsHttpRequest.get(RuntimeEnvironment.getApplication(),
                "/orders/5001", null).body()).get(0).getStops().get(0));
        ReferenceNumberActivity ref = start(ReferenceNumberActivity.class, i);
        ref.findViewById(R.id.qualifierThumb).performClick();
        QualifierThumbListActivity list = next(ref, QualifierThumbListActivity.class);
        tapRow((RecyclerView) list.findViewById(R.id.searchRecyclerView), 0);
        OrderJobsTest.returnResult(ref, list);
        assertEquals("PO", text(ref, R.id.qualifier));
    }

    @Test
    public void delayCodesForTheStopTypeAreListed() {
        signIn("DDRIVER_LTL");
        thumbs();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DelayCodeThumbListActivity_DPHE.class);
        // Stop type SO picks which delay codes are listed.
        i.putExtra(DelayCodeThumbListActivity_DPHE.ARG_STOP_TYPE, "SO");
        i.putExtra(DelayCodeThumbListActivity_DPHE.ARG_TITLE, "Delay Codes");
        DelayCodeThumbListActivity_DPHE list = start(DelayCodeThumbListActivity_DPHE.class, i);
        tapRow((RecyclerView) list.findViewById(R.id.searchRecyclerView), 0);
        // Row 0 is WX, the first delay code defined, and the picker reports it under "result".
        assertEquals("WX", shadowOf(list).getResultIntent().getStringExtra("result"));
    }
}
