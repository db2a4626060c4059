/*
 * Holds one column of a vital-signs report as plain text, one String per metric, with a getter and
 * setter for each field and no computation between them. VitalSignsDataListFragment receives a
 * list of these from VitalSignsParser.parseDataSet and shows getDateOrValue and getDayOfWeek in
 * each list row. It passes the clicked object to VitalSignsDataActivity as the "data" intent
 * extra, which relies on the class being Serializable. Values are kept exactly as handed in, so
 * any formatting or parsing of numbers happens in the code that fills or reads a column. clone
 * gives a field-by-field copy that can be edited without touching the original.
 */
package com.tms.android.dsp.report;

import android.util.Log;

import com.tms.android.lib.Util;

import java.io.Serializable;

/**
 * Serializable lets Intent.putExtra carry an instance to another activity. Cloneable is what lets
 * Object.clone inside clone() succeed instead of throwing CloneNotSupportedException.
 */
public class VitalSignsDataColumn implements Serializable, Cloneable {

    /**
     * A fixed value keeps a serialized instance readable after compatible changes, such as adding
     * a field. Changing this number makes instances serialized under the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 5505900841889576842L;

    /**
     * The list row puts this in its date view. A null value gives an empty TextView rather than an
     * error.
     */
    private String mDateOrValue;

    /**
     * Like every field below, this is stored as text, is never checked or converted, and stays
     * null until its setter runs.
     */
    private String mSchedShipRev;
    private String mSchedDelRev;

    /**
     * Several revenue metrics form a triple of actual, goal and difference, for example mRevenue,
     * mRevenueGoal and mRevenueDifference. The class does not compute the difference, so whoever
     * fills the column must set all three or the difference is simply null.
     */
    private String mBilledRevenue;
    private String mGrossRevenue;
    private String mFuelSurcharge;
    private String mFuelSurchargePercentage;
    private String mTotalAccessorials;
    private String mAccessorialsPercentage;
    private String mRevenue;
    private String mRevenueGoal;
    private String mGrossRevenuePerMileGoal;
    private String mRevenueDifference;
    private String mGrossRevenuePerMileDifference;
    private String mRevenueGoalPercentage;
    private String mProjectedProfit;

    /**
     * Nothing here ties the mileage fields together. If loaded plus empty should equal total, that
     * holds only when the source data already keeps it.
     */
    private String mBilledMiles;
    private String mLoadedMiles;
    private String mEmptyMiles;
    private String mTotalMiles;

    /**
     * Accident count and cost are set separately, so one can be present while the other is still
     * null.
     */
    private String mAccidents;
    private String mAccidentCost;

    /**
     * In-service percentage, trailer utilization and deadhead percentage each use the same actual,
     * goal and difference triple as the revenue goals. Each of the three parts is filled on its
     * own.
     */
    private String mInServicePercentage;
    private String mInServicePercentageGoal;
    private String mInServicePercentageDifference;

    private String mTrailerUtilization;
    private String mTrailerUtilizationGoal;
    private String mTrailerUtilizationDifference;

    private String mDeadheadPercentage;
    private String mDeadheadPercentageGoal;
    private String mDeadheadPercentageDifference;

    /**
     * The getter for this field sits next to those of mGrossRevenuePerMileGoal and
     * mGrossRevenuePerMileDifference, which are declared with the revenue fields above.
     */
    private String mGrossRevenueTotalMiles;
    private String mOrderAverageBillMiles;

    private String mRevenuePerLoadedMile;
    private String mRevenuePerLoadedMileGoal;
    private String mRevenuePerLoadedMileDifference;

    /**
     * The per-tractor ratios are stored as given rather than derived from mRevenue and the tractor
     * counts below. Changing a count through its setter therefore leaves these ratios as they
     * were.
     */
    private String mRevenuePerTractor;
    private String mRevenuePerTractorGoal;
    private String mRevenuePerTractorDifference;
    private String mRevenuePerWorkingTractor;
    private String mOrdersPerTractorPerWeek;

    /**
     * Kept separate from mTotalTrailers and mIdleTrailers further down, with no check that the
     * three figures agree.
     */
    private String mInServiceTrailers;

    /**
     * Counts are text as well, so a caller doing arithmetic must parse them first.
     * Integer.parseInt on a field that was never set throws, because the field is still null.
     */
    private String mOrdersEntered;
    private String mNumberOfOrders;
    private String mDispatchesMade;
    private String mDispatchesCompleted;
    private String mDriverExits;
    private String mOSD;
    private String mServiceFailures;

    /**
     * Fleet counts, each independent of the others and of the per-tractor and utilization figures
     * above.
     */
    private String mTotalTrailers;
    private String mIdleTrailers;
    private String mTotalTractors;
    private String mOpenTractors;
    private String mWorkingTractors;

    /**
     * Shown next to mDateOrValue in each list row. Like that field, a null leaves the view empty.
     */
    private String mDayOfWeek;

    /**
     * Getters hand back the stored reference directly. Because String is immutable, a caller
     * cannot change this object through the returned value.
     */
    public String getDateOrValue() {
        return mDateOrValue;
    }

    /**
     * Setters accept null or empty strings without complaint. The list row and any other reader
     * then see that value exactly as stored.
     */
    public void setDateOrValue(String dateOrValue) {
        this.mDateOrValue = dateOrValue;
    }

    public String getSchedShipRev() {
        return mSchedShipRev;
    }

    public void setSchedShipRev(String schedShipRev) {
        this.mSchedShipRev = schedShipRev;
    }

    public String getSchedDelRev() {
        return mSchedDelRev;
    }

    public void setSchedDelRev(String schedDelRev) {
        this.mSchedDelRev = schedDelRev;
    }

    public String getBilledRevenue() {
        return mBilledRevenue;
    }

    public void setBilledRevenue(String billedRevenue) {
        this.mBilledRevenue = billedRevenue;
    }

    public String getGrossRevenue() {
        return mGrossRevenue;
    }

    public void setGrossRevenue(String grossRevenue) {
        this.mGrossRevenue = grossRevenue;
    }

    public String getFuelSurcharge() {
        return mFuelSurcharge;
    }

    public void setFuelSurcharge(String fuelSurcharge) {
        this.mFuelSurcharge = fuelSurcharge;
    }

    public String getFuelSurchargePercentage() {
        return mFuelSurchargePercentage;
    }

    public void setFuelSurchargePercentage(String fuelSurchargePercentage) {
        this.mFuelSurchargePercentage = fuelSurchargePercentage;
    }

    public String getTotalAccessorials() {
        return mTotalAccessorials;
    }

    public void setTotalAccessorials(String totalAccessorials) {
        this.mTotalAccessorials = totalAccessorials;
    }

    public String getAccessorialsPercentage() {
        return mAccessorialsPercentage;
    }

    public void setAccessorialsPercentage(String accessorialsPercentage) {
        this.mAccessorialsPercentage = accessorialsPercentage;
    }

    public String getRevenue() {
        return mRevenue;
    }

    public void setRevenue(String revenue) {
        this.mRevenue = revenue;
    }

    public String getRevenueGoal() {
        return mRevenueGoal;
    }

    public void setRevenueGoal(String revenueGoal) {
        this.mRevenueGoal = revenueGoal;
    }

    public String getRevenueDifference() {
        return mRevenueDifference;
    }

    public void setRevenueDifference(String revenueDifference) {
        this.mRevenueDifference = revenueDifference;
    }

    public String getRevenueGoalPercentage() {
        return mRevenueGoalPercentage;
    }

    /**
     * Whatever the parameter is called, the value lands in mRevenueGoalPercentage and comes back
     * from getRevenueGoalPercentage.
     */
    public void setRevenueGoalPercentage(String revenueDifferencePercentage) {
        this.mRevenueGoalPercentage = revenueDifferencePercentage;
    }

    public String getProjectedProfit() {
        return mProjectedProfit;
    }

    public void setProjectedProfit(String projectedProfit) {
        this.mProjectedProfit = projectedProfit;
    }

    public String getBilledMiles() {
        return mBilledMiles;
    }

    public void setBilledMiles(String billedMiles) {
        this.mBilledMiles = billedMiles;
    }

    public String getLoadedMiles() {
        return mLoadedMiles;
    }

    public void setLoadedMiles(String loadedMiles) {
        this.mLoadedMiles = loadedMiles;
    }

    public String getEmptyMiles() {
        return mEmptyMiles;
    }

    public void setEmptyMiles(String emptyMiles) {
        this.mEmptyMiles = emptyMiles;
    }

    public String getTotalMiles() {
        return mTotalMiles;
    }

    public void setTotalMiles(String totalMiles) {
        this.mTotalMiles = totalMiles;
    }

    public String getDeadheadPercentage() {
        return mDeadheadPercentage;
    }

    public void setDeadheadPercentage(String deadheadPercentage) {
        this.mDeadheadPercentage = deadheadPercentage;
    }

    public String getDeadheadPercentageGoal() {
        return mDeadheadPercentageGoal;
    }

    public void setDeadheadPercentageGoal(String deadheadPercentageGoal) {
        this.mDeadheadPercentageGoal = deadheadPercentageGoal;
    }

    public String getDeadheadPercentageDifference() {
        return mDeadheadPercentageDifference;
    }

    public void setDeadheadPercentageDifference(String deadheadPercentageDifference) {
        this.mDeadheadPercentageDifference = deadheadPercentageDifference;
    }

    public String getRevenuePerLoadedMile() {
        return mRevenuePerLoadedMile;
    }

    public void setRevenuePerLoadedMile(String revenuePerLoadedMile) {
        this.mRevenuePerLoadedMile = revenuePerLoadedMile;
    }

    public String getRevenuePerLoadedMileGoal() {
        return mRevenuePerLoadedMileGoal;
    }

    public void setRevenuePerLoadedMileGoal(String revenuePerLoadedMileGoal) {
        this.mRevenuePerLoadedMileGoal = revenuePerLoadedMileGoal;
    }

    public String getRevenuePerLoadedMileDifference() {
        return mRevenuePerLoadedMileDifference;
    }

    public void setRevenuePerLoadedMileDifference(String revenuePerLoadedMileDifference) {
        this.mRevenuePerLoadedMileDifference = revenuePerLoadedMileDifference;
    }

    public String getGrossRevenueTotalMiles() {
        return mGrossRevenueTotalMiles;
    }

    public void setGrossRevenueTotalMiles(String grossRevenueTotalMiles) {
        this.mGrossRevenueTotalMiles = grossRevenueTotalMiles;
    }

    public String getGrossRevenuePerMileGoal() {
        return mGrossRevenuePerMileGoal;
    }

    public void setGrossRevenuePerMileGoal(String grossRevenuePerMileGoal) {
        this.mGrossRevenuePerMileGoal = grossRevenuePerMileGoal;
    }

    public String getGrossRevenuePerMileDifference() {
        return mGrossRevenuePerMileDifference;
    }

    public void setGrossRevenuePerMileDifference(String grossRevenuePerMileDifference) {
        this.mGrossRevenuePerMileDifference = grossRevenuePerMileDifference;
    }

    public String getOrderAverageBillMiles() {
        return mOrderAverageBillMiles;
    }

    public void setOrderAverageBillMiles(String orderAverageBillMiles) {
        this.mOrderAverageBillMiles = orderAverageBillMiles;
    }

    public String getRevenuePerTractor() {
        return mRevenuePerTractor;
    }

    public void setRevenuePerTractor(String revenuePerTractor) {
        this.mRevenuePerTractor = revenuePerTractor;
    }

    public String getRevenuePerTractorGoal() {
        return mRevenuePerTractorGoal;
    }

    public void setRevenuePerTractorGoal(String revenuePerTractorGoal) {
        this.mRevenuePerTractorGoal = revenuePerTractorGoal;
    }

    public String getRevenuePerTractorDifference() {
        return mRevenuePerTractorDifference;
    }

    public void setRevenuePerTractorDifference(String revenuePerTractorDifference) {
        this.mRevenuePerTractorDifference = revenuePerTractorDifference;
    }

    public String getRevenuePerWorkingTractor() {
        return mRevenuePerWorkingTractor;
    }

    public void setRevenuePerWorkingTractor(String revenuePerWorkingTractor) {
        this.mRevenuePerWorkingTractor = revenuePerWorkingTractor;
    }

    public String getOrdersPerTractorPerWeek() {
        return mOrdersPerTractorPerWeek;
    }

    public void setOrdersPerTractorPerWeek(String ordersPerTractorPerWeek) {
        this.mOrdersPerTractorPerWeek = ordersPerTractorPerWeek;
    }

    public String getAccidentCost() {
        return mAccidentCost;
    }

    public void setAccidentCost(String accidentCost) {
        this.mAccidentCost = accidentCost;
    }

    public String getInServicePercentage() {
        return mInServicePercentage;
    }

    public void setInServicePercentage(String inServicePercentage) {
        this.mInServicePercentage = inServicePercentage;
    }

    public String getInServicePercentageGoal() {
        return mInServicePercentageGoal;
    }

    public void setInServicePercentageGoal(String inServicePercentageGoal) {
        this.mInServicePercentageGoal = inServicePercentageGoal;
    }

    public String getInServicePercentageDifference() {
        return mInServicePercentageDifference;
    }

    public void setInServicePercentageDifference(String inServicePercentageDifference) {
        this.mInServicePercentageDifference = inServicePercentageDifference;
    }

    public String getTrailerUtilization() {
        return mTrailerUtilization;
    }

    public void setTrailerUtilization(String trailerUtilization) {
        this.mTrailerUtilization = trailerUtilization;
    }

    public String getTrailerUtilizationGoal() {
        return mTrailerUtilizationGoal;
    }

    public void setTrailerUtilizationGoal(String trailerUtilizationGoal) {
        this.mTrailerUtilizationGoal = trailerUtilizationGoal;
    }

    public String getTrailerUtilizationDifference() {
        return mTrailerUtilizationDifference;
    }

    public void setTrailerUtilizationDifference(String trailerUtilizationDifference) {
        this.mTrailerUtilizationDifference = trailerUtilizationDifference;
    }

    public String getNumberOfOrders() {
        return mNumberOfOrders;
    }

    public void setNumberOfOrders(String numberOfOrders) {
        this.mNumberOfOrders = numberOfOrders;
    }

    public String getOrdersEntered() {
        return mOrdersEntered;
    }

    public void setOrdersEntered(String ordersEntered) {
        this.mOrdersEntered = ordersEntered;
    }

    public String getDispatchesMade() {
        return mDispatchesMade;
    }

    public void setDispatchesMade(String dispatchesMade) {
        this.mDispatchesMade = dispatchesMade;
    }

    public String getDispatchesCompleted() {
        return mDispatchesCompleted;
    }

    public void setDispatchesCompleted(String dispatchesCompleted) {
        this.mDispatchesCompleted = dispatchesCompleted;
    }

    public String getDriverExits() {
        return mDriverExits;
    }

    public void setDriverExits(String driverExits) {
        this.mDriverExits = driverExits;
    }

    public String getAccidents() {
        return mAccidents;
    }

    public void setAccidents(String accidents) {
        this.mAccidents = accidents;
    }

    public String getOSD() {
        return mOSD;
    }

    public void setOSD(String osd) {
        this.mOSD = osd;
    }

    public String getServiceFailures() {
        return mServiceFailures;
    }

    public void setServiceFailures(String serviceFailures) {
        this.mServiceFailures = serviceFailures;
    }

    public String getTotalTractors() {
        return mTotalTractors;
    }

    public void setTotalTractors(String totalTractors) {
        this.mTotalTractors = totalTractors;
    }

    public String getOpenTractors() {
        return mOpenTractors;
    }

    public void setOpenTractors(String openTractors) {
        this.mOpenTractors = openTractors;
    }

    public String getWorkingTractors() {
        return mWorkingTractors;
    }

    public void setWorkingTractors(String workingTractors) {
        this.mWorkingTractors = workingTractors;
    }

    public String getTotalTrailers() {
        return mTotalTrailers;
    }

    public void setTotalTrailers(String totalTrailers) {
        this.mTotalTrailers = totalTrailers;
    }

    public String getIdleTrailers() {
        return mIdleTrailers;
    }

    public void setIdleTrailers(String idleTrailers) {
        this.mIdleTrailers = idleTrailers;
    }

    public String getInServiceTrailers() {
        return mInServiceTrailers;
    }

    public void setInServiceTrailers(String inServiceTrailers) {
        this.mInServiceTrailers = inServiceTrailers;
    }

    /**
     * The only other getter that the list fragment reads besides getDateOrValue. All remaining
     * getters are left to VitalSignsDataActivity and other callers.
     */
    public String getDayOfWeek() {
        return mDayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.mDayOfWeek = dayOfWeek;
    }

    /**
     * Returns a shallow copy made by Object.clone. Every field is an immutable String, so the copy
     * shares no mutable state, and calling setters on either object leaves the other unchanged.
     * Callers receive Object and must cast it to VitalSignsDataColumn.
     */
    @Override
    public Object clone() {

        Object clone;

        try {
            // Object.clone allocates an object of the same runtime class and copies each field
            // value, so no field needs to be listed here. Any field added later is copied
            // automatically.
            clone = super.clone();
        } catch (CloneNotSupportedException e) {
            // The checked exception is logged rather than rethrown, which keeps it out of the
            // method's signature.
            Log.e(Util.getTag(), "Unable to clone vital signs data record.");
            // On this path callers get null instead of a copy, so a cast followed by a setter call
            // would fail with NullPointerException.
            clone = null;
        }

        // Either the shallow copy or, after a failed clone, null.
        return clone;
    }

}
