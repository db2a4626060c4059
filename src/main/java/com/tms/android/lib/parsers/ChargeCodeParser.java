/*
 * Parses charge_code elements into generic TableRow objects keyed by id and described by descr,
 * from either a list root or a single charge_code root. One working row is cleared and refilled on
 * each start, and a clone is stored on each end.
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

public class ChargeCodeParser {

	private RootElement mRootElement;
	private Element mElement;
	
	public static int LIST = 0;
	/**
	 * These are mutable statics, and the constructor compares only against DETAIL, so every other
	 * value, not just LIST, selects list mode.
	 */
	public static int DETAIL = 1;  // a single charge code

	public ChargeCodeParser(int queryType) {
		if (queryType == DETAIL) {
			mRootElement = new RootElement("charge_code");
			mElement = mRootElement;			
		} else {
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("charge_code");			
		}
	}

	public List<TableRow> parseDataSet(String xml) {
		final List<TableRow> codes = new ArrayList<TableRow>();
		final TableRow c = new TableRow();

		mElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				c.setPrimaryKeyField("id");
				c.setDescriptionField("descr");
				c.clear();
				for (int i = 0; i < attributes.getLength(); ++i) {
					c.put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});

		mElement.setEndElementListener(new EndElementListener() {
			public void end() {
				// Cloning is required because c is reused for the next element; without it every
				// entry would be the same object.
				codes.add((TableRow) c.clone());
			}
		});

		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return codes;
	}

}
