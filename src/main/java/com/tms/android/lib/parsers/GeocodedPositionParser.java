/*
 * Reads the latitude and longitude attributes of a position root element into a single
 * GeocodedPosition.
 */
package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.tms.android.lib.Util;
import com.tms.android.lib.models.GeocodedPosition;

import org.xml.sax.Attributes;

public class GeocodedPositionParser 
{
	private RootElement mRootElement = new RootElement("position");
	private Element mElement = mRootElement;
	
	public GeocodedPositionParser(){}
	
	public GeocodedPosition parseDataSet(String xml)
	{
		final GeocodedPosition pos = new GeocodedPosition();
		
		mElement.setStartElementListener(new StartElementListener()
		{
			@Override
			public void start(Attributes at) 
			{
				// An absent attribute yields null from getValue and is passed on as null.
				pos.setLatitude(at.getValue("latitude"));
				pos.setLongitude(at.getValue("longitude"));
			}
		});
		
		try
		{
			Xml.parse(xml, mRootElement.getContentHandler());
		}
		catch (Exception e) 
        {
            // On a parse failure the error is logged and the position is still returned, holding
            // whatever was set before the failure.
            Log.e(Util.getTag(), "Unable to parse positions.");
        }
		
		return pos;
	}
}
