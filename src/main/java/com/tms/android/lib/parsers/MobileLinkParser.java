package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.tms.android.lib.Util;
import com.tms.android.lib.models.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * The MobileLinkParser class implements SAX parsing for the
 * MobileLinkWrapper and MobileLink XML schemas.
 */
public class MobileLinkParser {

	/**
	 * LIST expects <list> with <mobile_link> children, and DETAIL expects a single <mobile_link>
	 * root. Other values leave the root null, so parseDataSet throws a NullPointerException.
	 */
	public static final int MOBILELINK_LIST = 0;
	public static final int MOBILELINK_DETAIL = 1;
	
	private RootElement mRootElement;
	private Element mElement;
	
	/**
	 * Fires up a new MobileLinkParser to fetch a list of Mobile Link objects.
	 */
	public MobileLinkParser(int queryType) {
		switch(queryType) {
			case MOBILELINK_LIST:
	    		mRootElement = new RootElement("list");
	    		mElement = mRootElement.getChild("mobile_link");
	    		break;
			case MOBILELINK_DETAIL:
	    		mRootElement = new RootElement("mobile_link");
	    		mElement = mRootElement;
	    		break;
		}
    }
	
   /**
     * Parses the MobileLinkWrapper XML response and loads it into the list of TableRow objects.
     * The MobileLinkWrapper represents a list of <mobile_link> nodes.
     * @param xml The XML Response to parse.
     * @return 
     * 		returns a list of Mobile Link TableRow objects
     */
    public List<TableRow> parseDataSet(String xml) {

		final List<TableRow> links = new ArrayList<TableRow>();
    	final TableRow link = new TableRow();
		
		// Content Parsers
		final RootElement rootElement = mRootElement;
		final Element linkElement = mElement;

		// Container parsers
		linkElement.setStartElementListener(
    		new StartElementListener() {
    			public void start(Attributes at) {
    				// Load the TableRow with its attribute values
    				link.clear();
    				for(int i=0; i<at.getLength(); i++) {
    					link.put(at.getQName(i), at.getValue(i));
    				}
    			}
    		});
		
		linkElement.setEndElementListener(
    		new EndElementListener(){
    			public void end() {
    				// One row object is refilled for each link, so a clone is stored.
    				links.add((TableRow) link.clone());
    			}
    		});
		
		// Failures are logged, and the links completed before the error are returned, which may be
		// an empty list.
		try {
			// Parse the XML document
            Xml.parse(xml, rootElement.getContentHandler());
        } catch (Exception ex) {
        	Log.e(Util.getTag(),"MobileLinkParser: unable to parse Mobile Links", ex);
        }

        return links;
	}

}
