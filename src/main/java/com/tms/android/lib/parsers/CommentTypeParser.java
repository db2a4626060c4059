/*
 * Collects every comment_type element under a list root into TableRow objects keyed by id, with
 * descr as description. One working row is cleared at each start and a clone of it is stored at
 * each end.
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

public class CommentTypeParser {

	private RootElement mRootElement;
	private Element mElement;

	public CommentTypeParser() {
		mRootElement = new RootElement("list");
		mElement = mRootElement.getChild("comment_type");
	}

	public List<TableRow> parseDataSet(String xml) {
		final List<TableRow> types = new ArrayList<TableRow>();
		final TableRow type = new TableRow();
		
		mElement.setStartElementListener(new StartElementListener() {

			public void start(Attributes at) {
				type.clear();
				type.setPrimaryKeyField("id");
				type.setDescriptionField("descr");
				for (int i = 0; i < at.getLength(); ++i) {
					type.put(at.getQName(i), at.getValue(i));
				}
			}
		});

		mElement.setEndElementListener(new EndElementListener() {
			public void end() {
				// Cloned because type is reused for the next element.
				types.add((TableRow) type.clone());
			}
		});

		// A document whose root is not list yields no rows; a parse error returns whatever rows
		// were stored before it.
		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return types;
	}

}
