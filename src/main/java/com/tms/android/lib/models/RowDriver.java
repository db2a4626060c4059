/*
 * Represents one row of the "driver" table, keyed by "id", and serves its stored column values
 * through the comment, contact and geocoding interfaces. Column access goes through the inherited
 * getString and setString. Comments and contacts are kept in the inherited child-row map under
 * "comments" and "contacts". Two static helpers work apart from any row: one turns driver search
 * form values into coded, URL-encoded parameters, and the other formats decimal duty hours as
 * HH:MM when a dispatch setting asks for it.
 */
package com.tms.android.lib.models;

import android.util.Log;

import com.tms.android.lib.Util;
import com.tms.android.lib.parsers.AddressStringParser;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RowDriver extends TableRow implements Commentable, Contactable, Geocodable {
    public static final String ROW_TYPE = "D";

    private static final long serialVersionUID = -5026277791918740141L;
    /**
     * When non-null, getLabel returns this text instead of toString(). It is null by default, and
     * setLabel(null) brings back the id-and-name label.
     */
    private String mOverrideLabel = null;

    public RowDriver() {
        super();
        setPrimaryKeyField("id");
        setTableName("driver");
    }

    @Override
    public String getCommentRowType() {
        return RowDriver.ROW_TYPE;
    }

    @Override
    public String getContactRowType() {
        return RowDriver.ROW_TYPE;
    }

    @Override
    public String getId() {
        return getString("id");
    }

    @Override
    public List<RowComment> getComments() {
        // The stored child list is cast through List<?> without checking its elements. A wrong
        // element type only fails where an element is read. The method returns null while no
        // comments have been stored.
        return (List<RowComment>) ((List<?>) getChildRows().get("comments"));
    }

    @Override
    public void setComments(List<RowComment> mComments) {
        getChildRows().put("comments", mComments);
    }

    @Override
    public void addComment(RowComment myComment) {
        // The comment goes into the stored "comments" list, which is started when there is none.
        if (getComments() == null) {
            setComments(new ArrayList<RowComment>());
        }
        getComments().add(myComment);
    }

    @Override
    public List<TableRow> getContacts() {
        // Returns null when no "contacts" child list has been stored.
        return (List<TableRow>) getChildRows().get("contacts");
    }

    @Override
    public String getAddr1() {
        return getString("address");
    }

    @Override
    public String getAddr2() {
        // Drivers keep a single "address" column, so the second address line is always the empty
        // string.
        return "";
    }

    @Override
    public String getCity() {
        return getString("city");
    }

    @Override
    public String getState() {
        return getString("state");
    }

    @Override
    public String getZip() {
        return getString("zip");
    }

    @Override
    public String getLatitude() {
        return getString("latitude");
    }

    @Override
    public String getLongitude() {
        return getString("longitude");
    }

    @Override
    public void setLatitude(String strLat) {
        setString("latitude", strLat);
    }

    @Override
    public void setLongitude(String strLon) {
        setString("longitude", strLon);
    }

    @Override
    public String getLabel() {
        return mOverrideLabel != null ? mOverrideLabel : toString();
    }

    @Override
    public void setLabel(String label) {
        mOverrideLabel = label;
    }

    /**
     * Maps "M" to 1 and "F" to 2. Empty, null or any other stored code gives 0.
     */
    public int getSexIndex() {
        int retVal = 0;
        String sex = getString("sex");
        if (!Util.isEmptyString(sex)) {
            if ("M".equals(sex))
                retVal = 1;
            else if ("F".equals(sex))
                retVal = 2;
        }
        return retVal;
    }

    public String getCurrentEqpGrpID() {
        return getString("currenteqpgrpid");
    }

    /**
     * Maps "O" to 1 and "C" to 2, with 0 for empty or other codes. These are the same codes that
     * buildSearchXml writes for "Owner" and for any other type_of value.
     */
    public int getTypeIndex() {
        int retVal = 0;
        String type = getString("type_of");
        if (!Util.isEmptyString(type)) {
            if ("O".equals(type))
                retVal = 1;
            else if ("C".equals(type))
                retVal = 2;
        }
        return retVal;
    }

    @Override
    public String toString() {
        // For id "42", first_name "Ann" and name "Lee" this gives "42 : Ann Lee".
        return getString("id") + " : " + getFullName();
    }

    /**
     * An empty first_name is skipped. With first_name "Ann" and an empty name the result is "Ann "
     * with a trailing space.
     */
    public String getFullName() {
        StringBuilder str = new StringBuilder();
        if (!Util.isEmptyString(getString("first_name"))) {
            str.append(getString("first_name")).append(" ");
        }
        if (!Util.isEmptyString(getString("name"))) {
            str.append(getString("name"));
        }
        return str.toString();
    }

    /**
     * City "Austin", state "TX" and zip "78701" give "Austin, TX 78701". The state is appended
     * only together with a non-empty city, so without a city only the zip remains.
     */
    public String getCSZ() {
        StringBuilder str = new StringBuilder();
        if (!Util.isEmptyString(getString("city"))) {
            str.append(getString("city")).append(", ").append(getString("state")).append(" ");
        }
        if (!Util.isEmptyString(getString("zip"))) {
            str.append(getString("zip"));
        }
        return str.toString();
    }

    /**
     * Changes the map it is given in place and returns that same map, which holds URL-encoded
     * parameter values rather than XML text.
     */
    public static HashMap<String, String> buildSearchXml(HashMap<String, String> params) {
        // The combined city/state/zip field is split into separate keys and removed before the
        // loop, so that its parts are URL-encoded with the other values. If the parser returns
        // null, the "csz" value stays in the map and is encoded as it is.
        if(!Util.isEmptyString(params.get("csz"))){
            Map<AddressStringParser.AddressComponent, String> csz = AddressStringParser.parseAddress(params.get("csz"));
            if(csz != null) {
                if(csz.containsKey(AddressStringParser.AddressComponent.CITY))
                    params.put("city", csz.get(AddressStringParser.AddressComponent.CITY));
                if(csz.containsKey(AddressStringParser.AddressComponent.STATE))
                    params.put("state", csz.get(AddressStringParser.AddressComponent.STATE));
                if(csz.containsKey(AddressStringParser.AddressComponent.ZIP))
                    params.put("zip", csz.get(AddressStringParser.AddressComponent.ZIP));
                params.remove("csz");
            }
        }
        // Walks a copy of the key set while the loop writes the encoded values back with put.
        for (String key : new ArrayList<>(params.keySet())) {
            String fixedValue = null;
            if(!Util.isEmptyString(params.get(key))){
                switch(key){
                    // "Yes" becomes "Y" and "No" becomes "N". Any other value for these keys is
                    // encoded unchanged.
                    case "is_active":
                    case "doubles_certified":
                    case "hazmat_date":
                        if(params.get(key).equals("Yes"))
                            fixedValue = "Y";
                        else if(params.get(key).equals("No"))
                            fixedValue = "N";
                        break;
                    // Every non-empty value other than exactly "Male" becomes "F".
                    case "sex":
                        if(params.get(key).equals("Male"))
                            fixedValue = "M";
                        else
                            fixedValue = "F";
                        break;
                    // Every non-empty value other than exactly "Owner" becomes "C".
                    case "type_of":
                        if(params.get(key).equals("Owner"))
                            fixedValue = "O";
                        else
                            fixedValue = "C";
                        break;
                }
                try {
                    // Only non-empty values get here, so empty or null entries stay in the map
                    // unencoded. For example, "Ann Lee" is stored as "Ann+Lee".
                    params.put(key, URLEncoder.encode((fixedValue == null ? params.get(key): fixedValue), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // Every Java platform must support UTF-8, so this branch is treated as
                    // impossible.
                    throw new AssertionError("UTF-8 is unknown");
                }
            }
        }
        return params;
    }

    @Override
    public Object clone() {
        // The copy is built as a new RowDriver, and the result of super.clone() is not used.
        super.clone();
        RowDriver clonedRow = new RowDriver();
        if (this.mDataFormatter != null) {
            clonedRow.mDataFormatter = this.mDataFormatter;
        }
        if(!Util.isEmptyString(getTableName())) {
            clonedRow.setTableName(getTableName());
        }
        if(!Util.isEmptyString(getPrimaryKeyField())) {
            clonedRow.setPrimaryKeyField(getPrimaryKeyField());
        }
        if(!Util.isEmptyString(getDescriptionField())) {
            clonedRow.setDescriptionField(getDescriptionField());
        }
        // putAll copies only the map entries. The clone therefore shares the same child lists as
        // the original, so adding a comment to one shows up in the other.
        clonedRow.getValues().putAll(getValues());
        if(getChildRows().size() > 0) {
            clonedRow.getChildRows().putAll(getChildRows());
        }
        return clonedRow;
    }

    /**
     * Formats decimal hours as HH:MM. When the dispatch setting "driverhours_format" is "D", or
     * absent and so defaulting to "D", the input comes back unchanged.
     */
    public static String convertToHours(String duty_status_hours){
        if(!RowDispatchControl.getInstance().getString("driverhours_format", "D").equals("D")){
            if(duty_status_hours.equals(""))
                duty_status_hours = "";
            else {
                double tmpVal = 0;
                // Text that can't be parsed is logged, and tmpVal stays 0, which gives "00:00".
                try {
                    tmpVal = Double.parseDouble(duty_status_hours);
                } catch (Throwable th){
                    Log.e(Util.getTag(), "Exception on getFormatedHoursMinutesString [" + th + "]");
                }
                BigDecimal hours = new BigDecimal((int) tmpVal);
                // The fractional hour becomes minutes written as hundredths: 7.75 has 0.75 × 6 /
                // 10 = 0.45, which is rounded to two places and gives "07:45".
                BigDecimal mins = new BigDecimal((tmpVal - (int) tmpVal) * 6.0 / 10.0);
                mins = mins.divide(new BigDecimal(1), 2, BigDecimal.ROUND_HALF_UP);
                // Rounding can reach 0.60, a full hour, which carries into the hours. For example,
                // 2.999 gives 0.5994, which rounds to 0.60 and so to "03:00".
                if (mins.compareTo(new BigDecimal("0.60")) >= 0) {
                    hours = hours.add(BigDecimal.ONE);
                    mins = mins.subtract(new BigDecimal("0.60"));
                }
                String strHrs = String.valueOf(hours.intValue());
                // The two digits after the decimal point of the rounded value are the minutes.
                String strMins = mins.toString().substring(mins.toString().indexOf(".") + 1);
                StringBuilder tmpBuff = new StringBuilder();
                // Hours below 10 get a leading zero. Values of 100 hours or more keep all their
                // digits.
                if (strHrs.length() == 1)
                    tmpBuff.append("0");
                tmpBuff.append(strHrs);
                tmpBuff.append(":");
                if (strMins.length() == 1)
                    tmpBuff.append("0");
                tmpBuff.append(strMins);
                duty_status_hours = tmpBuff.toString();
            }
        }
        return duty_status_hours;
    }
}
