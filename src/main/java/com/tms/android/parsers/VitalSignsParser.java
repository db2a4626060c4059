/*
 * Reads a DailySnapshot document into one VitalSignsDataColumn per day child, in document order.
 * The start listener copies a fixed set of named attributes, as strings, into a single shared
 * object, and the end listener adds a clone of it, so the list receives independent snapshots.
 * Unlike most parsers here, any parse error empties the list, which makes the result all or
 * nothing.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.dsp.report.VitalSignsDataColumn;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class VitalSignsParser {
	
	private RootElement mRootElement;
	private Element mElement;
	
	public VitalSignsParser() {
		
		mRootElement = new RootElement("DailySnapshot");
		// Only day elements directly under the DailySnapshot root are watched; other children are
		// skipped.
		mElement = mRootElement.getChild("day");
		
	}
	
	public List<VitalSignsDataColumn> parseDataSet(String xml) {
		
		final ArrayList<VitalSignsDataColumn> days = new ArrayList<VitalSignsDataColumn>();
		final VitalSignsDataColumn data = new VitalSignsDataColumn();
		
		// Every setter runs for every day, so a value missing from one day arrives as null from
		// Attributes.getValue instead of carrying over from the previous day.
		mElement.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {

				// Attribute lookups are case-sensitive and the names are not uniform: dayOfWeek
				// starts lower case while the others start upper case.
				data.setDayOfWeek(attributes.getValue("dayOfWeek"));
				// Values are stored as raw strings and nothing here converts them, so non-numeric
				// text does not stop the parse.
				data.setDateOrValue(attributes.getValue("Date"));
				data.setSchedShipRev(attributes.getValue("ScheduledShippedRevenue"));
				data.setSchedDelRev(attributes.getValue("ScheduledDeliveredRevenue"));
				data.setBilledRevenue(attributes.getValue("BilledRevenue"));
				data.setGrossRevenue(attributes.getValue("GrossRevenue"));
				data.setFuelSurcharge(attributes.getValue("FuelSurcharge"));
				// Several XML names differ from their setter names, such as PercentFuelSurcharge
				// here, RevenuePerLdMileGoal, GrossRevenuePerTotalMiles and OrderAvgBillMileage;
				// renaming either side must keep each pair matched.
				data.setFuelSurchargePercentage(attributes.getValue("PercentFuelSurcharge"));
				data.setTotalAccessorials(attributes.getValue("TotalAccessorials"));
				data.setAccessorialsPercentage(attributes.getValue("PercentAccessorial"));
				data.setRevenue(attributes.getValue("Revenue"));
				data.setRevenueGoal(attributes.getValue("RevenueGoal"));
				data.setRevenueDifference(attributes.getValue("RevenueDifference"));
				data.setRevenueGoalPercentage(attributes.getValue("PercentRevenueGoal"));
				data.setProjectedProfit(attributes.getValue("ProjectedProfit"));
				data.setBilledMiles(attributes.getValue("BilledMiles"));
				data.setLoadedMiles(attributes.getValue("LoadedMiles"));
				data.setEmptyMiles(attributes.getValue("EmptyMiles"));
				data.setTotalMiles(attributes.getValue("TotalMiles"));
				data.setDeadheadPercentage(attributes.getValue("DeadheadPercent"));
				data.setDeadheadPercentageGoal(attributes.getValue("DeadheadPercentGoal"));
				data.setDeadheadPercentageDifference(attributes.getValue("DeadheadDifference"));
				data.setRevenuePerLoadedMile(attributes.getValue("RevenuePerLoadedMile"));
				data.setRevenuePerLoadedMileGoal(attributes.getValue("RevenuePerLdMileGoal"));
				data.setRevenuePerLoadedMileDifference(attributes.getValue("RevenuePerLdMileDifference"));
				data.setGrossRevenueTotalMiles(attributes.getValue("GrossRevenuePerTotalMiles"));
				data.setGrossRevenuePerMileGoal(attributes.getValue("GrossRevenuePerMileGoal"));
				data.setGrossRevenuePerMileDifference(attributes.getValue("GrossRevenuePerMileDifference"));
				data.setNumberOfOrders(attributes.getValue("NumberOrders"));
				data.setOrderAverageBillMiles(attributes.getValue("OrderAvgBillMileage"));
				data.setRevenuePerTractor(attributes.getValue("RevenuePerTractor"));
				data.setRevenuePerTractorGoal(attributes.getValue("RevenuePerTractorGoal"));
				data.setRevenuePerTractorDifference(attributes.getValue("RevenuePerTractorDifference"));
				data.setRevenuePerWorkingTractor(attributes.getValue("RevenuePerWorkingTractor"));
				data.setOrdersEntered(attributes.getValue("OrdersEntered"));
				data.setDispatchesMade(attributes.getValue("DispatchesMade"));
				data.setDispatchesCompleted(attributes.getValue("DispatchesCompleted"));
				data.setOrdersPerTractorPerWeek(attributes.getValue("OrdersPerTractorPerWeek"));
				data.setDriverExits(attributes.getValue("DriverExits"));
				data.setAccidents(attributes.getValue("Accidents"));
				data.setAccidentCost(attributes.getValue("AccidentCost"));
				data.setOSD(attributes.getValue("OSD"));
				data.setServiceFailures(attributes.getValue("ServiceFailures"));
				data.setTotalTractors(attributes.getValue("TotalTractors"));
				data.setOpenTractors(attributes.getValue("OpenTractors"));
				data.setWorkingTractors(attributes.getValue("WorkingTractors"));
				data.setInServicePercentage(attributes.getValue("InServicePercent"));
				data.setInServicePercentageGoal(attributes.getValue("InServicePercentGoal"));
				data.setInServicePercentageDifference(attributes.getValue("InServiceDifference"));
				data.setTotalTrailers(attributes.getValue("TotalTrailers"));
				data.setIdleTrailers(attributes.getValue("IdleTrailers"));
				data.setInServiceTrailers(attributes.getValue("InServiceTrailers"));
				data.setTrailerUtilization(attributes.getValue("TrailerUtilization"));
				data.setTrailerUtilizationGoal(attributes.getValue("TrailerUtilizationGoal"));
				data.setTrailerUtilizationDifference(attributes.getValue("TrailerUtilizationDifference"));
			}
			
		});
		
		mElement.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				// The clone is needed because the next day's start listener overwrites the same
				// data object.
				days.add((VitalSignsDataColumn) data.clone());
			}
			
		});
		
		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
			// Clearing discards the days finished before the error, so callers see an empty list
			// rather than a truncated one.
			days.clear();
		}
		
		return days;
	}
	
}
