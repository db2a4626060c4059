/*
 * Parses a flat list document into TableRow maps, one per matching child of the list root, copying
 * each attribute name and value into the row. An optional second child name is collected into the
 * same list, so rows of both kinds come back in document order.
 */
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

public class GenericListParser 
{
	private RootElement mRootElement;
	private Element mElement;
	/**
	 * Holds the row being filled; every start creates a new one, so end can add it without
	 * cloning.
	 */
	private TableRow mTableRow;
	
	public GenericListParser(String childName)
	{
		mRootElement = new RootElement("list");
		mElement = mRootElement.getChild(childName);
	}
	
	public List<TableRow> parseDataSet(final String xml)
	{
		return parseDataSet(xml, null);
	}
	
	public List<TableRow> parseDataSet(final String xml, String secondaryNode)
	{
		final List<TableRow> rows = new ArrayList<TableRow>();
		
		mElement.setStartElementListener(new StartElementListener()
		{
			@Override
			public void start(Attributes at) 
			{
				mTableRow = new TableRow();
				
				for(int i = 0; i < at.getLength(); i++)
					mTableRow.put(at.getQName(i), at.getValue(i));
			}
		});
		
		mElement.setEndElementListener(new EndElementListener()
		{
			@Override
			public void end() 
			{
				rows.add(mTableRow);
			}
		});
		
		if(secondaryNode != null)
		{
			// secondaryNode is looked up directly under the list root, as a sibling of the primary
			// child.
			Element subNode = mRootElement.getChild(secondaryNode);
			
			subNode.setStartElementListener(new StartElementListener()
			{
				@Override
				public void start(Attributes attributes) 
				{
					mTableRow = new TableRow();
					
					for(int i = 0; i < attributes.getLength(); i++)
						mTableRow.put(attributes.getQName(i), attributes.getValue(i));
				}
			});
			
			subNode.setEndElementListener(new EndElementListener()
			{
				@Override
				public void end() 
				{
					rows.add(mTableRow);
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
	    
		// If parsing fails partway, the rows finished before the error are still returned.
		return rows;
	}
	
}
