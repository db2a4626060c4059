/*
 * Holds one preassignment record: order, move, equipment and driver ids, scheduled times,
 * distances and two flags. Setters take raw strings and convert them as they are stored: dates go
 * through DataFormatter, distances become BigDecimal and flags are parsed with
 * Boolean.parseBoolean. Date getters format the stored Date back into a string. clone() gives a
 * shallow copy that shares the Date, BigDecimal and formatter objects with the source.
 */
package com.tms.android.lib.models;

import android.util.Log;

import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class Preassignment implements Cloneable, Serializable {

    /**
     * The serial version UID
     */
    private static final long serialVersionUID = -1925816551465881831L;

    private String mCompanyId;

    private int mSequence;

    private String mOrderId;

    private String mMoveId;

    private Date mScheduledArrival;

    private Date mScheduledDelivery;

    private String mOriginCityStateZip;

    private String mDestCityStateZip;

    private String mDriverId;

    private String mTrailerId;

    private String mTractorId;

    private BigDecimal mEmptyDistance;

    private BigDecimal mLoadedDistance;

    private boolean mIsAccepted;

    private boolean mIsZmitted;

    /**
     * Each record has its own formatter for date conversion, and a clone shares that same
     * formatter.
     */
    private DataFormatter mDataFormatter = new DataFormatter();

    public Preassignment() {
        // intentionally blank constructor
    }

    public String getCompanyId() {
        return mCompanyId;
    }

    public void setCompanyId(String companyId) {
        mCompanyId = companyId;
    }

    public int getSequence() {
        return mSequence;
    }

    public void setSequence(int sequence) {
        mSequence = sequence;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    public String getMoveId() {
        return mMoveId;
    }

    public void setMoveId(String moveId) {
        mMoveId = moveId;
    }

    /**
     * The Date is formatted on every call, because only the converted Date is stored and not the
     * text passed to the setter.
     */
    public String getScheduledArrival() {
        return mDataFormatter.dateOutConvert(mScheduledArrival, false);
    }

    /**
     * The input string is converted once here, and only the resulting Date is kept.
     */
    public void setScheduledArrival(String scheduledArrival) {
        mScheduledArrival = mDataFormatter.dateConvert(scheduledArrival);
    }

    public String getScheduledDelivery() {
        return mDataFormatter.dateOutConvert(mScheduledDelivery, false);
    }

    public void setScheduledDelivery(String scheduledDelivery) {
        mScheduledDelivery = mDataFormatter.dateConvert(scheduledDelivery);
    }

    public String getOriginCityStateZip() {
        return mOriginCityStateZip;
    }

    public void setOriginCityStateZip(String originCityStateZip) {
        mOriginCityStateZip = originCityStateZip;
    }

    public String getDestCityStateZip() {
        return mDestCityStateZip;
    }

    public void setDestCityStateZip(String destCityStateZip) {
        mDestCityStateZip = destCityStateZip;
    }

    public String getDriverId() {
        return mDriverId;
    }

    public void setDriverId(String driverId) {
        mDriverId = driverId;
    }

    public String getTrailerId() {
        return mTrailerId;
    }

    public void setTrailerId(String trailerId) {
        mTrailerId = trailerId;
    }

    public String getTractorId() {
        return mTractorId;
    }

    public void setTractorId(String tractorId) {
        mTractorId = tractorId;
    }

    public BigDecimal getEmptyDistance() {
        return mEmptyDistance;
    }

    /**
     * new BigDecimal throws NumberFormatException for non-numeric text such as "abc" and
     * NullPointerException for null, so callers must pass a number string like "125.5".
     */
    public void setEmptyDistance(String emptyDistance) {
        mEmptyDistance = new BigDecimal(emptyDistance);
    }

    public BigDecimal getLoadedDistance() {
        return mLoadedDistance;
    }

    public void setLoadedDistance(String loadedDistance) {
        mLoadedDistance = new BigDecimal(loadedDistance);
    }

    public boolean isAccepted() {
        return mIsAccepted;
    }

    public void setAccepted(String isAccepted) {
        // parseBoolean returns true only for "true", ignoring case, so "Y", "1" or null all store
        // false.
        mIsAccepted = Boolean.parseBoolean(isAccepted);
    }

    /**
     * Turns the flag into display text: true gives Yes and false gives No.
     */
    public String getIsAcceptedAsString() {
        return (mIsAccepted ? "Yes" : "No");
    }

    public boolean isZmitted() {
        return mIsZmitted;
    }

    public void setZmitted(String isZmitted) {
        mIsZmitted = Boolean.parseBoolean(isZmitted);
    }

    public String getIsZmittedAsString() {
        return (mIsZmitted ? "Yes" : "No");
    }

    /**
     * Copies the fields through Object.clone; since the class implements Cloneable, the catch
     * block logs and returns null only if that copy fails.
     */
    @Override
    public Object clone() {
        Object clonedObject = null;
        try {
            clonedObject = super.clone();
        } catch (CloneNotSupportedException e) {
            Log.e(Util.getTag(), "Unable to clone preassignment record.");
        }
        return clonedObject;
    }
}
