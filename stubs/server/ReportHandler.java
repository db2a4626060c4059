/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * The calls of the reports part: vital signs (dsp/report) and the report PDFs (dsp/report, ar/report).
 */
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Vital signs and report PDFs. Kinds of records used:
 * <ul>
 * <li>{@code daily_snap_profile} / {@code daily_brok_profile}: asset / brokerage vital-signs profiles
 *     (id, description, start_date_value, ...), with {@code <imageFileName>} children naming their charts;</li>
 * <li>{@code daily_snap_day} / {@code daily_brok_day}: one day of a profile: profile_id, date (yyyyMMdd)
 *     and the figures under the attribute names the app reads (Revenue, BilledRevenue, LoadedMiles, ...).
 *     The data reply lists the days by date, then a total row ("N days") and an average row ("Per day");</li>
 * <li>a chart image is a PNG bar chart, one bar a day, of the figure its name starts with
 *     ("Revenue.png" charts Revenue), else of Revenue;</li>
 * <li>{@code orders}: id, customer_id, status (A available, P in progress, D delivered, V voided),
 *     ship_date, del_date, bill_date, gl_date (yyyyMMdd...), freight_charge, fuel_charge,
 *     other_charge_total (total_charge when the three are missing), balance (open amount of a billed
 *     order, else its total), transferred (Y/N), revenue_code_id, agent_id, dispatcher_user_id,
 *     curr_movement_id;</li>
 * <li>{@code movement}: id, override_payee_id (carrier), __driver1_id, __tractor_id, __trailer1_id;</li>
 * <li>{@code payee}, {@code driver}, {@code tractor}, {@code trailer}, {@code customer}
 *     (salesperson_id), {@code salesperson} (commission_percent), {@code location}: the report's subject;</li>
 * <li>{@code service_failure}: order_id, customer_id, driver_id, payee_id, failure_date,
 *     stop_type (shipper, pickup, delivery, consignee), reason, comments;</li>
 * <li>{@code trailer} at a location: drop_location_id, drop_date, in_progress (Y/N);</li>
 * <li>{@code contact} of a carrier (parent_row_id, name, email, fax) for the rate confirmation's defaults;
 *     {@code rate_confirmation}: each confirmation sent (movementId, contactName, sendEmail, ..., sent_date).</li>
 * </ul>
 * A report is a one-page PDF whose text lines name the report, its subject, its parameters, the records
 * chosen for the range asked and their totals. An unknown subject is 404.
 */
public class ReportHandler implements Handler {

    @Override
    public void register(Router r) {
        r.get("/vitalSigns/profiles", q -> Response.list(q.store.all("daily_snap_profile")));
        r.get("/vitalSigns/brokerage/profiles", q -> Response.list(q.store.all("daily_brok_profile")));
        r.get("/vitalSigns/data", q -> days(q, "daily_snap_profile", "daily_snap_day"));
        r.get("/vitalSigns/brokerage/data", q -> days(q, "daily_brok_profile", "daily_brok_day"));
        // Charts are loaded by Picasso, which sends no token.
        r.get("/vitalSigns/image", q -> chart(q, "daily_snap_profile", "daily_snap_day")).open();
        r.get("/vitalSigns/brokerage/image", q -> chart(q, "daily_brok_profile", "daily_brok_day")).open();

        r.get("/payees/{id}/revenueReport", q -> equipmentRevenue(q, "payee", "override_payee_id",
                "Brokerage revenue"));
        r.get("/drivers/{id}/revenueReport", q -> equipmentRevenue(q, "driver", "__driver1_id",
                "Driver revenue"));
        r.get("/tractors/{id}/revenueReport", q -> equipmentRevenue(q, "tractor", "__tractor_id",
                "Tractor revenue"));
        r.get("/trailers/{id}/revenueReport", q -> equipmentRevenue(q, "trailer", "__trailer1_id",
                "Trailer revenue"));
        r.get("/serviceFailures/serviceFailuresReport", this::serviceFailures);
        r.get("/locations/{id}/trailerPool", this::trailerPool);
        r.get("/customers/{id}/agedARReport", this::agedAr);
        r.get("/customers/{id}/revenueReport", this::customerRevenue);
        r.get("/customers/{id}/unbilledOrdersReport", this::unbilledOrders);
        r.get("/salespersons/{id}/commissionReport", this::commission);

        r.get("/movements/{id}/confirmationDefaults", this::confirmationDefaults);
        r.put("/movements/{id}/sendConfirmation", this::sendConfirmation);
    }

    // ---- rate confirmation ----

    /** The carrier of a movement and the contact to confirm to: the payee's first contact, else the payee. */
    Response confirmationDefaults(Request q) {
        Row move = Crud.require(q, "movement", q.path("id"));
        Row conf = new Row("rateConfirmation").set("movementId", move.id()).set("companyId", q.companyId());
        Row payee = q.store.get("payee", move.get("override_payee_id"));
        // The document template: the carrier's own (rate_conf_template), else the standard one, 0.
        conf.set("templateNumber", payee == null ? "0" : payee.get("rate_conf_template", "0"));
        if (payee != null) {
            conf.set("carrierId", payee.id());
            List<Row> contacts = q.store.where("contact", "parent_row_id", payee.id());
            Row c = contacts.isEmpty() ? null : contacts.get(0);
            conf.set("contactId", c == null ? null : c.id());
            conf.set("contactName", c == null ? payee.get("name") : c.get("name"));
            conf.set("contactEmail", c == null ? payee.get("email_address") : c.get("email"));
            conf.set("contactFax", c == null ? payee.get("fax") : c.get("fax"));
        }
        return Response.xml(conf);
    }

    /**
     * PUT with {@code <rateConfirmation .../>}: stores it as a {@code rate_confirmation} record (sent_date
     * added). A caller that accepts a PDF gets the confirmation's PDF, else 201 with the record.
     */
    Response sendConfirmation(Request q) {
        Row move = Crud.require(q, "movement", q.path("id"));
        Row conf = Crud.as("rate_confirmation", q.bodyXml());
        if (!conf.has("contactName")) {
            throw new HttpError(400, "A contact name is required");
        }
        if (conf.isTrue("sendEmail") && !conf.has("contactEmail")) {
            throw new HttpError(400, "An email address is required to email the confirmation");
        }
        if (conf.isTrue("sendFax") && !conf.has("contactFax")) {
            throw new HttpError(400, "A fax number is required to fax the confirmation");
        }
        conf.remove("id");
        conf.set("movementId", move.id()).set("sent_date", q.store.timestamp());
        Row stored = q.store.create(conf);
        String accept = q.header("Accept");
        if (accept != null && accept.contains("application/pdf")) {
            Report rep = new Report("Rate confirmation", move, null, null, q);
            Row payee = q.store.get("payee", move.get("override_payee_id"));
            rep.line("Carrier: " + (payee == null ? "" : payee.id() + " " + payee.get("name", "")));
            rep.line("Contact: " + stored.get("contactName") + "  " + stored.get("contactEmail", "") + "  "
                    + stored.get("contactFax", ""));
            for (Row o : q.store.where("orders", "curr_movement_id", move.id())) {
                rep.line("Order " + o.id() + "  " + amount(revenue(o, true, true)));
            }
            if (stored.has("memo")) {
                rep.line("Memo: " + stored.get("memo"));
            }
            return rep.pdf();
        }
        return Response.xml(201, stored);
    }

    // ---- vital signs ----

    private static List<Row> daysOf(Request q, String profileKind, String dayKind) {
        Row profile = Crud.require(q, profileKind, q.requireParam("id"));
        List<Row> days = q.store.where(dayKind, "profile_id", profile.id());
        Collections.sort(days, Search.comparator("date"));
        return days;
    }

    /** GET …/data?id: {@code <DailySnapshot>} with a {@code <day>} per day, then the total and the average. */
    Response days(Request q, String profileKind, String dayKind) {
        List<Row> days = daysOf(q, profileKind, dayKind);
        Row root = new Row("DailySnapshot");
        Map<String, Double> sums = new LinkedHashMap<>();
        for (Row d : days) {
            Row day = new Row("day");
            Date date = Store.parseDate(d.get("date"));
            if (date != null) {
                day.set("Date", new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(date));
                day.set("dayOfWeek", new SimpleDateFormat("EEEE", Locale.US).format(date));
            }
            for (Map.Entry<String, String> e : d.attributes().entrySet()) {
                if (Character.isUpperCase(e.getKey().charAt(0))) {
                    day.set(e.getKey(), e.getValue());
                    Double v = number(e.getValue());
                    if (v != null) {
                        sums.put(e.getKey(), (sums.containsKey(e.getKey()) ? sums.get(e.getKey()) : 0) + v);
                    }
                }
            }
            root.add(day);
        }
        if (!days.isEmpty()) {
            Row total = new Row("day").set("Date", days.size() + " days").set("dayOfWeek", "");
            Row average = new Row("day").set("Date", "Per day").set("dayOfWeek", "");
            for (Map.Entry<String, Double> e : sums.entrySet()) {
                total.set(e.getKey(), amount(e.getValue()));
                average.set(e.getKey(), amount(e.getValue() / days.size()));
            }
            root.add(total).add(average);
        }
        return Response.xml(root);
    }

    /** GET …/image?id&imageName: a PNG bar chart of one figure of the profile's days; 404 for a name the profile lacks. */
    Response chart(Request q, String profileKind, String dayKind) throws IOException {
        Row profile = Crud.require(q, profileKind, q.requireParam("id"));
        String name = q.requireParam("imageName");
        boolean known = false;
        for (Row c : profile.children("imageFileName")) {
            known |= name.equals(c.text());
        }
        if (!known) {
            throw new HttpError(404, "No chart " + name + " for profile " + profile.id());
        }
        String figure = name.replaceAll("\\.png$", "");
        List<Row> days = daysOf(q, profileKind, dayKind);
        boolean any = false;
        for (Row d : days) {
            any |= d.has(figure);
        }
        if (!any) {
            figure = "Revenue";
        }
        int w = 40 + 30 * Math.max(days.size(), 1);
        BufferedImage img = new BufferedImage(w, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, 120);
        double max = 1;
        for (Row d : days) {
            Double v = number(d.get(figure));
            max = Math.max(max, v == null ? 0 : v);
        }
        g.setColor(new Color(0x1565C0));
        for (int i = 0; i < days.size(); i++) {
            Double v = number(days.get(i).get(figure));
            int h = (int) Math.round(100 * (v == null ? 0 : v) / max);
            g.fillRect(20 + 30 * i, 110 - h, 20, h);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Response.bytes("image/png", out.toByteArray());
    }

    // ---- report PDFs ----

    /** Brokerage revenue (payee) and equipment revenue (driver, tractor, trailer): orders hauled on its movements. */
    Response equipmentRevenue(Request q, String kind, String movementField, String title) {
        Row subject = Crud.require(q, kind, q.path("id"));
        Range range = new Range(q, "startDate", "endDate");
        String dateField = dateField(q.param("dateType"));
        boolean fuel = !"no".equals(q.param("includeFuelInRev"));
        boolean other = !"no".equals(q.param("includeOtherInRev"));
        List<Row> hits = new ArrayList<>();
        for (Row o : q.store.all("orders")) {
            Row m = q.store.get("movement", o.get("curr_movement_id"));
            if (m != null && subject.id().equalsIgnoreCase(m.get(movementField))
                    && range.holds(o.get(dateField)) && statusWanted(q, o)) {
                hits.add(o);
            }
        }
        Report rep = new Report(title, subject, range, dateField, q);
        rep.orders(hits, q.param("groupBy"), fuel, other, "S".equals(q.param("reportType")));
        return rep.pdf();
    }

    /** The brokerage report's status switches; orders pass when the call has none. */
    private static boolean statusWanted(Request q, Row o) {
        String s = o.get("status", "");
        String[][] flags = {{"D", "statusDelivered"}, {"A", "statusAvailable"}, {"P", "statusInProgress"}};
        for (String[] f : flags) {
            if (f[0].equalsIgnoreCase(s) && "no".equals(q.param(f[1]))) {
                return false;
            }
        }
        return true;
    }

    /** Service failures of a customer (type C), driver (D) or carrier (P). */
    Response serviceFailures(Request q) {
        String type = q.requireParam("type");
        String[][] kinds = {{"C", "customer", "customer_id"}, {"D", "driver", "driver_id"}, {"P", "payee", "payee_id"}};
        String[] k = null;
        for (String[] x : kinds) {
            if (x[0].equalsIgnoreCase(type)) {
                k = x;
            }
        }
        if (k == null) {
            throw new HttpError(400, "Unknown type " + type);
        }
        Row subject = Crud.require(q, k[1], q.requireParam("id"));
        Range range = new Range(q, "startDate", "endDate");
        List<Row> hits = new ArrayList<>();
        for (Row f : q.store.where("service_failure", k[2], subject.id())) {
            String flag = STOP_FLAGS.get(stop(f).toLowerCase(Locale.US));
            if (range.holds(f.get("failure_date")) && (flag == null || !"N".equals(q.param(flag)))) {
                hits.add(f);
            }
        }
        String sort = "O".equals(q.param("secondarySort")) ? "order_id" : "R".equals(q.param("secondarySort")) ? "reason" : "failure_date";
        Collections.sort(hits, Search.comparator(sort));
        Report rep = new Report("Service failures", subject, range, "failure_date", q);
        if (!"S".equals(q.param("reportType"))) {
            for (Row f : hits) {
                rep.line(day(f.get("failure_date")) + "  order " + f.get("order_id", "") + "  " + stop(f)
                        + "  " + f.get("reason", "")
                        + ("Y".equals(q.param("includeComments")) && f.has("comments") ? "  " + f.get("comments") : ""));
            }
        }
        rep.line("Service failures: " + hits.size());
        return rep.pdf();
    }

    private static final Map<String, String> STOP_FLAGS = new LinkedHashMap<>();

    static {
        STOP_FLAGS.put("shipper", "includeShippers");
        STOP_FLAGS.put("pickup", "includePickups");
        STOP_FLAGS.put("delivery", "includeDeliveries");
        STOP_FLAGS.put("consignee", "includeConsignees");
    }

    private static String stop(Row f) {
        return f.get("stop_type", "");
    }

    /** Trailers dropped at a location in the range, dropped at least "days" days before the end. */
    Response trailerPool(Request q) {
        Row location = Crud.require(q, "location", q.path("id"));
        Range range = new Range(q, "startDate", "endDate");
        int minDays = (int) (number(q.param("days")) == null ? 0 : number(q.param("days")));
        Report rep = new Report("Trailer pool", location, range, "drop_date", q);
        int n = 0;
        for (Row t : q.store.where("trailer", "drop_location_id", location.id())) {
            Date dropped = Store.parseDate(t.get("drop_date"));
            if (!range.holds(t.get("drop_date")) || ("no".equals(q.param("inprogress")) && t.isTrue("in_progress"))) {
                continue;
            }
            long days = TimeUnit.MILLISECONDS.toDays(range.endOr(q.store.now()).getTime() - dropped.getTime());
            if (days >= minDays) {
                rep.line("Trailer " + t.id() + "  dropped " + day(t.get("drop_date")) + "  " + days + " days"
                        + (t.isTrue("in_progress") ? "  in progress" : ""));
                n++;
            }
        }
        rep.line("Trailers: " + n);
        return rep.pdf();
    }

    /** Open billed orders of a customer, aged at ageDate: current, 31-60, 61-90, over 90 days. */
    Response agedAr(Request q) {
        Row customer = Crud.require(q, "customer", q.path("id"));
        String dateField = q.param("reportBy", "bill_date");
        Date age = q.dateParam("ageDate");
        Date cutoff = q.dateParam("invoiceCutoffDate");
        age = age == null ? q.store.now() : age;
        String[] buckets = {"Current", "31-60", "61-90", "Over 90"};
        double[] sums = new double[4];
        Report rep = new Report("Aged AR", customer, null, dateField, q);
        boolean detail = "detail".equals(q.param("reportType", "detail"));
        for (Row o : q.store.where("orders", "customer_id", customer.id())) {
            Date d = Store.parseDate(o.get(dateField, o.get("bill_date")));
            double open = o.has("balance") ? number(o.get("balance")) : revenue(o, true, true);
            if (!o.has("bill_date") || d == null || (cutoff != null && d.after(cutoff)) || open == 0
                    || (open < 0 && "no".equals(q.param("includeOpenCredits")))) {
                continue;
            }
            long days = TimeUnit.MILLISECONDS.toDays(age.getTime() - d.getTime());
            int b = days <= 30 ? 0 : days <= 60 ? 1 : days <= 90 ? 2 : 3;
            if (b == 0 && "yes".equals(q.param("pastDueOnly"))) {
                continue;
            }
            sums[b] += open;
            if (detail) {
                rep.line("Order " + o.id() + "  " + day(o.get(dateField, o.get("bill_date"))) + "  " + days + " days  "
                        + buckets[b] + "  " + amount(open));
            }
        }
        double total = 0;
        for (int i = 0; i < 4; i++) {
            rep.line(buckets[i] + ": " + amount(sums[i]));
            total += sums[i];
        }
        rep.line("Total open: " + amount(total));
        return rep.pdf();
    }

    /** Revenue of a customer's orders in the range. */
    Response customerRevenue(Request q) {
        Row customer = Crud.require(q, "customer", q.path("id"));
        Range range = new Range(q, "startDate", "endDate");
        String dateField = dateField(q.param("dateType"));
        List<Row> hits = new ArrayList<>();
        for (Row o : q.store.where("orders", "customer_id", customer.id())) {
            if (range.holds(o.get(dateField)) && !"V".equals(o.get("status"))) {
                hits.add(o);
            }
        }
        Report rep = new Report("Customer revenue", customer, range, dateField, q);
        rep.orders(hits, "yes".equals(q.param("groupBy")) ? "r" : null, !"no".equals(q.param("includeFuelInRev")),
                !"no".equals(q.param("includeOtherInRev")), "S".equals(q.param("reportType")));
        return rep.pdf();
    }

    /** A customer's orders not yet billed, shipped (S) or delivered (D) by the cutoff date. */
    Response unbilledOrders(Request q) {
        Row customer = Crud.require(q, "customer", q.path("id"));
        String dateField = "D".equals(q.param("reportBy")) ? "del_date" : "ship_date";
        Date cutoff = q.dateParam("cutoffDate");
        String transfer = q.param("transferStatus", "A");
        List<Row> hits = new ArrayList<>();
        for (Row o : q.store.where("orders", "customer_id", customer.id())) {
            Date d = Store.parseDate(o.get(dateField));
            boolean transferred = o.isTrue("transferred");
            if (!o.has("bill_date") && (cutoff == null || (d != null && !d.after(Range.endOfDay(cutoff))))
                    && ("A".equals(transfer) || ("T".equals(transfer) == transferred))
                    && (!"V".equals(o.get("status")) || "yes".equals(q.param("includeVoided")))) {
                hits.add(o);
            }
        }
        Report rep = new Report("Unbilled orders", customer, null, dateField, q);
        rep.orders(hits, null, true, true, false);
        return rep.pdf();
    }

    /** Commission on the revenue of the orders of the salesperson's customers. */
    Response commission(Request q) {
        Row sp = Crud.require(q, "salesperson", q.path("id"));
        Range range = new Range(q, "startDate", q.param("endDate") == null ? "startDate" : "endDate");
        String dateField = dateField(q.param("dateType"));
        double pct = sp.has("commission_percent") ? number(sp.get("commission_percent")) : 0;
        List<Row> hits = new ArrayList<>();
        for (Row c : q.store.where("customer", "salesperson_id", sp.id())) {
            for (Row o : q.store.where("orders", "customer_id", c.id())) {
                if (range.holds(o.get(dateField)) && !"V".equals(o.get("status"))) {
                    hits.add(o);
                }
            }
        }
        Report rep = new Report("Salesperson commission", sp, range, dateField, q);
        double total = rep.orders(hits, "c", true, true, !"D".equals(q.param("reportType", "D")));
        rep.line("Commission " + amount(pct) + "%: " + amount(total * pct / 100));
        return rep.pdf();
    }

    // ---- helpers ----

    /** First letter of a date type: S ship, B bill, D delivery. */
    private static String dateField(String type) {
        return "B".equals(type) ? "bill_date" : "D".equals(type) ? "del_date" : "ship_date";
    }

    static double revenue(Row o, boolean fuel, boolean other) {
        if (!o.has("freight_charge") && !o.has("fuel_charge") && !o.has("other_charge_total")) {
            Double t = number(o.get("total_charge"));
            return t == null ? 0 : t;
        }
        double r = zero(o.get("freight_charge"));
        return r + (fuel ? zero(o.get("fuel_charge")) : 0) + (other ? zero(o.get("other_charge_total")) : 0);
    }

    private static double zero(String s) {
        Double v = number(s);
        return v == null ? 0 : v;
    }

    static Double number(String s) {
        if (s == null) {
            return null;
        }
        try {
            return Double.parseDouble(s.trim().replace(",", "").replace("$", "").replace("%", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String amount(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static String day(String stored) {
        Date d = Store.parseDate(stored);
        return d == null ? "" : new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(d);
    }

    /** A date range from two parameters (M/d/yyyy or the server's format); a missing end is open. */
    static final class Range {
        final Date start;
        final Date end;

        Range(Request q, String startParam, String endParam) {
            start = q.dateParam(startParam);
            Date e = q.dateParam(endParam);
            end = e == null ? null : endOfDay(e);
        }

        static Date endOfDay(Date d) {
            return new Date(d.getTime() + TimeUnit.DAYS.toMillis(1) - 1);
        }

        boolean holds(String stored) {
            Date d = Store.parseDate(stored);
            return d != null && (start == null || !d.before(start)) && (end == null || !d.after(end));
        }

        Date endOr(Date dflt) {
            return end == null ? dflt : end;
        }

        @Override
        public String toString() {
            SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            return (start == null ? "..." : f.format(start)) + " - " + (end == null ? "..." : f.format(end));
        }
    }

    /** The text lines of one report, written as a one-page PDF. */
    static final class Report {
        final List<String> lines = new ArrayList<>();

        Report(String title, Row subject, Range range, String dateField, Request q) {
            lines.add(title);
            lines.add(subject.kind() + " " + subject.id() + (subject.has("name") ? " " + subject.get("name") : ""));
            if (range != null) {
                lines.add("Range (" + dateField + "): " + range);
            }
            StringBuilder p = new StringBuilder("Parameters:");
            for (Map.Entry<String, String> e : new TreeMap<>(q.params()).entrySet()) {
                p.append(' ').append(e.getKey()).append('=').append(e.getValue());
            }
            lines.add(p.toString());
        }

        void line(String s) {
            lines.add(s);
        }

        /** Lists orders (unless summary), with subtotals by a group letter, and the total; returns the total. */
        double orders(List<Row> orders, String groupBy, boolean fuel, boolean other, boolean summary) {
            Map<String, String> groupFields = new LinkedHashMap<>();
            groupFields.put("a", "agent_id");
            groupFields.put("c", "customer_id");
            groupFields.put("d", "dispatcher_user_id");
            groupFields.put("r", "revenue_code_id");
            groupFields.put("p", "planner");
            String field = groupBy == null ? null : groupFields.get(groupBy);
            Map<String, double[]> groups = new TreeMap<>();
            double total = 0;
            List<Row> sorted = new ArrayList<>(orders);
            Collections.sort(sorted, Search.comparator("id"));
            for (Row o : sorted) {
                double r = revenue(o, fuel, other);
                total += r;
                if (field != null) {
                    String key = o.get(field, "(none)");
                    double[] g = groups.containsKey(key) ? groups.get(key) : new double[2];
                    g[0]++;
                    g[1] += r;
                    groups.put(key, g);
                }
                if (!summary) {
                    lines.add("Order " + o.id() + "  customer " + o.get("customer_id", "") + "  status "
                            + o.get("status", "") + "  " + amount(r));
                }
            }
            for (Map.Entry<String, double[]> g : groups.entrySet()) {
                lines.add(field + " " + g.getKey() + ": " + (int) g.getValue()[0] + " orders  " + amount(g.getValue()[1]));
            }
            lines.add("Orders: " + orders.size() + "  Total: " + amount(total));
            return total;
        }

        Response pdf() {
            return Response.pdf(lines.toArray(new String[0]));
        }
    }
}
