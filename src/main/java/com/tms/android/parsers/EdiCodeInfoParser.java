/*
 * Reads each row element under a list root into a TableRow keyed by standard_code and described by
 * description, with every attribute copied into it. Parse errors are printed, and the rows read so
 * far are returned.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.XmlParseable;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class EdiCodeInfoParser implements XmlParseable{

	private RootElement mRootElement;
	private Element mElement;
	
	public EdiCodeInfoParser() {
		mRootElement = new RootElement("list");
		mElement = mRootElement.getChild("row");
	}
	@Override
	public List<TableRow> parseDataSet(String xml) {
		final List<TableRow> codes = new ArrayList<TableRow>();
		final TableRow[] code = new TableRow[1];
		
		mElement.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes at) {
				code[0] = new TableRow();
				// The key and description field names are set on each new row before its
				// attributes are copied, so every row carries them even when the element has no
				// attributes.
				code[0].setPrimaryKeyField("standard_code");
				code[0].setDescriptionField("description");
				for (int i = 0; i < at.getLength(); ++i) {
					code[0].put(at.getQName(i), at.getValue(i));
				}
			}
		});
		
		mElement.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				// A fresh row is made at every start, and each end adds a clone of it.
				codes.add((TableRow) code[0].clone());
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
