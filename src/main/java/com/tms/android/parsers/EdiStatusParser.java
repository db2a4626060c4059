/*
 * Turns EDI status XML into RowEdiStatus rows. The constructor picks the watched element:
 * edistatus children of a list root for EDI_STATUS_LIST, and an edistatus root otherwise.
 * parseDataSet resets a shared status holder at each element start and reads a profile child in
 * both modes. In detail mode it also reads a customer, OSD rows and batch history, the last two by
 * running EdiOsdParser and BatchHistoryParser over the same XML. Each status end stores a clone in
 * the returned list.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.tms.android.lib.models.RowCustomer;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.XmlParseable;
import com.tms.android.models.RowEdiStatus;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class EdiStatusParser implements XmlParseable {

    public final static int EDI_STATUS_LIST = 0;
    public final static int EDI_STATUS_DETAIL = 1;

    RootElement root;
    Element statusNode;
    int queryType;

    /**
     * Any value other than EDI_STATUS_LIST gets the detail layout, but the detail-only children
     * are read only for EDI_STATUS_DETAIL. A query type of 5, for example, gives one status with
     * its profile and nothing else.
     */
    public EdiStatusParser(int queryType){
        this.queryType = queryType;
        //Default behavior is a detail status.
        if(queryType == EDI_STATUS_LIST) {
            root = new RootElement("list");
            statusNode = root.getChild("edistatus");
        }else{
            root = new RootElement("edistatus");
            statusNode = root;
        }
    }

    @Override
    public List<TableRow> parseDataSet(String xml) {
        // These holders are reused across elements. Start listeners clear and refill them, and end
        // listeners store them in the status.
        final RowEdiStatus status = new RowEdiStatus();
        final ArrayList<TableRow> statuses = new ArrayList<>();

        final TableRow profile = new TableRow();
        final RowCustomer customer = new RowCustomer();
        final TableRow osd = new TableRow();

        statusNode.setElementListener(new ElementListener() {
            @Override
            public void end() {
                statuses.add((RowEdiStatus) status.clone());
            }

            @Override
            public void start(Attributes attributes) {
                status.clear();
                for (int i=0;i<attributes.getLength();i++){
                    status.put(attributes.getQName(i), attributes.getValue(i));
                }
            }
        });

        // The profile is read in both modes and stored under "profile" as a clone of the holder,
        // which is cleared when the next edistatus_profile starts.
        Element profileNode = statusNode.getChild("edistatus_profile");
        profileNode.setElementListener(new ElementListener() {
            @Override
            public void end() {
                status.getChildRows().put("profile", profile.clone());
            }

            @Override
            public void start(Attributes attributes) {
                profile.clear();
                for(int i=0;i<attributes.getLength();i++){
                    profile.put(attributes.getQName(i),attributes.getValue(i));
                }
            }
        });

        if(queryType == EDI_STATUS_DETAIL) {

            Element customerNode = statusNode.getChild("customer");
            Element batchHistoryNode = statusNode.getChild("edi_batch_history");
            Element osdNode = statusNode.getChild("edi_osd");

            customerNode.setElementListener(new ElementListener() {
                @Override
                public void start(Attributes attributes) {
                    customer.clear();
                    for (int i = 0; i < attributes.getLength(); i++) {
                        customer.put(attributes.getQName(i), attributes.getValue(i));
                    }
                }

                @Override
                public void end() {
                    status.getChildRows().put("customer", customer);
                }
            });

            // This runs at the close of every edi_osd element. Each time it reparses the whole XML
            // and replaces the "osd" entry with the full list; nothing is stored when that list is
            // empty.
            osdNode.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    EdiOsdParser osdParser = new EdiOsdParser();
                    List<TableRow> osds = osdParser.parseDataSet(xml);
                    if (osds.size() > 0) {
                        status.getChildRows().put("osd", osds);
                    }
                }
            });

            batchHistoryNode.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    // The list from BatchHistoryParser is stored only when it has rows, so a
                    // status without batch history has no batchHistoryRecords key.
                    BatchHistoryParser batchHistoryParser = new BatchHistoryParser(BatchHistoryParser.STATUS_TYPE);
                    List<TableRow> batchHistory = batchHistoryParser.parseDataSet(xml);
                    if (batchHistory.size() > 0) {
                        status.getChildRows().put("batchHistoryRecords", batchHistory);
                    }
                }
            });
        }

        // Parse errors are printed and swallowed, so statuses that closed before the error are
        // returned.
        try {
            Xml.parse(xml, root.getContentHandler());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return statuses;
    }
}
