/*
 * Reads each wirecode element under a list root into a TableRow with wirecode as table name, id as
 * primary key and descr as description field, returning the rows in document order. Parse errors
 * are printed, and the rows finished so far are returned.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class WireCodeParser {

	private RootElement mRootElement;
	private Element mElement;

	public WireCodeParser() {

		mRootElement = new RootElement("list");
		mElement = mRootElement.getChild("wirecode");

	}

	public List<TableRow> parseDataSet(String dataSet) {

		final List<TableRow> codes = new ArrayList<TableRow>();
		// A one-slot array lets the anonymous listeners swap in a new row, which a final local
		// cannot, and the end listener then adds that row itself without cloning.
		final TableRow[] code = { new TableRow() };

		mElement.setStartElementListener(new StartElementListener() {

			public void start(Attributes attributes) {

				code[0] = new TableRow();
				code[0].setTableName("wirecode");
				code[0].setPrimaryKeyField("id");
				code[0].setDescriptionField("descr");

				for (int i = 0; i < attributes.getLength(); i++) {
					code[0].put(attributes.getQName(i), attributes.getValue(i));
				}

			}

		});

		mElement.setEndElementListener(new EndElementListener() {

			public void end() {
				// Each element gets its own row, created when the element starts.
				codes.add(code[0]);
			}

		});

		try {
			Xml.parse(dataSet, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return codes;

	}

}
