/*
 * Turns an XML response into a list of reference-number rows. The constructor picks which element
 * path counts as one reference number. parseDataSet attaches start and end listeners to that
 * element, runs the string through Android's SAX helper and returns the rows it gathered. When a
 * stop ID is given, only rows whose stop_id attribute equals it are kept.
 */
package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class ReferenceNumberParser {
	/**
	 * Call types choosing the element path: <list><reference_number>,
	 * <movement><stop><reference_number> and <list><movement><stop><reference_number>.
	 */
	public final static int REFERENCENUMBER_LIST = 0;
	public final static int MOVEMENT_REFERENCE_NUMBER = 1;
	public final static int MOVEMENT_LIST_REFERENCE_NUMBER = 2;

	private RootElement mRootElement;

	/**
	 * Only elements at exactly the chosen path fire its listeners, so a reference_number at any
	 * other depth is ignored.
	 */
	private Element mReferenceNumberNode;

	public ReferenceNumberParser() {
		this(REFERENCENUMBER_LIST);
	}

	public ReferenceNumberParser(int callType) {
		switch(callType) {
		case REFERENCENUMBER_LIST:
			mRootElement = new RootElement("list");
			mReferenceNumberNode = mRootElement.getChild("reference_number");
			break;
		case MOVEMENT_REFERENCE_NUMBER:
			mRootElement = new RootElement("movement");
			mReferenceNumberNode = mRootElement.getChild("stop")
												 .getChild("reference_number");
			break;
		case MOVEMENT_LIST_REFERENCE_NUMBER:
			mRootElement = new RootElement("list");
			mReferenceNumberNode = mRootElement.getChild("movement")
												 .getChild("stop")
												 .getChild("reference_number");
			break;
		}
	}

	public List<TableRow> parseDataSet(String xml) {
		return parseDataSet(xml, null);
	}
	
	/**
	 * The one-element array holds the current row so the anonymous listeners can replace it. A
	 * null parentStopID keeps every row.
	 */
	public List<TableRow> parseDataSet(final String xml, final String parentStopID) {
		final TableRow[] number = { new TableRow() };
		final List<TableRow> numbers = new ArrayList<TableRow>();

		mReferenceNumberNode.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				number[0] = new TableRow();
				number[0].setTableName("reference_number");
				number[0].setPrimaryKeyField("reference_number");
				number[0].setDescriptionField("__referenceQualDescr");

				for (int i = 0; i < attributes.getLength(); i++) {
					number[0].put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});

		mReferenceNumberNode.setEndElementListener(new EndElementListener() {
			public void end() {
				// Example: with parentStopID "12", an element with stop_id="12" is kept and one
				// with stop_id="7" is dropped.
				if(parentStopID == null
						|| parentStopID.equals(number[0].getString("stop_id"))) {
					// Each element starts a fresh row object; each match is cloned before
					// it is stored.
					numbers.add((TableRow) number[0].clone());
				}
			}
		});

		// Any exception from parsing is printed and swallowed, so the caller gets the rows
		// collected before the failure, which may be none.
		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return numbers;
	}
}
