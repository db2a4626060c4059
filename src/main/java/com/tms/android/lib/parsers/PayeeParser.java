/*
 * Converts payee elements from several XML layouts into RowPayee rows, with the layout fixed by
 * the query type given to the constructor. Each payee element starts a new row that uses its name
 * attribute as the description and is filled from its attributes; a clone is collected when the
 * element closes. Only the two detail types also flatten off_payee and drs_payee attributes into
 * the row and attach contacts and comments. These come from re-parsing the whole XML with
 * ContactParser and CommentParser.
 */
package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.RowPayee;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class PayeeParser implements XmlParseable
{
	public static final int MOVEMENT_DETAIL = 0;
	public static final int CARRIER_DETAIL = 1;
	public static final int CARRIER_LIST = 2;
	public static final int CALLIN = 3;
	public static final int DRIVER_EXTRA_PAY_DETAIL = 4;
	public static final int METADATA = 5;
	public static final int PAYEE_DETAIL = 6;
	public static final int PAYEE_LIST = 7;

	private RootElement mRootElement;
	private Element mElement;
	private int mQueryType;

    public PayeeParser(int queryType)
    {
    	mQueryType = queryType;
    	switch(queryType)
    	{
    		case MOVEMENT_DETAIL:
	    		mRootElement = new RootElement("movement");
	    		mElement = mRootElement.getChild("payee");
	    		break;
	    						
			// Pairs of query types share one layout: the list types read repeated payee children
			// of a list root, and the detail types treat the root as the payee.
			case CARRIER_LIST:
			case PAYEE_LIST:
				mRootElement = new RootElement("list");
				mElement = mRootElement.getChild("payee");
				break;
				
			case CARRIER_DETAIL:
			case PAYEE_DETAIL:
				mRootElement = new RootElement("payee");
				mElement = mRootElement;
				break;
				
			case CALLIN:
				mRootElement = new RootElement("callin");
				mElement = mRootElement.getChild("payee");
				break;
				
			case DRIVER_EXTRA_PAY_DETAIL:
				mRootElement = new RootElement("driver_extra_pay");
				mElement = mRootElement.getChild("payee");
				break;
				
			case METADATA:
				mRootElement = new RootElement("metadata");
				// Metadata nests the payee two levels down, under a users element.
				mElement = mRootElement.getChild("users").getChild("payee");
				break;
    	}
    }
	
	@Override
	public List<RowPayee> parseDataSet(final String xml) 
	{
		// A one-element array, so the start listener can replace the row while nested listeners
		// keep writing into the current one.
		final RowPayee[] payee = { new RowPayee() };
		final List<RowPayee> payees = new ArrayList<RowPayee>();
		final Element offPayeeNode = mElement.getChild("off_payee");
		final Element drsPayeeNode = mElement.getChild("drs_payee");
		final Element commentNode = mElement.getChild("comments");
		final Element contactNode = mElement.getChild("contact");

    	mElement.setStartElementListener(new StartElementListener(){
					public void start(Attributes attributes) {
						payee[0] = new RowPayee();
						payee[0].setDescriptionField("name");	// Use name as the description
						for (int i = 0; i < attributes.getLength(); i++) 
						{
			    			payee[0].put(attributes.getQName(i), attributes.getValue(i));
		                 }
					}
	    	}
    	);

    	mElement.setEndElementListener(new EndElementListener(){
    		public void end() 
    		{
    			payees.add((RowPayee) payee[0].clone());
    		}
    	});
    	
    	if(mQueryType == CARRIER_DETAIL || mQueryType == PAYEE_DETAIL)
    	{
			offPayeeNode.setStartElementListener(new StartElementListener(){
						public void start(Attributes attributes) {
							for (int i = 0; i < attributes.getLength(); i++) 
			                {
								// Nested attributes get a prefix so they cannot collide with the
								// payee's own, e.g. an id attribute on off_payee becomes key
								// off_payee.id.
								payee[0].put("off_payee." + attributes.getQName(i), attributes.getValue(i));
			                 }
						}
			}
	    	);
			
			drsPayeeNode.setStartElementListener(new StartElementListener(){
				public void start(Attributes attributes) {
					for (int i = 0; i < attributes.getLength(); i++) 
	                {
						payee[0].put("drs_payee." + attributes.getQName(i), attributes.getValue(i));
	                 }
				}
			}
			);
			
			contactNode.setEndElementListener(new EndElementListener()
	    	{
	    		public void end() 
	    		{
	    			ContactParser cParser = new ContactParser(true, "payee");
	    			// Each closing contact element re-parses the whole document and replaces the
	    			// contacts entry with the full result.
	    			payee[0].getChildRows().put("contacts", cParser.parseDataSet(xml));
	    		}
	    	});
	    	
	    	commentNode.setEndElementListener(new EndElementListener()
	    	{
	    		public void end() 
	    		{
	    			CommentParser comParser = new CommentParser("payee");
	    			// Comments likewise come from a full re-parse and are set again at each
	    			// closing comments element.
	    			payee[0].setComments(comParser.parseDataSet(xml));
	    		}
	    	});
    	}
	    	
	    	
    	try 
		{	
			// Parse errors are printed, and payees closed before the error are still returned.
			Xml.parse(xml,mRootElement.getContentHandler());
		} 
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
    	
		return payees;
	}
}
