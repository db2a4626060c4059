/*
 * Turns callin XML into RowCallin rows, either every callin element under a list root or one
 * callin root. The constructor picks which element is watched. parseDataSet then attaches SAX
 * listeners that fill a row from each element's attributes on start and store a clone on end. For
 * a single callin, child elements hand the same xml string to other parsers and attach their first
 * result. android.sax lets each listener be set only once, so an instance serves one parse.
 */
package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.RowCallin;
import com.tms.android.lib.models.RowDriver;
import com.tms.android.lib.models.RowPayee;
import com.tms.android.lib.models.RowTractor;
import com.tms.android.lib.models.RowUsers;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class CallinParser {

	private RootElement mRootElement;
	private Element mElement;
	/**
	 * Tells parseDataSet whether to wire the child parsers, which only run for a single callin.
	 */
	private boolean mIsList = false;

	public CallinParser(boolean isList) {
		mIsList = isList;
		
		if (isList) {
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("callin");
		} else {
			mRootElement = new RootElement("callin");
			mElement = mRootElement;			
		}
	}

	public List<RowCallin> parseDataSet(final String xml) {
		final List<RowCallin> callins = new ArrayList<RowCallin>();
		// A one-slot array lets the anonymous listeners replace the working row while the
		// reference itself stays final.
		final RowCallin[] callin = { new RowCallin() };
		
		// These nodes are direct children of the root element; they only receive listeners in
		// single mode below.
		Element userNode = mRootElement.getChild("users");
		Element driverNode = mRootElement.getChild("driver");
		Element tractorNode = mRootElement.getChild("tractor");
		Element carrierNode = mRootElement.getChild("carrier");
		
		mElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes at) {
				callin[0] = new RowCallin();
				for (int i = 0; i < at.getLength(); ++i) {
					callin[0].put(at.getQName(i), at.getValue(i));
				}
			}
		});

		mElement.setEndElementListener(new EndElementListener() {
			public void end() {
				// A fresh working row is started for every callin, and a clone of it is stored.
				callins.add((RowCallin) callin[0].clone());
			}
		});
		
		if (!mIsList) {
			// The user, driver, tractor and carrier children are only loaded for a single callin,
			// not for lists.
			
			userNode.setEndElementListener(new EndElementListener() {
				public void end() {
					// Each child element closes before its callin does, so this row is attached to
					// callin[0] before the end listener clones it. Only the first user returned is
					// kept, under enteredByUser; an empty result leaves that key unset.
					UserParser uParser = new UserParser(UserParser.CALLIN);
					List<RowUsers> users = uParser.parseDataSet(xml);
					if (users.size() > 0) {
						callin[0].getChildRows().put("enteredByUser", users.get(0));
					}
				}
			});

			driverNode.setEndElementListener(new EndElementListener() {
				public void end() {
					DriverParser dParser = new DriverParser(DriverParser.CALLIN);
					List<RowDriver> drivers = dParser.parseDataSet(xml);
					if (drivers.size() > 0) {
						callin[0].getChildRows().put("driver", drivers.get(0));
					}
				}
			});

			tractorNode.setEndElementListener(new EndElementListener() {
				public void end() {
					TractorParser tParser = new TractorParser(TractorParser.CALLIN);
					List<RowTractor> tractors = tParser.parseDataSet(xml);
					if (tractors.size() > 0) {
						callin[0].getChildRows().put("tractor", tractors.get(0));
					}
				}
			});

			carrierNode.setEndElementListener(new EndElementListener() {
				public void end() {
					PayeeParser cParser = new PayeeParser(PayeeParser.CALLIN);
					List<RowPayee> carriers = cParser.parseDataSet(xml);
					if (carriers.size() > 0) {
						callin[0].getChildRows().put("carrier", carriers.get(0));
					}
				}
			});
		}
		
		// A parse error is printed and swallowed, and callins closed before it stay in the
		// returned list, so a truncated document gives a partial or empty list rather than an
		// exception.
		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
				
		return callins;
	}

}
