/*
 * Turns order XML into RowOrders rows, using one of five element layouts chosen by the query type
 * passed to the constructor. The constructor fixes where the orders element sits. parseDataSet
 * then attaches android.sax listeners to that element and its children and runs a single parse.
 * Order, stop and customer rows are shared objects that start listeners clear and refill and end
 * listeners clone into the results. Depending on the query type, closing child elements hand the
 * whole XML string to another parser and attach what it returns to the current order.
 */
package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.RowCustomer;
import com.tms.android.lib.models.RowDriver;
import com.tms.android.lib.models.RowFreightGroup;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowOtherCharge;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.RowTractor;
import com.tms.android.lib.models.RowTrailer;
import com.tms.android.lib.models.RowUsers;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class OrderParser implements XmlParseable
{
	/**
	 * The query type picks the element path in the constructor; ORDER_LIST and TRACKING_LIST share
	 * one path, and TRACKING_LIST differs only in which child listeners parseDataSet adds.
	 */
	public static final int ORDER_DETAIL   = 1;
	public static final int MOVEMENT_DETAIL = 2;
	public static final int ORDER_LIST     = 0;
	public static final int TRACKING_LIST  = 3;
	public static final int OFFER_ORDER    = 4;
	
	private RootElement mRootElement;
	private Element mElement;
	private int mQueryType;

    public OrderParser(int queryType)
    {
    	mQueryType = queryType;
    	
    	// Both list types expect a list root holding repeated orders elements, e.g. <list><orders
    	// .../><orders .../></list>.
    	if(queryType == ORDER_LIST || queryType == TRACKING_LIST)
    	{
    		mRootElement = new RootElement("list");
            mElement = mRootElement.getChild("orders");
    	}
    	else if(queryType == ORDER_DETAIL)
    	{
    		// For a single order the root itself is the order element, so the order listeners fire
    		// once.
    		mRootElement = new RootElement("orders");
    		mElement = mRootElement;
    	}
    	else if(queryType == MOVEMENT_DETAIL)
    	{
    		mRootElement = new RootElement("movement");
    		mElement = mRootElement.getChild("orders");
    	}
    	else if(queryType == OFFER_ORDER)
    	{
    		mRootElement = new RootElement("list");
    		// Offers nest each order one level deeper, inside a carrier_offer element under the
    		// list root.
    		mElement = mRootElement.getChild("carrier_offer").getChild("orders");
    	}
    }
	
	@Override
	public List<RowOrders> parseDataSet(final String xml) 
	{
		// These objects are refilled for each element rather than reallocated; only clones and
		// copies reach the returned list.
		final RowOrders order = new RowOrders();
		final List<RowOrders> orders = new ArrayList<RowOrders>();
		final RowStop stop = new RowStop();
		final List<RowStop> stops = new ArrayList<RowStop>();
		final RowCustomer customer = new RowCustomer();
		
		final Element stopNode = mElement.getChild("stop");
		final Element userNode = mElement.getChild("users");
		final Element otherChargeNode = mElement.getChild("other_charge");
		final Element customerNode = mElement.getChild("customer");
		final Element movementNode = mElement.getChild("movement");
		final Element tractorNode = mElement.getChild("tractor");
		final Element trailerNode = mElement.getChild("trailer");
		final Element driverNode = mElement.getChild("driver");
		final Element freightNode = mElement.getChild("freight_group");
			    	
    	mElement.setStartElementListener(new StartElementListener(){
	    			public void start(Attributes attributes) {
	    				// Clearing stops here starts each order with an empty stop list; the
	    				// previous order's stops were already copied at its end tag.
	    				stops.clear();
	    				order.clear();
						for (int i = 0; i < attributes.getLength(); i++) 
						{
			    			order.put(attributes.getQName(i), attributes.getValue(i));
		                 }
	    			}
	    	}
    	);

    	mElement.setEndElementListener(new EndElementListener(){
    		public void end() 
    		{
    			// A new ArrayList is stored because the shared stops list is cleared when the next
    			// order starts; storing it directly would also empty this order's stops.
    			order.getChildRows().put("stops", new ArrayList<RowStop>(stops));
    			// The clone is what the caller receives; the shared order object is cleared and
    			// reused for the next order element.
    			orders.add((RowOrders) order.clone());
    		}
    	});

		customerNode.setStartElementListener(new StartElementListener(){
					public void start(Attributes attributes) {
						customer.clear();
						for (int i = 0; i < attributes.getLength(); i++) 
						{
			    			customer.put(attributes.getQName(i), attributes.getValue(i));
		                 }
					}
		}
    	);

    	customerNode.setEndElementListener(new EndElementListener()
    	{
    		public void end() 
			{
    			// The customer is cloned so that the next customer's clear() does not change a row
    			// already attached to an order.
    			order.getChildRows().put("customer", customer.clone());
			}
    	});
    	
    	if(mQueryType == MOVEMENT_DETAIL)
    	{
    		// Freight groups come from running FreightGroupParser over the full XML string again
    		// and keeping the first group whose order id equals this order's id, which was read
    		// from the order's attributes at its start tag.
    		freightNode.setEndElementListener(new EndElementListener()
    	    	{
    	    		public void end() 
    				{
    	    			FreightGroupParser parser = new FreightGroupParser();
    	    			List<RowFreightGroup> groups = parser.parseDataSet(xml);
    	    			for(RowFreightGroup row : groups)
    	    			{
    	    				if(row.getOrderId() == order.getId())
    	    				{
    	    					order.getChildRows().put("freight_group", row);
    	    					break;
    	    				}
    	    			}
    				}
    	    	});
    	}
	    	
    	stopNode.setStartElementListener(new StartElementListener(){
	    			public void start(Attributes attributes) {
	    				stop.clear();
	    				for (int i = 0; i < attributes.getLength(); i++) 
						{
			    			stop.put(attributes.getQName(i), attributes.getValue(i));
		                 }
	    			}
	    	}
    	);

    	stopNode.setEndElementListener(new EndElementListener(){
    		public void end() 
    		{
    			stops.add((RowStop) stop.clone());
    		}
    	});
    	
    	
    	if(mQueryType == ORDER_DETAIL)
    	{
    		// Each closing movement element re-parses the whole document and replaces the
    		// movements entry; an empty result leaves any earlier entry as it was.
    		movementNode.setEndElementListener(new EndElementListener()
        	{
        		public void end() 
        		{
        			MovementParser parser = new MovementParser(MovementParser.ORDER_DETAIL);
        			List<RowMovement> list = parser.parseDataSet(xml);
        			if(list.size() > 0)
        				order.getChildRows().put("movements", list);
        		}
        	});
        	
        	// Same pattern as movements: a non-empty list from a full re-parse replaces
        	// otherCharges.
        	otherChargeNode.setEndElementListener(new EndElementListener()
        	{
        		public void end() 
        		{
        			OtherChargeParser parser = new OtherChargeParser(OtherChargeParser.ORDER_DETAIL);
        			List<RowOtherCharge> list = parser.parseDataSet(xml);
        			if(list.size() > 0)
        				order.getChildRows().put("otherCharges", list);
        		}
        	});
    		
    		userNode.setEndElementListener(new EndElementListener()
        	{
        		public void end() 
        		{
        			UserParser uParser = new UserParser(UserParser.ORDER_DETAIL);
        			List<RowUsers> list = uParser.parseDataSet(xml);
        			if(list.size() > 0)
        				order.getChildRows().put("users", list);
        		}
        	});
        	
    	}
    	
    	if(mQueryType == OFFER_ORDER)
    	{
    		// A one-element array lets the listener keep a counter. It counts users elements
    		// across the whole document and is not reset per order, so if the first order held one
    		// users element, the second order's first one reads index 1.
    		final int[] seenUsers = new int[1];
    		userNode.setEndElementListener(new EndElementListener()
        	{
        		public void end() 
        		{
        			// The user at the same position in the document as the closing element is
        			// added to this order's own list, which order.clear() drops at the next order.
        			int index = seenUsers[0]++;
        			UserParser uParser = new UserParser(UserParser.OFFER_ORDER);
        			List<RowUsers> list = uParser.parseDataSet(xml);
        			if(list.size() > index)
        			{
        				// An order's users list is created on its first matching user and appended
        				// to afterwards.
        				if(!order.getChildRows().containsKey("users"))
        					order.getChildRows().put("users", new ArrayList<RowUsers>());
        				((List<RowUsers>) order.getChildRows().get("users")).add(list.get(index));
        			}
        		}
        	});
    	}
    	
    	if(mQueryType == TRACKING_LIST)
    	{
    		// Three counters, for tractor, trailer and driver at indexes 0, 1 and 2; like the
    		// offer counter, they run across all orders in the document.
    		final int[] seen = new int[3];
    		tractorNode.setEndElementListener(new EndElementListener()
        	{
        		public void end() 
        		{
        			// The tractor, trailer or driver at the same position in the document as the
        			// closing element is kept.
        			int index = seen[0]++;
        			TractorParser parser = new TractorParser(TractorParser.TRACKING_LIST);
        			List<RowTractor> list = parser.parseDataSet(xml);
        			// A later tractor under the same order replaces the earlier one, since only
        			// one tractor entry is kept.
        			if(list.size() > index)
        				order.getChildRows().put("tractor", list.get(index));
        		}
        	});
        	
        	trailerNode.setEndElementListener(new EndElementListener()
        	{
        		public void end() 
        		{
        			int index = seen[1]++;
        			TrailerParser parser = new TrailerParser(TrailerParser.TRACKING_LIST);
        			List<RowTrailer> list = parser.parseDataSet(xml);
        			if(list.size() > index)
        				order.getChildRows().put("trailer", list.get(index));
        		}
        	});
        	
        	driverNode.setEndElementListener(new EndElementListener()
        	{
        		public void end() 
        		{
        			int index = seen[2]++;
        			DriverParser parser = new DriverParser(DriverParser.TRACKING_LIST);
        			List<RowDriver> list = parser.parseDataSet(xml);
        			if(list.size() > index)
        				order.getChildRows().put("driver", list.get(index));
        		}
        	});
    	}
    	
    	try {
    		// Parse errors are printed and swallowed, so the caller gets whatever orders closed
    		// before the failure, possibly an empty list.
    		Xml.parse(xml,mRootElement.getContentHandler());
    	} catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	
		return orders;
	}

}
