/*
 * Holds the metadata of one stored image: its ids, description, document type, image count, scan
 * date and a list of Index records. One-letter codes name the kind of record an image belongs to.
 * The scan date is kept as a Date. A DataFormatter held by each instance parses that date from
 * strings and formats it in getScanDateAsString and toString. clone gives a shallow copy.
 */
package com.tms.android.lib.models;

import android.util.Log;

import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Entity representing the main properties of an image
 *
 */
public class Image implements Serializable, Cloneable {

    private static final long serialVersionUID = 4539892959937966946L;

    /**
     * One-letter codes, one for each record kind named by its constant; trailers use E and
     * tractors T.
     */
    public static final String CUSTOMER_TYPE = "C";
    public static final String DRIVER_TYPE = "D";
    public static final String MOVEMENT_TYPE = "M";
    public static final String ORDER_TYPE = "O";
    public static final String PAYEE_TYPE = "P";
    public static final String TRACTOR_TYPE = "T";
    public static final String TRAILER_TYPE = "E";
    public static final String USER_TYPE = "U";
    public static final String LOCATION_TYPE = "L";

    /**
     * The App ID of the image
     */
    private String mAppId;

    /**
     * the number of images in the group
     */
    private int mImageCount;

    /**
     * Description of the image
     */
    private String mDescription;

    /**
     * The date that the image was created
     */
    private Date mScanDate;

    /**
     * Unique image ID
     */
    private String mId;

    /**
     * The contained Index records
     */
    private List<Index> mIndexArrayList = new ArrayList<Index>();

    /**
     * The document type ID
     */
    private String mDocumentTypeID;

    /** Formatter for string interpretation of date */
    private DataFormatter mDataFormatter = new DataFormatter();

    /**
     * Getter/Setter methods
     */

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String mAppId) {
        this.mAppId = mAppId;
    }

    public int getImageCount() {
        return mImageCount;
    }

    public void setImageCount(int mImageCount) {
        this.mImageCount = mImageCount;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public Date getScanDate() {
        return this.mScanDate;
    }

    public String getScanDateAsString() {
        // Formats through dateOutConvert with its flag set to true, the same call toString uses.
        return this.mDataFormatter.dateOutConvert(this.mScanDate, true);
    }

    public void setScanDate(Date scanDate) {
        this.mScanDate = scanDate;
    }

    public void setScanDate(String scanDate) {
        // Parsing goes through DataFormatter.dateConvert, so the accepted text formats are
        // whatever that method accepts.
        this.mScanDate = this.mDataFormatter.dateConvert(scanDate);
    }

    public List<Index> getIndexes() {
        // Returns the list itself, so changes made by a caller alter this image's indexes. It
        // starts empty, not null.
        return mIndexArrayList;
    }

    /**
     * Keeps the given reference, null included, in place of the current list.
     */
    public void setIndexes(List<Index> mIndexArrayList) {
        this.mIndexArrayList = mIndexArrayList;
    }

    public String getDocumentTypeID() {
        return mDocumentTypeID;
    }

    public void setDocumentTypeID(String mDocumentTypeID) {
        this.mDocumentTypeID = mDocumentTypeID;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    @Override
    public Object clone() {
        Object clonedObj = null;
        try {
            // The copy is shallow: the clone shares the index list, scan Date and DataFormatter
            // with the original, so adding an Index to one shows in both. Returns null only if
            // cloning is refused.
            clonedObj = super.clone();
        } catch (CloneNotSupportedException cnse) {
            Log.e(Util.getTag(ContextWrapper.CONTEXT), "Unable to clone image record.");
        }

        return clonedObj;
    }


    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Example: description Invoice with count 3 gives the formatted date followed by Invoice
        // (3). With no scan date the text starts with a space, and a null description prints as
        // null.
        if (mScanDate != null) {
            builder.append(this.mDataFormatter.dateOutConvert(mScanDate, true));
        }
        builder.append(" ");
        builder.append(mDescription); builder.append(" ("); builder.append(mImageCount);builder.append(")");

        return builder.toString();
    }
}
