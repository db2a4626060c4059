/*
 * Builds RowCustomer rows from customer elements that sit at different depths depending on the
 * query type given to the constructor. parseDataSet fills one working customer from each element's
 * attributes, with table customer, key id and description name. It stores a clone when the element
 * closes. Only for CUSTOMER_DETAIL do child elements hand the whole xml string to further parsers,
 * whose results land on the working customer before it is cloned. Customers read before any parse
 * error are returned.
 */
package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.RowCustomer;
import com.tms.android.lib.models.RowSalesperson;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * The CustomerParser supports several different types of queries that return
 * slightly different versions of a customer object, represented by different
 * query id's.  Customers can be returned as their own list, or inside of an order
 * object, for example.  The query type determines the rootElement for the xml
 * document, and in turn the root for the element that we'll look for to instantiate
 * as the MobileTMS class (RowCustomer, in this case).
 *
 */
public class CustomerParser implements XmlParseable {

	public static final int CUSTOMER_LIST = 0;
	public static final int CUSTOMER_DETAIL = 1;
	public static final int ORDER_DETAIL = 2;
	public static final int ORDER_LIST = 3;
	public static final int EDI_ORDER_EXPRESS = 4;
	public static final int EDI_ORDER_LIST = 5;
	public static final int EDI_ORDER_DETAIL = 6;
	public static final int OTHER_CHARGE_LIST = 7;
	public static final int LOCATION_LIST = 8;
	public static final int LOCATION_DETAILS = 9;
	public static final int ACTION_DETAILS = 10;
	public static final int METADATA = 11;
	
	private RootElement mRootElement;
	private Element mElement;
	/**
	 * Kept so parseDataSet wires the child listeners only for CUSTOMER_DETAIL.
	 */
	private int mQueryType;
	
	public CustomerParser(int queryType) {
		mQueryType = queryType;
		
		// Each case fixes the path to the customer element; for example, ORDER_LIST watches
		// list/orders/customer, giving one customer row per order. There is no default, so any
		// other value leaves both elements null and parseDataSet fails when it calls getChild on
		// mElement.
		switch(queryType) {
		case CUSTOMER_LIST:
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("customer");
			break;
		case CUSTOMER_DETAIL:
			mRootElement = new RootElement("customer");
			mElement = mRootElement;
			break;
		case ORDER_DETAIL:
			mRootElement = new RootElement("orders");
			mElement = mRootElement.getChild("customer");
			break;
		case ORDER_LIST:
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("orders").getChild("customer");
			break;
		case EDI_ORDER_EXPRESS:
		// Both EDI list query types read the same list/edi_order/customer path.
		case EDI_ORDER_LIST:
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("edi_order").getChild("customer");
			break;
		case EDI_ORDER_DETAIL:
			mRootElement = new RootElement("edi_order");
			mElement = mRootElement.getChild("customer");
			break;
		case OTHER_CHARGE_LIST:
			mRootElement = new RootElement("orders");
			mElement = mRootElement.getChild("other_charge").getChild("customer");
			break;
		case LOCATION_LIST:
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("location").getChild("customer");
			break;
		case LOCATION_DETAILS:
			mRootElement = new RootElement("location");
			mElement = mRootElement.getChild("customer");
			break;
		case ACTION_DETAILS:
			mRootElement = new RootElement("prospect_action");
			mElement = mRootElement.getChild("customer");
			break;
		case METADATA:
			mRootElement = new RootElement("metadata");
			mElement = mRootElement.getChild("users").getChild("customer");
		}
	}

	public List<RowCustomer> parseDataSet(final String xml) {
		final RowCustomer customer = new RowCustomer();
		final List<RowCustomer> customers = new ArrayList<RowCustomer>();
		
		final TableRow pastDue = new TableRow();
		
		// Looked up for every query type, but these nodes only get listeners in detail mode.
		final Element pastDueNode = mElement.getChild("pastDue");
		final Element contactNode = mElement.getChild("contact");
		final Element commentNode = mElement.getChild("comments");
		final Element salespersonNode = mElement.getChild("salesperson");
		final Element usersNode = mElement.getChild("users");
		
		mElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				customer.clear();
				customer.setTableName("customer");
				customer.setPrimaryKeyField("id");
				customer.setDescriptionField("name");
				for (int i = 0; i < attributes.getLength(); i++) {
					customer.put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});
		
		mElement.setEndElementListener(new EndElementListener() {
			public void end() {
				// Cloning is needed because customer is cleared and reused for the next element.
				customers.add((RowCustomer) customer.clone());
			}
		});
		
		if (mQueryType == CUSTOMER_DETAIL) {
			// we're looking for more information about a particular customer
			// we don't get this for the sub-classed customers that are listed
			// in the lists of orders, customers, etc
			
			pastDueNode.setStartElementListener(new StartElementListener() {
				// The pastDue attributes are written into the customer row itself, beside the
				// customer's own attributes and over any of the same name; the pastDue row is only
				// cleared.
				public void start(Attributes attributes) {
					pastDue.clear();
					for (int i = 0; i < attributes.getLength(); i++) {
						customer.put(attributes.getQName(i), attributes.getValue(i));
					}
				}
			});
			
			contactNode.setEndElementListener(new EndElementListener() {
				public void end() {
					// The contact, comment, salesperson and user children all close before the
					// customer does, so what they attach is part of the clone the end listener
					// stores. Contacts are read as direct children of a customer root and are
					// stored even when the list is empty.
					ContactParser cParser = new ContactParser(true, "customer");
					customer.getChildRows().put("contacts", cParser.parseDataSet(xml));
				}
			});

			commentNode.setEndElementListener(new EndElementListener() {
				public void end() {
					CommentParser comParser = new CommentParser("customer");
					customer.setComments(comParser.parseDataSet(xml));
				}
			});
			
			salespersonNode.setEndElementListener(new EndElementListener() {
				public void end() {
					SalespersonParser sParser = new SalespersonParser(SalespersonParser.CUSTOMER_DETAIL, "salesperson");
					List<RowSalesperson> persons = sParser.parseDataSet(xml);
					// Salespersons and users are stored as whole lists, and only when non-empty,
					// so a customer without them has no such key.
					if (persons.size() > 0) {
						customer.getChildRows().put("salespersons", persons);						
					}
				}
			});
			
			usersNode.setEndElementListener(new EndElementListener() {
				public void end() {
					UserParser uParser = new UserParser(UserParser.CUSTOMER_DETAIL);
					List<RowUsers> users = uParser.parseDataSet(xml);
					if (users.size() > 0) {
						customer.getChildRows().put("users", users);						
					}
				}
			});
		}
		
		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
		
		return customers;		
	}

}
