/*
 * Reads trailer rows from an XML response. The query type fixes the root and the trailer element.
 * A fresh row is built from the attributes at each trailer start, and a clone is stored at each
 * end. For a standalone trailer document, the comment parser is rerun over the same XML when the
 * comments child closes, and its result is set on the current row.
 */
package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.RowTrailer;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class TrailerParser implements XmlParseable {
	/**
	 * Query types choosing the path: <list><trailer>, root <trailer>, <movement> with a named
	 * child, and <list><orders><trailer>.
	 */
	public final static int TRAILER_LIST = 0;
	public final static int TRAILER_DETAIL = 1;
	public final static int MOVEMENT_DETAIL = 2;
	public final static int TRACKING_LIST = 3;

	private int mQueryType;

	private RootElement mRootElement;

	private Element mElement;

	public TrailerParser(int queryType) {
		this(queryType, "");
	}

	/**
	 * childElementName is read only for MOVEMENT_DETAIL, where it names the child of <movement>
	 * that holds the trailer.
	 */
	public TrailerParser(int queryType, String childElementName) {
		mQueryType = queryType;
		switch(queryType) {
		case TRAILER_LIST:
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("trailer");
			break;
		case TRAILER_DETAIL:
			mRootElement = new RootElement("trailer");
			mElement = mRootElement;
			break;
		case MOVEMENT_DETAIL:
			mRootElement = new RootElement("movement");
			mElement = mRootElement.getChild(childElementName);
			break;
		case TRACKING_LIST:
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("orders")
							.getChild("trailer");
			break;
		}
	}

	public List<RowTrailer> parseDataSet(final String xml) {
		final RowTrailer[] trailer = { new RowTrailer() };
		final List<RowTrailer> trailers = new ArrayList<RowTrailer>();
		// Looked up for every query type, but given a listener only for TRAILER_DETAIL.
		Element commentNode = mElement.getChild("comments");

		mElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// A new row per trailer keeps one trailer's attributes from carrying into the
				// next.
				trailer[0] = new RowTrailer();
				for (int i = 0; i < attributes.getLength(); i++) {
					trailer[0].put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});

		mElement.setEndElementListener(new EndElementListener() {
			public void end() {
				trailers.add((RowTrailer) trailer[0].clone());
			}
		});

		// Comments close inside the trailer, so the comment list is set before the trailer's end
		// listener clones the row.
		if(mQueryType == TRAILER_DETAIL) {
			commentNode.setEndElementListener(new EndElementListener() {
				public void end() {
					CommentParser comParser = new CommentParser("trailer");
					trailer[0].setComments(comParser.parseDataSet(xml));
				}
			});
		}

		// Parse errors are printed and swallowed, so the trailers stored before the failure are
		// returned.
		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return trailers;
	}
}
