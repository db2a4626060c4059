/*
 * Models a location row that takes part in comments, contacts and geocoding: comments and contacts
 * live in the child-row map, while address and coordinates live in the value map. Display helpers
 * join code and description fields into "code : description" strings, and getCSZ builds a
 * city/state/zip line. The static buildSearchParams turns search-dialog entries into server codes
 * and URL-encodes every value. getLoadUnloadParamIndex and getLoadUnloadParamFromIndex convert
 * load_unload_param codes to and from list positions.
 */
package com.tms.android.lib.models;

import com.tms.android.lib.Util;
import com.tms.android.lib.parsers.AddressStringParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Models a location row, which can carry comments and contacts and can be
 * geocoded.
 */
public class RowLocation extends TableRow implements Commentable, Contactable, Geocodable {

    /**
     * The same type code "L" is reported for both comment rows and contact rows.
     */
    private static final String ROW_TYPE = "L";

    /**
     * When set, this replaces the toString text that getLabel returns; null means fall back to
     * toString.
     */
    private String mOverrideLabel = null;

    @Override
    public String getId() {
        return getString("id");
    }

    @Override
    public List<RowComment> getComments() {
        return (List<RowComment>) getChildRows().get("comments");
    }

    @Override
    public void setComments(List<RowComment> comments) {
        getChildRows().put("comments", comments);
    }

    /**
     * On first use an empty list is created and stored under "comments", and the comment is then
     * added to the list held in the child-row map.
     */
    @Override
    public void addComment(RowComment comment) {
        if (getComments() == null) {
            setComments(new ArrayList<RowComment>());
        }
        getComments().add(comment);
    }

    @Override
    public String getCommentRowType() {
        return ROW_TYPE;
    }

    @Override
    public String getContactRowType() {
        return ROW_TYPE;
    }

    @Override
    public List<TableRow> getContacts() {
        return (List<TableRow>) getChildRows().get("contacts");
    }

    @Override
    public String getAddr1() {
        return getString("address1");
    }

    @Override
    public String getAddr2() {
        return getString("address2");
    }

    @Override
    public String getCity() {
        return getString("city_name");
    }

    @Override
    public String getState() {
        return getString("state");
    }

    @Override
    public String getZip() {
        return getString("zip_code");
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
    public void setLatitude(String lat) {
        put("latitude", lat);
    }

    @Override
    public void setLongitude(String lon) {
        put("longitude", lon);
    }

    @Override
    public String getLabel() {
        if (mOverrideLabel != null) {
            return mOverrideLabel;
        }
        return toString();
    }

    @Override
    public void setLabel(String label) {
        mOverrideLabel = label;
    }

    /**
     * Each part is added only when non-empty: category "X" with description "Y" gives "X : Y",
     * only the description gives " : Y", and neither gives "".
     */
    public String getCategoryDisplayText() {
        StringBuilder sb;
        sb = new StringBuilder();
        if (!Util.isEmptyString(getString("category"))) {
            sb.append(getString("category"));
        }
        if (!Util.isEmptyString(getString("__categoryDescr"))) {
            sb.append(" : ").append(getString("__categoryDescr"));
        }
        return sb.toString();
    }

    /**
     * Same joining rule as the category text, using def_commodity_id and its description.
     */
    public String getCommodityDisplayText() {
        StringBuilder sb;
        sb = new StringBuilder();
        if (!Util.isEmptyString(getString("def_commodity_id"))) {
            sb.append(getString("def_commodity_id"));
        }
        if (!Util.isEmptyString(getString("__defCommodityDescr"))) {
            sb.append(" : ").append(getString("__defCommodityDescr"));
        }
        return sb.toString();
    }


    /**
     * City "Austin", state "TX" and zip "78701" give "Austin, TX 78701"; without a city the state
     * is dropped too, and only "78701" remains.
     */
    public String getCSZ() {
        StringBuilder sb;
        sb = new StringBuilder();
        if (!Util.isEmptyString(this.getCity())) {
            sb.append(getCity());
            sb.append(", ").append(this.getState()).append(" ");
        }
        if (!Util.isEmptyString(this.getZip())) {
            sb.append(getZip());
        }
        return sb.toString();
    }


    /**
     * Convert fields from the search dialog into server-expected,
     * URL-encoded fields
     */
    public static HashMap<String, String> buildSearchParams(
            HashMap<String, String> params,
            List<String> fuelPriceRegions) {
        // The params map is changed in place and the same map is returned, so after the call it
        // holds encoded values, not the dialog's raw text.
        String s;
        // A combined city/state/zip entry is parsed and split into city_name, state and zip_code,
        // and the csz key is then dropped. This is done before the loop, so that the parts are
        // URL-encoded with the other values.
        if (params.containsKey("csz")) {
            Map<AddressStringParser.AddressComponent, String> resMap =
                    AddressStringParser.parseAddress(params.get("csz"));
            if (resMap != null) {
                if (resMap.containsKey(AddressStringParser.AddressComponent.CITY)) {
                    params.put("city_name", resMap.get(AddressStringParser.AddressComponent.CITY));
                }
                if (resMap.containsKey(AddressStringParser.AddressComponent.STATE)) {
                    params.put("state", resMap.get(AddressStringParser.AddressComponent.STATE));
                }
                if (resMap.containsKey(AddressStringParser.AddressComponent.ZIP)) {
                    params.put("zip_code", resMap.get(AddressStringParser.AddressComponent.ZIP));
                }
            }
            params.remove("csz");
        }
        // Loops over a copy of the key set so values can be replaced while iterating; keys not
        // matched below keep their own text and are only URL-encoded.
        for (String key : new ArrayList<>(params.keySet())) {
            s = null;
            switch (key) {
                case "isShipper":
                case "isConsignee":
                case "isTerminal":
                case "isDistCenter":
                case "isDropYard":
                case "isCustomer":
                case "isApptRequired":
                case "isTripStarter":
                case "isSteamship":
                case "isPalletsRequired":
                case "loadUnloadExcl":
                    s = Util.getBooleanSearchValue(params.get(key));
                    break;
                case "fuelPriceRegion":
                    // The selected label's position in fuelPriceRegions is sent minus one: with
                    // regions ["Any", "North", "South"], "South" at 2 is sent as "1". A match at
                    // position 0, or no match, leaves s null, so the label itself is encoded.
                    int idx = fuelPriceRegions.indexOf(params.get(key));
                    if (idx > 0) {
                        idx--; // skip the first list entry
                        s = String.valueOf(idx);
                    }
                    break;
                case "loadUnloadParam":
                    // The three dialog labels map to the codes A, D and S; any other text passes
                    // through unchanged.
                    String val = params.get(key);
                    if (val.equals("All stop records")) {
                        s = "A";
                    } else if (val.equals("Number of days")) {
                        s = "D";
                    } else if (val.equals("Number of stops")) {
                        s = "S";
                    }
                    break;
            }
            try {
                // A null s means no mapping applied, so the original value is encoded instead.
                params.put(key, URLEncoder.encode(s == null ? params.get(key) : s, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch is not expected to run.
                throw new AssertionError("UTF-8 is unknown");
            }
        }

        return params;
    }

    /**
     * Maps the stored code to a list position: A to 1, D to 2, S to 3; an empty or unknown code
     * gives 0.
     */
    public int getLoadUnloadParamIndex() {
        String val = getString("load_unload_param");
        if (!Util.isEmptyString(val)) {
            switch (val) {
                case "A":
                    return 1;
                case "D":
                    return 2;
                case "S":
                    return 3;
            }
        }
        return 0;
    }

    /**
     * Inverse of getLoadUnloadParamIndex: 1, 2 and 3 give A, D and S, and any other index gives
     * the empty string.
     */
    public String getLoadUnloadParamFromIndex(int param) {
        String s;
        switch (param) {
            case 1:
                s = "A";
                break;
            case 2:
                s = "D";
                break;
            case 3:
                s = "S";
                break;
            default:
                s = "";
        }
        return s;
    }

    @Override
    public Object clone() {
        RowLocation dst = new RowLocation();
        if (mDataFormatter != null) {
            dst.mDataFormatter = mDataFormatter;
        }
        if (!Util.isEmptyString(getTableName())) {
            dst.setTableName(getTableName());
        }
        if (!Util.isEmptyString(getPrimaryKeyField())) {
            dst.setPrimaryKeyField(getPrimaryKeyField());
        }
        if (!Util.isEmptyString(getDescriptionField())) {
            dst.setDescriptionField(getDescriptionField());
        }
        // Values and child rows are shared by reference through putAll, and mOverrideLabel is not
        // carried over, so the clone's label falls back to toString.
        dst.getValues().putAll(getValues());

        if (getChildRows().size() > 0) {
            dst.getChildRows().putAll(getChildRows());
        }

        return dst;
    }

    @Override
    public String toString() {
        // Joins id and name as "id : name"; a row with only a name gives " : name", and with
        // neither the result is empty, which getLabel then returns.
        StringBuilder sb = new StringBuilder();
        if (getValues().containsKey("id")) {
            sb.append(getString("id"));
        }
        if (getValues().containsKey("name")) {
            sb.append(" : ").append(getString("name"));
        }
        return sb.toString();
    }

}
