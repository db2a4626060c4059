/*
 * Turns brokerage_status elements into TableRows keyed by id and described by descr. The elements
 * are read under a list root or a movement root, depending on the constructor flag. One row is
 * reused: its start listener clears and refills it from the attributes, and its end listener adds
 * a clone, so each list entry is a separate copy. Parse errors are printed, and the rows read so
 * far are returned.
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

public class BrokerageStatusParser {

	private RootElement mRootElement;
	private Element mElement;
	
	public BrokerageStatusParser(boolean isList) {
		mRootElement = isList? new RootElement("list") : new RootElement("movement");
		mElement = mRootElement.getChild("brokerage_status");
	}
	
	public List<TableRow> parseDataSet(final String xml) {
		final List<TableRow> codes = new ArrayList<TableRow>();
		final TableRow c = new TableRow();
		
		mElement.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes at) {
				// Clearing first drops the previous element's attributes, which would otherwise
				// carry over into this one.
				c.clear();
				for (int i = 0; i < at.getLength(); ++i) {
					c.setPrimaryKeyField("id");
					c.setDescriptionField("descr");
					c.put(at.getQName(i), at.getValue(i));
				}
			}
		});
		
		mElement.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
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
