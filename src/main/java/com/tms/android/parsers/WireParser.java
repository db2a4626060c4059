/*
 * Parses unposted_wire and posted_wire elements into attribute-only TableRows. In detail mode the
 * root is a single unposted_wire; in list mode, which is also the default, a list root holds both
 * kinds. Both kinds share one row that is cleared at each start and cloned at each end, so their
 * rows land together in one list in document order with nothing added to tell them apart.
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

public class WireParser {

	public static final int WIRE_DETAIL = 0;
	public static final int WIRE_LIST = 1;

	private RootElement mRootElement;
	private Element mUnpostedWireNode, mPostedWireNode;

	public WireParser() {
		this(WIRE_LIST);
	}

	public WireParser(int queryType) {

		switch (queryType) {
		case WIRE_DETAIL:

			/**
			 * <unposted_wire> </unposted_wire>
			 */

			mRootElement = new RootElement("unposted_wire");
			// The detail layout leaves mPostedWireNode null, and that null is what makes
			// parseDataSet skip the posted listeners.
			mUnpostedWireNode = mRootElement;

			break;
		case WIRE_LIST:

			/*
			 * <list> <unposted_wire> </unposted_wire> <posted_wire>
			 * </posted_wire> </list>
			 */

			mRootElement = new RootElement("list");
			mUnpostedWireNode = mRootElement.getChild("unposted_wire");
			mPostedWireNode = mRootElement.getChild("posted_wire");

			break;

		}

	}

	public List<TableRow> parseDataSet(final String dataSet) {

		final TableRow wire = new TableRow();

		final List<TableRow> wires = new ArrayList<TableRow>();

		mUnpostedWireNode.setStartElementListener(new StartElementListener() {

			public void start(Attributes attributes) {

				wire.clear();
				for (int i = 0; i < attributes.getLength(); i++) {
					wire.put(attributes.getQName(i), attributes.getValue(i));
				}

			}

		});

		mUnpostedWireNode.setEndElementListener(new EndElementListener() {

			public void end() {
				wires.add((TableRow) wire.clone());
			}

		});

		if (mPostedWireNode != null) {

			mPostedWireNode.setStartElementListener(new StartElementListener() {

				public void start(Attributes attributes) {

					wire.clear();
					for (int i = 0; i < attributes.getLength(); i++) {
						wire.put(attributes.getQName(i), attributes.getValue(i));
					}

				}

			});

			mPostedWireNode.setEndElementListener(new EndElementListener() {

				public void end() {
					wires.add((TableRow) wire.clone());
				}

			});
		}

		// A parse error is only printed, and rows completed before it are still returned.
		try {
			Xml.parse(dataSet, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return wires;

	}

}
