/*
 * Reads tractor rows from an XML response. The query type fixes the root and the tractor element.
 * At each tractor start a fresh row is built from its attributes, and at each end a clone is
 * stored. For a standalone tractor document, the end of each users, comments or driver child
 * reruns another parser over the same XML. The result is attached to the current row before the
 * tractor itself closes.
 */
package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.RowDriver;
import com.tms.android.lib.models.RowTractor;
import com.tms.android.lib.models.RowUsers;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class TractorParser implements XmlParseable {
	/**
	 * Query types choosing the path: <movement><tractor>, root <tractor>, <list><tractor>,
	 * <callin><tractor> and <list><orders><tractor>.
	 */
	public final static int MOVEMENT_DETAIL = 0;
	public final static int TRACTOR_DETAIL = 1;
	public final static int TRACTOR_LIST = 2;
	public final static int CALLIN = 3;
	public final static int TRACKING_LIST = 4;

	/**
	 * Read in parseDataSet to decide whether the child parsers run.
	 */
	private int mQueryType;

	private RootElement mRootElement;

	private Element mElement;

	public TractorParser(int queryType) {
		mQueryType = queryType;
		switch(queryType) {
		case MOVEMENT_DETAIL:
			mRootElement = new RootElement("movement");
			mElement = mRootElement.getChild("tractor");
			break;
		case TRACTOR_DETAIL:
			mRootElement = new RootElement("tractor");
			mElement = mRootElement;
			break;
		case TRACTOR_LIST:
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("tractor");
			break;
		case CALLIN:
			mRootElement = new RootElement("callin");
			mElement = mRootElement.getChild("tractor");
			break;
		case TRACKING_LIST:
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("orders")
							.getChild("tractor");
			break;
		}
	}

	public List<RowTractor> parseDataSet(final String xml) {
		// The array holds the current tractor so that both the tractor listeners and the child
		// listeners reach the same fresh row.
		final RowTractor[] tractor = { new RowTractor() };
		final List<RowTractor> tractors = new ArrayList<RowTractor>();
		// These children are looked up for every query type but get listeners only for
		// TRACTOR_DETAIL.
		Element userNode = mElement.getChild("users");
		Element commentNode = mElement.getChild("comments");
		Element driverNode = mElement.getChild("driver");

		mElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				tractor[0] = new RowTractor();
				for (int i = 0; i < attributes.getLength(); i++) {
					tractor[0].put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});

		mElement.setEndElementListener(new EndElementListener() {
			public void end() {
				tractors.add((RowTractor) tractor[0].clone());
			}
		});

		if(mQueryType == TRACTOR_DETAIL) {
			userNode.setEndElementListener(new EndElementListener() {
				public void end() {
					// The user parser's TRACTOR_DETAIL path is <tractor><users>, the same element
					// that just closed. Only the first user found is kept as the dispatcher user.
					UserParser uParser = new UserParser(UserParser.TRACTOR_DETAIL);
					List<RowUsers> users = uParser.parseDataSet(xml);
					if(users.size() > 0) {
						tractor[0].getChildRows().put("dispatcherUser", users.get(0));
					}
				}
			});

			commentNode.setEndElementListener(new EndElementListener() {
				public void end() {
					CommentParser comParser = new CommentParser("tractor");
					tractor[0].setComments(comParser.parseDataSet(xml));
				}
			});

			driverNode.setEndElementListener(new EndElementListener() {
				public void end() {
					DriverParser dParser = new DriverParser(DriverParser.TRACTOR_DETAIL);
					List<RowDriver> drivers = dParser.parseDataSet(xml);
					// An empty driver list leaves the drivers entry unset instead of storing an
					// empty list.
					if(drivers.size() > 0) {
						tractor[0].getChildRows().put("drivers", drivers);
					}
				}
			});
		}

		// Parse errors are printed and swallowed, so the tractors stored before the failure are
		// returned.
		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return tractors;
	}
}
