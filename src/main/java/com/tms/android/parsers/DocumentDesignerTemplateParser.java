/*
 * Turns documentTemplate elements under a list root into DocumentDesignerTemplate objects. The id
 * comes from the templateNumber attribute and the description from descr. One template is reused:
 * the start listener overwrites both fields and the end listener adds a clone. Parse errors are
 * printed, and the templates read so far are returned.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.general.DocumentDesignerTemplate;
import com.tms.android.lib.parsers.XmlParseable;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class DocumentDesignerTemplateParser implements XmlParseable {
	
	private RootElement mRootElement;
	private Element mElement;
	
	public DocumentDesignerTemplateParser() {
		mRootElement = new RootElement("list");
		mElement = mRootElement.getChild("documentTemplate");
	}
	
	@Override
	public List<DocumentDesignerTemplate> parseDataSet(String xml) {
		final List <DocumentDesignerTemplate> templates = new ArrayList<DocumentDesignerTemplate>();
		final DocumentDesignerTemplate template = new DocumentDesignerTemplate();
		
		mElement.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes at) {
				// getValue gives null for a missing attribute, so null is set rather than the
				// previous template's value being kept.
				template.setId(at.getValue("templateNumber"));
				template.setDescr(at.getValue("descr"));
			}
		});
		
		mElement.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				templates.add((DocumentDesignerTemplate)template.clone());
			}
		});
		
		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return templates;
	}
}
