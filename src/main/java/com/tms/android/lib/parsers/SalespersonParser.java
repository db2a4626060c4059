/*
 * Reads salesperson rows out of an XML response. The query type chosen at construction fixes the
 * root element and the element that stands for one salesperson. parseDataSet reuses a single row
 * object: it clears the row at each start, fills it from the attributes and stores a clone at each
 * end. For a standalone salesperson document it also runs the contact parser over the same XML and
 * attaches the result.
 */
package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.RowSalesperson;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class SalespersonParser {
	public final static int SALESPERSON_DETAIL = 0;
	public final static int LOCATION_DETAILS = 1;
	public final static int CUSTOMER_DETAIL = 2;
	public final static int ACTION_DETAIL = 3;

	/**
	 * Kept only so parseDataSet can decide whether contacts are attached.
	 */
	private int mQueryType;

	private RootElement mRootElement;

	private Element mElement;

	public SalespersonParser(int queryType) {
		this(queryType, null);
	}
	
	/**
	 * childName is read only for CUSTOMER_DETAIL, where it names the child of <customer> to parse.
	 * Any unlisted query type falls back to <list><salesperson>.
	 */
	public SalespersonParser(int queryType, String childName) {
		mQueryType = queryType;

		switch(queryType) {
		case SALESPERSON_DETAIL:
			mRootElement = new RootElement("salesperson");
			mElement = mRootElement;
			break;
		case LOCATION_DETAILS:
			mRootElement = new RootElement("location");
			mElement = mRootElement.getChild("salesperson");
			break;
		case CUSTOMER_DETAIL:
			mRootElement = new RootElement("customer");
			mElement = mRootElement.getChild(childName);
			break;
		case ACTION_DETAIL:
			mRootElement = new RootElement("prospect_action");
			mElement = mRootElement.getChild("salesperson");
			break;
		default:
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("salesperson");
			break;
		}
	}

	public List<RowSalesperson> parseDataSet(final String xml) {
		final RowSalesperson salesperson = new RowSalesperson();
		final List<RowSalesperson> salespersons = new ArrayList<RowSalesperson>();
		// Built for every query type, but given a listener only for SALESPERSON_DETAIL.
		Element contactNode = mElement.getChild("contact");

		mElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				salesperson.clear();

				for(int i = 0; i < attributes.getLength(); i++) {
					salesperson.put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});

		mElement.setEndElementListener(new EndElementListener() {
			public void end() {
				// Cloning keeps list entries from sharing the one row that the next start clears.
				salespersons.add((RowSalesperson) salesperson.clone());
			}
		});
		
		// A contact element closes before its salesperson does, so the contacts are put on the row
		// before the end listener clones it. Each contact end reruns the contact parser over the
		// whole string.
		if(mQueryType == SALESPERSON_DETAIL) {
			contactNode.setEndElementListener(new EndElementListener() {
				public void end() {
					ContactParser cParser = new ContactParser(true, "salesperson");
					salesperson.getChildRows().put("contacts", cParser.parseDataSet(xml));
				}
			});
		}

		try {
			 // Exceptions are printed and swallowed, and the rows stored before the failure are
			 // returned.
			 Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return salespersons;
	}
}
