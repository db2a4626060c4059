/*
 * Builds RowCarrierOffer rows from carrier_offer elements, reusing one working offer and one
 * working stop that are cleared on each start and cloned on each end. Stops collect into a shared
 * list that is copied onto the offer when it closes. Each closing orders element hands the whole
 * xml string to OrderParser and picks the order at the matching position. That position comes from
 * a counter shared across all offers.
 */
package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.RowCarrierOffer;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowStop;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Parses carrier_offer elements, attaching to each one its stops list and its own order as child
 * rows.
 */
public class CarrierOfferParser {

	private RootElement mRootElement;
	private Element mElement;
	
	public CarrierOfferParser(boolean isList) {
		if (isList) {
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("carrier_offer");
		} else {
			mRootElement = new RootElement("carrier_offer");
			mElement = mRootElement;			
		}
	}

	public List<RowCarrierOffer> parseDataSet(final String xml) {
		final List<RowCarrierOffer> rowCarrierOffers = new ArrayList<RowCarrierOffer>();
		final RowCarrierOffer rowCarrierOffer = new RowCarrierOffer();
		
		Element orderNode = mElement.getChild("orders");
		Element stopNode = mElement.getChild("stop");
		final RowStop stop = new RowStop();
		final List<RowStop> stops = new ArrayList<RowStop>();
		// Counts the orders elements closed so far inside any carrier_offer; a one-slot array so
		// the listener can increment it.
		final int[] seen = new int[1];
		
		mElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes at) {
				stops.clear();
				rowCarrierOffer.clear();
				for (int i = 0; i < at.getLength(); ++i) {
					rowCarrierOffer.put(at.getQName(i), at.getValue(i));
				}
			}
		});

		mElement.setEndElementListener(new EndElementListener() {
			public void end() {
				// A new list is stored because stops is cleared at the next offer's start; storing
				// stops itself would empty this offer's list.
				rowCarrierOffer.getChildRows().put("stops", new ArrayList<RowStop>(stops));
				rowCarrierOffers.add((RowCarrierOffer) rowCarrierOffer.clone());
			}
		});
		
		orderNode.setEndElementListener(new EndElementListener() {
			public void end() {
				// The nested parser rereads the whole xml string, and the order at the same
				// position in the document as the closing element is kept.
				int index = seen[0]++;
				OrderParser oParser = new OrderParser(OrderParser.OFFER_ORDER);
				List<RowOrders> orders = oParser.parseDataSet(xml);
				// Example: when the third orders element closes, index is 2, so OrderParser must
				// return at least three orders; otherwise no order key is set.
				if (orders.size() > index) {
					rowCarrierOffer.getChildRows().put("order", orders.get(index));
				}		
			}
		});
		
		stopNode.setStartElementListener(new StartElementListener() {
			public void start(Attributes at) {
				stop.clear();
				for (int i = 0; i < at.getLength(); ++i) {
					stop.put(at.getQName(i), at.getValue(i));
				}
			}
		});

		stopNode.setEndElementListener(new EndElementListener() {
			public void end() {
				// Cloned because stop is cleared and refilled for the next stop element.
				stops.add((RowStop) stop.clone());
			}
		});
		
		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
				
		return rowCarrierOffers;
	}
	
}
