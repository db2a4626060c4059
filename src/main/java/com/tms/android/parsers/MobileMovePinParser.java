/*
 * Turns a mobile_move_pin XML document into a list of attribute maps. The constructor sets up the
 * element tree for the query type, and parseDataSet attaches listeners that copy every attribute
 * of the root element into one TableRow and add a clone of it when the element closes. The root is
 * the only element watched and a document has one root, so the list holds at most one row.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class MobileMovePinParser {

	public static final int MOBILE_MOVE_PIN_DETAIL = 1;

	private int mQueryType;
	private RootElement mRootElement;
	private Element mElement;

	public MobileMovePinParser() {
		this(MOBILE_MOVE_PIN_DETAIL);
	}

	public MobileMovePinParser(int queryType) {

		mQueryType = queryType;

		// Only MOBILE_MOVE_PIN_DETAIL builds the element tree, and parseDataSet relies on mElement
		// and mRootElement having been set here.
		switch (queryType) {
		case MOBILE_MOVE_PIN_DETAIL:

			/**
			 * <mobile_move_pin> </mobile_move_pin>
			 */

			mRootElement = new RootElement("mobile_move_pin");
			mElement = mRootElement;

			break;

		}

	}

	public List<TableRow> parseDataSet(String dataSet) {

		final TableRow mobileMovePin = new TableRow();

		final List<TableRow> movePins = new ArrayList<TableRow>();

		mElement.setStartElementListener(new StartElementListener() {

			public void start(Attributes attributes) {

				for (int i = 0; i < attributes.getLength(); i++) {
					mobileMovePin.put(attributes.getQName(i),
							attributes.getValue(i));
				}

			}

		});

		mElement.setEndElementListener(new EndElementListener() {
			public void end() {

				movePins.add((TableRow) mobileMovePin.clone());
			}

		});

		// A failed parse is only printed, and the list returned holds just the row, if any,
		// completed before the failure.
		try {
			Xml.parse(dataSet, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return movePins;

	}

}
