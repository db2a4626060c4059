package com.tms.android.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tms.android.lib.models.GeocodedPosition;
import com.tms.android.lib.models.Geocodable;
import com.tms.android.lib.models.RowCompany;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * General helpers shared by the whole app: logging tag, string and number conversions, dialogs
 * and keyboard, theme colours, and the signed-in session kept in the default shared preferences.
 */
public class Util {

    /**
     * The log tag of the app. EmailLog_POJO reads and clears the app's log with a logcat filter on
     * this tag, so every message must be logged under it.
     */
    public static final String TAG = "LoadMaster";

    // Preference keys. "deviceId" (the token sent as "Authorization: Token ...") is written by
    // SignInActivity and WelcomeScreenActivity's vendor login; "companyId" by the change-company
    // dialogs and the menus; "currentUser" by the menus.
    private static final String PREF_DEVICE_ID = "deviceId";
    private static final String PREF_COMPANY_ID = "companyId";
    private static final String PREF_CURRENT_USER = "currentUser";

    // Permission deny flags. DriverMenuActivity writes "locationPermsDenied" itself.
    private static final String PREF_CAMERA_DENIED = "cameraPermsDenied";
    private static final String PREF_STORAGE_DENIED = "storagePermsDenied";
    private static final String PREF_LOCATION_DENIED = "locationPermsDenied";
    private static final String PREF_CONTACTS_DENIED = "contactsPermsDenied";
    private static final String PREF_PHONE_DENIED = "phonePermsDenied";

    // Vendor credentials are stored as "<vendor>.database", "<vendor>.sessionId" and
    // "<vendor>.userName".
    private static final String[] VENDOR_KEYS = {"database", "sessionId", "userName"};

    /** 1 m/s in miles per hour. */
    private static final float MPH_PER_METER_PER_SEC = 2.23694f;

    /**
     * A dot-atom local part, "@", and a domain of dot-separated labels (letters, digits and inner
     * hyphens) ending in an alphabetic top-level domain of at least two letters.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*"
                    + "@"
                    + "([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.)+[A-Za-z]{2,63}");

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public Util() {
    }

    //--------------------------------------------------------------------------
    // Logging, strings, generic helpers
    //--------------------------------------------------------------------------

    /**
     * @return the app's log tag, "LoadMaster".
     */
    public static String getTag() {
        return TAG;
    }

    /**
     * Same as {@link #getTag()}; the context (which may be null) is not needed. It is kept so
     * callers that have one at hand can pass it.
     */
    public static String getTag(Context context) {
        return TAG;
    }

    /**
     * @return true when the string is null, empty, or only whitespace.
     */
    public static boolean isEmptyString(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Dirty check for text fields: null and "" count as the same value, otherwise the strings
     * must be equal (case and spaces matter).
     */
    public static boolean hasChanged(String original, String current) {
        String a = original == null ? "" : original;
        String b = current == null ? "" : current;
        return !a.equals(b);
    }

    /**
     * Dirty check for dates: two nulls are unchanged, one null is a change, otherwise the
     * instants must be equal.
     */
    public static boolean hasChanged(Date original, Date current) {
        if (original == null || current == null) {
            return original != current;
        }
        return original.getTime() != current.getTime();
    }

    /**
     * Dirty check for flags; a null flag counts as false.
     */
    public static boolean hasChanged(Boolean original, Boolean current) {
        boolean a = original != null && original;
        boolean b = current != null && current;
        return a != b;
    }

    /**
     * Dirty check for numbers and positions: two nulls are unchanged, one null is a change.
     */
    public static boolean hasChanged(Integer original, Integer current) {
        if (original == null || current == null) {
            return original != current;
        }
        return original.intValue() != current.intValue();
    }

    public static boolean hasChanged(char original, char current) {
        return original != current;
    }

    /**
     * @return the text before the first separator, trimmed, e.g. ("ABC : Name", " : ") gives
     * "ABC". Text without the separator is returned trimmed; null gives "".
     */
    public static String getFirstToken(String text, String separator) {
        if (text == null) {
            return "";
        }
        if (separator == null || separator.length() == 0) {
            return text.trim();
        }
        int pos = text.indexOf(separator);
        return (pos >= 0 ? text.substring(0, pos) : text).trim();
    }

    /**
     * Replaces every occurrence of find (taken literally, not as a pattern). A null source gives
     * null; a null or empty find leaves the source unchanged.
     */
    public static String replaceString(String source, String find, String replace) {
        if (source == null || find == null || find.length() == 0) {
            return source;
        }
        return source.replace(find, replace == null ? "" : replace);
    }

    /**
     * Wraps the value in single quotes, doubling any single quote inside it (SQL literal style):
     * "O'Hare" gives "'O''Hare'". Null is treated as "".
     */
    public static String singleQuote(String value) {
        String s = value == null ? "" : value;
        return "'" + s.replace("'", "''") + "'";
    }

    /**
     * Logs the action, data and every extra of the intent (debug level).
     */
    public static void dumpIntent(Intent intent) {
        if (intent == null) {
            Log.d(TAG, "dumpIntent: null intent");
            return;
        }
        Log.d(TAG, "dumpIntent: action=[" + intent.getAction() + "], data=[" + intent.getData() + "]");
        Bundle extras = intent.getExtras();
        if (extras == null || extras.isEmpty()) {
            Log.d(TAG, "dumpIntent: no extras");
            return;
        }
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            Log.d(TAG, "dumpIntent: [" + key + "]=[" + value + "]"
                    + (value != null ? " (" + value.getClass().getSimpleName() + ")" : ""));
        }
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it. A null stream gives "".
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        if (is == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            is.close();
        }
    }

    /**
     * Java-serializes the object and returns it Base64-encoded, so it can travel where only
     * strings fit (e.g. a PersistableBundle). See {@link #deserializeToTableRow(String)}.
     */
    public static String serializeToString(Serializable objToSerialize) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        try {
            oos.writeObject(objToSerialize);
        } finally {
            oos.close();
        }
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * The inverse of {@link #serializeToString(Serializable)}; callers cast to the row subclass.
     */
    public static TableRow deserializeToTableRow(String serializedStr)
            throws IOException, ClassNotFoundException {
        if (serializedStr == null) {
            throw new IOException("Nothing to deserialize");
        }
        byte[] data;
        try {
            data = Base64.decode(serializedStr, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("Bad Base64 data", e);
        }
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            return (TableRow) ois.readObject();
        } finally {
            ois.close();
        }
    }

    /**
     * A process-unique positive id for views and notifications (same range rules as
     * View.generateViewId: never 0 and never in the 0x7Fxxxxxx range of aapt's resource ids).
     */
    public static int generateViewId() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) {
                newValue = 1;
            }
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public static float convertMetersPerSecToMph(float metersPerSec) {
        return metersPerSec * MPH_PER_METER_PER_SEC;
    }

    //--------------------------------------------------------------------------
    // Numbers, booleans, lookups for forms
    //--------------------------------------------------------------------------

    /**
     * Parses a typed amount or weight. Everything but digits, the first '.' and a minus sign is
     * dropped, so "1,250.50 lbs" gives 1250.50 and "-$3" gives -3. Empty text or text without
     * digits gives 0 (never null).
     */
    public static BigDecimal sanitizeDecimal(String value) {
        BigDecimal result = parseDecimal(value, '.', (char) 0);
        return result == null ? BigDecimal.ZERO : result;
    }

    /**
     * Parses text formatted for display in the device's locale, such as a currency amount
     * ("$1,234.56", "(1,234.56)" for a negative) or a "%f" formatted number. Grouping
     * separators, currency symbols and spaces are ignored. Returns null for empty text or text
     * without digits.
     */
    public static BigDecimal formattedStringToDecimal(String value) {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        return parseDecimal(value, symbols.getDecimalSeparator(), symbols.getMonetaryDecimalSeparator());
    }

    /**
     * Keeps the digits and the first decimal separator (either of the two given); a '-' anywhere
     * or a pair of parentheses makes the result negative.
     */
    private static BigDecimal parseDecimal(String value, char decimalSep, char altDecimalSep) {
        if (isEmptyString(value)) {
            return null;
        }
        StringBuilder digits = new StringBuilder();
        boolean hasDigit = false;
        boolean hasPoint = false;
        boolean negative = value.indexOf('-') >= 0
                || (value.indexOf('(') >= 0 && value.indexOf(')') > value.indexOf('('));
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
                hasDigit = true;
            } else if ((c == decimalSep || (altDecimalSep != 0 && c == altDecimalSep)) && !hasPoint) {
                digits.append('.');
                hasPoint = true;
            }
        }
        if (!hasDigit) {
            return null;
        }
        if (digits.charAt(0) == '.') {
            digits.insert(0, '0');
        }
        if (digits.charAt(digits.length() - 1) == '.') {
            digits.setLength(digits.length() - 1);
        }
        BigDecimal result = new BigDecimal(digits.toString());
        return negative ? result.negate() : result;
    }

    /**
     * Converts a flag from a search form to the server's search value: "true"/"Y"/"yes" give "Y",
     * "false"/"N"/"no" give "N" (case ignored). Null gives "", other text is returned unchanged.
     */
    public static String getBooleanSearchValue(String value) {
        if (value == null) {
            return "";
        }
        String v = value.trim();
        if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("Y") || v.equalsIgnoreCase("yes")) {
            return "Y";
        }
        if (v.equalsIgnoreCase("false") || v.equalsIgnoreCase("N") || v.equalsIgnoreCase("no")) {
            return "N";
        }
        return value;
    }

    /**
     * Display text of a stored flag: "Y"/"true"/"yes" give "Yes", any other non-empty value gives
     * "No", empty or null gives "".
     */
    public static String getBooleanStringFromValue(String value) {
        if (isEmptyString(value)) {
            return "";
        }
        String v = value.trim();
        return (v.equalsIgnoreCase("Y") || v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes"))
                ? "Yes" : "No";
    }

    /**
     * @return "Yes" for true, "No" for false, "" for null.
     */
    public static String getStringFromBoolean(Boolean value) {
        if (value == null) {
            return "";
        }
        return value ? "Yes" : "No";
    }

    /**
     * Formats a number of minutes as hours and minutes, "H:MM": 5 gives "0:05", 75 gives "1:15".
     * Null, zero or negative gives "" (no time recorded).
     */
    public static String getTimeDisplayValue(Integer minutes) {
        if (minutes == null || minutes <= 0) {
            return "";
        }
        return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * The inverse of {@link #getTimeDisplayValue(Integer)}: "1:15" gives 75. Text without a
     * colon is read as whole minutes ("45" or "45 min" gives 45). Empty or unreadable text
     * gives 0.
     */
    public static int getTimeDBValue(String displayValue) {
        if (isEmptyString(displayValue)) {
            return 0;
        }
        String v = displayValue.trim();
        try {
            int colon = v.indexOf(':');
            if (colon >= 0) {
                String h = v.substring(0, colon).trim();
                String m = leadingDigits(v.substring(colon + 1).trim());
                int hours = h.length() == 0 ? 0 : Integer.parseInt(h);
                int mins = m.length() == 0 ? 0 : Integer.parseInt(m);
                return hours * 60 + mins;
            }
            String m = leadingDigits(v);
            return m.length() == 0 ? 0 : Integer.parseInt(m);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String leadingDigits(String s) {
        int i = 0;
        while (i < s.length() && Character.isDigit(s.charAt(i))) {
            i++;
        }
        return s.substring(0, i);
    }

    /**
     * Maps a display value to its stored code by position: the value's index in displayValues
     * picks the entry of dbValues. An unknown value (or a missing code) gives "".
     */
    public static String getDBValue(String displayValue, String[] displayValues, String[] dbValues) {
        return mapByIndex(displayValue, displayValues, dbValues);
    }

    /**
     * The inverse of {@link #getDBValue}: the code's index in dbValues picks the entry of
     * displayValues. An unknown code gives "".
     */
    public static String getDisplayValue(String dbValue, String[] dbValues, String[] displayValues) {
        return mapByIndex(dbValue, dbValues, displayValues);
    }

    private static String mapByIndex(String value, String[] from, String[] to) {
        if (value == null || from == null || to == null) {
            return "";
        }
        for (int i = 0; i < from.length; i++) {
            if (value.equals(from[i])) {
                return i < to.length && to[i] != null ? to[i] : "";
            }
        }
        return "";
    }

    /**
     * @return the position of the first item whose text equals the value, or 0 when none does.
     */
    public static int getSpinnerPosition(Spinner spinner, String value) {
        if (spinner == null || spinner.getAdapter() == null) {
            return 0;
        }
        String v = value == null ? "" : value;
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            Object item = spinner.getAdapter().getItem(i);
            if (item != null && v.equals(item.toString())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Positions a spinner whose items start with a stored one-letter code (e.g. "A - Available"
     * for "A"): the first item whose first character equals the value's first character. An
     * empty value picks the first empty item; no match gives 0.
     */
    public static int getSpinnerFirstCharPosition(Spinner spinner, String value) {
        if (spinner == null || spinner.getAdapter() == null) {
            return 0;
        }
        boolean emptyValue = value == null || value.length() == 0;
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            Object item = spinner.getAdapter().getItem(i);
            String text = item == null ? "" : item.toString();
            if (emptyValue) {
                if (text.length() == 0) {
                    return i;
                }
            } else if (text.length() > 0 && text.charAt(0) == value.charAt(0)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Text of a lookup ("thumb") field for display: the id alone, or "id : description" when the
     * row holds a description under "__" + idField + "Descr".
     */
    public static String getThumbDisplayString(TableRow row, String idField) {
        return getThumbDisplayString(row, idField, "__" + idField + "Descr");
    }

    /**
     * Text of a lookup ("thumb") field for display: "id : description", e.g. "F1 : North"; just
     * the id when the description is empty, and "" when the id is empty or the row is null.
     */
    public static String getThumbDisplayString(TableRow row, String idField, String descrField) {
        if (row == null || idField == null) {
            return "";
        }
        String id = row.getString(idField);
        if (isEmptyString(id)) {
            return "";
        }
        String descr = descrField == null ? "" : row.getString(descrField);
        return isEmptyString(descr) ? id : id + " : " + descr;
    }

    /**
     * Syntax check of an e-mail address such as "jane.doe@example.com": a local part of
     * dot-separated atoms, "@", and a domain name with an alphabetic top-level domain.
     * Surrounding spaces are ignored; null or empty gives false.
     */
    public static boolean isEmailValid(String email) {
        if (isEmptyString(email)) {
            return false;
        }
        String e = email.trim();
        return e.length() <= 254 && EMAIL_PATTERN.matcher(e).matches();
    }

    //--------------------------------------------------------------------------
    // UI helpers
    //--------------------------------------------------------------------------

    public static void showDialogError(Context context, String message) {
        showDialogError(context, message, null);
    }

    /**
     * Shows an error dialog with an OK button that runs the listener (when given). Without an
     * activity to show it on (e.g. an application context, or a finishing activity) the message
     * is shown as a toast instead and the listener is not run. Safe to call from any thread.
     */
    public static void showDialogError(Context context, String message,
                                       DialogInterface.OnClickListener listener) {
        showDialog(context, "Error", android.R.drawable.ic_dialog_alert, message, listener);
    }

    public static void showDialogInfo(Context context, String message) {
        showDialogInfo(context, message, null);
    }

    /**
     * Shows an information dialog with an OK button that runs the listener (when given). Falls
     * back to a toast like {@link #showDialogError(Context, String, DialogInterface.OnClickListener)}.
     */
    public static void showDialogInfo(Context context, String message,
                                      DialogInterface.OnClickListener listener) {
        showDialog(context, "Information", android.R.drawable.ic_dialog_info, message, listener);
    }

    private static void showDialog(final Context context, final String title, final int iconId,
                                   final String message,
                                   final DialogInterface.OnClickListener listener) {
        if (context == null) {
            Log.e(TAG, title + ": " + message);
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Activity activity = findActivity(context);
                if (activity != null && !activity.isFinishing()) {
                    new AlertDialog.Builder(activity)
                            .setTitle(title)
                            .setIcon(iconId)
                            .setMessage(message)
                            .setCancelable(listener == null)
                            .setPositiveButton(android.R.string.ok, listener)
                            .show();
                } else {
                    Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }
            }
        };
        runOnMainThread(show);
    }

    /** Runs the task now on the main thread, or posts it there from any other thread. */
    static void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    /** The activity behind the context, unwrapping context wrappers; null for other contexts. */
    static Activity findActivity(Context context) {
        Context c = context;
        while (c != null) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            if (c instanceof android.content.ContextWrapper) {
                Context base = ((android.content.ContextWrapper) c).getBaseContext();
                if (base == c) {
                    return null;
                }
                c = base;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Focuses the view and opens the soft keyboard for it (once the view is attached).
     */
    public static void showSoftKeyboard(final View view, Context context) {
        if (view == null) {
            return;
        }
        final Context ctx = context != null ? context : view.getContext();
        view.requestFocus();
        view.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm =
                        (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    /**
     * Closes the soft keyboard of the activity's focused view (or its window).
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null && activity.getWindow() != null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Fills the results bar with the count, e.g. "0 Results", "1 Result", "12 Results".
     */
    public static void updateSearchResultCount(TextView resultsBar, int count) {
        updateSearchResultCount(resultsBar, count, "Result", "Results");
    }

    /**
     * Fills the results bar with the count and the noun, pluralised in the English way: "1
     * Carrier", "3 Carriers", "2 Rapid Alert Messages", "4 EDI Statuses", "5 Cities".
     */
    public static void updateSearchResultCount(TextView resultsBar, int count, String singular) {
        String noun = singular == null ? "Result" : singular.trim();
        updateSearchResultCount(resultsBar, count, noun, pluralize(noun));
    }

    /**
     * Fills the results bar with "count noun", using the singular noun only for a count of 1.
     */
    public static void updateSearchResultCount(TextView resultsBar, int count, String singular,
                                               String plural) {
        if (resultsBar == null) {
            return;
        }
        String noun = count == 1 ? singular : plural;
        resultsBar.setText(noun == null ? String.valueOf(count) : count + " " + noun.trim());
    }

    /** English plural of the last word of a noun phrase. */
    static String pluralize(String noun) {
        if (noun == null || noun.length() == 0) {
            return noun;
        }
        String lower = noun.toLowerCase(Locale.US);
        if (lower.endsWith("s") || lower.endsWith("x") || lower.endsWith("z")
                || lower.endsWith("ch") || lower.endsWith("sh")) {
            return noun + "es";
        }
        if (lower.endsWith("y") && noun.length() > 1
                && "aeiou".indexOf(lower.charAt(lower.length() - 2)) < 0) {
            return noun.substring(0, noun.length() - 1) + "ies";
        }
        return noun + "s";
    }

    /** The theme's primary text colour. */
    public static int getTextColorPrimary(Context context) {
        return resolveThemeColor(context, android.R.attr.textColorPrimary, null, 0xDE000000);
    }

    /** The theme's secondary text colour. */
    public static int getTextColorSecondary(Context context) {
        return resolveThemeColor(context, android.R.attr.textColorSecondary, null, 0x8A000000);
    }

    /** The theme's primary text colour in its disabled state. */
    public static int getTextColorDisabled(Context context) {
        return resolveThemeColor(context, android.R.attr.textColorPrimary,
                new int[]{-android.R.attr.state_enabled}, 0x61000000);
    }

    /** The colour of links (the app's link_blue). */
    public static int getTextColorLink(Context context) {
        if (context == null) {
            return 0xFF0645AD;
        }
        return ContextCompat.getColor(context, R.color.link_blue);
    }

    /** The theme's window background colour, used as the normal row and card background. */
    public static int getColorBackground(Context context) {
        return resolveThemeColor(context, android.R.attr.colorBackground, null, 0xFFFAFAFA);
    }

    /** Background colour of highlighted rows. */
    public static int getYellowHighlightColor(Context context) {
        if (context == null) {
            return 0xFFFFF9C4;
        }
        return ContextCompat.getColor(context, R.color.yellowHighlightColor);
    }

    private static int resolveThemeColor(Context context, int attr, int[] state, int fallback) {
        if (context == null) {
            return fallback;
        }
        try {
            TypedValue tv = new TypedValue();
            if (!context.getTheme().resolveAttribute(attr, tv, true)) {
                return fallback;
            }
            if (tv.resourceId != 0) {
                ColorStateList list = ContextCompat.getColorStateList(context, tv.resourceId);
                if (list != null) {
                    return state == null ? list.getDefaultColor()
                            : list.getColorForState(state, fallback);
                }
            }
            if (tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return tv.data;
            }
        } catch (Exception e) {
            Log.w(TAG, "resolveThemeColor: unable to resolve attribute " + attr, e);
        }
        return fallback;
    }

    /**
     * Shows the current company's name (CURRENT_COMPANY, else the metadata's current company) in
     * the text logo. Without a company the text is left as it is.
     */
    public static void setLogoTextFromCompany(TextView textLogo) {
        if (textLogo == null) {
            return;
        }
        TableRow company = ContextWrapper.CURRENT_COMPANY;
        if (company == null && ContextWrapper.META != null) {
            company = getCurrentCompany(ContextWrapper.META);
        }
        if (company != null && !isEmptyString(company.getString("name"))) {
            textLogo.setText(company.getString("name"));
        }
    }

    /**
     * @return true when some activity can handle the action (e.g. image capture).
     */
    public static boolean isIntentAvailable(Context context, String action) {
        if (context == null || action == null) {
            return false;
        }
        Intent intent = new Intent(action);
        List<?> list = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() > 0;
    }

    /**
     * Shows the place in the maps app: straight away when it already has coordinates, otherwise
     * after geocoding its address with the server (GET /geocode).
     */
    public static void launchMap(Context context, Geocodable location) {
        if (context == null || location == null) {
            return;
        }
        if (!isEmptyString(location.getLatitude()) && !isEmptyString(location.getLongitude())) {
            GeocodedPosition.launchMap(context, location);
        } else {
            try {
                GeocodedPosition.callGeocodeService(context, location);
            } catch (Exception e) {
                Log.e(TAG, "launchMap: unable to geocode the address", e);
                Toast.makeText(context.getApplicationContext(), "Unable to locate this address.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The authority of the app's GenericFileProvider: the package name + ".fileprovider".
     */
    public static String getFileProviderAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    /**
     * A content:// URI for the file through the app's GenericFileProvider, to share it with
     * other apps (e-mail attachments, camera output) or read it back. When the provider does not
     * cover the file, a file:// URI is returned. A null file gives null.
     */
    public static Uri UriFromFile(Context context, File file) {
        if (file == null) {
            return null;
        }
        if (context != null) {
            try {
                return FileProvider.getUriForFile(context, getFileProviderAuthority(context), file);
            } catch (Exception e) {
                Log.w(TAG, "UriFromFile: no provider path for [" + file + "], using a file URI", e);
            }
        }
        return Uri.fromFile(file);
    }

    /**
     * Decodes the image behind the URI; null when it is not an image.
     */
    public static Bitmap resolveUriToBitmap(Context context, Uri uri) throws IOException {
        if (context == null || uri == null) {
            return null;
        }
        InputStream is = context.getContentResolver().openInputStream(uri);
        if (is == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            is.close();
        }
    }

    //--------------------------------------------------------------------------
    // Session, device, company
    //--------------------------------------------------------------------------

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * @return true while a device token ("deviceId") is stored, i.e. after a successful sign-in
     * and until sign-out.
     */
    public static boolean isSignedIn(Context context) {
        return context != null && !isEmptyString(prefs(context).getString(PREF_DEVICE_ID, null));
    }

    /**
     * Signs out this device: forgets the device token and the current user, so
     * {@link #isSignedIn(Context)} becomes false at once. Stored vendor credentials are kept.
     */
    public void clearDeviceEntry(Context context) {
        signOut(context);
    }

    /**
     * Signs out this device: removes the device token ("deviceId") and the stored current user,
     * and clears the in-memory current user. Vendor credentials, the server URL and the selected
     * company are kept.
     */
    public static void signOut(Context context) {
        if (context != null) {
            prefs(context).edit()
                    .remove(PREF_DEVICE_ID)
                    .remove(PREF_CURRENT_USER)
                    .apply();
        }
        RowUsers.setCurrentUser(null);
    }

    /**
     * @return the stored device token, or "" when not signed in.
     */
    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        String id = prefs(context).getString(PREF_DEVICE_ID, "");
        return id == null ? "" : id;
    }

    /**
     * @return the selected company's id ("companyId"), sent in the company header; "" when none
     * has been chosen.
     */
    public static String getCompanyId(Context context) {
        if (context == null) {
            return "";
        }
        String id = prefs(context).getString(PREF_COMPANY_ID, "");
        return id == null ? "" : id;
    }

    /**
     * Picks the current company from the metadata's "companies" list: the one whose id equals the
     * metadata's "companyId", else the stored "companyId" preference. When neither names a
     * company, the first company is taken. Returns null when the metadata is null, lists no
     * companies, or lists none with the named id.
     */
    public static RowCompany getCurrentCompany(TableRow meta) {
        if (meta == null) {
            return null;
        }
        Object listObj = meta.getChildRows().get("companies");
        if (!(listObj instanceof List) || ((List<?>) listObj).isEmpty()) {
            return null;
        }
        List<?> companies = (List<?>) listObj;

        String metaId = meta.getString("companyId");
        String prefId = ContextWrapper.CONTEXT != null ? getCompanyId(ContextWrapper.CONTEXT) : "";

        TableRow found = null;
        if (!isEmptyString(metaId)) {
            found = findCompany(companies, metaId);
        }
        if (found == null && !isEmptyString(prefId)) {
            found = findCompany(companies, prefId);
        }
        if (found == null && isEmptyString(metaId) && isEmptyString(prefId)) {
            Object first = companies.get(0);
            found = first instanceof TableRow ? (TableRow) first : null;
        }
        return toRowCompany(found);
    }

    private static TableRow findCompany(List<?> companies, String id) {
        for (Object o : companies) {
            if (o instanceof TableRow && id.equals(((TableRow) o).getString("id"))) {
                return (TableRow) o;
            }
        }
        return null;
    }

    private static RowCompany toRowCompany(TableRow row) {
        if (row == null || row instanceof RowCompany) {
            return (RowCompany) row;
        }
        RowCompany company = new RowCompany();
        company.getValues().putAll(row.getValues());
        return company;
    }

    /**
     * @return true when the vendor's database, session id and user name (stored by the vendor
     * login under "&lt;vendor&gt;.database" etc.) are all present.
     */
    public static boolean hasVendorCredentials(Context context, String vendor) {
        if (context == null || isEmptyString(vendor)) {
            return false;
        }
        SharedPreferences sp = prefs(context);
        for (String key : VENDOR_KEYS) {
            if (isEmptyString(sp.getString(vendor + "." + key, null))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Forgets the vendor's stored credentials and signs the device out.
     */
    public static void vendorSignOut(Context context, String vendor) {
        if (context != null && !isEmptyString(vendor)) {
            SharedPreferences.Editor editor = prefs(context).edit();
            for (String key : VENDOR_KEYS) {
                editor.remove(vendor + "." + key);
            }
            editor.apply();
        }
        signOut(context);
    }

    /**
     * @return true when a network connection is up or coming up.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    //--------------------------------------------------------------------------
    // Permission deny flags: set when the user refused a runtime permission, so the app stops
    // asking for it; cleared once the permission is granted.
    //--------------------------------------------------------------------------

    private static void setFlag(Context context, String key) {
        if (context != null) {
            prefs(context).edit().putBoolean(key, true).apply();
        }
    }

    private static void clearFlag(Context context, String key) {
        if (context != null) {
            prefs(context).edit().remove(key).apply();
        }
    }

    private static boolean isFlagSet(Context context, String key) {
        return context != null && prefs(context).getBoolean(key, false);
    }

    public static void setCameraPermissionDenyFlag(Context context) {
        setFlag(context, PREF_CAMERA_DENIED);
    }

    public static void clearCameraPermissionDenyFlag(Context context) {
        clearFlag(context, PREF_CAMERA_DENIED);
    }

    public static boolean isCameraPermissionDenyFlagSet(Context context) {
        return isFlagSet(context, PREF_CAMERA_DENIED);
    }

    public static void setStoragePermissionDenyFlag(Context context) {
        setFlag(context, PREF_STORAGE_DENIED);
    }

    public static void clearStoragePermissionDenyFlag(Context context) {
        clearFlag(context, PREF_STORAGE_DENIED);
    }

    public static boolean isStoragePermissionDenyFlagSet(Context context) {
        return isFlagSet(context, PREF_STORAGE_DENIED);
    }

    public static void setLocationPermissionDenyFlag(Context context) {
        setFlag(context, PREF_LOCATION_DENIED);
    }

    public static void clearLocationPermissionDenyFlag(Context context) {
        clearFlag(context, PREF_LOCATION_DENIED);
    }

    public static boolean isLocationPermissionDenyFlagSet(Context context) {
        return isFlagSet(context, PREF_LOCATION_DENIED);
    }

    public static void setContactsPermissionDenyFlag(Context context) {
        setFlag(context, PREF_CONTACTS_DENIED);
    }

    public static void clearContactsPermissionDenyFlag(Context context) {
        clearFlag(context, PREF_CONTACTS_DENIED);
    }

    public static boolean isContactsPermissionDenyFlagSet(Context context) {
        return isFlagSet(context, PREF_CONTACTS_DENIED);
    }

    public static void setPhonePermissionDenyFlag(Context context) {
        setFlag(context, PREF_PHONE_DENIED);
    }

    public static void clearPhonePermissionDenyFlag(Context context) {
        clearFlag(context, PREF_PHONE_DENIED);
    }

    public static boolean isPhonePermissionDenyFlagSet(Context context) {
        return isFlagSet(context, PREF_PHONE_DENIED);
    }
}
