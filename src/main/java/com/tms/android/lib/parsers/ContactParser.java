/*
 * Parses contact elements into TableRow objects keyed by name. In list mode the contacts are
 * children of a root whose name the caller supplies, so contacts nested inside a customer document
 * can be read. Otherwise contact itself must be the root. One working row is cleared on each start
 * and cloned on each end.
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

public class ContactParser {

	private RootElement mRootElement;
	private Element mElement;

	/**
	 * rootElementName is used only when isList is true.
	 */
	public ContactParser(boolean isList, String rootElementName) {
		if (isList) {
			mRootElement = new RootElement(rootElementName);
			mElement = mRootElement.getChild("contact");			
		} else {
			mRootElement = new RootElement("contact");
			mElement = mRootElement;			
		}
		
	}

	public List<TableRow> parseDataSet(String xml) {
		final List<TableRow> contacts = new ArrayList<TableRow>();
		final TableRow c = new TableRow();
		
		mElement.setStartElementListener(new StartElementListener() {

			public void start(Attributes attributes) {
				c.setPrimaryKeyField("name");
				c.clear();
				for (int i = 0; i < attributes.getLength(); ++i) {
					c.put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});

		mElement.setEndElementListener(new EndElementListener() {
			public void end() {
				// Cloned because c is reused for the next contact.
				contacts.add((TableRow) c.clone());
			}
		});

		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return contacts;
	}

}
