package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * The McUnitParser class implements SAX parsing for the
 * McUnitWrapper and McUnit XML schemas.
 */
public class McUnitParser {

	public static final int MCUNIT_LIST = 0;
	public static final int MCUNIT_DETAIL = 1;
	
	private RootElement mRootElement;
	private Element mElement;
	
	/**
	 * Fires up a new McUnitParser to fetch list of MC Unit objects
	 */
	public McUnitParser(int queryType) {
		// Only MCUNIT_LIST and MCUNIT_DETAIL set the root. Other values make parseDataSet throw a
		// NullPointerException.
		switch(queryType) {
			case MCUNIT_LIST:
	    		mRootElement = new RootElement("list");
	    		mElement = mRootElement.getChild("mc_unit");
	    		break;
			case MCUNIT_DETAIL:
	    		mRootElement = new RootElement("mc_unit");
	    		mElement = mRootElement;
	    		break;
		}
    }
	
   /**
     * Parses the McUnitWrapper XML response and loads it into a list of TableRow objects.
     * The McUnitWrapper represents a list of <mc_unit> containers.
     * @param xml The XML Response to parse.
     * @return
     * 		returns a list of MC Unit TableRow objects
     */
    public List<TableRow> parseDataSet(String xml) {

		final List<TableRow> units = new ArrayList<TableRow>();
    	final TableRow unit = new TableRow();
		
		// Content Parsers
		final RootElement rootElement = mRootElement;
		final Element unitElement = mElement;
		
		// Container parsers
		unitElement.setStartElementListener(
    			new StartElementListener() {
    				public void start(Attributes at) {
    					// Load the TableRow with its attribute values
    					unit.clear();
    					for(int i=0; i<at.getLength(); i++) {
    						unit.put(at.getQName(i), at.getValue(i));
    					}
    				}
    			});
		
		unitElement.setEndElementListener(
    		new EndElementListener(){
    			public void end() {
    				// The same row object is refilled for each unit, so a clone is stored to keep
    				// entries independent.
    				units.add((TableRow) unit.clone());
    			}
    		});
		
		// Errors are only printed. Units completed before the failure are still returned, possibly
		// none.
		try {
			// Parse the XML document
            Xml.parse(xml, rootElement.getContentHandler());
        } catch (Exception ex) {
        	ex.printStackTrace();
        }

        return units;
	}

}
