/*
 * Collects the hdr_x_fgp elements under movement/orders/freight_group as RowHandlingGroup rows,
 * each holding a list of its handling_requirement children. One group row and one requirement row
 * are reused: each is cleared at every start, filled from attributes and cloned at every end. Each
 * requirement also receives the typed values of its enclosing group as strings, and a clone of
 * that group under handling_group.
 */
package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.RowHandlingGroup;
import com.tms.android.lib.models.RowHandlingRequirement;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class HandlingGroupParser implements XmlParseable 
{
	private RootElement mRootElement;
	private Element mElement;
	
	public HandlingGroupParser()
	{
		mRootElement = new RootElement("movement");
		mElement = mRootElement.getChild("orders").getChild("freight_group").getChild("hdr_x_fgp");
	}
	
	@Override
	public List<RowHandlingGroup> parseDataSet(final String xml)
	{
		final RowHandlingGroup rowHandlingGroup = new RowHandlingGroup();
		final List<RowHandlingGroup> groups = new ArrayList<RowHandlingGroup>();
		final Element handlingRequirementNode = mElement.getChild("handling_requirement");
		final RowHandlingRequirement rowHandlingRequirement = new RowHandlingRequirement();
		final List<RowHandlingRequirement> requirements = new ArrayList<RowHandlingRequirement>();
		
		mElement.setStartElementListener(new StartElementListener()
		{
			@Override
			public void start(Attributes attributes) 
			{
				// Clearing both here keeps a group from inheriting the previous group's attributes
				// or requirements.
				requirements.clear();
				rowHandlingGroup.clear();
				for(int i = 0; i < attributes.getLength(); i++)
					rowHandlingGroup.put(attributes.getQName(i), attributes.getValue(i));
			}
		});
		
		mElement.setEndElementListener(new EndElementListener()
		{
			@Override
			public void end() 
			{
				// The requirements are copied into a new list because the shared list is cleared
				// when the next group starts.
				rowHandlingGroup.getChildRows().put("handling_requirements", new ArrayList<RowHandlingRequirement>(requirements));
				groups.add((RowHandlingGroup) rowHandlingGroup.clone());
			}
		});
		
		handlingRequirementNode.setStartElementListener(new StartElementListener()
		{
			@Override
			public void start(Attributes attributes) 
			{
				rowHandlingRequirement.clear();
				for(int i = 0; i < attributes.getLength(); i++)
					rowHandlingRequirement.put(attributes.getQName(i), attributes.getValue(i));
				
				// The group's typed values are written onto every requirement of that group. Each
				// type is copied only when the group row reports having it, and non-text values
				// are stored as strings.
				if(rowHandlingGroup.hasTextValue())
					rowHandlingRequirement.put("text_value", rowHandlingGroup.getTextValue());
				
				if(rowHandlingGroup.hasIntValue())
					rowHandlingRequirement.put("integer_value", String.valueOf(rowHandlingGroup.getIntValue()));
				
				if(rowHandlingGroup.hasFloatValue())
					rowHandlingRequirement.put("float_value", String.valueOf(rowHandlingGroup.getFloatValue()));
				
				if(rowHandlingGroup.hasDateValue())
					rowHandlingRequirement.put("date_value", rowHandlingGroup.getDateValue().toString());
				
				if(rowHandlingGroup.hasTimeValue())
					rowHandlingRequirement.put("time_value", rowHandlingGroup.getTimeValue().toString());
				
				if(rowHandlingGroup.hasTimestampValue())
					rowHandlingRequirement.put("timestamp_value", rowHandlingGroup.getTimestampValue().toString());
			}
		});
		
		handlingRequirementNode.setEndElementListener(new EndElementListener()
		{
			@Override
			public void end() 
			{
				// This clone is taken while the group is still open, before its
				// handling_requirements entry is set at the group's end.
				rowHandlingRequirement.getChildRows().put("handling_group", rowHandlingGroup.clone());
				requirements.add((RowHandlingRequirement) rowHandlingRequirement.clone());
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
	    
		return groups;
	}

}
