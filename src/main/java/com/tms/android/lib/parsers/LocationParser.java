/*
 * Builds RowLocation rows from a location list, a single location document, or the location child
 * of a driver document, picked by the query type. Each location element's attributes fill a fresh
 * row that is cloned into the result when the element ends. Child elements are resolved by running
 * other parsers over the whole XML string when their end fires. This applies to customer in every
 * mode, and to contacts, comments and salesperson only for location details. Child ends fire
 * before the location's own end, so their results are in the clone.
 */
package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.RowCustomer;
import com.tms.android.lib.models.RowLocation;
import com.tms.android.lib.models.RowSalesperson;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class LocationParser implements XmlParseable 
{
	public static final int LOCATION_LIST	= 0;
	public static final int LOCATION_DETAILS = 1;
	public static final int DRIVER_DETAILS = 2;
	
	private int mQueryType;
	private RootElement mRootElement;
	private Element mElement;
	
	/**
	 * queryType must be one of the three constants; otherwise mElement stays null, and
	 * parseDataSet throws on its first getChild. DRIVER_DETAILS reads the location inside a driver
	 * root, which is the shape DriverParser passes in for a home location.
	 */
	public LocationParser(int queryType)
	{
		mQueryType = queryType;
		
		switch(queryType)
		{
		case LOCATION_LIST:
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("location");
			break;
		case LOCATION_DETAILS:
			mRootElement = new RootElement("location");
			mElement = mRootElement;
			break;
		case DRIVER_DETAILS:
			mRootElement = new RootElement("driver");
			mElement = mRootElement.getChild("location");
			break;
		}
	}
	
	@Override
	public List<RowLocation> parseDataSet(final String xml)
	{
		final RowLocation[] location = { new RowLocation() };
		final List<RowLocation> locations = new ArrayList<RowLocation>();
		final Element contactNode = mElement.getChild("contact");
		final Element commentNode = mElement.getChild("comments");
		final Element customerNode = mElement.getChild("customer");
		final Element salespersonNode = mElement.getChild("salesperson");
		
		mElement.setStartElementListener(new StartElementListener()
		{
			@Override
			public void start(Attributes at) 
			{
				location[0] = new RowLocation();
				for(int i = 0; i < at.getLength(); i++)
					location[0].put(at.getQName(i), at.getValue(i));
			}
		});
		
		mElement.setEndElementListener(new EndElementListener()
		{
			@Override
			public void end() 
			{
				locations.add((RowLocation) location[0].clone());
			}
		});
		
		customerNode.setEndElementListener(new EndElementListener()
		{
			@Override
			public void end() 
			{
				CustomerParser cParser;
				
				// Only LOCATION_LIST uses the customer parser's list mode; both other modes,
				// driver details included, use its details mode.
				if(mQueryType == LOCATION_LIST)
					cParser = new CustomerParser(CustomerParser.LOCATION_LIST);
				else 
					cParser = new CustomerParser(CustomerParser.LOCATION_DETAILS);
				
				List<RowCustomer> customer = cParser.parseDataSet(xml);
				
				// Only the first parsed customer is attached, and an empty result leaves the key
				// unset.
				if(customer.size() > 0)
					location[0].getChildRows().put("customer", customer.get(0));
			}
		});
		
		if(mQueryType == LOCATION_DETAILS)
		{
			contactNode.setEndElementListener(new EndElementListener()
			{
				@Override
				public void end() 
				{
					ContactParser cParser = new ContactParser(true, "location");
					location[0].getChildRows().put("contacts", cParser.parseDataSet(xml));
				}
			});			
			
			commentNode.setEndElementListener(new EndElementListener()
			{
				@Override
				public void end() 
				{
					CommentParser comParser = new CommentParser("location");
					location[0].setComments(comParser.parseDataSet(xml));
				}
			});
			
			salespersonNode.setEndElementListener(new EndElementListener()
			{
				@Override
				public void end() 
				{
					SalespersonParser uParser = new SalespersonParser(SalespersonParser.LOCATION_DETAILS);
					List<RowSalesperson> salepersons = uParser.parseDataSet(xml);
					
					// The same rule applies to the salesperson: only the first is attached, and
					// none when the result is empty.
					if(salepersons.size() > 0)
						location[0].getChildRows().put("salesperson", salepersons.get(0));
				}
			});
		}
		
		try 
		{
	    	Xml.parse(xml, mRootElement.getContentHandler());
	    } 
		catch (Exception ex) 
	    {
	        ex.printStackTrace();
	    }
	    
		return locations;
	}
	

}
