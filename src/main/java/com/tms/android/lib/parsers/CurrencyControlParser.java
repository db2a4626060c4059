/*
 * Reads the attributes of a single currency_control root element into one TableRow and returns it.
 * Only one row is produced, so no end listener is needed. If the root has another name, has no
 * attributes, or the parse fails before it starts, the returned row is empty.
 */
package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.TableRow;

import org.xml.sax.Attributes;

public class CurrencyControlParser {

	private RootElement mRootElement;
	private Element mElement;
	
	public CurrencyControlParser() {
		mRootElement = new RootElement("currency_control");
		mElement = mRootElement;
		
	}

	public TableRow parseDataSet(String xml) {
		final TableRow control = new TableRow();
		
		mElement.setStartElementListener(new StartElementListener() {

			public void start(Attributes at) {
				for (int i = 0; i < at.getLength(); ++i) {
					control.put(at.getQName(i), at.getValue(i));
				}
			}

		});
		
		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return control;
	}

}
