/*
 * Builds RowDriver rows from several XML shapes, picked by a query type that fixes the root tag
 * and the path to each driver element. Each driver element's attributes fill a fresh row, which is
 * cloned into the result when the element ends. In the single-driver detail shape, the end of each
 * contact, users, comments and location child runs another parser over the whole XML string and
 * hangs its result on the current row. Those child ends fire before the driver's own end, so the
 * clone already carries them.
 */
package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.RowDriver;
import com.tms.android.lib.models.RowLocation;
import com.tms.android.lib.models.RowUsers;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class DriverParser implements XmlParseable 
{
	public static final int DRIVER_LIST 		= 0;
	public static final int DRIVER_DETAIL		= 1;
	public static final int MOVEMENT_DETAIL 	= 2;
	public static final int CALLIN 				= 3;
	public static final int DRIVER_EXTRA_PAY_DETAIL = 4;
	public static final int TRACTOR_DETAIL		= 5;
	public static final int TRACKING_LIST		= 6;
	public static final int METADATA			= 7;
	
	private int mQueryType;
	private RootElement mRootElement;
	private Element mElement;
	
	public DriverParser(int queryType)
	{
		this(queryType, "");
	}
	
	/**
	 * queryType must be one of the eight constants above; any other value leaves mElement null,
	 * and parseDataSet then throws on its first getChild. childName is read only for
	 * MOVEMENT_DETAIL, where it names the child of movement to collect.
	 */
	public DriverParser(int queryType, String childName)
	{
		mQueryType = queryType;
		switch(queryType)
		{
		case DRIVER_LIST:
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("driver");
			break;
		case DRIVER_DETAIL:
			mRootElement = new RootElement("driver");
			// Here the root itself is the driver, so the whole document yields at most one row.
			mElement = mRootElement;
			break;
		case MOVEMENT_DETAIL:
			mRootElement = new RootElement("movement");
			mElement = mRootElement.getChild(childName);
			break;
		case CALLIN:
			mRootElement = new RootElement("callin");
			mElement = mRootElement.getChild("driver");
			break;
		case DRIVER_EXTRA_PAY_DETAIL:
			mRootElement = new RootElement("driver_extra_pay");
			mElement = mRootElement.getChild("driver");
			break;
		case TRACTOR_DETAIL:
			mRootElement = new RootElement("tractor");
			mElement = mRootElement.getChild("driver");
			break;
		case TRACKING_LIST:
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("orders").getChild("driver");
			break;
		case METADATA:
			mRootElement = new RootElement("metadata");
			mElement = mRootElement.getChild("users").getChild("driver");
		}
	}
	
	@Override
	public List<RowDriver> parseDataSet(final String xml)
	{
		// A one-slot array lets the anonymous listeners swap in a new row at each start, since
		// they can capture only final locals.
		final RowDriver[] driver = { new RowDriver() };
		final List<RowDriver> drivers = new ArrayList<RowDriver>();
		// These child nodes are looked up for every query type but get listeners only in
		// DRIVER_DETAIL.
		final Element contactNode = mElement.getChild("contact");
		final Element userNode = mElement.getChild("users");
		final Element commentNode = mElement.getChild("comments");
		final Element locationNode = mElement.getChild("location");
		
		mElement.setStartElementListener(new StartElementListener()
		{
			@Override
			public void start(Attributes attributes) 
			{
				driver[0] = new RowDriver();
				for(int i = 0; i < attributes.getLength(); i++)
					driver[0].put(attributes.getQName(i), attributes.getValue(i));

			}
		});
		
		mElement.setEndElementListener(new EndElementListener()
		{
			@Override
			public void end() 
			{
				drivers.add((RowDriver) driver[0].clone());
			}
		});
		
		// Each sub-parser re-reads the full XML string rather than just the current element; that
		// matches this shape, where the document holds a single driver.
		if(mQueryType == DRIVER_DETAIL)
		{
			contactNode.setEndElementListener(new EndElementListener()
			{
				@Override
				public void end() 
				{
					ContactParser cParser = new ContactParser(true, "driver");
					driver[0].getChildRows().put("contacts", cParser.parseDataSet(xml));
				}
			});			
			
			userNode.setEndElementListener(new EndElementListener()
			{
				@Override
				public void end() 
				{
					UserParser uParser = new UserParser(UserParser.DRIVER_DETAIL);
					List<RowUsers> users = uParser.parseDataSet(xml);
					
					// Only the first parsed user is kept as the fleet manager, and an empty result
					// leaves the key unset.
					if(users.size() > 0)
						driver[0].getChildRows().put("fleetManager", users.get(0));
				}
			});
			
			commentNode.setEndElementListener(new EndElementListener()
			{
				@Override
				public void end() 
				{
					CommentParser comParser = new CommentParser("driver");
					driver[0].setComments(comParser.parseDataSet(xml));
				}
			});
			
			locationNode.setEndElementListener(new EndElementListener()
			{
				@Override
				public void end() 
				{
					//Parse Home Location
					LocationParser locParser = new LocationParser(LocationParser.DRIVER_DETAILS);
					List<RowLocation> locs = locParser.parseDataSet(xml);
					
					if(locs.size() > 0)
						driver[0].getChildRows().put("homeLocation", locs.get(0));	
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
	    
		return drivers;
	}

}
