/*
 * Reads call_list_profile elements under a list root into TableRows whose table name is
 * call_list_profile. One row is reused: it is cleared and refilled from the attributes at each
 * start and cloned into the list at each end. A parse failure is printed and then rethrown wrapped
 * in a RuntimeException, so the caller gets no partial list.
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

public class CallListProfileParser {

	private RootElement mRootElement;
	private Element mElement;
	
	public CallListProfileParser() {
		mRootElement = new RootElement("list");
		mElement = mRootElement.getChild("call_list_profile");
	}
	public List<TableRow> parseDataSet(String xml) {
		final List<TableRow> profiles = new ArrayList<TableRow>();
		final TableRow p = new TableRow();
		// The table name is set once before parsing, not in the start listener.
		p.setTableName("call_list_profile");
		
		mElement.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes at) {
				p.clear();
				for (int i = 0; i < at.getLength(); ++i) {
					p.put(at.getQName(i), at.getValue(i));
				}
			}
		});
		
		mElement.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				profiles.add((TableRow) p.clone());
			}
		});
		
		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
		
		return profiles;
	}
}
