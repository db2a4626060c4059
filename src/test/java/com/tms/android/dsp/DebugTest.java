package com.tms.android.dsp;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.parsers.OrderParser;
public class DebugTest extends DspTest {
    @Test public void dump() {
        signIn("JSMITH");
        String xml = TmsHttpRequest.get(RuntimeEnvironment.getApplication(), "/orders/5001", null).body();
        System.out.println("XML=" + xml);
        System.out.println("STOPS=" + new OrderParser(1).parseDataSet(xml).get(0).getStops().size());
    }
}
