/*
 * Reads the single pnn_lane element of an XML document into a TableRow of its attributes. Each
 * start of the element builds a new row in the mTableRow field, and its end appends that row to a
 * local list whose first entry is returned.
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

public class PnnLaneParser {

	private RootElement mRootElement;
	private Element mElement;

	private TableRow mTableRow;

	public PnnLaneParser() {

		/**
		 * <pnn_lane></pnn_lane>
		 */

		mRootElement = new RootElement("pnn_lane");
		mElement = mRootElement;

	}

	public TableRow parseDataSet(String dataSet) {

		final List<TableRow> rows = new ArrayList<TableRow>();

		mElement.setStartElementListener(new StartElementListener() {

			public void start(Attributes attributes) {

				mTableRow = new TableRow();

				for (int i = 0; i < attributes.getLength(); i++) {
					mTableRow.put(attributes.getQName(i), attributes.getValue(i));
				}

			}

		});

		mElement.setEndElementListener(new EndElementListener() {
			public void end() {
				rows.add(mTableRow);
			}

		});

		try {
			Xml.parse(dataSet, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// If parsing failed before the element closed, the list is empty and get(0) throws
		// IndexOutOfBoundsException rather than returning null.
		return rows.get(0);

	}

}
