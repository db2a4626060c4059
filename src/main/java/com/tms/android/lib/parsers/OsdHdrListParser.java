/*
 * Turns an OS&D header search reply into RowOsdHdr rows with android.sax. The constructor picks
 * the list child element, and parseDataSet wires listeners that fill one reused header and a
 * comment buffer, then stores a clone of each finished header. Android's sax Element throws when a
 * listener is set a second time, so each instance can parse only once.
 */
package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.RowComment;
import com.tms.android.lib.models.RowOsdHdr;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Parses the OS&D header search reply, list/{child} (the child is "osd_hdr"), into RowOsdHdr
 * rows. A header's comments children, when present, are stored on it.
 */
public class OsdHdrListParser implements XmlParseable {

	private RootElement mRootElement;
	private Element mElement;

	public OsdHdrListParser(String child) {
		mRootElement = new RootElement("list");
		mElement = mRootElement.getChild(child);
	}

	@Override
	public List<RowOsdHdr> parseDataSet(String xml) {
		final List<RowOsdHdr> headers = new ArrayList<RowOsdHdr>();
		// One header object is reused for every element; adding clones keeps the clear() of the
		// next header away from rows already returned.
		final RowOsdHdr header = new RowOsdHdr();
		final List<RowComment> comments = new ArrayList<RowComment>();
		Element commentNode = mElement.getChild("comments");

		mElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// Cleared per header so nothing carries over from the previous one.
				header.clear();
				comments.clear();
				for (int i = 0; i < attributes.getLength(); i++) {
					header.put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});

		commentNode.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				RowComment c = new RowComment();
				c.setTableName("comments");
				for (int i = 0; i < attributes.getLength(); i++) {
					c.put(attributes.getQName(i), attributes.getValue(i));
				}
				comments.add(c);
			}
		});

		mElement.setEndElementListener(new EndElementListener() {
			public void end() {
				if (!comments.isEmpty()) {
					// This must be a copy, because clone shares the child list by reference and
					// the next header's start clears the comments buffer.
					header.setComments(new ArrayList<RowComment>(comments));
				}
				headers.add((RowOsdHdr) header.clone());
			}
		});

		// On a parse error the trace is printed, and the headers completed before it are still
		// returned.
		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return headers;
	}
}
