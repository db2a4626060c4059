/*
 * Parses and formats dates, currency amounts, percentages and addresses for display and for
 * exchange with XML. Date work goes through shared static SimpleDateFormat objects with fixed US
 * patterns; display methods pick 12-hour or 24-hour patterns from a process-wide time format
 * setting that the constructor reads once from default shared preferences. Parsing methods log
 * failures and return null, and formatting methods return an empty or placeholder string for null
 * input.
 */
package com.tms.android.lib;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tms.android.lib.models.MultiCurrencyPreferences;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DataFormatter implements Serializable
{

	/**
	 * The serial version id.
	 */
	private static final long serialVersionUID = 21322794742267518L;

	/**
	 * Digits only, no separators: four-digit year down to seconds; dateConvert parses with it.
	 */
	public static SimpleDateFormat DATETIME_FORMATTER = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

	/**
	 * Same digits followed by a numeric zone offset; used to write and read XML dates.
	 */
	public static SimpleDateFormat DATETIME_SEND_FORMATTER = new SimpleDateFormat("yyyyMMddHHmmssZ", Locale.US);

	/**
	 * 12-hour clock with an AM/PM marker, chosen when the time format is "C".
	 */
	public static SimpleDateFormat DATETIME_OUT_FORMATTER = new SimpleDateFormat("MM/dd/yyyy hh:mma", Locale.US);
	public static SimpleDateFormat DATETIME_BRIEF_OUT_FORMATTER = new SimpleDateFormat("MM/dd hh:mma", Locale.US);
	
	private static SimpleDateFormat DATE_OUT_FORMATTER = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

	private static SimpleDateFormat DATE_BRIEF_OUT_FORMATTER = new SimpleDateFormat("MM/dd", Locale.US);
		
	// Military (24-hour) time formats
	public static SimpleDateFormat DATETIME_MIL_OUT_FORMATTER = new SimpleDateFormat("MM/dd/yyyy HHmm", Locale.US);
	public static SimpleDateFormat DATETIME_MIL_OUT_BRIEF_FORMATTER = new SimpleDateFormat("MM/dd HHmm", Locale.US);

	private static SimpleDateFormat TIME_ONLY_OUT_FORMATTER = new SimpleDateFormat("HHmm", Locale.US);

	/**
	 * The trailing Z is literal text, not an offset; the GMT zone set below is what makes the
	 * output true UTC.
	 */
	private static SimpleDateFormat DATE_MC_MESSAGE_XML_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
	static {DATE_MC_MESSAGE_XML_FORMATTER.setTimeZone(TimeZone.getTimeZone("GMT"));}
	
	/** Time format ("C" = regular, anything else = military) */
	private static String sTimeFormat;

        /**
         * getInstance creates this on the first call and returns the same object afterwards; the
         * public constructor can still make other instances, which share the static time format.
         */
        private static DataFormatter sInstance;

	private final NumberFormat CURRENCY_INSTANCE;

	public static DataFormatter getInstance() {
            if(sInstance == null) {
                sInstance = new DataFormatter();
            }
            return sInstance;
        }

	public String getTimeFormat()
	{
		return sTimeFormat;
	}

	public DataFormatter()
	{
		// Uses the default locale at construction time, so currency symbols and grouping follow
		// that locale.
		CURRENCY_INSTANCE = NumberFormat.getCurrencyInstance();
		if (ContextWrapper.CONTEXT != null && PreferenceManager.getDefaultSharedPreferences(ContextWrapper.CONTEXT) != null)
        {
            // sTimeFormat is static and filled only while empty, so the first instance built fixes
            // it for the process; later preference changes are not read by new instances. Without
            // a context it falls back to "C".
            if (Util.isEmptyString(sTimeFormat))
            {
                sTimeFormat = PreferenceManager
                        .getDefaultSharedPreferences(ContextWrapper.CONTEXT)
                        .getString("time_format", "C");
            }
        }
        else
        {
            if (Util.isEmptyString(sTimeFormat))
            {
                sTimeFormat = "C";
            }
        }
	}

	public Date dateConvert(String date)
	{
		Date convertedDate;

		if (!Util.isEmptyString(date))
		{
			try
			{
				// Input is trimmed first; text that does not fit the digit pattern is logged and
				// yields null, as does null or empty input.
				convertedDate = DATETIME_FORMATTER.parse(date.trim());
			}
			catch (java.text.ParseException e)
			{
				convertedDate = null;
				Log.e(Util.getTag(), e.toString());
			}
		} else {
			convertedDate = null;
		}

		return convertedDate;
	}

	public static String dateXmlConvert(Date date)
	{
		String dateString = null;
		if (date != null)
		{
			try
			{
				dateString = DATETIME_SEND_FORMATTER.format(date);
			}
			catch (Exception ex)
			{
				Log.e(Util.getTag(), ex.toString());
			}
		}

		return dateString;
	}
	
	/**
	 * Convert date/time per MC Message XSD
	 * @param date
	 *            - date to convert
	 * @return converted date string
	 */
	public static String dateMcMessageXmlConvert(Date date) {
		String dateString = null;
		if (date != null)
		{
			try
			{
				dateString = DATE_MC_MESSAGE_XML_FORMATTER.format(date);
			}
			catch (Exception ex)
			{
				Log.e(Util.getTag(), ex.toString());
			}
		}

		return dateString;
	}

	public Date paramDateConvert(String date)
	{
		Date convertedDate;

		if (!Util.isEmptyString(date))
		{
			try
			{
				convertedDate = DATE_OUT_FORMATTER.parse(date.trim());
			}
			catch (java.text.ParseException e)
			{
				convertedDate = null;
				Log.e(Util.getTag(), e.toString());
			}
		} else {
			convertedDate = null;
		}

		return convertedDate;
	}

	public Date dateFromDateTimeString(String date)
	{

		if (!Util.isEmptyString(date))
		{
			try
			{
				// A value with no space, such as the date-only output of dateOutConvert, is parsed
				// as month/day/year. A value with a space must match the pattern of the current
				// time format setting.
				int indexofSpace = date.indexOf(" ");
				if (indexofSpace < 0) {
					return DATE_OUT_FORMATTER.parse(date.trim());
				} else {
					return "C".equals(sTimeFormat) ? DATETIME_OUT_FORMATTER.parse(date.trim()) :
						DATETIME_MIL_OUT_FORMATTER.parse(date.trim()); 
				}
			}
			catch (java.text.ParseException e)
			{
				Log.e(Util.getTag(), e.toString());
			}
		}

		return null;
	}

	public static Date dateFromXmlDateTimeString(String dateString)
	{

		if (!Util.isEmptyString(dateString))
		{
			try
			{
				return DATETIME_SEND_FORMATTER.parse(dateString.trim());
			}
			catch (ParseException e)
			{
				Log.e(Util.getTag(), "Unable to parse XML-formatted date [" + dateString + "]", e);
			}
		}

		return null;
	}
	
	public String dateBriefOutConvert(Date date, boolean dateOnly) {
		return dateBriefOutConvert(date, dateOnly, false);
	}
	
	/**
	 * dateOnly wins over both time options; milTime forces the 24-hour pattern even when the
	 * setting is "C".
	 */
	public String dateBriefOutConvert(Date date, boolean dateOnly, boolean milTime)
	{

		if (date != null)
		{
			return dateOnly ? DATE_BRIEF_OUT_FORMATTER.format(date) :
				sTimeFormat.equals("C") && !milTime ? DATETIME_BRIEF_OUT_FORMATTER.format(date) : DATETIME_MIL_OUT_BRIEF_FORMATTER.format(date);
		}
		return "";
	}

	public String dateOutConvert(Date date, boolean dateOnly) {
		return dateOutConvert(date, dateOnly, false);
	}
	
	/**
	 * Same choice of patterns as dateBriefOutConvert, but with the four-digit year.
	 */
	public String dateOutConvert(Date date, boolean dateOnly, boolean milTime)
	{

		if (date != null)
		{
			return dateOnly ? DATE_OUT_FORMATTER.format(date) : 
				sTimeFormat.equals("C") && !milTime ? DATETIME_OUT_FORMATTER.format(date) : DATETIME_MIL_OUT_FORMATTER.format(date);
		}
		return "";
	}

	/**
	 * Return just the time as a string formatted in military time (HHmm).
	 */
	public static String timeOnlyOutConvert(Date date) {
		if (date != null) {
			return TIME_ONLY_OUT_FORMATTER.format(date);
		}
		return "";
	}

	/**
	 * The method formats the currency amount as local default currency.
	 */
	public String currencyFormat(String amount)
	{
		// Null and "" are returned unchanged; any other text goes through BigDecimal, which throws
		// NumberFormatException for non-numeric input. In a US default locale "1234.5" becomes
		// "$1,234.50".
		if(amount != null && !amount.equals(""))
		    return CURRENCY_INSTANCE.format(new BigDecimal(amount));
		else
		    return amount;
	}

	/**
	 * Formats a BigDecimal amount as local default currency.
	 */
	public String currencyFormat(BigDecimal amount) {
		if (amount != null) {
			return CURRENCY_INSTANCE.format(amount);
		}
		// This fixed text does not follow the locale used for non-null amounts.
		return "$0.00";
	}

	/**
	 * Formats the supplied BigDecimal as a percentage.  It will always be rounded half-up to two decimals.
	 */
	public String percentageFormat(BigDecimal percent) {
		if (percent != null) {
			// Rounds half-up to two places: 12.345 gives "12.35%" and 5 gives "5.00%". Null gives
			// "0%", without decimals.
			return (percent.setScale(2, RoundingMode.HALF_UP).toString() + "%");
		}
		return (BigDecimal.ZERO.toString()+"%");
	}

	/**
	 * Format the supplied address fields into a single string.
	 * @param address1 Address Line 1
	 * @param address2 Address Line 2
	 * @param city City Line
	 * @param state State Line
	 * @param zip Zip Line
	 * @return the formatted address
	 */
	public static String formatAddress(String address1, String address2, String city, String state, String zip) {
		StringBuilder builder = new StringBuilder();
		// Each address line present ends with a newline. The state is appended whenever city is
		// present, so a null state appends the text "null"; with only city, state and zip the
		// result is one line of city, comma, state, space, zip.
		if (address1 != null) {
			builder.append(address1).append("\n");
		}
		if (address2 != null) {
			builder.append(address2).append("\n");
		}
		if (city != null) {
			builder.append(city).append(", ").append(state).append(" ");
		}
		if (zip != null) {
			builder.append(zip);
		}
		return builder.toString();
	}

	/**
         * This algorithm gets the currency display amount format.
         * @param context - Reference to the context needed for obtaining the decimal format.
         * @param amount The amount.
         * @param currencyCode The currency code.
         * @return The formatted, display amount.
         */
        public static String getCurrencyDisplayAmount(Context context, BigDecimal amount, String currencyCode) {
            // Returns a single space when the amount is null or the currency code is empty;
            // otherwise the amount is formatted with the decimal format that
            // MultiCurrencyPreferences supplies for that code.
            String result = " ";
            if (amount != null && !Util.isEmptyString(currencyCode)) {
                DecimalFormat decimalFormat = MultiCurrencyPreferences.getInstance(context).getDecimalFormat(currencyCode);
                result = decimalFormat.format(amount);
            }
            return result;
        }
}
