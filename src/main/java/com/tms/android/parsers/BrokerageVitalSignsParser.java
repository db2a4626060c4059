/*
 * Converts each day element under a DailySnapshot root into a BrokerageVitalSignsDataColumn, one
 * per day in document order. A single data object is reused: the start listener overwrites every
 * field from the day's attributes, and the end listener appends a clone, so later days do not
 * change entries already in the list.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.dsp.report.BrokerageVitalSignsDataColumn;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class BrokerageVitalSignsParser {
	private RootElement mRootElement;
	private Element mElement;
	
	public BrokerageVitalSignsParser() {
		mRootElement = new RootElement("DailySnapshot");
		mElement = mRootElement.getChild("day");
	}
	
	public List<BrokerageVitalSignsDataColumn> parseDataSet(String xml) {
		final ArrayList<BrokerageVitalSignsDataColumn> dataset = new ArrayList<BrokerageVitalSignsDataColumn>();
		final BrokerageVitalSignsDataColumn data = new BrokerageVitalSignsDataColumn();
		
		mElement.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes at) {
				
				// Attributes.getValue returns null for a missing attribute, so an absent attribute
				// passes null to its setter rather than keeping the previous day's value. Every
				// field is set at each start, which is why the shared object needs no clearing.
				data.setDayOfWeek(at.getValue("dayOfWeek"));
				data.setDate(at.getValue("Date"));
			
				data.setShippedRevenue(at.getValue("ShippedRevenue"));
				data.setDeliveredRevenue(at.getValue("DeliveredRevenue"));
				data.setBilledRevenue(at.getValue("BilledRevenue"));
				data.setGrossRevenue(at.getValue("GrossRevenue"));
				
				data.setFuelSurcharge(at.getValue("FuelSurcharge"));
				data.setPercentFuelSurcharge(at.getValue("PercentFuelSurcharge"));

				data.setTotalAccessorials(at.getValue("TotalAccessorials"));
				data.setPercentAccessorial(at.getValue("PercentAccessorial"));
			
				data.setRevenue(at.getValue("Revenue"));
				data.setRevenueGoal(at.getValue("RevenueGoal"));
				// The revenue difference comes from the attribute named just Difference, unlike
				// MarginDifference and MovementCountDifference, which carry their own prefix.
				data.setRevenueDifference(at.getValue("Difference"));
				data.setPercentRevenueGoal(at.getValue("PercentRevenueGoal"));
			
				data.setMargin(at.getValue("Margin"));
				data.setMarginGoal(at.getValue("MarginGoal"));
				data.setMarginDifference(at.getValue("MarginDifference"));
				data.setPercentMargin(at.getValue("PercentMargin"));
				data.setPercentMarginGoal(at.getValue("PercentMarginGoal"));
				data.setPercentMarginDifference(at.getValue("PercentMarginDifference"));
			
				data.setTargetPay(at.getValue("TargetPay"));
				data.setPercentTargetMargin(at.getValue("PercentTargetMargin"));
				data.setPercentTargetMarginDifference(at.getValue("PercentTargetMarginDifference"));
			
				data.setMovementCount(at.getValue("MovementCount"));
				data.setMovementCountGoal(at.getValue("MovementCountGoal"));
				data.setMovementCountDifference(at.getValue("MovementCountDifference"));
				
				data.setLoadedMiles(at.getValue("LoadedMiles"));
				data.setMovementAvgMileage(at.getValue("MovementAvgMileage"));
			
				data.setMovementsEntered(at.getValue("MovementsEntered"));
				data.setDispatchesMade(at.getValue("DispatchesMade"));
				data.setDispatchesCompleted(at.getValue("DispatchesCompleted"));
				data.setServiceFailures(at.getValue("ServiceFailures"));
				data.setCarriersAdded(at.getValue("CarriersAdded"));
				data.setTelemarketingCallsMade(at.getValue("TelemarketingCallsMade"));
				data.setCustomersServiced(at.getValue("CustomersServiced"));
				data.setNegativeMarginMoves(at.getValue("NegativeMarginMoves"));
				data.setCustomersAdded(at.getValue("CustomersAdded"));
				data.setOrdersBilled(at.getValue("OrdersBilled"));
				data.setCashReceipts(at.getValue("CashReceipts"));
				data.setCollectionCalls(at.getValue("CollectionCalls"));
			}
		});
		
		mElement.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				// The clone is needed because data is the same object for every day. Adding it
				// directly would leave the list holding one object several times, all showing the
				// last day's values. For three day elements, the list holds three clones in
				// document order.
				dataset.add((BrokerageVitalSignsDataColumn) data.clone());
			}
		});
		
		
		// Parse errors are printed, and no days are returned rather than only those completed
		// before the error.
		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
			dataset.clear();
		}
		
		return dataset;
	}
}
