/*
 * Downloads currency control settings and the list of currency types from the server, parses them,
 * and caches their fields in the app's default SharedPreferences under flat string keys. run()
 * performs the sync, currency control first and then currency types, and both steps write through
 * the single editor created in the constructor. The read methods turn the cached values into
 * symbols, colors and DecimalFormat patterns, falling back to dollar-style defaults for ids that
 * were never cached. The parsed currency-type rows are also kept in a static list for other code
 * to read.
 */
package com.tms.android.lib.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.parsers.CurrencyControlParser;
import com.tms.android.lib.parsers.CurrencyTypeParser;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MultiCurrencyPreferences implements Serializable, Runnable {

    /**
     * Created lazily by getInstance and shared across the process until run() clears it.
     */
    private static MultiCurrencyPreferences sMultiCurrencyPreferences;

    /**
     * Used to provide serialization versioning for this class
     */
    private static final long serialVersionUID = 5067693180867450508L;

    /**
     * Replaced wholesale by each processCurrencyTypes call, so it holds the rows from the most
     * recent sync.
     */
    public static List<TableRow> sCurrencyTypes = new ArrayList<TableRow>();

    private Context mContext;

    /**
     * Created once in the constructor and reused by both sync steps; each step's commit writes its
     * pending removes and puts synchronously.
     */
    private SharedPreferences.Editor mEditor;

    private SharedPreferences mSharedPreferences;

    /**
     * Not synchronized; the context from the first call is kept, and later contexts are ignored
     * until the instance is cleared.
     */
    public static MultiCurrencyPreferences getInstance(Context context) {
        if (sMultiCurrencyPreferences == null) {
            sMultiCurrencyPreferences = new MultiCurrencyPreferences(context);
        }

        return sMultiCurrencyPreferences;
    }

    private void clearInstance() {
        sMultiCurrencyPreferences = null;
    }

    @SuppressLint("CommitPrefEdits")
    private MultiCurrencyPreferences(Context context) {
        mContext = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mEditor = mSharedPreferences.edit();
    }

    public void run() {
        // Dropping the shared instance first means the next getInstance call builds a fresh
        // object, while this one still finishes both sync steps with its own editor.
        clearInstance();
        processCurrencyControl();
        processCurrencyTypes();
    }

    private void processCurrencyControl() {
        HttpRequest currencyControlRequest = TmsHttpRequest.get(
                mContext,
                "/currency/currencyControl",
                null
                );

        CurrencyControlParser currencyControlParser = new CurrencyControlParser();
        TableRow currencyControl = currencyControlParser.parseDataSet(currencyControlRequest.body());

        // Removing before writing means a null parse result leaves these four keys absent instead
        // of holding values from an earlier sync.
        mEditor.remove("currencyControl_transactionCurrency");
        mEditor.remove("currencyControl_reportingCurrency");
        mEditor.remove("currencyControl_functionalCurrency");
        mEditor.remove("currencyControl_conversionEntry");

        if (currencyControl != null) {
            mEditor.putString("currencyControl_transactionCurrency", currencyControl.getString("transaction_currency"));
            mEditor.putString("currencyControl_reportingCurrency", currencyControl.getString("reporting_currency"));
            mEditor.putString("currencyControl_functionalCurrency", currencyControl.getString("functional_currency"));
            mEditor.putString("currencyControl_conversionEntry", currencyControl.getString("conversion_entry"));
        }

        mEditor.commit();
    }

    private void processCurrencyTypes() {

        HttpRequest currencyTypesRequest = TmsHttpRequest.get(
                mContext,
                "/currency/currencyTypes",
                null
                );

        CurrencyTypeParser currencyTypeParser = new CurrencyTypeParser();
        sCurrencyTypes = currencyTypeParser.parseDataSet(currencyTypesRequest.body());

        // Nothing is committed when the list is empty, and removals touch only ids in the new
        // list, so keys cached for other ids stay as they were.
        if (sCurrencyTypes.size() > 0) {
            for (TableRow currencyType : sCurrencyTypes) {
                // Each preference key is the type id plus a suffix, e.g. id USD gives USD_descr
                // and USD_currencySymbol.
                String currencyTypeId = currencyType.getString("id");

                mEditor.remove(currencyTypeId + "_indicatorColorHex");
                mEditor.remove(currencyTypeId + "_descr");
                mEditor.remove(currencyTypeId + "_positiveFormat");
                mEditor.remove(currencyTypeId + "_negativeFormat");
                mEditor.remove(currencyTypeId + "_currencySymbol");
                mEditor.remove(currencyTypeId + "_availableInCurrentCompany");

                mEditor.putString(currencyTypeId + "_indicatorColorHex", currencyType.getString("__indicator_color_hex"));
                mEditor.putString(currencyTypeId + "_descr", currencyType.getString("descr"));
                mEditor.putString(currencyTypeId + "_positiveFormat", currencyType.getString("positive_format"));
                mEditor.putString(currencyTypeId + "_negativeFormat", currencyType.getString("negative_format"));
                mEditor.putString(currencyTypeId + "_currencySymbol", currencyType.getString("currency_symbol"));
                mEditor.putBoolean(currencyTypeId + "_availableInCurrentCompany", currencyType.getBoolean("__availableInCurrentCompany"));
            }

            mEditor.commit();
        }

    }

    public DecimalFormat getDecimalFormat(String currencyTypeId) {
        // get the currency format from shared preferences
        String currencyFormat = mSharedPreferences.getString(currencyTypeId + "_positiveFormat", "$#,##0.00") + ";" + mSharedPreferences.getString(currencyTypeId + "_negativeFormat", "-$#,##0.00");

        // The pattern is positive;negative, so with nothing cached it is $#,##0.00;-$#,##0.00 and
        // -1234.5 formats as -$1,234.50.
        return new DecimalFormat(currencyFormat);
    }

    public String getCurrencySymbol(String currencyTypeId) {
        return mSharedPreferences.getString(currencyTypeId + "_currencySymbol", "$");
    }

    public String getIndicatorColorHex(String currencyTypeId) {
        // Unlike the other readers there is no fallback value: this returns null when the id was
        // never cached.
        return mSharedPreferences.getString(currencyTypeId + "_indicatorColorHex", null);
    }

    public boolean isMultiCurrencyEnabled() {
        // Defaults to false when the key has never been stored; neither sync step writes it.
        return mSharedPreferences.getBoolean("multiCurrencyEnabled", false);
    }
}
