package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.UserParser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Parses rapid_alert_msg elements into TableRows, from either a list response or a single-message
 * response.
 */
public class AlertMessageParser {
	public static final int ALERT_MESSAGE_LIST = 0;
	public static final int ALERT_MESSAGE_DETAIL = 1;
	
	private RootElement mRootElement;
	private Element mElement;
	
	/**
	 * queryType picks the XML shape. ALERT_MESSAGE_LIST expects rapid_alert_msg under a list root.
	 * ALERT_MESSAGE_DETAIL expects rapid_alert_msg as the root itself.
	 */
	public AlertMessageParser(int queryType) {
		
		switch (queryType) {
		case ALERT_MESSAGE_LIST:
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("rapid_alert_msg");
			break;
		case ALERT_MESSAGE_DETAIL:
			mRootElement = new RootElement("rapid_alert_msg");
			mElement = mRootElement;
			break;
		default:
			break;
		}
	}
	public List<TableRow> parseDataSet(final String xml) {
		
		// One row collects the attributes of every message, and the end listener adds a clone of
		// it rather than the row itself.
		final TableRow message = new TableRow();
		final List<TableRow> messages = new ArrayList<TableRow>();
		Element userNode = mElement.getChild("users");
		
		mElement.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes att) {
				message.clear();
				for (int i = 0; i < att.getLength(); ++i) {
					message.put(att.getQName(i), att.getValue(i));
				}
				
			}
		});
		
		mElement.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				messages.add((TableRow) message.clone());
			}
		});
		
		// How many users elements have ended so far, in document order.
		final int[] userCount = { 0 };
		userNode.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				// The users child is read by running a separate UserParser over the whole XML,
				// which lists every message's user in document order; this message's user is the
				// one at the count of users elements ended before it.
				UserParser uParser = new UserParser(UserParser.ALERT_MESSAGE_LIST);
				List<RowUsers> users =uParser.parseDataSet(xml);
				if(users.size() > userCount[0])
					message.getChildRows().put("enteredByUser", users.get(userCount[0]));
				userCount[0]++;
			}
		});
		
		// Parse errors are printed and swallowed, so messages completed before the error are still
		// returned.
		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return messages;
		
	}
}
