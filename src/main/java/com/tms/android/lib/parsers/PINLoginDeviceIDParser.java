/*
 * Pulls the device_id attribute from the root element of a PIN login response. The string is
 * parsed once with android.sax listeners, and the first value recorded is returned.
 */
package com.tms.android.lib.parsers;

import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class PINLoginDeviceIDParser{
	private RootElement mRootElement;
	private String mDeviceId;
	
	public PINLoginDeviceIDParser()
	{
		mRootElement = new RootElement("pin_login_response");
	}
	
	public String parseDataSet(final String xml) 
	{
    	final List<String> deviceIDs = new ArrayList<String>();
    	
    	mRootElement.setStartElementListener(new StartElementListener(){
					public void start(Attributes at) {
						// The value is reset to an empty string first, so a root without device_id
						// yields an empty string. The name match ignores case, and if several
						// attributes match, the last one wins.
						mDeviceId = new String();
						for(int i = 0; i < at.getLength(); i++) {
							if(at.getQName(i).equalsIgnoreCase("device_id"))
								mDeviceId = at.getValue(i);
						}
					}
	    	}
    	);
    	
    	mRootElement.setEndElementListener(new EndElementListener(){
    		public void end() 
    		{
    			deviceIDs.add(mDeviceId);
    		}
    	});
    	
    	try {
    		Xml.parse(xml,mRootElement.getContentHandler());
    	} catch(Exception ex){
    		ex.printStackTrace();
    	}
    	
		// If parsing failed before the root element closed, the list is empty and an empty
		// string is returned.
		return deviceIDs.isEmpty() ? "" : deviceIDs.get(0);
	}
}
