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
 * The McPositionParser class implements SAX parsing for the
 * McPositionsWrapper and McPositions XML schemas.
 */
public class McPositionParser {

	public static final int MC_POSITIONS_LIST = 0;
	public static final int MC_POSITIONS_DETAIL = 1;
	
	private RootElement mRootElement;
	private Element mElement;
	
	/**
	 * Fires up a new McPositionParser to fetch list of MC Position objects
	 */
	public McPositionParser(int queryType) {
		// Any other queryType leaves the root null, and parseDataSet then throws a
		// NullPointerException.
		switch(queryType) {
			case MC_POSITIONS_LIST:
	    		mRootElement = new RootElement("list");
	    		mElement = mRootElement.getChild("mc_position");
	    		break;
			case MC_POSITIONS_DETAIL:
	    		mRootElement = new RootElement("mc_position");
	    		mElement = mRootElement;
	    		break;
		}
    }
	
   /**
     * Parses the McPositionsWrapper XML response and loads it into a list of TableRow objects.
     * The McPositionsWrapper represents a list of <mc_position>'s.
     * @param xml The XML Response to parse.
     * @return
     * 		returns a list of MC Position TableRow objects
     */
    public List<TableRow> parseDataSet(String xml) {

		final List<TableRow> positions = new ArrayList<TableRow>();
    	final TableRow pos = new TableRow();
		
		// Content Parsers
		final RootElement rootElement = mRootElement;
		final Element positionsElement = mElement;
		final Element driverNode = mElement.getChild("driver");
		
		// Container parsers
		positionsElement.setStartElementListener(
    		new StartElementListener() {
    			public void start(Attributes at) {
    				// Clear the current TableRow
    				pos.clear();
    				// Load the TableRow with its attribute values
    				for(int i=0; i<at.getLength(); i++) {
    					pos.put(at.getQName(i), at.getValue(i));
    				}
    			}
    		});
		
		// Runs on the <driver> child, after the position's own attributes are loaded, so
		// driverName goes into the same row. A missing attribute comes back as null, which
		// formatDriveName accepts.
		driverNode.setStartElementListener(
    		new StartElementListener() {
    			public void start(Attributes at) {
    				pos.put("driverName", formatDriveName(at.getValue("first_name"), at.getValue("name")));
    			}
    		});
		
		positionsElement.setEndElementListener(
    		new EndElementListener(){
    			public void end() {
					Log.d(Util.getTag(),"mc_unit_no: " + pos.getString("mc_unit_no"));
    				// Cloned because pos is cleared and refilled at the next position start.
    				positions.add((TableRow) pos.clone());
    			}
    		});
		
		// Errors are only printed. Positions finished before the error are still returned.
		try {
			// Parse the XML document
            Xml.parse(xml, rootElement.getContentHandler());
        } catch (Exception ex) {
        	ex.printStackTrace();
        }

        return positions;
	}

    /**
     * Null or empty parts are skipped. With last "B" and first "A" the result is "B, A", with only
     * first "A" it is ", A", and with neither it is "".
     */
    private String formatDriveName(String firstName, String lastName) {
    	// Formats the driver name for display as "last, first"
    	StringBuilder s = new StringBuilder();
    	if(lastName != null && !lastName.equals("")) s.append(lastName);
    	if(firstName != null && !firstName.equals("")) s.append(", ").append(firstName);
    	return s.toString();
    }
}
