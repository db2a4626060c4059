/*
 * Builds one route TableRow from a list document. The root's attributes go into the route, while
 * legGroup rows and their nested leg rows are gathered in one flat list that is attached under the
 * legs key when the root closes. A failed parse returns null instead of a partial route.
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

public class RouteParser {

	private RootElement mRootElement;
	private Element mLegGroupNode, mLegNode;

	private TableRow mLegRow;

	public RouteParser() {

		mRootElement = new RootElement("list");
		mLegGroupNode = mRootElement.getChild("legGroup");
		mLegNode = mLegGroupNode.getChild("leg");

	}

	public TableRow parseDataSet(String dataSet) {

		final TableRow route = new TableRow();
		final List<TableRow> legs = new ArrayList<TableRow>();

		mRootElement.setStartElementListener(new StartElementListener() {

			public void start(Attributes attributes) {

				for (int i = 0; i < attributes.getLength(); i++) {
					route.put(attributes.getQName(i), attributes.getValue(i));
				}

			}

		});

		// A legGroup row is appended as soon as the group opens, while a leg row is appended when
		// the leg closes, so each group comes before its legs; for a legGroup with id 1 holding
		// legs with ids 2 and 3, the list holds rows 1, 2 and 3 in that order.
		mLegGroupNode.setStartElementListener(new StartElementListener() {

			public void start(Attributes attributes) {

				mLegRow = new TableRow();

				for (int i = 0; i < attributes.getLength(); i++) {
					mLegRow.put(attributes.getQName(i), attributes.getValue(i));
				}

				legs.add(mLegRow);
			}

		});

		mLegNode.setStartElementListener(new StartElementListener() {

			public void start(Attributes attributes) {

				mLegRow = new TableRow();

				for (int i = 0; i < attributes.getLength(); i++) {
					mLegRow.put(attributes.getQName(i), attributes.getValue(i));
				}

			}

		});

		mLegNode.setEndElementListener(new EndElementListener() {

			public void end() {
				legs.add(mLegRow);
			}

		});

		mRootElement.setEndElementListener(new EndElementListener() {

			public void end() {
				route.getChildRows().put("legs", legs);
			}

		});

		try {
			Xml.parse(dataSet, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return route;

	}

}
