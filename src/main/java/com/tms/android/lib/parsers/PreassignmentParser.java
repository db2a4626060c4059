/*
 * Reads preassignment elements under a list root into Preassignment objects, copying each
 * attribute through a typed setter. One shared object is overwritten at each start tag and cloned
 * at each end tag, so the returned list holds one copy per element.
 */
package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.Preassignment;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class PreassignmentParser {
	private RootElement mRootElement;
	private Element     mElement;
	
	public PreassignmentParser() {
		mRootElement = new RootElement("list");
		mElement = mRootElement.getChild("preassignment");
	}
	
	public List<Preassignment> parseDataSet(String xml) {
		final Preassignment preassignment = new Preassignment();
		final List<Preassignment> preassignments = new ArrayList<Preassignment>();
		
		mElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes at) {
				// Every setter runs on every element, so a missing attribute becomes null instead
				// of keeping the previous element's value. A missing or non-numeric sequence
				// throws NumberFormatException, which ends the parse.
				preassignment.setSequence(Integer.parseInt(at.getValue("sequence")));
				preassignment.setOrderId(at.getValue("orderId"));
				preassignment.setMoveId(at.getValue("moveId"));
				preassignment.setScheduledArrival(at.getValue("scheduledArrival"));
				preassignment.setOriginCityStateZip(at.getValue("originCityStateZip"));
				preassignment.setScheduledDelivery(at.getValue("scheduledDelivery"));
				preassignment.setDestCityStateZip(at.getValue("destCityStateZip"));
				preassignment.setDriverId(at.getValue("driverId"));
				preassignment.setTractorId(at.getValue("tractorId"));
				preassignment.setTrailerId(at.getValue("trailerId"));
				preassignment.setLoadedDistance(at.getValue("loadedDistance"));
				preassignment.setEmptyDistance(at.getValue("emptyDistance"));
				preassignment.setAccepted(at.getValue("isAccepted"));
				preassignment.setZmitted(at.getValue("isZmitted"));
			}
		});
		
		mElement.setEndElementListener(new EndElementListener() {
			public void end() {
				preassignments.add((Preassignment)preassignment.clone());
			}
		});
		
		try {
			// Any exception, including one thrown from the start listener, is printed, and the
			// preassignments completed so far are returned.
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return preassignments;
	}
}
