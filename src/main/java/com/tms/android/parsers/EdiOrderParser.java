/*
 * Turns EDI order XML into RowEdiOrder rows, each holding its attributes and child rows such as
 * stops and customer. The constructor picks the element to watch from the query type: edi_order
 * children of a list root for list and express queries, or an edi_order root for detail.
 * parseDataSet attaches android.sax listeners to that element and its children, then runs one
 * parse. Start listeners reset shared holder objects, and end listeners copy them into the order.
 * In detail mode, some child elements trigger a second full parse of the same XML by another
 * parser, and that parser's result becomes a child row.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.RowCustomer;
import com.tms.android.lib.models.RowOtherCharge;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.OtherChargeParser;
import com.tms.android.lib.parsers.UserParser;
import com.tms.android.lib.parsers.XmlParseable;
import com.tms.android.models.RowEdiOrder;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class EdiOrderParser implements XmlParseable {

    public final static int EDI_ORDER_EXPRESS = 0;
    public final static int EDI_ORDER_LIST = 1;
    public final static int EDI_ORDER_DETAIL = 2;

    private RootElement mRootElement;
    private Element mElement;
    private int mQueryType;

    /**
     * Only the three constants give the elements a value. EDI_ORDER_LIST and EDI_ORDER_EXPRESS
     * share one layout, and the detail-only children are skipped for both, so the two produce the
     * same result.
     */
    public EdiOrderParser(int QueryType){
        mQueryType = QueryType;
        switch(QueryType) {
            case EDI_ORDER_LIST:
            case EDI_ORDER_EXPRESS:
                mRootElement = new RootElement("list");
                mElement = mRootElement.getChild("edi_order");
                break;
            case EDI_ORDER_DETAIL:
                mRootElement = new RootElement("edi_order");
                mElement = mRootElement;
                break;
        }
    }

    @Override
    public List<RowEdiOrder> parseDataSet(final String xml) {
        // These holders are reused for every element of their kind. Each start listener resets its
        // holder and each end listener stores a copy, so one set of objects serves a whole list.
        final RowEdiOrder order = new RowEdiOrder();
        final List<RowEdiOrder> orders = new ArrayList<>();
        final RowStop stop = new RowStop();
        final ArrayList<RowStop> stops = new ArrayList<>();
        final RowCustomer customer = new RowCustomer();

        //The Order has elements of its own we must recurse into
        final Element stopNode = mElement.getChild("edi_stop");
        final Element enteredUserNode = mElement.getChild("users");
        final Element otherChargeNode = mElement.getChild("edi_other_charge");
        final Element customerNode = mElement.getChild("customer");
        final Element ediMapErrorNode = mElement.getChild("edi_map_error");
        final Element profileNode = mElement.getChild("ediorder_profile");
        // Profile attributes are gathered only in detail mode, where the root is the single
        // edi_order.
        final TableRow profile = new TableRow();

        mElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                stops.clear();   //Reset on each run.
                order.clear(); //Reset order object to original state (no VALUES)
                for(int i=0;i<attributes.getLength();i++){
                    order.put(attributes.getQName(i),attributes.getValue(i));
                }
            }
        });
        mElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // Stops are copied into a new list because the stops holder is cleared when the
                // next order starts. With two edi_order elements of two stops each, each order
                // keeps its own two stops.
                order.getChildRows().put("stops", new ArrayList<>(stops));
                // The clone is stored because order itself is cleared and refilled for the next
                // edi_order.
                orders.add((RowEdiOrder)order.clone());
            }
        });

        customerNode.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes att) {
                customer.clear();
                for(int i=0;i<att.getLength();i++){
                    customer.put(att.getQName(i),att.getValue(i));
                }
            }
        });

        customerNode.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                order.getChildRows().put("customer",customer);
            }
        });

        stopNode.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                stop.clear();
                for(int i=0;i<attributes.getLength();i++){
                    stop.put(attributes.getQName(i),attributes.getValue(i));
                }
            }
        });
        stopNode.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                stops.add((RowStop)stop.clone());
            }
        });

        // For each detail-only child, the end listener gives the whole XML string to a dedicated
        // parser and stores its list only when that list is non-empty. An order with no such rows
        // therefore has no key for them.
        if(mQueryType == EDI_ORDER_DETAIL) {
            otherChargeNode.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    OtherChargeParser parser = new OtherChargeParser(OtherChargeParser.EDI_ORDER_DETAIL);
                    List<RowOtherCharge> charges = parser.parseDataSet(xml);
                    if (charges.size() > 0) {
                        //don't add charges if 0.
                        order.getChildRows().put("otherCharges", charges);
                    }
                }
            });

            enteredUserNode.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    UserParser uParser = new UserParser(UserParser.EDI_ORDER_DETAIL);
                    List<RowUsers> users = uParser.parseDataSet(xml);
                    if (users.size() > 0) {
                        order.getChildRows().put("users", users);
                    }
                }
            });

            ediMapErrorNode.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    // EdiMapErrorParser expects an edi_order root, which is the detail layout
                    // chosen in the constructor.
                    EdiMapErrorParser parser = new EdiMapErrorParser();
                    List<TableRow> errors = parser.parseDataSet(xml);
                    if (errors.size() > 0) {
                        order.getChildRows().put("ediMapErrors", errors);
                    }
                }
            });

            profileNode.setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attributes) {
                    for(int i=0;i<attributes.getLength();i++){
                        profile.put(attributes.getQName(i),attributes.getValue(i));
                    }
                }
            });
            profileNode.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    order.getChildRows().put("ediOrderProfile", profile.clone());
                }
            });
        }

        // A parse error is printed and swallowed, so orders closed before the error are still
        // returned. An empty list means no edi_order element finished.
        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orders;
    }
}
