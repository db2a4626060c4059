/*
 * Reads city elements into RowCity objects, either every city under a list root or a single city
 * root. One working row has its values cleared on each start and is cloned on each end. Parse
 * errors are printed, and the cities read so far are returned.
 */
package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.RowCity;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class CityParser {

	private RootElement mRootElement;
	private Element mElement;
	
	public static final int CITY_LIST = 0;
	
	public CityParser(int queryType) {
		// Only CITY_LIST picks the list layout; any other int expects city as the document root.
		if (queryType == CITY_LIST) {
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("city");
		} else {
			mRootElement = new RootElement("city");
			mElement = mRootElement;
		}
		
	}

	public List<RowCity> parseDataSet(String xml) {
		final List<RowCity> cities = new ArrayList<RowCity>();
		final RowCity city = new RowCity();
		
		mElement.setStartElementListener(new StartElementListener() {

			public void start(Attributes at) {
				// The working row is reused, so the previous city's attributes are cleared first.
				city.getValues().clear();
				for (int i = 0; i < at.getLength(); ++i) {
					city.put(at.getQName(i), at.getValue(i));
				}
			}

		});

		mElement.setEndElementListener(new EndElementListener() {
			public void end() {
				// Without the clone every entry would be the same object, holding the last city's
				// values.
				cities.add((RowCity) city.clone());
			}
		});

		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return cities;
	}

}
