/*
 * Builds one driver's report for a stop and turns it into an XML document to send to the server.
 * The stop id, driver id, coordinates, GPS accuracy and date are kept as inherited column values.
 * The bill of lading, failure, signature, handling requirements, OS&D events, COD events and
 * images are kept in private maps and lists, which their setters and adders fill and only
 * getUpdateXml reads. Callers set the stop data through the constructor or update; only update
 * stamps the date that isValid checks. Call isValid before building the XML.
 */
package com.tms.android.lib.models;

import android.content.Context;
import android.util.Log;

import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RowDriverStopReport extends TableRow {
    public static final String BOL_ORDERID = "orderId";
    public static final String BOL_PIECES = "pieces";
    public static final String BOL_PRO = "pro";
    public static final String BOL_SPOTS = "spots";
    public static final String BOL_WEIGHT = "weight";
    public static final String BOL_ZIP = "zip";

    /**
     * These values are written as the hdrUid attribute of each cod element.
     */
    public static final int COD = 16;
    public static final int COLLECT_FREIGHT = 21;

    /**
     * These are the OS&D type codes. Only entries of the damaged type can carry image children in
     * the XML.
     */
    public static final String DAMAGED_TYPE = "d";
    public static final String OVER_TYPE = "o";
    public static final String SHORT_TYPE = "s";

    /**
     * Each map stays null until its setter runs. A null map means getUpdateXml leaves out the
     * matching element.
     */
    private HashMap<String, String> mBOLMap;
    private HashMap<String, String> mSignatureMap;
    private HashMap<String, String> mFailureMap;
    private HashMap<String, String> mSignatureImageMap;

    /**
     * These lists start empty, and each entry becomes one child element. Only the clear methods
     * empty them again.
     */
    private List<HashMap<String, String>> mBOLImageList = new ArrayList<HashMap<String, String>>();
    private List<HashMap<String, String>> mRequirementsList = new ArrayList<HashMap<String, String>>();
    private List<HashMap<String, String>> mOSDList = new ArrayList<HashMap<String, String>>();
    private List<HashMap<String, String>> mOSDImageList = new ArrayList<HashMap<String, String>>();
    private List<HashMap<String, String>> mCODList = new ArrayList<HashMap<String, String>>();

    private static final String LOG_TAG = RowDriverStopReport.class.getSimpleName();

    // private constructor
    private RowDriverStopReport() {
        this.setTableName("driverStopReport");
        this.setPrimaryKeyField("stopId");
        this.setDescriptionField("date");
    }

    /**
     * Constructor
     *
     * @param stopId stop id
     * @param latitude latitude
     * @param longitude longitude
     * @param gpsAccuracy gpsAccuracy
     */
    public RowDriverStopReport(String stopId, Double latitude, Double longitude, Float gpsAccuracy) {
        this();

        // required parameters
        this.setStopId(stopId);
        // RowUsers.getCurrentUser() must return a user here. The constructor uses the user's id,
        // while update uses the user's type master code.
        this.setDriverId(RowUsers.getCurrentUser().getId());
        this.setLatitude(latitude);
        this.setLongitude(longitude);

        // gps accuracy is not required
        this.setGPSAccuracy(gpsAccuracy != null ? gpsAccuracy.doubleValue() : null);
    }

    /**
     * Returns the localized name of the first missing field, checked in this order: stop id,
     * driver id, latitude, longitude, date. Returns null when all are present. The elapsed time is
     * logged only when nothing is missing.
     */
    public String isValid(Context context) {
        Log.d(Util.getTag(), "isValid() called with: context = [" + context + "]");
        Date start = new Date();

        String ret = null;
        if (Util.isEmptyString(getStopId())) {
            Log.d(LOG_TAG, "isValid(): MISSING " + context.getString(R.string.stop_id));
            ret = context.getString(R.string.stop_id);
        } else if (Util.isEmptyString(getDriverId())) {
            Log.d(LOG_TAG, "isValid(): MISSING " + context.getString(R.string.driver_id));
            ret = context.getString(R.string.driver_id);
        } else if (getLatitude() == null) {
            Log.d(LOG_TAG, "isValid(): MISSING " + context.getString(R.string.latitude));
            ret = context.getString(R.string.latitude);
        } else if (getLongitude() == null) {
            Log.d(LOG_TAG, "isValid(): MISSING " + context.getString(R.string.longitude));
            ret = context.getString(R.string.longitude);
        } else if (Util.isEmptyString(DataFormatter.dateXmlConvert(getDateValue()))) {
            Log.d(LOG_TAG, "isValid(): MISSING " + context.getString(R.string.current_date));
            ret = context.getString(R.string.current_date);
        } else {
            Log.d(LOG_TAG, "isValid(): no problems.");
            Date end = new Date();
            Log.d(Util.getTag(), "isValid: elapsed time: " + (end.getTime() - start.getTime()) + " ms.");
        }

        return ret;
    }

    public void update(String stopId, Double latitude, Double longitude, Float gpsAccuracy) {
        // required parameters
        this.setStopId(stopId);
        this.setDriverId(RowUsers.getCurrentUser().getTypeMasterCode());
        this.setLatitude(latitude);
        this.setLongitude(longitude);

        // gps accuracy is not required
        this.setGPSAccuracy(gpsAccuracy != null ? gpsAccuracy.doubleValue() : null);
        // This is the only place the date is set, stamped with the current time through
        // setDateTime.
        this.setDateValue(new Date());
    }

    /**
     * Build the XML using the HashMaps above
     *
     * @return XML that can be submitted to the server
     */
    @Override
    public String getUpdateXml() {
        // create string builder, initialized with proper opening tag
        StringBuilder xml = new StringBuilder("<").append(this.mTableName).append(" ");
        Log.d(Util.getTag(), "getUpdateXml: about to write values");
        // values
        for (String key : values.keySet()) {
            // do not include "private" values, but do include "__name"
            if (!key.startsWith("_") || key.equals("__name")) {
                xml.append(key).append("=\"").append(XmlHelper.protectSpecialCharacters(values.get(key))).append("\" ");
            }
        }
        xml.append("> ");
        Log.d(Util.getTag(), "getUpdateXml: about to write BOL images");
        // bol
        if (mBOLMap != null) {
            xml.append("<bol");
            xml.append(this.iterateMap(mBOLMap));
            // With images, bol becomes an open element holding image children; otherwise it closes
            // itself.
            if (mBOLImageList.size() > 0) {
                xml.append("> ");
                for (HashMap<String, String> imagesMap : mBOLImageList) {
                    xml.append(this.writeImages(imagesMap));
                }
                xml.append("</bol>");
            } else {
                xml.append("/>");
            }
        }
        Log.d(Util.getTag(), "getUpdateXml: about to write failures");
        // delay code/comment
        if (mFailureMap != null) {
            xml.append("<failure");
            xml.append(this.iterateMap(mFailureMap));
            xml.append("/>");
        }
        Log.d(Util.getTag(), "getUpdateXml: about to write handling requirements");
        // handling requirements
        if (mRequirementsList.size() > 0) {
            for (HashMap<String, String> map : mRequirementsList) {
                xml.append("<handlingRequirement");
                xml.append(this.iterateMap(map));
                xml.append("/>");
            }
        }
        Log.d(Util.getTag(), "getUpdateXml: about to write signature images");
        // signature
        if ((mSignatureMap != null) || (mSignatureImageMap != null)) {
            xml.append("<signature");
            if (mSignatureMap != null) {
                xml.append(this.iterateMap(mSignatureMap));
            }
            if (mSignatureImageMap != null) {
                xml.append("> ");
                xml.append(this.writeImages(mSignatureImageMap));
                xml.append("</signature>");
            } else {
                xml.append("/>");
            }
        }
        Log.d(Util.getTag(), "getUpdateXml: about to write OS&D images");
        // OS&D events
        if (mOSDList.size() > 0) {
            for (HashMap<String, String> map : mOSDList) {
                xml.append("<osd");
                xml.append(this.iterateMap(map));
                // Every damaged entry receives the whole OS&D image list, so two damaged entries
                // would each repeat all the images. The "type" key is always present, because
                // addOSD requires it.
                if (map.get("type").equals(DAMAGED_TYPE) && mOSDImageList.size() > 0) {
                    xml.append("> ");
                    for (HashMap<String, String> imagesMap : mOSDImageList) {
                        xml.append(this.writeImages(imagesMap));
                    }
                    xml.append("</osd>");
                } else {
                    xml.append("/>");
                }
            }
        }
        Log.d(Util.getTag(), "getUpdateXml: about to write CODs");
        // COD events
        if (mCODList.size() > 0) {
            for (HashMap<String, String> map : mCODList) {
                xml.append("<cod");
                xml.append(this.iterateMap(map));
                xml.append("/>");
            }
        }
        xml.append("</").append(this.mTableName).append("> ");

        Log.d(Util.getTag(), xml.toString());

        return xml.toString();
    }

    /**
     * Writes each entry as ` key="value"` with a leading space. Values are escaped for XML, except
     * the "bytes" key, whose image data is written exactly as stored.
     */
    private String iterateMap(HashMap<String, String> map) {
        StringBuilder result = new StringBuilder();
        for (Object o : map.entrySet()) {
            Map.Entry pair = (Map.Entry) o;
            Log.d(Util.getTag(), "iterateMap: pair=[" + pair + "]");
            if (!pair.getKey().equals("bytes")) {
                result.append(" ").append(pair.getKey()).append("=\"").append(XmlHelper.protectSpecialCharacters((String) pair.getValue())).append("\"");
            } else {
                result.append(" ").append(pair.getKey()).append("=\"").append((String) pair.getValue()).append("\"");
            }
        }
        return result.toString();
    }

    /**
     * Wraps one image map as a self-closing image element, for example <image type="image/jpg"
     * bytes="..."/>.
     */
    private String writeImages(HashMap<String, String> map) {
        StringBuilder xml = new StringBuilder();
        xml.append("<image");
        xml.append(this.iterateMap(map));
        xml.append("/>");
        return xml.toString();
    }

    @Override
    public Object clone() {
        // Only the inherited state is copied. The clone has a null BOL, failure and signature, and
        // empty requirement, OS&D, COD and image lists.
        RowDriverStopReport clonedRow = new RowDriverStopReport();
        if(this.mDataFormatter != null) {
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
        clonedRow.getValues().putAll(getValues());
        if(getChildRows().size() > 0) {
            clonedRow.getChildRows().putAll(getChildRows());
        }
        return clonedRow;
    }

    /**
     * get stopId
     *
     * @return stopId
     */
    public String getStopId() {
        return this.getString("stopId");
    }

    /**
     * set stopId
     *
     * @param value stopId
     */
    public void setStopId(String value) {
        this.setString("stopId", value);
    }

    /**
     * get driverId
     *
     * @return driverId
     */
    public String getDriverId() {
        return this.getString("driverId");
    }

    /**
     * set driverId
     *
     * @param value driverId
     */
    public void setDriverId(String value) {
        this.setString("driverId", value);
    }

    /**
     * get latitude
     *
     * @return latitude
     */
    public Double getLatitude() {
        return this.getDouble("latitude");
    }

    /**
     * set latitude
     *
     * @param value latitude
     */
    public void setLatitude(Double value) {
        this.setDouble("latitude", value);
    }

    /**
     * get longitude
     *
     * @return longitude
     */
    public Double getLongitude() {
        return this.getDouble("longitude");
    }

    /**
     * set longitude
     *
     * @param value longitude
     */
    public void setLongitude(Double value) {
        this.setDouble("longitude", value);
    }

    /**
     * get GPSAccuracy
     *
     * @return GPSAccuracy
     */
    public Double getGPSAccuracy() {
        return this.getDouble("gpsAccuracy");
    }

    /**
     * set GPSAccuracy
     *
     * @param value GPSAccuracy
     */
    public void setGPSAccuracy(Double value) {
        this.setDouble("gpsAccuracy", value);
    }

    /**
     * get date value
     *
     * @return Date
     */
    public Date getDateValue() {
        return this.getDate("date");
    }

    private void setDateValue(Date value) {
        this.setDateTime("date", value);
    }

    // set bill of lading (BOL)
    public void setBOL(String orderId, String weight, String pieces, String spots, String zip, String pro) {
        // Each call replaces the earlier BOL map as a whole. Its keys are the same as the BOL_*
        // constants that createStopIDForNewBOL reads.
        mBOLMap = new HashMap<>();
        mBOLMap.put("orderId", orderId);
        mBOLMap.put("weight", weight);
        mBOLMap.put("pieces", pieces);
        mBOLMap.put("spots", spots);
        mBOLMap.put("zip", zip);
        mBOLMap.put("pro", pro);
    }

    public HashMap<String, String> getBOLMap() {
        return mBOLMap;
    }

    // add image to BOL element
    public void addBOLImage(String type, String bytes) {
        // An empty type or empty image data is rejected with IllegalArgumentException.
        if (Util.isEmptyString(type) || Util.isEmptyString(bytes)) {
            throw new IllegalArgumentException();
        }

        HashMap<String, String> imagesMap = new HashMap<>();
        imagesMap.put("type", type);
        imagesMap.put("bytes", bytes);
        mBOLImageList.add(imagesMap);
    }

    // set failure element
    public void setFailure(String delayCode, String comment) {
        // Both the delay code and the comment are required. A later call replaces the earlier
        // failure.
        if (Util.isEmptyString(delayCode) || Util.isEmptyString(comment)) {
            throw new IllegalArgumentException();
        }
        mFailureMap = new HashMap<>();
        mFailureMap.put("delayCode", delayCode);
        mFailureMap.put("comment", comment);
    }

    // add handling requirement
    public void addRequirement(String id, Hashtable<String, String> extraFields) {
        if (Util.isEmptyString(id)) {
            throw new IllegalArgumentException();
        }
        HashMap<String, String> requirementsMap = new HashMap<>();
        requirementsMap.put("id", id);
        // extraFields must be non-null. Its entries are put after "id", so an "id" key in
        // extraFields overrides the id argument.
        Set<String> keys = extraFields.keySet();
        for (String key : keys) {
            requirementsMap.put(key, extraFields.get(key));
        }
        mRequirementsList.add(requirementsMap);
    }

    // clear all requirements
    public void clearRequirements() {
        mRequirementsList.clear();
    }

    // set signature
    public void setSignature(String name) {
        // An empty name is ignored, so any earlier signature stays in place.
        if (!Util.isEmptyString(name)) {
            mSignatureMap = new HashMap<>();
            mSignatureMap.put("name", name);
        }
    }

    // set signature image
    public void setSignatureImage(String bytes) {
        if (!Util.isEmptyString(bytes)) {
            mSignatureImageMap = new HashMap<>();
            // The signature image type is always "image/jpg", and an empty bytes value leaves any
            // earlier image in place.
            mSignatureImageMap.put("type", "image/jpg");
            mSignatureImageMap.put("bytes", bytes);
        }
    }

    // clear all OS&D images
    public void clearOSDImages() {
        mOSDImageList.clear();
    }

    // add image to OS&D element
    public void addOSDImage(String type, String bytes) {
        if (Util.isEmptyString(type) || Util.isEmptyString(bytes)) {
            throw new IllegalArgumentException();
        }

        HashMap<String, String> imagesMap = new HashMap<>();
        imagesMap.put("type", type);
        imagesMap.put("bytes", bytes);
        mOSDImageList.add(imagesMap);
    }

    public List<HashMap<String, String>> getOSDImages() {
        return mOSDImageList;
    }

    // clear all OS&D events
    public void clearOSD() {
        mOSDList.clear();
    }

    // set damaged OS&D
    public void setDamagedOSD(String units, String descr) {
        this.addOSD(DAMAGED_TYPE, units, descr);
    }

    // set short OS&D
    public void setShortOSD(String units, String descr) {
        this.addOSD(SHORT_TYPE, units, descr);
    }

    // set over OS&D
    public void setOverOSD(String units, String descr) {
        this.addOSD(OVER_TYPE, units, descr);
    }

    // add OS&D event
    private void addOSD(String type, String units, String descr) {
        // The units are required and the description is optional. Each call appends an entry, so
        // calling setDamagedOSD twice gives two damaged entries.
        if (Util.isEmptyString(type) || Util.isEmptyString(units)) {
            throw new IllegalArgumentException();
        }

        HashMap<String, String> oSDMap = new HashMap<>();
        oSDMap.put("type", type);
        oSDMap.put("units", units);
        if (!Util.isEmptyString(descr)) {
            oSDMap.put("descr", descr);
        }
        mOSDList.add(oSDMap);
    }

    /**
     * Returns the units of the first entry of the given type, or "" when there is none.
     */
    public String getOSDUnits(String type) {
        for (HashMap<String, String> map : mOSDList) {
            if (map.get("type").equals(type)) {
                return map.get("units");
            }
        }
        return "";
    }

    /**
     * Returns "" when no entry has the type, but returns null when a matching entry was added
     * without a description.
     */
    public String getOSDDescr(String type) {
        for (HashMap<String, String> map : mOSDList) {
            if (map.get("type").equals(type)) {
                return map.get("descr");
            }
        }
        return "";
    }

    // clear all COD events
    public void clearCOD() {
        mCODList.clear();
    }

    // set COD
    public void setCOD(String type, int number) {
        this.addCOD(RowDriverStopReport.COD, type, number);
    }

    // set collect freight COD
    public void setCollectFreight(String type, int number) {
        this.addCOD(RowDriverStopReport.COLLECT_FREIGHT, type, number);
    }

    // add COD event
    private void addCOD(int hdrUid, String type, int number) {
        if (Util.isEmptyString(type)) {
            throw new IllegalArgumentException();
        }

        // For example, setCOD("cash", 3) stores hdrUid "16", type "cash" and number "3".
        HashMap<String, String> mCODMap = new HashMap<>();
        mCODMap.put("hdrUid", String.valueOf(hdrUid));
        mCODMap.put("type", type);
        mCODMap.put("number", String.valueOf(number));
        mCODList.add(mCODMap);
    }

    /**
     * Joins the BOL pro and zip with a dash, so "12345" and "60601" give "12345-60601". With no
     * BOL set, or both values null, the result is "-".
     */
    public String createStopIDForNewBOL() {
        String pro = null;
        String zip = null;
        if (this.getBOLMap() != null) {
            pro = this.getBOLMap().get(RowDriverStopReport.BOL_PRO);
            zip = this.getBOLMap().get(RowDriverStopReport.BOL_ZIP);
        }
        if (pro == null) {
            pro = "";
        }
        if (zip == null) {
            zip = "";
        }
        return pro + "-" + zip;
    }
}
