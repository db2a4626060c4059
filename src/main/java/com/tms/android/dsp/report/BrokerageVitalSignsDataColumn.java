/*
 * Holds one dated column of brokerage vital-signs values, each kept as the plain string it was
 * given. No arithmetic, parsing or formatting happens here. Each field has a matching getter and
 * setter with no checks, so any field may be null until set, and a setter accepts null or any
 * text. The list screen reads the date and day of week for each row and passes whole instances as
 * a Serializable Intent extra to a detail activity. clone gives a field-by-field shallow copy.
 */
package com.tms.android.dsp.report;

import android.util.Log;

import com.tms.android.lib.Util;

import java.io.Serializable;

/**
 * Serializable lets an instance travel as an Intent extra, and Cloneable is what allows
 * Object.clone in clone below to copy it instead of throwing.
 */
public class BrokerageVitalSignsDataColumn implements Serializable, Cloneable {

    /**
     * Fixed stream version for Java serialization; changing it makes instances serialized under
     * the old value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 6435738781624120089L;
    /**
     * Day of week and date are the two values the list rows display; they are stored as given,
     * with no date parsing and no check that the two agree.
     */
    private String mDayOfWeek;
    private String mDate;
    /**
     * Revenue amounts are kept as text, so callers that format or add them must parse them first;
     * an empty or non-numeric string is stored as is.
     */
    private String mShippedRevenue;
    private String mBilledRevenue;
    private String mDeliveredRevenue;
    private String mGrossRevenue;
    private String mFuelSurcharge;
    /**
     * Percent fields are separate from the amounts they relate to and are never recomputed here,
     * so changing an amount through its setter leaves the matching percent unchanged.
     */
    private String mPercentFuelSurcharge;
    private String mTotalAccessorials;
    private String mPercentAccessorial;
    private String mRevenue;
    private String mRevenueGoal;
    /**
     * Value, goal and difference are independent fields: setting a value or its goal does not
     * update the difference, which must be supplied by whoever fills the object.
     */
    private String mRevenueDifference;
    private String mPercentRevenueGoal;
    private String mMargin;
    private String mMarginGoal;
    private String mMarginDifference;
    private String mPercentMargin;
    private String mPercentMarginGoal;
    private String mPercentMarginDifference;
    /**
     * Target pay, its difference and the target-margin percentages are likewise stored values, not
     * derived from revenue or margin.
     */
    private String mTargetPay;
    private String mTargetPayDifference;
    private String mPercentTargetMargin;
    private String mPercentTargetMarginDifference;
    /**
     * Movement counts are strings too, so "12" and an empty string are both accepted without
     * conversion.
     */
    private String mMovementCount;
    private String mMovementCountGoal;
    private String mMovementCountDifference;
    private String mLoadedMiles;
    private String mMovementAvgMileage;
    /**
     * The activity tallies below follow the same pattern: one string per tally, null until its
     * setter is called.
     */
    private String mMovementsEntered;
    private String mDispatchesMade;
    private String mDispatchesCompleted;
    private String mServiceFailures;
    private String mCarriersAdded;
    private String mTelemarketingCallsMade;
    private String mCustomersServiced;
    private String mNegativeMarginMoves;
    private String mCustomersAdded;
    private String mOrdersBilled;
    private String mCashReceipts;
    private String mCollectionCalls;

    /**
     * Leaves every field null; instances are filled by calling the setters one at a time.
     */
    public BrokerageVitalSignsDataColumn() {}

    /**
     * Returns the stored reference directly; because strings are immutable, a caller cannot change
     * this object through it.
     */
    public String getDayOfWeek() {
        return mDayOfWeek;
    }

    /**
     * Overwrites the value without validation; passing null clears it.
     */
    public void setDayOfWeek(String dayOfWeek) {
        mDayOfWeek = dayOfWeek;
    }

    /**
     * May return null when setDate has not been called.
     */
    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getShippedRevenue() {
        return mShippedRevenue;
    }

    public void setShippedRevenue(String shippedRevenue) {
        mShippedRevenue = shippedRevenue;
    }

    public String getBilledRevenue() {
        return mBilledRevenue;
    }

    public void setBilledRevenue(String billedRevenue) {
        mBilledRevenue = billedRevenue;
    }

    public String getDeliveredRevenue() {
        return mDeliveredRevenue;
    }

    public void setDeliveredRevenue(String deliveredRevenue) {
        mDeliveredRevenue = deliveredRevenue;
    }

    public String getGrossRevenue() {
        return mGrossRevenue;
    }

    public void setGrossRevenue(String grossRevenue) {
        mGrossRevenue = grossRevenue;
    }

    public String getFuelSurcharge() {
        return mFuelSurcharge;
    }

    public void setFuelSurcharge(String fuelSurcharge) {
        mFuelSurcharge = fuelSurcharge;
    }

    public String getPercentFuelSurcharge() {
        return mPercentFuelSurcharge;
    }

    public void setPercentFuelSurcharge(String percentFuelSurcharge) {
        mPercentFuelSurcharge = percentFuelSurcharge;
    }

    public String getTotalAccessorials() {
        return mTotalAccessorials;
    }

    public void setTotalAccessorials(String totalAccessorials) {
        mTotalAccessorials = totalAccessorials;
    }

    public String getPercentAccessorial() {
        return mPercentAccessorial;
    }

    public void setPercentAccessorial(String percentAccessorial) {
        mPercentAccessorial = percentAccessorial;
    }

    public String getRevenue() {
        return mRevenue;
    }

    public void setRevenue(String revenue) {
        mRevenue = revenue;
    }

    public String getRevenueGoal() {
        return mRevenueGoal;
    }

    public void setRevenueGoal(String revenueGoal) {
        mRevenueGoal = revenueGoal;
    }

    public String getRevenueDifference() {
        return mRevenueDifference;
    }

    public void setRevenueDifference(String revenueDifference) {
        mRevenueDifference = revenueDifference;
    }

    public String getPercentRevenueGoal() {
        return mPercentRevenueGoal;
    }

    public void setPercentRevenueGoal(String percentRevenueGoal) {
        mPercentRevenueGoal = percentRevenueGoal;
    }

    public String getMargin() {
        return mMargin;
    }

    public void setMargin(String margin) {
        mMargin = margin;
    }

    public String getMarginGoal() {
        return mMarginGoal;
    }

    public void setMarginGoal(String marginGoal) {
        mMarginGoal = marginGoal;
    }

    public String getMarginDifference() {
        return mMarginDifference;
    }

    public void setMarginDifference(String marginDifference) {
        mMarginDifference = marginDifference;
    }

    public String getPercentMargin() {
        return mPercentMargin;
    }

    public void setPercentMargin(String percentMargin) {
        mPercentMargin = percentMargin;
    }

    public String getPercentMarginGoal() {
        return mPercentMarginGoal;
    }

    public void setPercentMarginGoal(String percentMarginGoal) {
        mPercentMarginGoal = percentMarginGoal;
    }

    public String getPercentMarginDifference() {
        return mPercentMarginDifference;
    }

    public void setPercentMarginDifference(String percentMarginDifference) {
        mPercentMarginDifference = percentMarginDifference;
    }

    public String getTargetPay() {
        return mTargetPay;
    }

    public void setTargetPay(String targetPay) {
        mTargetPay = targetPay;
    }

    public String getTargetPayDifference() {
        return mTargetPayDifference;
    }

    public void setTargetPayDifference(String targetPayDifference) {
        mTargetPayDifference = targetPayDifference;
    }

    public String getPercentTargetMargin() {
        return mPercentTargetMargin;
    }

    public void setPercentTargetMargin(String percentTargetMargin) {
        mPercentTargetMargin = percentTargetMargin;
    }

    public String getPercentTargetMarginDifference() {
        return mPercentTargetMarginDifference;
    }

    public void setPercentTargetMarginDifference(String percentTargetMarginDifference) {
        mPercentTargetMarginDifference = percentTargetMarginDifference;
    }

    public String getMovementCount() {
        return mMovementCount;
    }

    public void setMovementCount(String movementCount) {
        mMovementCount = movementCount;
    }

    public String getMovementCountGoal() {
        return mMovementCountGoal;
    }

    public void setMovementCountGoal(String movementCountGoal) {
        mMovementCountGoal = movementCountGoal;
    }

    public String getMovementCountDifference() {
        return mMovementCountDifference;
    }

    public void setMovementCountDifference(String movementCountDifference) {
        mMovementCountDifference = movementCountDifference;
    }

    public String getLoadedMiles() {
        return mLoadedMiles;
    }

    public void setLoadedMiles(String loadedMiles) {
        mLoadedMiles = loadedMiles;
    }

    /**
     * Average mileage is stored as given and is not derived here from loaded miles and movement
     * count.
     */
    public String getMovementAvgMileage() {
        return mMovementAvgMileage;
    }

    public void setMovementAvgMileage(String movementAvgMileage) {
        mMovementAvgMileage = movementAvgMileage;
    }

    public String getMovementsEntered() {
        return mMovementsEntered;
    }

    public void setMovementsEntered(String movementsEntered) {
        mMovementsEntered = movementsEntered;
    }

    public String getDispatchesMade() {
        return mDispatchesMade;
    }

    public void setDispatchesMade(String dispatchesMade) {
        mDispatchesMade = dispatchesMade;
    }

    public String getDispatchesCompleted() {
        return mDispatchesCompleted;
    }

    public void setDispatchesCompleted(String dispatchesCompleted) {
        mDispatchesCompleted = dispatchesCompleted;
    }

    public String getServiceFailures() {
        return mServiceFailures;
    }

    public void setServiceFailures(String serviceFailures) {
        mServiceFailures = serviceFailures;
    }

    public String getCarriersAdded() {
        return mCarriersAdded;
    }

    public void setCarriersAdded(String carriersAdded) {
        mCarriersAdded = carriersAdded;
    }

    public String getTelemarketingCallsMade() {
        return mTelemarketingCallsMade;
    }

    public void setTelemarketingCallsMade(String telemarketingCallsMade) {
        mTelemarketingCallsMade = telemarketingCallsMade;
    }

    public String getCustomersServiced() {
        return mCustomersServiced;
    }

    public void setCustomersServiced(String customersServiced) {
        mCustomersServiced = customersServiced;
    }

    public String getNegativeMarginMoves() {
        return mNegativeMarginMoves;
    }

    public void setNegativeMarginMoves(String negativeMarginMoves) {
        mNegativeMarginMoves = negativeMarginMoves;
    }

    public String getCustomersAdded() {
        return mCustomersAdded;
    }

    public void setCustomersAdded(String customersAdded) {
        mCustomersAdded = customersAdded;
    }

    public String getOrdersBilled() {
        return mOrdersBilled;
    }

    public void setOrdersBilled(String ordersBilled) {
        mOrdersBilled = ordersBilled;
    }

    public String getCashReceipts() {
        return mCashReceipts;
    }

    public void setCashReceipts(String cashReceipts) {
        mCashReceipts = cashReceipts;
    }

    public String getCollectionCalls() {
        return mCollectionCalls;
    }

    public void setCollectionCalls(String collectionCalls) {
        mCollectionCalls = collectionCalls;
    }

    /**
     * Declared to return Object, so callers must cast the result, as in
     * (BrokerageVitalSignsDataColumn) column.clone().
     */
    @Override
    public Object clone() {
        Object column;

        try {
            // Object.clone copies every field reference into a new instance; since all fields are
            // immutable strings, the copy and the original can then be changed independently
            // through their setters.
            column = super.clone();
        } catch (CloneNotSupportedException e) {
            // The exception is logged and turned into a null result rather than rethrown, so a
            // caller that clones must handle a null return.
            Log.e(Util.getTag(), "Unable to clone vital signs data record.");
            column = null;
        }

        return column;
    }
}
