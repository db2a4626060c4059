/*
 * Reads a single carrier_driver document into one TableRow holding the root element's attributes.
 * The start listener creates the row, the end listener adds it to a local list, and the first
 * entry is returned. A parse error is only printed.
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

public class CarrierDriverParser {
	
	private RootElement mRootElement;
	private Element mElement;
	private TableRow mTableRow;
	
	public CarrierDriverParser() {
		mRootElement = new RootElement("carrier_driver");
		mElement = mRootElement;
	}
	public TableRow parseDataSet(final String xml) {
		final List<TableRow> rows = new ArrayList<TableRow>();
		
		
		mElement.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes at) {
				mTableRow = new TableRow();
				for(int i = 0; i < at.getLength(); ++i) {
					mTableRow.put(at.getQName(i), at.getValue(i));
				}
			}
		});
		
		mElement.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				rows.add(mTableRow);
			}
		});
		
		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// If no carrier_driver root was read, rows is empty and get(0) throws
		// IndexOutOfBoundsException.
		return rows.get(0);
	}
}
