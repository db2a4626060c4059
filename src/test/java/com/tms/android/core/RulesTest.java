/*
 * Unit checks, run under Robolectric for a real Context and TextView, of the conversion and
 * parsing rules the screens build on. Each test feeds literal input to one area (Util, LmeDate,
 * DataFormatter, TableRow.getUpdateXml, and the XML and address parsers) and asserts the exact
 * output, so a failure points at the rule that changed. The tests share only the application
 * context and use no server or store.
 */
package com.tms.android.core;

import android.content.Context;
import android.widget.TextView;

import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.models.LmeDate;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.AddressStringParser;
import com.tms.android.lib.parsers.AddressStringParser.AddressComponent;
import com.tms.android.lib.parsers.CityParser;
import com.tms.android.lib.parsers.OneRingParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules the core jobs rest on: Util's conversions, LmeDate, DataFormatter, TableRow's update XML, the parsers. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * LmeDate's parsing calls and the TextView below both take this application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void utilConvertsTypedValues() {
        // Thousands separators and trailing text are dropped, so "1,250.50 lbs" gives 1250.50 with
        // scale 2. BigDecimal.equals also compares scale, so a result of 1250.5 would fail.
        assertEquals(new BigDecimal("1250.50"), Util.sanitizeDecimal("1,250.50 lbs"));
        assertEquals(new BigDecimal("-3"), Util.sanitizeDecimal("-$3"));
        // Input with no digits gives ZERO rather than null, unlike formattedStringToDecimal, which
        // gives null for an empty string.
        assertEquals(BigDecimal.ZERO, Util.sanitizeDecimal("n/a"));
        // Accounting parentheses mean a negative amount: "($1,234.56)" gives -1234.56.
        assertEquals(new BigDecimal("-1234.56"), Util.formattedStringToDecimal("($1,234.56)"));
        assertNull(Util.formattedStringToDecimal(""));

        // Times are held as minutes: 75 is 1 hour 15, shown as "1:15", and getTimeDBValue turns it
        // back; a zero time shows as an empty string.
        assertEquals("1:15", Util.getTimeDisplayValue(75));
        assertEquals(75, Util.getTimeDBValue("1:15"));
        assertEquals(45, Util.getTimeDBValue("45 min"));
        assertEquals("", Util.getTimeDisplayValue(0));

        // getDBValue and getDisplayValue map by matching position in the two arrays. "Progress" is
        // at index 1 of shown, so it gives codes[1], "P"; a value found in neither array gives "".
        String[] shown = {"Available", "Progress"}, codes = {"A", "P"};
        assertEquals("P", Util.getDBValue("Progress", shown, codes));
        assertEquals("Available", Util.getDisplayValue("A", codes, shown));
        assertEquals("", Util.getDBValue("Delivered", shown, codes));

        assertEquals("Y", Util.getBooleanSearchValue("true"));
        assertEquals("N", Util.getBooleanSearchValue("no"));
        assertEquals("Yes", Util.getBooleanStringFromValue("Y"));
        assertEquals("ABC", Util.getFirstToken("ABC : Acme Grocers", " : "));
        // A null old value counts as equal to an empty new one, while a change in case alone
        // counts as a change.
        assertFalse(Util.hasChanged((String) null, ""));
        assertTrue(Util.hasChanged("Dallas", "dallas"));
        // 10 m/s times about 2.23694 gives 22.3694 mph, checked to within 0.001.
        assertEquals(22.3694f, Util.convertMetersPerSecToMph(10f), 0.001f);

        TextView bar = new TextView(context);
        // One item takes the singular label. When only a singular label is passed, a count of 4
        // gives "EDI Statuses", so the plural is derived from "EDI Status".
        Util.updateSearchResultCount(bar, 1, "City", "Cities");
        assertEquals("1 City", bar.getText().toString());
        Util.updateSearchResultCount(bar, 4, "EDI Status");
        assertEquals("4 EDI Statuses", bar.getText().toString());
    }

    @Test
    public void lmeDateReadsWhatUsersType() throws ParseException {
        // A dashed date with a lowercase pm time reads as 14:30 on 5 March 2024, month first;
        // months are compared against the zero-based Calendar.MARCH constant.
        LmeDate d = LmeDate.convertStringToDateTime(context, "3-5-2024 2:30pm");
        assertEquals(2024, d.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, d.get(Calendar.MONTH));
        assertEquals(5, d.get(Calendar.DAY_OF_MONTH));
        assertEquals(14, d.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, d.get(Calendar.MINUTE));

        // Time-only strings give minutes after midnight: 2:30pm is 14 × 60 + 30 = 870, and a bare
        // "5p" is 17 × 60 = 1020.
        assertEquals(870, LmeDate.convertStringToIntTime(context, "2:30pm"));
        assertEquals(17 * 60, LmeDate.convertStringToIntTime(context, "5p"));

        // "ME" gives a date on the last day of its month, and "T+1" is compared by day of year
        // against today's calendar plus one day.
        LmeDate monthEnd = LmeDate.convertStringToDate(context, "ME");
        assertEquals(monthEnd.getActualMaximum(Calendar.DAY_OF_MONTH), monthEnd.get(Calendar.DAY_OF_MONTH));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), LmeDate.convertStringToDate(context, "T+1").get(Calendar.DAY_OF_YEAR));
        assertNull(LmeDate.convertStringToDateTime(context, ""));
        // An impossible date must raise a ParseException whose message quotes the input, rather
        // than rolling over into March.
        try {
            LmeDate.convertStringToDate(context, "2/30/2024");
            fail("February 30th accepted");
        } catch (ParseException expected) {
            assertTrue(expected.getMessage().contains("2/30/2024"));
        }
    }

    @Test
    public void lmeDateReadsASpacedAmPmAndAMonthWithAOneDigitDay() throws ParseException {
        // A space before pm is accepted as well, and a month/day with no year takes the current
        // year, so 12/5 is 5 December.
        LmeDate time = LmeDate.convertStringToDateTime(context, "2:30 pm");
        assertEquals(14, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, time.get(Calendar.MINUTE));

        LmeDate date = LmeDate.convertStringToDateTime(context, "12/5");
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), date.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, date.get(Calendar.MONTH));
        assertEquals(5, date.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void dataFormatterConvertsServerDatesAndAmounts() {
        DataFormatter f = DataFormatter.getInstance();
        Calendar c = Calendar.getInstance();
        // clear() zeroes the milliseconds, so this Date can equal the one parsed from the 14-digit
        // yyyyMMddHHmmss server string.
        c.clear();
        c.set(2024, Calendar.MARCH, 5, 14, 30, 0);
        assertEquals(c.getTime(), f.dateConvert("20240305143000"));
        assertNull(f.dateConvert("yesterday"));
        // The third argument of dateOutConvert chooses a 24-hour time with no colon ("1430") over
        // a 12-hour time with AM/PM ("02:30PM").
        assertEquals("03/05/2024 02:30PM", f.dateOutConvert(c.getTime(), false, false));
        assertEquals("03/05/2024 1430", f.dateOutConvert(c.getTime(), false, true));
        // Writing to the XML date-time form and reading it back must give the same instant.
        assertEquals(c.getTime(), DataFormatter.dateFromXmlDateTimeString(DataFormatter.dateXmlConvert(c.getTime())));
        // The trailing 5 rounds up, so 12.345 gives 12.35%.
        assertEquals("12.35%", f.percentageFormat(new BigDecimal("12.345")));
        // A null second address line is left out rather than leaving an empty line.
        assertEquals("100 Commerce St\nDallas, TX 75201", DataFormatter.formatAddress("100 Commerce St", null, "Dallas", "TX", "75201"));
    }

    @Test
    public void updateXmlCarriesTheRowsValuesEscapedButNotItsInternalOnes() {
        TableRow row = new TableRow();
        row.setTableName("location");
        row.put("id", "LOC1");
        row.put("name", "Smith & Sons \"Yard\"");
        // Of the two keys starting with __, __cityDescr is left out of the XML while __name is
        // written, so the rule goes by name and not by the prefix alone.
        row.put("__cityDescr", "internal");
        row.put("__name", "shipper");
        // setCurrency with an empty currency code still yields charge_c USD and a charge_r of 1
        // beside the amount.
        row.setCurrency("charge", new BigDecimal("12.50"), "");
        String xml = row.getUpdateXml();
        assertTrue(xml, xml.startsWith("<location "));
        assertTrue(xml, xml.trim().endsWith("/>"));
        // & and " are written as the numeric references &#38; and &#34; inside the attribute
        // value.
        assertTrue(xml, xml.contains("name=\"Smith &#38; Sons &#34;Yard&#34;\""));
        assertTrue(xml, xml.contains("__name=\"shipper\""));
        assertFalse(xml, xml.contains("__cityDescr"));
        assertTrue(xml, xml.contains("charge_c=\"USD\""));
        assertTrue(xml, xml.contains("charge=\"12.50\"") && xml.contains("charge_r=\"1\""));
    }

    @Test
    public void parsersReadTheServersXml() throws Exception {
        List<RowCity> cities = new CityParser(CityParser.CITY_LIST).parseDataSet("<?xml version=\"1.0\"?><list>"
                + "<city id=\"1\" name=\"Dallas\" state_id=\"TX\" zip_code=\"75201\" latitude=\"32.77\" longitude=\"-96.79\"/>"
                + "<city id=\"2\" name=\"Dallas\" state_id=\"GA\" zip_code=\"30132\"/></list>");
        assertEquals(2, cities.size());
        assertEquals("32.77", cities.get(0).getLatitude());
        // Each city element is read on its own: the second Dallas has no latitude, so its value
        // must be null and not the first city's.
        assertNull("a city without a position takes none from the one before", cities.get(1).getLatitude());
        assertEquals("GA", cities.get(1).getState());

        // OneRingParser builds the nested stops elements into the movement's stop list in document
        // order.
        RowMovement move = (RowMovement) new OneRingParser().read("<?xml version=\"1.0\"?>"
                + "<movement id=\"1001\" status=\"A\"><stops id=\"1\" movement_sequence=\"1\" city_name=\"Dallas\"/>"
                + "<stops id=\"2\" movement_sequence=\"2\" city_name=\"Memphis\"/></movement>", RowMovement.class);
        assertEquals("1001", move.getString("id"));
        List<RowStop> stops = move.getStops();
        assertEquals(2, stops.size());
        assertEquals("Memphis", stops.get(1).getString("city_name"));

        // Without a comma the parser still splits "Fort Worth TX 76102" into a two-word city, a
        // state and a zip; blank input gives null rather than an empty map.
        Map<AddressComponent, String> a = AddressStringParser.parseAddress("Fort Worth TX 76102");
        assertEquals("Fort Worth", a.get(AddressComponent.CITY));
        assertEquals("TX", a.get(AddressComponent.STATE));
        assertEquals("76102", a.get(AddressComponent.ZIP));
        assertEquals("Dallas", AddressStringParser.parseAddress("Dallas, TX").get(AddressComponent.CITY));
        assertNull(AddressStringParser.parseAddress("  "));
    }
}
