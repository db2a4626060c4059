package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.RowMcMessage;
import com.tms.android.lib.models.RowUsers;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * The McMessageParser class implements SAX parsing for the
 * McMessageWrapper and McMessages XML schemas.
 */
public class McMessageParser {

	/**
	 * The query type sets the document shape. LIST expects a <list> of <mc_message> elements, and
	 * DETAIL expects a single <mc_message> root.
	 */
	public static final int MCMESSAGE_LIST = 0;
	public static final int MCMESSAGE_DETAIL = 1;
	
	private RootElement mRootElement;
	private Element mElement;
	private int mQueryType;
	
	/**
	 * Fires up a new McMessageParser to fetch a list of MC Message objects.
	 */
	public McMessageParser(int queryType) {
		this.mQueryType = queryType;
		// Any other queryType leaves both fields null, so parseDataSet then fails with a
		// NullPointerException.
		switch(queryType) {
			case MCMESSAGE_LIST:
	    		mRootElement = new RootElement("list");
	    		mElement = mRootElement.getChild("mc_message");
	    		break;
			case MCMESSAGE_DETAIL:
	    		mRootElement = new RootElement("mc_message");
	    		mElement = mRootElement;
	    		break;
		}
    }
	
   /**
     * Parses the McMessageWrapper XML response and loads it into the list of RowMcMessage objects.
     * The McMessageWrapper represents a list of <mc_message>'s.
     * @param xml The XML Response to parse.
     * @return
     * 		returns a list of RowMcMessage objects
     */
    public List<RowMcMessage> parseDataSet(String xml) {

		final List<RowMcMessage> messages = new ArrayList<RowMcMessage>();
    	final RowMcMessage message = new RowMcMessage();
		
		// Content Parsers
		final RootElement rootElement = mRootElement;
		final Element messageElement = mElement;
		final Element userNode = mElement.getChild("users");
		
		// Container parsers
		messageElement.setStartElementListener(
    		new StartElementListener() {
    			public void start(Attributes at) {
    				message.clear();
    				for(int i=0; i<at.getLength(); i++) {
    					message.put(at.getQName(i), at.getValue(i));
    				}
    			}
    		});
		
		messageElement.setEndElementListener(
    		new EndElementListener(){
    			public void end() {
    				// The same row object is reused for every message, so a clone is stored to
    				// keep each entry apart from later changes.
    				messages.add((RowMcMessage) message.clone());
    			}
    		});
		
		userNode.setEndElementListener(
    		new EndElementListener(){
    			public void end() {
    				UserParser uParser = null;
    				if(mQueryType == MCMESSAGE_LIST) {
    					uParser = new UserParser(UserParser.MCMESSAGE_LIST);
    				} else {
    					uParser = new UserParser(UserParser.MCMESSAGE_DETAIL);
    				}
    				// Reparses the whole document, not only this <users> node, and keeps just the
    				// first user found.
    				List<RowUsers> users = uParser.parseDataSet(xml);
    				if(users.size() > 0) {
    					message.getChildRows().put("user", users.get(0));
    				}
    			}
    		});
		
		// Parse errors are only printed. The messages completed before the error are still
		// returned.
		try {
			// Parse the XML document
            Xml.parse(xml, rootElement.getContentHandler());
        } catch (Exception ex) {
        	ex.printStackTrace();
        }

        return messages;
	}
}
