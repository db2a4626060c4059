/*
 * Collects each reference_number element under a list root into its own TableRow. Each row is
 * tagged with reference_number as table name, reference_qual as primary key and reference_number
 * as description field. One row object is cleared and refilled at each start and cloned at each
 * end.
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

public class ReferenceNumberParser {

	private RootElement mRootElement;
	private Element mElement;

	public ReferenceNumberParser() {

		/*
		 * <list> <reference_number> </reference_number> </list>
		 */

		mRootElement = new RootElement("list");
		mElement = mRootElement.getChild("reference_number");

	}

	public List<TableRow> parseDataSet(String dataSet) {

		final TableRow refno = new TableRow();
		final List<TableRow> refnos = new ArrayList<TableRow>();

		mElement.setStartElementListener(new StartElementListener() {

			public void start(Attributes attributes) {

				refno.clear();
				refno.setTableName("reference_number");
				refno.setPrimaryKeyField("reference_qual");
				refno.setDescriptionField("reference_number");

				for (int i = 0; i < attributes.getLength(); i++) {
					refno.put(attributes.getQName(i), attributes.getValue(i));
				}

			}

		});

		mElement.setEndElementListener(new EndElementListener() {

			public void end() {
				refnos.add((TableRow) refno.clone());
			}

		});

		try {
			Xml.parse(dataSet, mRootElement.getContentHandler());
		} catch (Exception ex) {
			// Unlike the other parsers here, a parse failure is rethrown as an unchecked
			// exception, so callers never receive a partial list.
			throw new RuntimeException("Failed to parse reference number data", ex);
		}

		return refnos;

	}
}
