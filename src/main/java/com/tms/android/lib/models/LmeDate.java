/*
 * Wraps a millisecond instant with two flags saying whether its date part, its time part, or both
 * carry meaning, and offers formatting, JDBC escape strings, comparisons, differences and parsing
 * of typed dates and times. No calendar is kept: each field read or write builds a fresh
 * GregorianCalendar from millis in the instance's zone, changes it, and stores the resulting
 * millis back. Clearing a flag also normalises the instant, moving the date to January 1, 1970 or
 * the time to midnight, so comparisons of partial values can work on millis. Parsing enters
 * through convertStringToDateTime, which splits on the first space and hands the pieces to
 * convertStringToDate and convertStringToTime, retrying a single token as a time when it fails as
 * a date. Output patterns come from a system property and DataFormatter and are cached in static
 * formatters on first use.
 */
package com.tms.android.lib.models;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements raw Comparable, so compareTo(Object) is the ordering that before, after and any
 * sorting use; it orders by millis alone and ignores the date and time flags.
 */
public class LmeDate implements Comparable, Cloneable {
    private static final long serialVersionUID = 3964954725655583547L;
    /**
     * Built lazily from the configured patterns on first use and reused afterwards, so a later
     * change to the date-format property or the DataFormatter time setting does not reach them.
     */
    private static DateFormat timeFormatter;
    private static DateFormat dateFormatter;
    private static DateFormat dateTimeFormatter;
    /**
     * Read once when the class loads; format falls back to this zone when no id is set, while
     * getCalendar relies on a new GregorianCalendar's own default.
     */
    private static TimeZone defaultTimeZone = TimeZone.getDefault();
    private static final String DEFAULT_DATE_FORMAT = "MM/dd/yyyy";
    private static final String DATE_BRIEF_FORMAT = "MM/dd";
    private static final String MILITARY_TIME_FORMAT = "HHmm";
    private static final String CIVILIAN_TIME_FORMAT = "hh:mmaaa";
    private static final String SQL_DATE_FORMAT = "yyyy-MM-dd";
    private static final String SQL_TIME_FORMAT = "HH:mm:ss";
    private static final String SQL_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    // so we can get some defaults
    private Context mContext;

    // internally, we use milliseconds
    private long millis;

    /**
     * Zone id, with null meaning the default; it is kept as an id and resolved through
     * TimeZone.getTimeZone on each use.
     */
    private String timeZone;
    /**
     * Whether the date and time parts carry meaning; equals, toString, toSqlString and
     * compareTo(Context, LmeDate) all branch on these two flags.
     */
    private boolean storeDate;
    private boolean storeTime;

    /**
     * Starts at the current instant and applies the date flag before the time flag, so a date-only
     * value ends at midnight today and a time-only value keeps the current time of day on January
     * 1, 1970.
     */
    private LmeDate(Context context, boolean hasDate, boolean hasTime) {
        mContext = context;
        setTimeInMillis(System.currentTimeMillis(), false);
        setHasDate(hasDate);
        setHasTime(hasTime);
    }

    private LmeDate(Context context) {
        this(context, true, true);
    }

    /**
     * A null Date gives the current instant instead; the result always has both date and time set.
     */
    public LmeDate(Context context, Date value) {
        this(context);
        if (value == null) {
            setTimeInMillis(System.currentTimeMillis(), true);
        } else {
            setTimeInMillis(value.getTime(), true);
        }
    }

    public java.sql.Date asSqlDate() {
        return new java.sql.Date(getTimeInMillis());
    }

    public Timestamp asTimestamp() {
        return new Timestamp(getTimeInMillis());
    }

    /**
     * Unlike the plain copy constructor, a null source gives the epoch rather than now, and
     * applying the flags afterwards resets whichever part of the copied instant is dropped.
     */
    private LmeDate(Context context, LmeDate value, boolean hasDate, boolean hasTime) {
        this(context);
        if (value == null) {
            setTimeInMillis(0L, true);
        } else {
            setTimeInMillis(value.millis, true);
        }
        setHasDate(hasDate);
        setHasTime(hasTime);
    }

    private LmeDate(Context context, long millis) {
        this(context);
        setTimeInMillis(millis, true);
    }

    /**
     * Copies only the instant: the flags stay at the true/true set by the delegated constructor,
     * not the source's, and a null source leaves the current instant.
     */
    private LmeDate(Context context, LmeDate value) {
        this(context, true, true);
        if (value != null) {
            setTimeInMillis(value.millis, true);
        }
    }

    /**
     * The month is the zero-based Calendar month that Calendar.set expects; the result is
     * date-only at midnight.
     */
    public LmeDate(Context context, int year, int month, int day) {
        this(context, true, false);
        set(year, month, day);
    }

    /**
     * Both bounds are copies with date and time flags set, so each renders as a JDBC ts escape,
     * rendered to the second, running from 00:00:00 to 23:59:59 of this day.
     */
    public String toSqlBetweenString() {
        return "between " + beginningOfDay(mContext).toSqlString() + 
            " and " + endOfDay(mContext).toSqlString();
    }

    /**
     * Picks the JDBC escape form that matches the flags (ts, d or t) and returns null when neither
     * part is stored.
     */
    private String toSqlString() {
        if (hasDate() && hasTime()) {
            return "{ts " + Util.singleQuote(format(SQL_DATE_TIME_FORMAT)) + "}";
        } else if (hasDate()) {
            return "{d " + Util.singleQuote(format(SQL_DATE_FORMAT)) + "}";
        } else if (hasTime()) {
            return "{t " + Util.singleQuote(format(SQL_TIME_FORMAT)) + "}";
        }
        return null;
    }

    /**
     * The loadmaster.date_format system property overrides the MM/dd/yyyy default;
     * convertStringToDate only checks whether this pattern begins with MM.
     */
    private static String getDateFormat() {
        return System.getProperty("loadmaster.date_format", DEFAULT_DATE_FORMAT); 
    }

    /**
     * A null setting or C selects the 12-hour hh:mmaaa pattern, and any other value selects HHmm.
     */
    private static String getTimeFormat() {
        String result = DataFormatter.getInstance().getTimeFormat();
        return (result == null || "C".equals(result)) 
            ? CIVILIAN_TIME_FORMAT
            : MILITARY_TIME_FORMAT;
    }

    private static String getDateTimeFormat(Context context) {
        return getDateFormat() + " " + getTimeFormat();
    }

    private static DateFormat getDateFormatter() {
        if (dateFormatter == null) {
            dateFormatter = new SimpleDateFormat(getDateFormat(), Locale.US);
        }
        return dateFormatter;
    }

    private static DateFormat getTimeFormatter(Context context) {
        if (timeFormatter == null) {
            timeFormatter = new SimpleDateFormat(getTimeFormat(), Locale.US);
        }
        return timeFormatter;
    }

    private static DateFormat getDateTimeFormatter(Context context) {
        if (dateTimeFormatter == null) {
            dateTimeFormatter = new SimpleDateFormat(getDateTimeFormat(context), Locale.US);
        }
        return dateTimeFormatter;
    }

    /**
     * Uses the cached formatters for the configured patterns and returns null when neither flag is
     * set.
     */
    public String toString() {
        String result = null;

        if (hasTime() && hasDate()) {
            result = format(getDateTimeFormatter(mContext));
        } else if (hasDate()) {
            result = format(getDateFormatter());
        } else if (hasTime()) {
            result = format(getTimeFormatter(mContext));
        }

        return result;
    }

    /**
     * Makes the same choice as toString but uses a month/day pattern without the year and builds a
     * new formatter on each call.
     */
    public String toBriefString() {
        return hasTime() && hasDate()
            ? format(DATE_BRIEF_FORMAT + " " + getTimeFormat())
            : hasDate()
            ? format(DATE_BRIEF_FORMAT)
            : hasTime()
            ? format(getTimeFormat())
            : null;
    }

    public String format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        return format(format);
    }

    /**
     * Sets the formatter's zone to this instance's zone before formatting, so the shared cached
     * formatters keep the zone of the last instance that used them.
     */
    public String format(DateFormat format) {
        format.setTimeZone(getTimeZone());
        return format.format(getTime());
    }

    /**
     * Against another LmeDate both flags and the instant must match, against a java.util.Date only
     * the instant counts, and anything else falls to Object identity.
     */
    public boolean equals(Object obj) {
        boolean equal = true;
        if (obj == null) {
            equal = false;
        } else if (obj instanceof LmeDate) {
            LmeDate other = (LmeDate)obj;
            if (other.hasTime() != hasTime() ||
                other.hasDate() != hasDate() ||
                other.getTimeInMillis() != getTimeInMillis()) {
                equal = false;
            }
        } else if (obj instanceof Date) {
            if (((Date)obj).getTime() != getTimeInMillis()) {
                equal = false;
            }
        } else {
            equal = super.equals(obj);
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit millis into an int and leaves the flags out, which stays consistent
        // with equals because equal objects always share millis.
        return (int)(millis ^ (millis >>> 32));
    }

    private long getTimeInMillis() {
        return millis;
    }

    public long dateDiff(int field, LmeDate otherDate) {
        long diff;
        // Years and months are counted on calendar fields so that partial periods are not counted;
        // every other field works from the raw millisecond difference.
        if (field == Calendar.MONTH || field == Calendar.YEAR) {
            long yearDiff = (long)(get(Calendar.YEAR) - otherDate.get(Calendar.YEAR));
            
            // adjust year
            //
            if (field == Calendar.YEAR) {
                // Drops a year that is not yet complete: one calendar year apart with day-of-year
                // 10 against 100 gives 0, and the negative case mirrors this.
                if (yearDiff > 0L && get(Calendar.DAY_OF_YEAR) < otherDate.get(Calendar.DAY_OF_YEAR)) {
                    yearDiff--;
                } else if (yearDiff < 0L && get(Calendar.DAY_OF_YEAR) > otherDate.get(Calendar.DAY_OF_YEAR)) {
                    yearDiff++;
                }

                diff = yearDiff;
            } else if (field == Calendar.MONTH) {
                long result;

                // remainder month diff
                //
                if (yearDiff == 0L) {
                    result = (long)(get(Calendar.MONTH) - otherDate.get(Calendar.MONTH));
                } else {
                    // Months left in the other value's year plus months elapsed in this one: this
                    // in month index 2 and the other in month index 10 a year earlier gives 2 +
                    // (12 - 10) = 4.
                    result = (long)(get(Calendar.MONTH) + (12 - otherDate.get(Calendar.MONTH)));
                }

                // Each full year beyond the first adds 12, so a yearDiff of 2 adds 12; for a
                // negative yearDiff the same formula subtracts.
                if (yearDiff > 1L || yearDiff < 0L) {
                    result += ((yearDiff - 1L) * 12L);
                }

                // Drops a month that is not complete by day of month, mirroring the year
                // adjustment above.
                if (result > 0L && get(Calendar.DAY_OF_MONTH) < otherDate.get(Calendar.DAY_OF_MONTH)) {
                    result--;
                } else if (result < 0L && get(Calendar.DAY_OF_MONTH) > otherDate.get(Calendar.DAY_OF_MONTH)) {
                    result++;
                }

                diff = result;
            } else {
                diff = 0;
            }
        } else {
            // Seconds, minutes and hours are each truncated from the unit below, but days are
            // rounded: 36 hours gives 2 days and -36 hours gives -1, since Math.round rounds
            // halves up; weeks are whole 7-day blocks of that rounded day count.
            long millisDiff = getTimeInMillis() - otherDate.getTimeInMillis();
            long secondsDiff = millisDiff / 1000L;
            long minutesDiff = secondsDiff / 60L;
            long hoursDiff = minutesDiff / 60L;

            diff = Math.round((double)hoursDiff / 24.0);

            long weeks = diff / 7L;

            // Fields not listed here, such as DAY_OF_MONTH or DAY_OF_YEAR, return the rounded day
            // count.
            switch (field) {
                case Calendar.SECOND:
                    diff = secondsDiff;
                    break;
                case Calendar.MINUTE:
                    diff = minutesDiff;
                    break;
                case Calendar.HOUR:
                case Calendar.HOUR_OF_DAY:
                    diff = hoursDiff;
                    break;
                case Calendar.MILLISECOND:
                    diff = millisDiff;
                    break;
                case Calendar.WEEK_OF_MONTH:
                case Calendar.WEEK_OF_YEAR:
                    // With no break this falls into the empty default, so weeks is still what gets
                    // returned.
                    diff = weeks;
                default:
                    break;
            }
        }
        return diff;
    }

    private boolean hasTime() {
        return storeTime;
    }

    /**
     * Clearing the flag sets the time of day to midnight in this instance's zone, so the dropped
     * part no longer affects equals, hashCode or millis comparisons.
     */
    private void setHasTime(boolean value) {
        storeTime = value;
        if (!value) {
            setTime(Calendar.AM, 0, 0, 0, 0);
        }
    }

    private boolean hasDate() {
        return storeDate;
    }

    /**
     * Clearing the flag moves the date to January 1, 1970 and keeps the time of day.
     */
    private void setHasDate(boolean value) {
        storeDate = value;
        if (!value) {
            set(1970, Calendar.JANUARY, 1);
        }
    }

    /**
     * returns a copy with time is set to 0
     *
     */
    public LmeDate justDate(Context context) {
        // When no time is stored this returns the same object rather than a copy, so changes made
        // through the result also change this instance.
        return hasTime()
            ? new LmeDate(context, this, true, false)
            : this;
    }

    /**
     * returns a copy with date is set to 0
     *
     */
    public LmeDate justTime(Context context) {
        // Always returns a new object, with its date moved to January 1, 1970.
        return new LmeDate(context, this, false, true);
    }

    /**
     * Returns the raw difference of the first field that differs, not just -1, 0 or 1: days 3 and
     * 17 of the same month give -14, and a null argument gives 1.
     */
    public int compareDateOnly(LmeDate date) {
        int comp = 1;
        if (date != null) {
            comp = get(Calendar.YEAR) - date.get(Calendar.YEAR);
            if (comp == 0) {
                comp = get(Calendar.MONTH) - date.get(Calendar.MONTH);
                if (comp == 0) {
                    comp = get(Calendar.DAY_OF_MONTH) - date.get(Calendar.DAY_OF_MONTH);
                }
            }
        }
        return comp;
    }

    /**
     * Goes through compareTo(Object), which compares millis only and so ignores the flags.
     */
    public boolean before(LmeDate value) {
        return compareTo(value) < 0;
    }

    public boolean after(LmeDate value) {
        return compareTo(value) > 0;
    }

    /**
     * Compares according to both sides' flags and throws IllegalArgumentException for combinations
     * it cannot line up, such as a date-only value against a time-only one.
     */
    public int compareTo(Context context, LmeDate otherValue) {
        int i;
        if (otherValue == null) {
            i = 1;
        } else {
            // Works on copies so that clearing time fields below never changes either argument.
            LmeDate value1 = new LmeDate(context, this);
            LmeDate value2 = new LmeDate(context, otherValue);
            // Two full date-times compare on the instant, reduced to -1, 0 or 1.
            if (storeDate && otherValue.storeDate && storeTime && otherValue.storeTime) {
                long diff = getTimeInMillis() - otherValue.getTimeInMillis();
                i = diff > 0L
                    ? 1
                    : diff < 0L
                    ? -1
                    : 0;
            } else if (storeDate && otherValue.storeDate) {
                // in order to compare two date objects we need to make sure
                // we zero out the time.
                if (!storeTime) { 
                    // Only the side without a stored time is cleared, so a date-time later than
                    // midnight compares as after a date-only value for the same day.
                    value1.clear(Calendar.HOUR_OF_DAY);
                    value1.clear(Calendar.HOUR);
                    value1.set(Calendar.AM_PM, Calendar.AM);
                    value1.clear(Calendar.MILLISECOND);
                    value1.clear(Calendar.MINUTE);
                    value1.clear(Calendar.SECOND);
                }
                if (!otherValue.storeTime) { 
                    value2.clear(Calendar.HOUR_OF_DAY);
                    value2.clear(Calendar.HOUR);
                    value2.set(Calendar.AM_PM, Calendar.AM);
                    value2.clear(Calendar.MILLISECOND);
                    value2.clear(Calendar.MINUTE);
                    value2.clear(Calendar.SECOND);
                }

                long diff = value1.getTimeInMillis() - value2.getTimeInMillis();
                i = diff > 0L
                    ? 1
                    : diff < 0L
                    ? -1
                    : 0;
            } else if (!storeDate && !otherValue.storeDate && 
                storeTime && otherValue.storeTime) {
                // in order to compare two time objects we need to make sure
                // only compare the time.
                int longValue1 = value1.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000 +
                    value1.get(Calendar.MINUTE) * 60 * 1000 +
                    value1.get(Calendar.SECOND) * 1000 +
                    value1.get(Calendar.MILLISECOND);
                int longValue2 = value2.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000 +
                    value2.get(Calendar.MINUTE) * 60 * 1000 +
                    value2.get(Calendar.SECOND) * 1000 +
                    value2.get(Calendar.MILLISECOND);
                // Two time-only values compare on milliseconds since midnight, so the result is
                // the signed difference, up to 86,399,999 in size, rather than -1, 0 or 1.
                i = longValue1 - longValue2;
            } else {
                // The message lists both sides' flags, for example "date,notime  vs nodate,time ".
                StringBuilder message = new StringBuilder("Dates for compareTo are not comparable: ");

                if (storeDate) {
                    message.append("date,");
                } else {
                    message.append("nodate,");
                }

                if (storeTime) {
                    message.append("time ");
                } else {
                    message.append("notime ");
                }
                message.append(" vs ");
                if (otherValue.storeDate) {
                    message.append("date,");
                } else {
                    message.append("nodate,");
                }
                if (otherValue.storeTime) {
                    message.append("time ");
                } else {
                    message.append("notime ");
                }

                throw new IllegalArgumentException(message.toString());
            }
        }
        return i;
    }

    private LmeDate beginningOfDay(Context context) {
        // Returns a copy with both flags set, pinned to 00:00:00.000 of the same day in this
        // instance's zone.
        LmeDate tempDate = new LmeDate(context, this);
        tempDate.setHasTime(true);
        tempDate.setTime(Calendar.AM, 0, 0, 0, 0);
        return tempDate;
    }

    private LmeDate endOfDay(Context context) {
        LmeDate tempDate = new LmeDate(context, this);
        tempDate.setHasTime(true);
        // PM with HOUR 11 is 23:59:59.999, the last millisecond of the day.
        tempDate.setTime(Calendar.PM, 11, 59, 59, 999);
        return tempDate;
    }

    public GregorianCalendar getCalendar() {
        // Built new on every call and never stored, so changes a caller makes to the returned
        // calendar do not write back to this object.
        GregorianCalendar calendar = new GregorianCalendar();
        if (timeZone != null) {
            calendar.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    public int get(int field) {
        return getCalendar().get(field);
    }

    public void set(int field, int value) {
        // Each setter round-trips through a new calendar and keeps only the resulting millis;
        // Calendar leniency rolls out-of-range values into the neighbouring fields.
        GregorianCalendar cal = getCalendar();
        cal.set(field, value);
        setTimeInMillis(cal.getTimeInMillis(), false);
    }

    public void setTimeZone(TimeZone zone) {
        // Only the id is kept; passing a null zone throws NullPointerException from getID.
        setTimeZone(zone.getID());
    }

    private void setTimeZone(String id) {
        timeZone = id;
    }

    private TimeZone getTimeZone() {
        return timeZone == null 
            ? defaultTimeZone
            : TimeZone.getTimeZone(timeZone);
    }

    public void add(int field, int value) {
        GregorianCalendar cal = getCalendar();
        cal.add(field, value);
        setTimeInMillis(cal.getTimeInMillis(), false);
    }

    public int getActualMaximum(int field) {
        GregorianCalendar cal = getCalendar();
        return cal.getActualMaximum(field);
    }

    public Date getTime() {
        return new Date(millis);
    }

    private void setTime(int AMorPM, int hour, int minute, int second, int millisecond) {
        GregorianCalendar cal = getCalendar();
        cal.set(Calendar.AM_PM, AMorPM);
        cal.set(Calendar.HOUR, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, millisecond);
        setTimeInMillis(cal.getTimeInMillis(), false);
    }

    public void set(int year, int month, int day) {
        GregorianCalendar cal = getCalendar();
        cal.set(year, month, day);
        setTimeInMillis(cal.getTimeInMillis(), false);
    }

    public void set(int year, int month, int day, int hourOfDay, int minute, int second) {
        GregorianCalendar cal = getCalendar();
        cal.set(year, month, day, hourOfDay, minute, second);
        setTimeInMillis(cal.getTimeInMillis(), false);
    }

    private void clear(int field) {
        GregorianCalendar cal = getCalendar();
        cal.clear(field);
        setTimeInMillis(cal.getTimeInMillis(), false);
    }

    public void clear() {
        GregorianCalendar cal = getCalendar();
        cal.clear();
        setTimeInMillis(cal.getTimeInMillis(), false);
    }

    public void setTimeInMillis(long value) {
        setTimeInMillis(value, true);
    }

    private void setTimeInMillis(long value, boolean clearCalendar) {
        millis = value;
    }

    /**
     * This does not override Object.clone, and the copy has both flags set whatever this
     * instance's flags are.
     */
    public Object clone(Context context) {
        return new LmeDate(context, this);
    }

    @Override
    public int compareTo(@NonNull Object another) {
        // Anything that is not an LmeDate, null included, counts as smaller and gives 1.
        int i = 1;
        if (another instanceof LmeDate) {
            long other = ((LmeDate)another).millis;
            i = millis > other 
                ? 1
                : millis < other
                ? -1
                : 0;
        }
        return i;
    }

    /**
     * Keywords are matched by prefix in this order and the first match wins, so each two-letter
     * keyword must come before its one-letter prefix; with M ahead of ME, ME+1 would be read as
     * month-beginning with an unparsable offset. The KW_ constants below are indices into this
     * array.
     */
    private static final String [] DATE_KEY_WORDS = {"T", "N", "ME", "WE", "QE", "YE", "M", "W", "Q", "Y"};
    private static final int KW_TODAY       = 0x00;
    private static final int KW_NOW         = 0x01;
    private static final int KW_MONTH_END   = 0x02;
    private static final int KW_WEEK_END    = 0x03;
    private static final int KW_QUARTER_END = 0x04;
    private static final int KW_YEAR_END    = 0x05;
    private static final int KW_MONTH_BEG   = 0x06;
    private static final int KW_WEEK_BEG    = 0x07;
    private static final int KW_QUARTER_BEG = 0x08;
    private static final int KW_YEAR_BEG    = 0x09;

    /**
     * Returns minutes since midnight: 2:30p parses to hour 2 PM and gives 2*60 + 30 + 720 = 870.
     */
    public static int convertStringToIntTime(Context context, String inValue) throws ParseException {
        return convertTimeToIntTime(convertStringToTime(context, inValue));
    }

    /**
     * Accepts forms such as 5pm, 2:53, 0253 or 10:15AM by noting and cutting off everything from
     * the first A or P, then padding the digits to HHmm.
     */
    private static LmeDate convertStringToTime(Context context, String inValue) throws ParseException {
        LmeDate result = new LmeDate(context, 0L);
        result.setHasDate(false);

        String value = inValue.toUpperCase();

        boolean addTwelve = false;
        boolean amSpecified = false;
        if (value.contains("A")) {
            amSpecified = true;
            value = value.substring(0,value.indexOf("A"));
        }

        if (value.contains("P")) {
            addTwelve = true;
            value = value.substring(0,value.indexOf("P"));
        }

        // A lone digit becomes two, and two digits then get 00 minutes, so 5p turns into 05 and
        // then 0500.
        if (value.length() == 1) {
            value = "0" + value;
        }

        // add zeroes if there are no mins, this
        // lets user type 5pm instead of 5:00pm
        if (value.length() == 2) {
            value = value + "00";
        }


        // this lets user type 2:53 instead of 0253
        int colonPos = value.indexOf(":");
        // 2:53 becomes 02:53 and then 0253; colonPos moves with the added zero so that the colon,
        // not a digit, is the character removed.
        if (colonPos > -1) {
            if (colonPos == 1) {
                value = "0" + value;
                colonPos++;
            }
            value = value.substring(0,colonPos) + value.substring(colonPos+1,value.length());
        }

        try {
            result.set(Calendar.AM_PM, Calendar.AM);
            // Only NumberFormatException is turned into a ParseException, with offset 0.
            int hour = Integer.parseInt(value.substring(0,2));

            // A 12 without A means noon: HOUR 24 in PM rolls leniently to 12:00 of the next day,
            // while 12A gives HOUR 24 in AM, which rolls to midnight; the date moves one day, but
            // only the time fields are read afterwards.
            if (hour == 12) {
                if (amSpecified) {
                    hour = 24; // military time for 12AM
                } else {
                    result.set(Calendar.AM_PM, Calendar.PM);
                    hour = 12 + hour;
                }
            } else if (addTwelve && hour < 12) {
                result.set(Calendar.AM_PM, Calendar.PM);
            }

            result.set(Calendar.HOUR, hour);
            result.set(Calendar.MINUTE, Integer.parseInt(value.substring(2,4)));

            return result;
        } catch (NumberFormatException e) {
            throw new ParseException("Invalid time [" + inValue + "]", 0);
        }
    }

    private static int convertTimeToIntTime(LmeDate value) {
        // HOUR runs 0 to 11, so the PM half adds 720 minutes.
        return (value.get(Calendar.HOUR) * 60) +
            value.get(Calendar.MINUTE) +
            (value.get(Calendar.AM_PM) == Calendar.AM
             ? 0
             : 12 * 60);
    }

    private static int daysInMonth(int month, int year) {
        // The month is the zero-based Calendar constant, and every year divisible by 4 gets 29
        // days in February.
        return month == Calendar.FEBRUARY
            ? (year % 4 == 0) ? 29 : 28
            // SHORT MONTHS
            : (month == Calendar.APRIL || month == Calendar.JUNE
                    || month == Calendar.SEPTEMBER || month == Calendar.NOVEMBER) ? 30 
            // ALL OTHER
            : 31;
    }

    public static int getCurrentCentury(Context context) {
        return (new LmeDate(context).get(Calendar.YEAR) / 100) * 100;
    }

    /**
     * Chooses the century that keeps the two-digit year within 25 years of the current one: with
     * the current year ending in 24, 60 maps to the previous century and 40 to the current one;
     * ending in 90, 03 maps to the next.
     */
    private static int getCenturyForYear(Context context, int twoDigitYear) {
        LmeDate temp = new LmeDate(context);

        int currCent = (temp.get(Calendar.YEAR) / 100) * 100;
        int currYear = temp.get(Calendar.YEAR) - currCent;

        if (currYear - 25 > twoDigitYear) {
            currCent += 100;
        } else if ((currYear + 25 < twoDigitYear)) {
            currCent -= 100;
        }

        return currCent;
    }

    /**
     * Empty input leaves the current instant with both flags; otherwise the parsed instant and its
     * flags are copied over.
     */
    public LmeDate(Context context, String inValue) throws ParseException {
        this(context);
        LmeDate value = convertStringToDateTime(context, inValue);
        if (value != null) {
            setTimeInMillis(value.millis, true);
            storeDate = value.storeDate;
            storeTime = value.storeTime;
        }
    }

    public static LmeDate convertStringToDateTime(Context context, String inValue) throws ParseException {
        return convertStringToDateTime(context, inValue, true);
    }

    private static LmeDate convertStringToDateTime(Context context, String inValue, boolean allowKeywords) throws ParseException {
        return convertStringToDateTime(context, inValue, getDateFormat(), allowKeywords);
    }

    private static LmeDate convertStringToDateTime(Context context, String inValue, String dateFormat, boolean allowKeywords) throws ParseException {
        LmeDate result;
        // Returns null for empty input; otherwise the trimmed text is split on its first space.
        if (Util.isEmptyString(inValue)) {
            result = null;
        } else {
            String s = inValue.trim();
            int index = s.indexOf(" ");
            // A lone A, P, AM or PM after the space is a meridiem, so 2:30 PM is joined back into
            // 2:30PM and parsed as a time only.
            if (index > 0 && s.substring(index + 1).matches("(?i)[AP]M?")) {
                result = convertStringToTime(context, s.substring(0, index) + s.substring(index + 1));
            } else if (index > 0) {
                String dateString = s.substring(0, index);
                String timeString = s.substring(index + 1);
                // For a date-time, the date part starts at midnight and the parsed time fields are
                // copied onto it before the time flag is switched on.
                result = convertStringToDate(context, dateString, dateFormat, allowKeywords);
                LmeDate time = convertStringToTime(context, timeString);
                result.setTime(time.get(Calendar.AM_PM), time.get(Calendar.HOUR), time.get(Calendar.MINUTE), time.get(Calendar.SECOND),
                    time.get(Calendar.MILLISECOND));
                result.setHasTime(true);
            } else {
                // A lone N keeps the current time with both flags set, whereas convertStringToDate
                // would turn N into today's date only.
                if (allowKeywords && s.equalsIgnoreCase("N")) {
                    result = new LmeDate(context);
                } else {
                    try {
                        // Any failure as a date is logged and the text is retried as a time: 1430
                        // fails on month 14 and becomes 14:30, while 0115 is a valid month and day
                        // and so stays a date.
                        result = convertStringToDate(context, s, dateFormat, allowKeywords);
                    } catch (Throwable e) {
                        Log.e(Util.getTag(), e.toString());
                        result = convertStringToTime(context, s);
                    }
                }
            }
        }

        return result;
    }
 
    public static LmeDate convertStringToDate(Context context, String inValue) throws ParseException {
        return convertStringToDate(context, inValue, true);
    }

    private static LmeDate convertStringToDate(Context context, String inValue, boolean allowKeywords) throws ParseException {
        return convertStringToDate(context, inValue, getDateFormat(), allowKeywords);
    }

    private static LmeDate convertStringToDate(Context context, String inValue, String dateFormat, boolean allowKeywords) throws ParseException {
        // Starts from today at midnight with only the date flag, so keywords and partial input
        // take their missing parts from the current date.
        LmeDate result = new LmeDate(context, true, false);

        String aftKeyword;
        String value = inValue.toUpperCase().trim();
        if (allowKeywords) {
            for (int i = 0; i < DATE_KEY_WORDS.length; i++) {
                // Input that starts with a keyword is handled entirely here and returns early,
                // never reaching the numeric parsing below.
                if (value.indexOf(DATE_KEY_WORDS[i]) == 0) {
                    // now get afterKeyword
                    aftKeyword = value.substring(DATE_KEY_WORDS[i].length(), value.length()).trim();
                    // Offsets in weeks, months, quarters, years or plain numbers move the date
                    // before the keyword snaps it, while a day offset is returned and added after
                    // the snap: ME+1 is the end of next month, and W+2d is two days after this
                    // week's Sunday.
                    int postSetDaysToAdd = addStringValueToDate(aftKeyword, result, i);
                    switch (i) { 
                    case KW_TODAY:
                        break;
                    case KW_NOW:
                        break;
                    case KW_MONTH_END:
                        result.set(Calendar.DAY_OF_MONTH, daysInMonth(result.get(Calendar.MONTH), result.get(Calendar.YEAR)));
                        break;
                    case KW_WEEK_END:
                        result.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                        break;
                    case KW_QUARTER_END:
                        // Gives the last month of the quarter, so month index 4 gives 4/3*3+2 = 5;
                        // the day is set to 1 before the month changes so that a day such as 31
                        // cannot roll into the following month.
                        int quarterEndMonth = (result.get(Calendar.MONTH) / 3) * 3 + 2;
                        result.set(Calendar.DAY_OF_MONTH, 1);
                        result.set(Calendar.MONTH, quarterEndMonth);
                        result.set(Calendar.DAY_OF_MONTH, daysInMonth(quarterEndMonth, result.get(Calendar.YEAR)));
                        break;
                    case KW_YEAR_END:
                        result.set(Calendar.MONTH, Calendar.DECEMBER);
                        result.set(Calendar.DAY_OF_MONTH, 31);
                        break;
                    case KW_MONTH_BEG:
                        result.set(Calendar.DAY_OF_MONTH, 1);
                        break;
                    case KW_WEEK_BEG:
                        result.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                        break;
                    case KW_QUARTER_BEG:
                        result.set(Calendar.DAY_OF_MONTH, 1);
                        // Day 1 comes first, then the first month of the quarter: month index 7
                        // gives 3*(7/3) = 6.
                        result.set(Calendar.MONTH, 3 * (result.get(Calendar.MONTH) / 3));
                        break;
                    case KW_YEAR_BEG:
                        result.set(Calendar.DAY_OF_MONTH, 1);
                        result.set(Calendar.MONTH, Calendar.JANUARY);
                        break;
                    }
                    if (postSetDaysToAdd != 0) {
                        result.add(Calendar.DAY_OF_YEAR, postSetDaysToAdd);
                    }
                    return result;
                } 
           }
       }

       // guys is entering a datetime, make it just a date
       int spacePos = value.indexOf(" ");
       // Only the part before a space is kept, so a time typed after the date is ignored here.
       if (spacePos > 0) {
           value = value.substring(0,spacePos).trim();
       }

       // Dashes count as slashes, so 1-5-24 and 1/5/24 parse alike.
       value = Util.replaceString(value, "-", "/");

       // try to format to MMDDYYYY
       if (value.indexOf("/") > 0) {
            // Slash forms are rebuilt into plain digits so that the length checks below can handle
            // them.
            int firstSlashPos = value.indexOf("/");
            String month = value.substring(0, firstSlashPos);
            String year, day;

            //handles /2/
            int secondSlashPos = value.indexOf("/", firstSlashPos + 1);
            if (secondSlashPos > 0) {
                day = value.substring(firstSlashPos + 1, secondSlashPos);
                year = value.substring(secondSlashPos + 1, value.length());
            } else {
                // two digit day (could be more than two digits)
                int dayEnd = Math.min(firstSlashPos + 3, value.length());
                // Without a second slash, the day is at most the two characters after the slash
                // and the rest is the year: 12/2524 gives day 25 and year 24, while 1/5 gives day
                // 5 and an empty year.
                day = value.substring(firstSlashPos + 1, dayEnd);

                // leftover is year (could be one or two or four digits)
                year = value.substring(dayEnd, value.length());
            }
            // Four-digit years pass as typed, one or two digits get a century from
            // getCenturyForYear, and an empty year is left for the length check below, which
            // appends the current year.
            if (year.length() != 4) {
                if (year.length() == 1) {
                    year = "0" + year;
                }

                if (year.length() == 2) {
                    int century = getCenturyForYear(context, Integer.parseInt(year)) / 100;
                    year = century + year;
                } 
            }

            if (month.length() == 1) {
                month = "0" + month;
            }
            if (day.length() == 1) {
                day = "0" + day;
            }


            // Digits are assembled month-first when the configured pattern begins with MM, and
            // day-first otherwise.
            if (dateFormat.startsWith("MM")) { 
                value = month + day + year;
            } else {
                value = day + month + year;
            }
        }

        // One or two digits are a day in the current month: 7 becomes 07 and then gets the month
        // prefixed, giving 0307 in March.
        if (value.length() <= 2) {
            // only a day was entered, use the current month

            if (value.length() == 1) {
                value = "0" + value;
            }

            // month should be from 01-12, cal is 0-11
            int month = result.get(Calendar.MONTH) + 1;

            if (dateFormat.startsWith("MM")) {
                if (month < 10) {
                    value = "0" + month + value;
                } else {
                    value = month + value;
                }
            } else {
                if (month < 10) {
                    value = "0" + month + value;
                } else {
                    value = month + value;
                }
            }
        }
        // Four digits are taken as a month and day in the current year.
        if (value.length() == 4) {
            // no year was entered, use the current one
            value = value + result.get(Calendar.YEAR);
        }
        // Six digits carry a two-digit year, and the century digits are inserted before it.
        if (value.length() == 6) {
            // two digit year, prefix the matching century
            String twoDigitYear = value.substring(4, value.length());
            value = value.substring(0, 4) + getCenturyForYear(context, Integer.parseInt(twoDigitYear)) / 100 + twoDigitYear;
        }


        // The first two digits are always read as the month, the next two as the day, and the rest
        // as the year.
        int month = Integer.parseInt(value.substring(0,2)) - 1;
        int day = Integer.parseInt(value.substring(2,4));
        int year = Integer.parseInt(value.substring(4,value.length()));

        if (month < 0 || month > 11) {
            throw new ParseException("Invalid month in date [" + inValue + "]", 0);
        }

        // Day validity follows daysInMonth, so February 29 passes in any year divisible by 4; the
        // error offset is 4 here and 0 for a bad month.
        if (day <= 0 || day > daysInMonth(month, year)) {
            throw new ParseException("Invalid number of days for this month [" + inValue + "]", 4);
        }

        // The result keeps midnight because it was created date-only.
        result.set(year,month,day);
        return result;
    }


    /**
     * Applies the offset typed after a keyword: a d suffix is returned as a day count for the
     * caller to add after the keyword snaps, while w, m, q and y suffixes, or a bare number in the
     * keyword's own unit, are added to the date here.
     */
    private static int addStringValueToDate(String userValue, LmeDate date, int keywordIndex)
    {
        int result = 0;
        int addType = Calendar.DAY_OF_YEAR;
        int addMultiplier = 1;

        if (userValue != null && userValue.length() > 0)
        {
            try {
                String s = userValue.toLowerCase();
                // Only a leading plus is removed; a minus stays and parses as a negative offset,
                // so T-3 moves back three days.
                if (s.startsWith("+")) { 
                    s = s.substring(1);
                }

                // try d,w,m,y first so we can decide if keyword offset is needed
                if (s.endsWith("d")) { 
                    addType = Calendar.DAY_OF_YEAR;
                    s = s.substring(0, s.length() - 1);
                    result = Integer.parseInt(s); 
                } else if (s.endsWith("w")) {
                    addType = Calendar.WEEK_OF_YEAR; 
                    s = s.substring(0, s.length() - 1);
                } else if (s.endsWith("m")) {
                    addType = Calendar.MONTH; 
                    s = s.substring(0, s.length() - 1);
                } else if (s.endsWith("q")) {
                    addType = Calendar.MONTH; 
                    addMultiplier = 3;
                    s = s.substring(0, s.length() - 1);
                } else if (s.endsWith("y")) {
                    addType = Calendar.YEAR;
                    s = s.substring(0, s.length() - 1);
                } else { 
                    // A bare number uses the keyword's natural unit: QE+1 adds 3 months, WE+1 adds
                    // 7 days and YE+1 adds a year.
                    switch (keywordIndex) {
                        case KW_TODAY:
                        case KW_NOW:
                            addType = Calendar.DAY_OF_YEAR;
                            break;
                        case KW_MONTH_END:
                        case KW_MONTH_BEG:
                            addType = Calendar.MONTH;
                            break;
                        case KW_WEEK_END:
                        case KW_WEEK_BEG:
                            addType = Calendar.DAY_OF_YEAR;
                            addMultiplier = 7;
                            break;
                        case KW_QUARTER_END:
                        case KW_QUARTER_BEG:
                            addType = Calendar.MONTH;
                            addMultiplier = 3;
                            break;
                        case KW_YEAR_END:
                        case KW_YEAR_BEG:
                            addType = Calendar.YEAR;
                            break;
                    }
                }

                // Non-numeric text throws here and is caught below, so T+X leaves the date
                // unchanged.
                int addVal = addMultiplier * Integer.parseInt(s);
                // this has already been handled
                if (result == 0) {
                    date.add(addType, addVal);
                }
            } catch (Throwable e) {
                Log.e(Util.getTag(), e.getMessage());
            }
        }
        return result;
    }

}
