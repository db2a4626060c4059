/*
 * Turns a list of documentType XML elements into DocumentType objects using Android's path-based
 * SAX listeners. Each documentType start fills one shared DocumentType from its id and description
 * attributes, and each end appends a clone of it, so the list holds one copy per element.
 */
package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.DocumentType;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class DocumentTypeParser 
{
	private RootElement mRootElement = new RootElement("list");
	private Element mElement = mRootElement.getChild("documentType");

	public DocumentTypeParser() {}
	
	public List<DocumentType> parseDataSet(String xml)
	{
		final List<DocumentType> types = new ArrayList<DocumentType>();
		final DocumentType doc = new DocumentType();
		
		mElement.setStartElementListener(new StartElementListener()
		{
			@Override
			public void start(Attributes at)
			{
				// An absent attribute comes back null from getValue, so the field is set to null
				// rather than kept from the previous element.
				doc.setId(at.getValue("id"));
				doc.setDescription(at.getValue("description"));
			}
		});
		
		mElement.setEndElementListener(new EndElementListener()
		{
			@Override
			public void end()
			{
				types.add((DocumentType) doc.clone());
			}
		});
        
		try 
		{
            Xml.parse(xml, mRootElement.getContentHandler());
        } 
		catch (Exception ex) 
        {
            // A parse error is only printed; the types finished before it are still returned.
            ex.printStackTrace();
        }
        
        return types;
	}
	

}
