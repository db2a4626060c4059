/*
 * Builds a lookup-table description from a <thumb> document. The root's attributes set the kind,
 * the minimum search length and the result field. Each <col> adds a column, and each <row> adds a
 * row holding the value of every column known so far. The single Thumb is filled in place and
 * cloned when the root closes, so the list holds at most one entry.
 */
package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.Thumb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;

public class ThumbParser {
	private RootElement mRootElement;

	private Element mColumnNode;
	private Element mRowNode;

	public ThumbParser() {
		mRootElement = new RootElement("thumb");
		mColumnNode = mRootElement.getChild("col");
		mRowNode = mRootElement.getChild("row");
	}

	public List<Thumb> parseDataSet(String xml) {
		final List<Thumb> thumbs = new ArrayList<Thumb>();
		final Thumb thumb = new Thumb();
		thumb.setColumns(new ArrayList<Thumb.Column>());
		thumb.setRows(new ArrayList<Thumb.Row>());

		// A missing or non-numeric minSearchChars or width makes parseInt throw. The catch below
		// absorbs it, and the list comes back empty because the root never closes.
		mRootElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes at) {
				thumb.setKind(at.getValue("kind"));
				thumb.setMinSearchChars(Integer.parseInt(at.getValue("minSearchChars")));
				thumb.setResultField(at.getValue("resultField"));
			}
		});

		mColumnNode.setStartElementListener(new StartElementListener() {
			public void start(Attributes at) {
				String name = at.getValue("name");

				// A column named "id id" is stored as "id", so rows read their value from an
				// attribute named id.
				if(name.equals("id id")) {
					name = "id";
				}

				// upshifted is true only for the text "true" in any letter case; a missing
				// attribute gives false.
				thumb.getColumns().add(
					thumb.new Column(
						name,
						at.getValue("title"),
						Boolean.parseBoolean(at.getValue("upshifted")),
						Integer.parseInt(at.getValue("width"))
					)
				);
			}
		});

		mRowNode.setStartElementListener(new StartElementListener() {
			public void start(Attributes at) {
				HashMap<String, String> map = new HashMap<String, String>();

				// Only columns already seen are read, so <col> elements must come before the rows.
				// An attribute that a row lacks is stored as null.
				for(Thumb.Column col : thumb.getColumns()) {
					map.put(col.getName(), at.getValue(col.getName()));
				}

				thumb.getRows().add(
						thumb.new Row(map)
				);
			}
		});

		mRootElement.setEndElementListener(new EndElementListener() {
			public void end() {
				thumbs.add((Thumb) thumb.clone());
			}
		});

		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return thumbs;
	}
}
