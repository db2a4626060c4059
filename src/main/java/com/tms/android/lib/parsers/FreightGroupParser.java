/*
 * Collects the freight groups under movement/orders/freight_group into RowFreightGroup rows, each
 * carrying its freight items and, when present, its handling groups. One shared group row and one
 * shared item row are filled from attributes and cloned at each end, while a local list gathers
 * the items of the group being read. The end of each hdr_x_fgp child hands the whole XML to
 * HandlingGroupParser and keeps only the groups whose freight group id matches the current row.
 */
package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.RowFreightGroup;
import com.tms.android.lib.models.RowHandlingGroup;
import com.tms.android.lib.models.TableRow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;

public class FreightGroupParser implements XmlParseable 
{
	private RootElement mRootElement;
	private Element mElement;
	
	public FreightGroupParser()
	{
		mRootElement = new RootElement("movement");
		mElement = mRootElement.getChild("orders").getChild("freight_group");
	}
	
	@Override
	public List<RowFreightGroup> parseDataSet(final String xml)
	{
		final RowFreightGroup rowFreightGroup = new RowFreightGroup();
		final List<RowFreightGroup> freightGroups = new ArrayList<RowFreightGroup>();
		final TableRow rowFreightItem = new TableRow();
		final Element freightItemNode = mElement.getChild("freight_group_item");
		final Element handlingGroupNode = mElement.getChild("hdr_x_fgp");
		final List<TableRow> freightItems = new ArrayList<TableRow>();
		
		mElement.setStartElementListener(new StartElementListener()
		{
			@Override
			public void start(Attributes attributes) 
			{
				for(int i = 0; i < attributes.getLength(); i++)
					rowFreightGroup.put(attributes.getQName(i), attributes.getValue(i));
				// Both are reset for each group, so a group without items or without hdr_x_fgp
				// does not carry over the previous group's children.
				freightItems.clear();
				rowFreightGroup.getChildRows().remove("handling_groups");
			}
		});
		
		mElement.setEndElementListener(new EndElementListener()
		{
			@Override
			public void end() 
			{
				// A new list copy is stored because freightItems is cleared when the next group
				// starts.
				rowFreightGroup.getChildRows().put("freight_items", new ArrayList<TableRow>(freightItems));
				freightGroups.add((RowFreightGroup) rowFreightGroup.clone());
			}
		});
		
		freightItemNode.setStartElementListener(new StartElementListener()
		{
			@Override
			public void start(Attributes attributes) 
			{
				for(int i = 0; i < attributes.getLength(); i++)
					rowFreightItem.put(attributes.getQName(i), attributes.getValue(i));
			}
		});
		
		freightItemNode.setEndElementListener(new EndElementListener()
		{
			@Override
			public void end() 
			{
				freightItems.add((TableRow) rowFreightItem.clone());
			}
		});
		
		handlingGroupNode.setEndElementListener(new EndElementListener()
		{
			@Override
			public void end() 
			{
				HandlingGroupParser hParser = new HandlingGroupParser();
				List<RowHandlingGroup> groups = hParser.parseDataSet(xml);
				
				// The handling parse returns every group in the document, so this loop drops those
				// belonging to other freight groups.
				Iterator<RowHandlingGroup> iter = groups.iterator();
				while(iter.hasNext())
					if(iter.next().getFreightGroupId()!= rowFreightGroup.getId())
						iter.remove();

				// When nothing matches, the key stays absent rather than mapping to an empty list.
				if(groups.size() > 0)
					rowFreightGroup.getChildRows().put("handling_groups", groups);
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
	    
		return freightGroups;
	}

}
