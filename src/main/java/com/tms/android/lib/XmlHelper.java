package com.tms.android.lib;

import android.util.Log;
import android.widget.EditText;

import com.tms.android.lib.views.CityEdit;
import com.tms.android.lib.views.CustomCityEdit;
import com.tms.android.lib.views.CustomCurrencyEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.YesNoToggle;

import java.util.Date;

/**
 * Helper class for building common XML strings.
 */
public class XmlHelper {

    /**
     * Helper method to prepare the provided unprotected string for its insertion into
     * an XML document by replacing any characters with special meaning in XML markup
     * or any special unicode characters with their numeric equivalents.
     *
     * @param originalUnprotectedString -the string to process
     * @return Returns the string with the special characters protected.
     */
    public static String protectSpecialCharacters(String originalUnprotectedString) {
        if (originalUnprotectedString == null) {
            return (null);
        }

        boolean anyCharactersProtected = false;

        // Output builds attribute fragments of the form tag="value " with a trailing space, so
        // successive helper calls concatenate into one element.
        StringBuilder stringBuilder = new StringBuilder();

        // Only the length is logged, never the content.
        Log.d(Util.getTag(), "protectSpecialCharacters: about to process a string of length [" + originalUnprotectedString.length() + "]");

        for (int i = 0; i < originalUnprotectedString.length(); i++) {

            int ch = originalUnprotectedString.codePointAt(i);
            i += Character.charCount(ch) - 1;

            // Characters below 32, characters above 126, and the markup characters become decimal
            // references. For example, "A<B" becomes "A&#60;B", a tab becomes "&#9;", and "é"
            // becomes "&#233;".
            boolean isControlCharacter = ch < 32;
            boolean isCharacterWithNoExactEquivalentInPage = ch > 126;
            // The double quote is included because values are written into double-quoted attributes
            boolean isSpecialXmlCharacter = ch == '<' || ch == '&' || ch == '>' || ch == '"';

            if (isSpecialXmlCharacter || isCharacterWithNoExactEquivalentInPage || isControlCharacter) {
                anyCharactersProtected = true;
                stringBuilder.append("&#").append(ch).append(";");
            } else {
                stringBuilder.appendCodePoint(ch);
            }
        }

        // Null returns null. When nothing needed protecting, the same instance is returned and the
        // builder contents are discarded.
        return anyCharactersProtected ? stringBuilder.toString() : originalUnprotectedString;
    }

    /**
     * Add an update string for the native Edit control.
     *
     * @param xml The xml string builder.
     * @param editText The standard EditText control.
     */
    public static void getEditTextXmlForUpdate(StringBuilder xml, EditText editText) {
        // Empty text is sent as the literal NULL. The view's tag holds the attribute name and must
        // not be null.
        String val = Util.isEmptyString(editText.getText().toString()) ? "NULL" : editText.getText().toString();
        xml.append(editText.getTag().toString()).append("=\"").append(XmlHelper.protectSpecialCharacters(val)).append("\" ");
    }

    public static void getThumbEditXmlForUpdate(StringBuilder xml, CustomThumbEdit thumbEditText) {
        String val = Util.isEmptyString(thumbEditText.getText().toString()) ? "NULL" : thumbEditText.getText().toString();
        xml.append(thumbEditText.getTag().toString()).append("=\"").append(XmlHelper.protectSpecialCharacters(val)).append("\" ");
    }

    /**
     * Add an update string for a DateEdit control.
     *
     * @param xml The xml string builder.
     * @param dateEdit The CustomDateEdit control.
     */
    public static void getDateEditXmlForUpdate(StringBuilder xml, CustomDateEdit dateEdit) {
        // Empty is sent as NULL. Otherwise the date goes through DataFormatter and is appended
        // without protectSpecialCharacters.
        String val = Util.isEmptyString(dateEdit.getText().toString()) ? "NULL" : DataFormatter.dateXmlConvert(dateEdit.getDate());
        xml.append(dateEdit.getTag().toString()).append("=\"").append(val).append("\" ");
    }

    public static void getBooleanYesNoToggleXmlForUpdate(StringBuilder xml, YesNoToggle sw) {
        // Writes Y when checked and N otherwise.
        xml.append(sw.getTag().toString()).append("=\"").append(sw.isChecked() ? "Y" : "N").append("\" ");
        Log.d(Util.getTag(), "getBooleanYesNoToggleXmlForUpdate: xml length [" + xml.length() + "]");
    }

    /**
     * Add an update string for a CustomCurrencyEdit control.
     *
     * @param xml The xml string builder.
     * @param currency The CustomCurrencyEdit control.
     */
    public static void getCurrencyEditXmlForUpdate(StringBuilder xml, CustomCurrencyEdit currency) {
        String val;

        try {
            // Keeps only digits, dots and the minus sign, so "-$1,234.50" becomes "-1234.50".
            val = Util.isEmptyString(currency.getText().toString()) ? "NULL" : currency.getText().toString().replaceAll("[^\\d.-]", "");
            // Three attributes are written: the tag, tag_n with the same value, and tag_d with the
            // current time. If an exception occurs partway through, the attributes already
            // appended stay in xml.
            xml.append(currency.getTag()).append("=\"").append(XmlHelper.protectSpecialCharacters(val)).append("\" ");
            xml.append(currency.getTag()).append("_n=\"").append(XmlHelper.protectSpecialCharacters(val)).append("\" ");
            xml.append(currency.getTag()).append("_d=\"").append(DataFormatter.DATETIME_SEND_FORMATTER.format(new java.util.Date())).append("\" ");
        } catch (Exception ex) {
            Log.e(Util.getTag(), "Unable to parse currency amount for CurrencyEdit: " + currency.getTag() + ". " + ex.getMessage());
        }
    }

    /**
     * Same as the above but uses the given date for the DateTime value, or the current
     * date if none is given.
     * @param xml The xml string builder.
     * @param currency The CustomCurrencyEdit control.
     * @param newDate The date to send, may be null.
     */
    public static void getCurrencyEditXmlForUpdate(StringBuilder xml, CustomCurrencyEdit currency, Date newDate) {
        String val;

        try {
            // A null date falls back to the current time for the tag_d attribute.
            if (newDate == null) {
                newDate = new java.util.Date();
            }

            val = Util.isEmptyString(currency.getText().toString()) ? "NULL" : currency.getText().toString().replaceAll("[^\\d.-]", "");
            xml.append(currency.getTag()).append("=\"").append(XmlHelper.protectSpecialCharacters(val)).append("\" ");
            xml.append(currency.getTag()).append("_n=\"").append(XmlHelper.protectSpecialCharacters(val)).append("\" ");
            xml.append(currency.getTag()).append("_d=\"").append(DataFormatter.DATETIME_SEND_FORMATTER.format(newDate)).append("\" ");
        } catch (Exception ex) {
            Log.e(Util.getTag(), "Unable to parse currency amount for CurrencyEdit: " + currency.getTag() + ". " + ex.getMessage());
        }

    }

    /**
     * Add an update string for a CustomCityEdit control.
     *
     * @param xml The xml string builder.
     * @param csz The CustomCityEdit control.
     * @param cityLabel The label for the city value.
     * @param stateLabel The label for the state value.
     * @param ziplabel The label for the zip/postal code value.
     */
    public static void getGeocodedCityEditXmlForUpdate(StringBuilder xml, CustomCityEdit csz, String cityLabel, String stateLabel, String ziplabel) {

        // With no city chosen, all four attributes, including city_id, are written as NULL
        // together.
        if (csz.getCity() == null) {
            xml.append(cityLabel).append("=\"NULL\" ").append(stateLabel).append("=\"NULL\" ").append(ziplabel).append("=\"NULL\" city_id=\"NULL\" ");
        } else {
            xml.append(cityLabel).append("=\"").append(XmlHelper.protectSpecialCharacters(csz.getCity().getString("name"))).append("\" ");
            xml.append(stateLabel).append("=\"").append(csz.getCity().getState()).append("\" ");
            xml.append(ziplabel).append("=\"").append(XmlHelper.protectSpecialCharacters(csz.getCity().getZip())).append("\" ");
            // The city_id attribute name is fixed and does not depend on the supplied labels.
            xml.append("city_id=\"").append(csz.getCity().getString("id")).append("\" ");
        }

    }

    /**
     * Add an update string for a CityEdit control.
     *
     * @param xml The xml string builder.
     * @param csz The CityEdit control.
     * @param cityLabel The label for the city value.
     * @param stateLabel The label for the state value.
     * @param ziplabel The label for the zip/postal code value.
     */
    @Deprecated
    public static void getCityEditXmlForUpdate(StringBuilder xml, CityEdit csz, String cityLabel, String stateLabel, String ziplabel) {

        if (csz.getCity() == null) {
            xml.append(cityLabel).append("=\"NULL\" ").append(stateLabel).append("=\"NULL\" ").append(ziplabel).append("=\"NULL\" city_id=\"NULL\" ");
        } else {
            xml.append(cityLabel).append("=\"").append(XmlHelper.protectSpecialCharacters(csz.getCity().getString("name"))).append("\" ");
            xml.append(stateLabel).append("=\"").append(csz.getCity().getState()).append("\" ");
            xml.append(ziplabel).append("=\"").append(XmlHelper.protectSpecialCharacters(csz.getCity().getZip())).append("\" ");
            xml.append("city_id=\"").append(csz.getCity().getString("id")).append("\" ");
        }

    }
}
