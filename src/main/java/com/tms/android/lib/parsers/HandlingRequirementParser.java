/*
 * Parses handling requirement rows from either a plain list document or the hdr_x_fgp elements
 * nested in a movement document, depending on the query type. Each matched element's attributes
 * fill a fresh row. The row is tagged with whether it came from the list form and is then cloned
 * into the result.
 */
package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.RowHandlingRequirement;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class HandlingRequirementParser implements XmlParseable 
{
	public static final int LIST_TYPE = 0; 
	public static final int CHILD_TYPE = 1; 
	
	private int mQueryType;
	private RootElement mRootElement;
	private Element mElement;
	
	/**
	 * Only LIST_TYPE and CHILD_TYPE set the elements; any other value leaves mElement null, and
	 * parseDataSet then throws on its first call.
	 */
	public HandlingRequirementParser(int queryType)
	{
		mQueryType = queryType;
		
		if(queryType == CHILD_TYPE)
		{
			mRootElement = new RootElement("movement");
			mElement = mRootElement.getChild("orders").getChild("freight_group").getChild("hdr_x_fgp");
		}
		else if(queryType == LIST_TYPE)
		{
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("handling_requirement");
		}
	}
	
	@Override
	public List<RowHandlingRequirement> parseDataSet(String xml)
	{
		// The one-slot array lets the start listener replace the row for each element.
		final RowHandlingRequirement[] rowHandlingRequirement = { new RowHandlingRequirement() };
		final List<RowHandlingRequirement> requirements = new ArrayList<RowHandlingRequirement>();
		
		mElement.setStartElementListener(new StartElementListener()
		{
			@Override
			public void start(Attributes attributes) 
			{
				rowHandlingRequirement[0] = new RowHandlingRequirement();
				for(int i = 0; i < attributes.getLength(); i++)
					rowHandlingRequirement[0].put(attributes.getQName(i), attributes.getValue(i));
			}
		});
		
		mElement.setEndElementListener(new EndElementListener()
		{
			@Override
			public void end() 
			{
				// The flag is "Y" only for LIST_TYPE; CHILD_TYPE rows get "N".
				rowHandlingRequirement[0].put("__calledFromApi", mQueryType == LIST_TYPE ? "Y" : "N");
				requirements.add((RowHandlingRequirement) rowHandlingRequirement[0].clone());
			}
		});
		
		try 
		{
			Xml.parse(xml, mRootElement.getContentHandler());
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		
		return requirements;
	}

}
