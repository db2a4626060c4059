/*
 * Reads other-charge rows from XML whose layout is chosen by the constructor's query type, and
 * attaches to each row the customer found inside it. Every charge element starts a new row. Its
 * customer is found by re-parsing the document with CustomerParser and counting customer elements.
 */
package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.RowCustomer;
import com.tms.android.lib.models.RowOtherCharge;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class OtherChargeParser
{
	public static final int ORDER_DETAIL = 0;
	public static final int EDI_ORDER_DETAIL = 1;
	
	private RootElement mRootElement;
	private Element mElement;

    @SuppressWarnings("rawtypes")
	public OtherChargeParser(int queryType)
    {
    	// ORDER_DETAIL and EDI_ORDER_DETAIL expect charges as children of an orders or edi_order
    	// root; any other value treats the root itself as the single charge element.
    	if(queryType == ORDER_DETAIL)
    	{
    		mRootElement = new RootElement("orders");
    		mElement = mRootElement.getChild("other_charge");
    	}
    	else if(queryType == EDI_ORDER_DETAIL)
    	{
    		mRootElement = new RootElement("edi_order");
    		mElement = mRootElement.getChild("other_charge");
    	}
    	else
    	{
    		mRootElement = new RootElement("other_charge");
    		mElement = mRootElement;
    	}
    }
	
	@SuppressWarnings("rawtypes")
	public List<RowOtherCharge> parseDataSet(final String xml) 
	{
		// Held in a one-element array so the start listener can swap in a new row while the
		// customer listener still reaches the current one.
		final RowOtherCharge[] charge = { new RowOtherCharge() };
		final List<RowOtherCharge> charges = new ArrayList<RowOtherCharge>();
		final Element customerNode = mElement.getChild("customer");
		// Counts customer elements across the whole document rather than per charge; the count is
		// the index into CustomerParser's result.
		final int[] seen = new int[1];

		mElement.setStartElementListener(new StartElementListener(){
					public void start(Attributes attributes) {
						charge[0] = new RowOtherCharge();
						for (int i = 0; i < attributes.getLength(); i++) 
						{
							charge[0].put(attributes.getQName(i), attributes.getValue(i));
		                 }
					}
		}
    	);

		mElement.setEndElementListener(new EndElementListener(){
    		public void end() 
    		{
				// Each element starts a fresh row object; a clone of it is stored.
				charges.add((RowOtherCharge) charge[0].clone());
    		}
    	});
	    	
    	customerNode.setEndElementListener(new EndElementListener()
    	{
    		public void end() 
    		{
    			// Re-parses the whole document for customers and attaches the one at the same
    			// position in the document as the closing element.
    			int index = seen[0]++;
    			CustomerParser cParser = new CustomerParser(CustomerParser.OTHER_CHARGE_LIST);
    			List<RowCustomer> customer = cParser.parseDataSet(xml);
    			if(customer.size() > index)
    				charge[0].getChildRows().put("customer", customer.get(index));
    		}
    	});
    	
	    	
    	try 
		{	
			// Errors are printed, and the charges closed before the failure are returned.
			Xml.parse(xml,mRootElement.getContentHandler());
		} 
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
    	
		return charges;
	}
}
