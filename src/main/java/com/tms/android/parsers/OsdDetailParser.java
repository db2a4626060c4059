package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.TableRow;

import org.xml.sax.Attributes;

/**
 * Parses a single OS&D detail, the osd_dtl root of GET /osd/detail/new or /osd/detail/{id},
 * into a TableRow of table "osd_dtl".
 */
public class OsdDetailParser {

	private RootElement mRootElement;
	private Element mElement;

	public OsdDetailParser() {
		mRootElement = new RootElement("osd_dtl");
		mElement = mRootElement;
	}

	/**
	 * Null when the document holds no complete osd_dtl element, for example an error reply.
	 */
	public TableRow parseDataSet(String xml) {
		final TableRow detail = new TableRow();
		final TableRow[] result = new TableRow[1];

		mElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				detail.clear();
				detail.setTableName("osd_dtl");
				detail.setPrimaryKeyField("id");
				for (int i = 0; i < attributes.getLength(); i++) {
					detail.put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});

		mElement.setEndElementListener(new EndElementListener() {
			public void end() {
				result[0] = (TableRow) detail.clone();
			}
		});

		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result[0];
	}
}
