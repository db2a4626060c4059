/*
 * Parses prospect_action XML into RowProspectAction rows: one per prospect_action under a list
 * root, or a single prospect_action root. The attributes of each element go into one shared row
 * that is cleared at its start and cloned into the result list at its end. For the detail query
 * only, the end of each customer, users, salesperson, comments or contact child runs a separate
 * parser over the whole document string. Its result is stored on the shared row before the parent
 * closes, so the clone carries it.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.RowCustomer;
import com.tms.android.lib.models.RowSalesperson;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.CommentParser;
import com.tms.android.lib.parsers.ContactParser;
import com.tms.android.lib.parsers.CustomerParser;
import com.tms.android.lib.parsers.SalespersonParser;
import com.tms.android.lib.parsers.UserParser;
import com.tms.android.models.RowProspectAction;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class ProspectActionParser {

	public static final int ACTION_LIST = 0;
	public static final int ACTION_DETAIL = 1;
	public static final int UPCOMING_LIST = 2;

	private int mQueryType;
	private RootElement mRootElement;
	private Element mElement;

	public ProspectActionParser(int queryType) {

		mQueryType = queryType;

		// Unknown query types fall through to the detail layout, but mQueryType keeps the unknown
		// value, so the child-row listeners guarded by the ACTION_DETAIL check are not attached.
		switch (queryType) {
		case ACTION_LIST:
		case UPCOMING_LIST:

			/*
			 * <list> <prospect_action> </prospect_action> </list>
			 */

			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("prospect_action");

			break;

		case ACTION_DETAIL:
		default:

			/*
			 * <prospect_action> </prospect_action>
			 */

			mRootElement = new RootElement("prospect_action");
			mElement = mRootElement;

			break;

		}

	}

	public List<RowProspectAction> parseDataSet(final String dataSet) {
		
		final List<RowProspectAction> actions = new ArrayList<RowProspectAction>();
		final RowProspectAction act = new RowProspectAction();
		
		// The child elements are looked up for every query type, but listeners are set on them
		// only in the detail case, so in list mode their contents are ignored.
		Element customerNode = mElement.getChild("customer");
		Element operationsUserNode = mElement.getChild("users");
		Element salespersonNode = mElement.getChild("salesperson");
		Element commentNode = mElement.getChild("comments");
		Element contactNode = mElement.getChild("contact");

		mElement.setStartElementListener(new StartElementListener() {

			public void start(Attributes attributes) {

				act.clear();

				for (int i = 0; i < attributes.getLength(); i++) {
					act.put(attributes.getQName(i), attributes.getValue(i));
				}

			}

		});

		mElement.setEndElementListener(new EndElementListener() {

			public void end() {
				actions.add((RowProspectAction) act.clone());
			}

		});

		if (mQueryType == ACTION_DETAIL) {

			// Each child listener re-parses the full dataSet, not just the child's markup, and
			// runs once for every closing child element of that name; only the first customer
			// found is kept.
			customerNode.setEndElementListener(new EndElementListener() {

				public void end() {

					CustomerParser cParser = new CustomerParser(CustomerParser.ACTION_DETAILS);
					List<RowCustomer> customers = cParser.parseDataSet(dataSet);

					if (customers.size() > 0) {
						act.getChildRows().put("customer", customers.get(0));
					}

				}

			});

			operationsUserNode.setEndElementListener(new EndElementListener() {

				public void end() {

					UserParser uParser = new UserParser(UserParser.ACTION_DETAIL);
					List<RowUsers> users = uParser.parseDataSet(dataSet);

					if (users.size() > 0) {
						act.getChildRows().put("operationsUser", users.get(0));
					}

				}

			});

			salespersonNode.setEndElementListener(new EndElementListener() {

				public void end() {

					SalespersonParser sParser = new SalespersonParser(SalespersonParser.ACTION_DETAIL);
					List<RowSalesperson> persons = sParser.parseDataSet(dataSet);

					if (persons.size() > 0) {
						act.getChildRows().put("salesperson", persons.get(0));
					}

				}

			});

			commentNode.setEndElementListener(new EndElementListener() {

				public void end() {

					CommentParser comParser = new CommentParser("prospect_action");
					act.setComments(comParser.parseDataSet(dataSet));

				}

			});
			
			contactNode.setEndElementListener(new EndElementListener() {

				public void end() {

					ContactParser conParser = new ContactParser(true,"prospect_action");
					// The whole contact list, not a single row, is stored under the contacts key.
					act.getChildRows().put("contacts", conParser.parseDataSet(dataSet));

				}

			});

		}

		try {
			Xml.parse(dataSet, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return actions;
		
	}

}
