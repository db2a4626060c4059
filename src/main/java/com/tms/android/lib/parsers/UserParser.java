/*
 * Reads user rows from many kinds of XML responses. The query type, set once at construction, maps
 * to a root element and to the path of the users element inside it. parseDataSet reuses one row:
 * it clears and refills the row at each users start and stores a clone at each end. Comments are
 * parsed and attached only for a standalone users document.
 */
package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.RowUsers;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class UserParser implements XmlParseable {
	/**
	 * Each constant picks a root. In every case but USER_DETAIL the users element sits below that
	 * root; for the list types it sits one or two levels deeper, as in <list><mc_message><users>.
	 */
	public final static int USER_LIST = 0;
	public final static int USER_DETAIL = 1;
	public final static int DRIVER_DETAIL = 2;
	public final static int METADATA = 3;
	public final static int MOVEMENT_DETAIL = 4;
	public final static int ORDER_DETAIL = 5;
	public final static int TRACTOR_DETAIL = 6;
	public final static int ALERT_MESSAGE_LIST = 7;
	public final static int MCMESSAGE_LIST = 8;
	public final static int MCMESSAGE_DETAIL = 9;
	public final static int CALLIN = 10;
	public final static int DRIVER_EXTRA_PAY_DETAIL = 11;
	public final static int EDI_ORDER_DETAIL = 12;
	public final static int CUSTOMER_DETAIL = 13;
	public final static int ACTION_DETAIL = 14;
	public final static int OFFER_ORDER = 15;

	/**
	 * Read in parseDataSet to decide whether comments are attached.
	 */
	private int mQueryType;

	private RootElement mRootElement;

	private Element mElement;

	public UserParser(int queryType) {
		mQueryType = queryType;
		switch(mQueryType) {
		case USER_LIST:
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("users");
			break;
		case USER_DETAIL:
			// USER_DETAIL treats the root itself as the user, so the document holds exactly one
			// users element.
			mRootElement = new RootElement("users");
			mElement = mRootElement;
			break;
		case DRIVER_DETAIL:
			mRootElement = new RootElement("driver");
			mElement = mRootElement.getChild("users");
			break;
		case METADATA:
			mRootElement = new RootElement("metadata");
			mElement = mRootElement.getChild("users");
			break;
		case MOVEMENT_DETAIL:
			mRootElement = new RootElement("movement");
			mElement = mRootElement.getChild("users");
			break;
		case ORDER_DETAIL:
			mRootElement = new RootElement("orders");
			mElement = mRootElement.getChild("users");
			break;
		// <tractor><users> is the path the tractor parser reruns this class with to find the
		// dispatcher user.
		case TRACTOR_DETAIL:
			mRootElement = new RootElement("tractor");
			mElement = mRootElement.getChild("users");
			break;
		case ALERT_MESSAGE_LIST:
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("rapid_alert_msg")
							.getChild("users");
			break;
		case MCMESSAGE_LIST:
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("mc_message")
							.getChild("users");
			break;
		case MCMESSAGE_DETAIL:
			mRootElement = new RootElement("mc_message");
			mElement = mRootElement.getChild("users");
			break;
		case CALLIN:
			mRootElement = new RootElement("callin");
			mElement = mRootElement.getChild("users");
			break;
		case DRIVER_EXTRA_PAY_DETAIL:
			mRootElement = new RootElement("driver_extra_pay");
			mElement = mRootElement.getChild("users");
			break;
		case EDI_ORDER_DETAIL:
			mRootElement = new RootElement("edi_order");
			mElement = mRootElement.getChild("users");
			break;
		case CUSTOMER_DETAIL:
			mRootElement = new RootElement("customer");
			mElement = mRootElement.getChild("users");
			break;
		case ACTION_DETAIL:
			mRootElement = new RootElement("prospect_action");
			mElement = mRootElement.getChild("users");
			break;
		// OFFER_ORDER is the deepest path: users under orders, under carrier_offer, under the list
		// root.
		case OFFER_ORDER:
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("carrier_offer")
					.getChild("orders")
					.getChild("users");
			break;
		}
	}

	public List<RowUsers> parseDataSet(final String xml) {
		final List<RowUsers> users = new ArrayList<RowUsers>();

		// The one shared row is never replaced, only cleared, so every stored entry must be a
		// clone.
		final RowUsers user = new RowUsers();
		// Looked up for every query type, but given a listener only for USER_DETAIL, where the
		// path is <users><comments>.
		Element commentNode = mElement.getChild("comments");

		mElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// The key and description fields are set again after each clear, so every cloned
				// row names id as its key and name as its description.
				user.clear();
				user.setPrimaryKeyField("id");
				user.setDescriptionField("name");
				
				for(int i = 0; i < attributes.getLength(); i++) {
					user.put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});

		mElement.setEndElementListener(new EndElementListener() {
			public void end() {
				// For ALERT_MESSAGE_LIST, a list of three rapid_alert_msg elements, each with a
				// users child, gives three rows.
				users.add((RowUsers) user.clone());
			}
		});

		// Comments close inside the users element, so they are attached before the end listener
		// takes the clone.
		if(mQueryType == USER_DETAIL) {
			commentNode.setEndElementListener(new EndElementListener() {
				public void end() {
					CommentParser comParser = new CommentParser("users");
					user.getChildRows().put("comments", comParser.parseDataSet(xml));
				}
			});
		}

		// Parse errors are printed and swallowed, so the users stored before the failure are
		// returned, which may be none.
		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return users;
	}
}
