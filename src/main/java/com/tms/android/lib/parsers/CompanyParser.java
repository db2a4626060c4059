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

/**
 * Reads the company elements under a metadata root into RowCompany rows keyed by name.
 */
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
		// Set once before parsing. The row is not cleared between companies, so this key setting
		// carries into every clone.
		company.setPrimaryKeyField("name");
		
		mElement.setStartElementListener(new StartElementListener() {
		
			public void start(Attributes at) {
				for (int i = 0; i < at.getLength(); ++i) {
					company.put(at.getQName(i), at.getValue(i));
				}			
			}
			
		});

		mElement.setEndElementListener(new EndElementListener() {
			public void end() {
				companies.add((RowCompany) company.clone());
				
				// Logs from the working row, which still holds the company just stored.
				Log.i(Util.getTag(), "Got company: " + company.getString("name"));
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
