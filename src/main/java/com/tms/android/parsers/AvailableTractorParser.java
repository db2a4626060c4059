/*
 * Reads one avail_tract_detail document into a single TableRow. The root's start listener builds
 * mTableRow from the root's attributes. The end of the contact child hands the whole XML to a
 * ContactParser, and its result is stored as the "contacts" child rows. The root's end listener
 * adds the row to a local list, and the first entry is returned. Parse errors are printed and not
 * rethrown.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.ContactParser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class AvailableTractorParser {
	private RootElement mRootElement;
	private Element mElement;
	private TableRow mTableRow;
	
	public AvailableTractorParser() {
		mRootElement = new RootElement("avail_tract_detail");
		mElement = mRootElement;
	}
	public TableRow parseDataSet(final String xml) {
		final List<TableRow> rows = new ArrayList<TableRow>();
		Element contactNode = mElement.getChild("contact");
		
		mElement.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes at) {
				mTableRow = new TableRow();
				for(int i = 0; i < at.getLength(); ++i) {
					mTableRow.put(at.getQName(i), at.getValue(i));
				}
			}
		});
		
		contactNode.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				// The contact element ends before the root does, so mTableRow already holds the
				// root's attributes when the contacts are attached here.
				ContactParser cParser = new ContactParser(true, "avail_tract_detail");
				mTableRow.getChildRows().put("contacts", cParser.parseDataSet(xml));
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
		
		return rows.get(0);
	}
}
