/*
 * Reads company elements under a metadata root into RowCompany rows and logs each company's name
 * as it closes. Each company starts as a clone of a blank template whose primary key field is name
 * and then receives the element's attributes. When the element ends, the row is cloned again into
 * the result list. Rows added before a parse error are returned.
 */
package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.tms.android.lib.Util;
import com.tms.android.lib.models.RowCompany;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class CompanyParser {

	private RootElement mRootElement;
	private Element mElement;
	
	public CompanyParser() {
		mRootElement = new RootElement("metadata");
		mElement = mRootElement.getChild("company");
	}

	public List<RowCompany> parseDataSet(final String xml) {
		final RowCompany company = new RowCompany();
		final List<RowCompany> companies = new ArrayList<RowCompany>();
		// Set once before parsing on a blank template. Each company starts from a clone of it,
		// so this key setting carries into every row.
		company.setPrimaryKeyField("name");
		// Holds the row being filled; a one-slot array so the start listener can swap in a fresh
		// clone.
		final RowCompany[] current = { company };
		
		mElement.setStartElementListener(new StartElementListener() {
		
			public void start(Attributes at) {
				current[0] = (RowCompany) company.clone();
				for (int i = 0; i < at.getLength(); ++i) {
					current[0].put(at.getQName(i), at.getValue(i));
				}			
			}
			
		});

		mElement.setEndElementListener(new EndElementListener() {
			public void end() {
				// The extra clone keeps the stored row separate from current[0].
				companies.add((RowCompany) current[0].clone());
				
				Log.i(Util.getTag(), "Got company: " + current[0].getString("name"));
			}
		});

		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return companies;
		
	}

}
