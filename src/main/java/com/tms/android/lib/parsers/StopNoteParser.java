/*
 * Turns an XML response into a list of stop-note rows. The call type fixes the element path, and
 * listeners build one row per matching element. An optional stop ID keeps only the notes whose
 * stop_id attribute equals it.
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

public class StopNoteParser {
	/**
	 * Call types choosing the element path: <list><stop_note>, <movement><stop><stop_note> and
	 * <list><movement><stop><stop_note>.
	 */
	public final static int STOPNOTE_LIST = 0;
	public final static int MOVEMENT_STOP_NOTES = 1;
	public final static int MOVEMENT_LIST_STOP_NOTES = 2;

	private RootElement mRootElement;

	private Element mStopNoteNode;

	public StopNoteParser() {
		this(STOPNOTE_LIST);
	}

	public StopNoteParser(int callType) {
		switch(callType) {
		case STOPNOTE_LIST:
			mRootElement = new RootElement("list");
			mStopNoteNode = mRootElement.getChild("stop_note");
			break;
		case MOVEMENT_STOP_NOTES:
			mRootElement = new RootElement("movement");
			mStopNoteNode = mRootElement.getChild("stop")
												 .getChild("stop_note");
			break;
		case MOVEMENT_LIST_STOP_NOTES:
			mRootElement = new RootElement("list");
			mStopNoteNode = mRootElement.getChild("movement")
												 .getChild("stop")
												 .getChild("stop_note");
			break;
		}
	}

	public List<TableRow> parseDataSet(String xml) {
		return parseDataSet(xml, null);
	}
	
	public List<TableRow> parseDataSet(final String xml, final String parentStopID) {
		// The array holds the current note so the listeners can replace it with a fresh row at
		// each start.
		final TableRow[] note = { new TableRow() };
		final List<TableRow> notes = new ArrayList<TableRow>();

		mStopNoteNode.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// Every row is tagged with the table name stop_note, with the comment type
				// description as its key field and the comments as its description, before the
				// attributes are copied by qualified name.
				note[0] = new TableRow();
				note[0].setTableName("stop_note");
				note[0].setPrimaryKeyField("__commentTypeDescr");
				note[0].setDescriptionField("comments");
				
				for (int i = 0; i < attributes.getLength(); i++) {
					note[0].put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});

		mStopNoteNode.setEndElementListener(new EndElementListener() {
			public void end() {
				// A null parentStopID keeps every note. Otherwise stop_id must equal it exactly,
				// so "12" keeps stop_id="12" and drops "012".
				if(parentStopID == null
						|| parentStopID.equals(note[0].getString("stop_id"))) {
					// Each note starts a fresh row object; each match is cloned before it is stored.
					notes.add((TableRow) note[0].clone());
				}
			}
		});

		// Parse errors are printed and swallowed, so the notes collected before the failure are
		// returned.
		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return notes;
	}
}
