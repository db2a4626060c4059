/*
 * Holds a monetary amount with its currency code, conversion rate, conversion date and base
 * amount, built either from BigDecimals or from strings. The constructors choose the value. With
 * multi-currency enabled in MultiCurrencyPreferences it is the given amount rounded to two places;
 * otherwise it is the base amount. getDisplayAmount formats the value with a per-currency
 * DecimalFormat, and setRowValues writes the fields into a TableRow under keys built from one tag
 * name. Parse failures are swallowed and leave the affected field null, so each getter may return
 * null.
 */
package com.tms.android.lib.models;

import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;

public final class Currency implements Serializable {

    private static final long serialVersionUID = 1664293018380347860L;

    /**
     * Conversion rate. It is one after setDefaultValues or when the five-string constructor gets
     * an empty rate, but stays null if that string does not parse.
     */
    private BigDecimal mConversionRate;
    private BigDecimal mBaseAmount;
    private BigDecimal mValue;

	private String mCurrencyCode;

    private Date mConversionDate;

    private DataFormatter mDataFormatter;

    /**
     * Value and base amount share the same BigDecimal; rate, date and formatter stay null.
     */
    public Currency(BigDecimal value, String currencyCode) {
        mValue = value;
        mBaseAmount = value;
        mCurrencyCode = currencyCode;
    }

    /**
     * An empty value leaves every field null, the currency code included. A value that fails to
     * parse leaves value and base amount null but still sets the code.
     */
    public Currency(String value, String currencyCode) {
        if (!Util.isEmptyString(value)) {
            try {
                mValue = new BigDecimal(value);
                mBaseAmount = new BigDecimal(value);
            } catch (Exception e) {
            }
            mCurrencyCode = currencyCode;
        }
    }

    /**
     * Applies setDefaultValues: USD, rate one and the current date, while value and base amount
     * stay null.
     */
    public Currency() {
        setDefaultValues();
    }


    /**
     * Passing true skips the defaults, so every field starts null.
     */
    public Currency(boolean allNullFields) {
        if(!allNullFields)
            setDefaultValues();
    }

    public Currency(BigDecimal mAmount, String mCurrencyCode, Date mConversionDate, BigDecimal mConversionRate,
                    BigDecimal mBaseAmount) {

        // Null or empty arguments are skipped, leaving those fields null.
        if (mBaseAmount != null) this.mBaseAmount = mBaseAmount;
        if (!Util.isEmptyString(mCurrencyCode)) this.mCurrencyCode = mCurrencyCode;
        if (mConversionDate != null) this.mConversionDate = mConversionDate;
        if (mConversionRate != null) this.mConversionRate = mConversionRate;
        // Example: an amount of 12.345 with multi-currency on becomes 12.35. With it off, or with
        // a null amount, the value is the base amount, which may itself be null.
        if (mAmount != null && MultiCurrencyPreferences.getInstance(ContextWrapper.CONTEXT).isMultiCurrencyEnabled()) {
            this.mValue = mAmount.setScale(2, BigDecimal.ROUND_HALF_UP);
        } else {
            this.mValue = this.mBaseAmount;
        }
    }

    public Currency(String value, String currencyCode, String conversionDate, String conversionRate, String baseAmount) {

        // An empty rate means one; a rate that fails to parse stays null.
        if (!Util.isEmptyString(conversionRate)) {
            try {
                mConversionRate = new BigDecimal(conversionRate);
            } catch (Exception e) {}
        } else {//default to 1.0
            mConversionRate = BigDecimal.ONE;
        }

        if (!Util.isEmptyString(baseAmount)) {
            try {
                mBaseAmount = new BigDecimal(baseAmount);
            } catch (Exception e) {}
        }
        if (MultiCurrencyPreferences.getInstance(ContextWrapper.CONTEXT).isMultiCurrencyEnabled()) {
            if (!Util.isEmptyString(value)) {
                try {
                    // With multi-currency on, the value is parsed and rounded half-up to two
                    // places, and an empty or unparsable value falls back to the base amount.
                    mValue = new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP);
                } catch (Exception e) {
                    mValue = mBaseAmount;
                }
            } else {
                mValue = mBaseAmount;
            }
        } else {
            mValue = mBaseAmount;
        }

        if (!Util.isEmptyString(currencyCode)) {
            this.mCurrencyCode = currencyCode;
        }

        // The formatter is created only when a date string is present, and dateConvert turns that
        // string into the conversion date.
        if(!Util.isEmptyString(conversionDate)) {
            mDataFormatter = new DataFormatter();
            mConversionDate = mDataFormatter.dateConvert(conversionDate);
        }
    }

    private void setDefaultValues() {
        mDataFormatter = new DataFormatter();
        mConversionRate = BigDecimal.ONE;
        mConversionDate = new Date();
        mCurrencyCode = "USD";
    }

    /**
     * Returns a single space rather than an empty string when the value or code is missing, so
     * getDecimalFormat is only reached with a non-empty code.
     */
    public String getDisplayAmount() {
        String displayedCurrency;
        if (getValue() != null && !Util.isEmptyString(getCurrencyCode())) {
            DecimalFormat decimalFormat = MultiCurrencyPreferences.getInstance(ContextWrapper.CONTEXT).getDecimalFormat(getCurrencyCode());
            displayedCurrency = decimalFormat.format(getValue());
        } else {
            displayedCurrency = " ";
        }

        return displayedCurrency;
    }

    public BigDecimal getValue() {
        return mValue;
    }

    public BigDecimal getBaseAmount() {
        return mBaseAmount;
    }

    public BigDecimal getConversionRate() {
        return mConversionRate;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public Date getConversionDate() {
        return mConversionDate;
    }

    public void setCurrencyCode(String mCurrencyCode) {
        this.mCurrencyCode = mCurrencyCode;
    }

    /**
     * Fill an XML tablerow with the xml fields describing the currency object
     * @param currencyRow row to fill
     * @param tagName base name of the tablevalue to set
     */
    public void setRowValues(TableRow currencyRow, String tagName){

        // Example: tag total writes total and total_n with the value, total_d with the date in XML
        // form, then total_r and total_c.
        if(Util.isEmptyString(tagName) || currencyRow == null
                ) return;

        if(this.mValue!=null) {
            currencyRow.setString(tagName, this.mValue.toString());
            currencyRow.setString(tagName + "_n", this.mValue.toString());
        }

        if(this.mConversionDate!=null) currencyRow.setString(tagName + "_d", DataFormatter.dateXmlConvert(this.mConversionDate));
        // The rate key always carries 1, whatever mConversionRate holds.
        currencyRow.setString(tagName + "_r", String.valueOf(1));
        if(!Util.isEmptyString(this.mCurrencyCode)) currencyRow.setString(tagName + "_c", this.mCurrencyCode);


    }
}
