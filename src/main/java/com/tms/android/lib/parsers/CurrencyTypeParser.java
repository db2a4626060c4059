/*
 * Turns each currency_type element under a list root into a TableRow. One working row is cleared
 * on each start and cloned on each end. No primary key or description field is set on these rows.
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

public class CurrencyTypeParser {

	private RootElement mRootElement;
	private Element mElement;

	public CurrencyTypeParser() {
		mRootElement = new RootElement("list");
		mElement = mRootElement.getChild("currency_type");
	}

	public List<TableRow> parseDataSet(String xml) {
		final List<TableRow> types = new ArrayList<TableRow>();
		final TableRow t = new TableRow();

		mElement.setStartElementListener(new StartElementListener() {

			public void start(Attributes at) {
				t.clear();
				for (int i = 0; i < at.getLength(); ++i) {
					t.put(at.getQName(i), at.getValue(i));
				}
			}

		});

		mElement.setEndElementListener(new EndElementListener() {
			public void end() {
				// The clone keeps each stored row apart from t, which the next start clears.
				types.add((TableRow) t.clone());
			}
		});

		try {
			// A parse error is printed, and the types stored before it are returned.
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return types;
	}

}
