/*
 * Reads mc_form elements of a list document into TableRow entries. One row is reused: at each
 * start it is cleared, given its key fields and filled from the attributes, and at each end it is
 * cloned into the result.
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

public class McFormParser 
{
	private RootElement mRootElement = new RootElement("list");
	private Element mElement = mRootElement.getChild("mc_form");
	
	public McFormParser(){}
	
	public List<TableRow> parseDataSet(String xml)
	{
		final List<TableRow> forms = new ArrayList<TableRow>();
		final TableRow form = new TableRow();
		
		mElement.setStartElementListener(new StartElementListener()
		{
			@Override
			public void start(Attributes at) 
			{
				form.clear();
				// The key and description field names are set again after clear, so every cloned
				// form has id as its key and title as its description.
				form.setPrimaryKeyField("id");
				form.setDescriptionField("title");
				
				for(int i = 0; i < at.getLength(); i++)
					form.put(at.getQName(i), at.getValue(i));
				
			}
		});
		
		mElement.setEndElementListener(new EndElementListener()
		{
			@Override
			public void end() 
			{
				forms.add((TableRow) form.clone());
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
	    
		return forms;
	}
}
