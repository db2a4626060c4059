/*
 * Collects each batch child of a list root as a TableRow of its attributes. The batchRow field is
 * the shared holder: it is cleared and refilled at each batch start and cloned into the result at
 * its end. A parse error leaves the rows collected so far.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.XmlParseable;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class EdiTransmitDataParser implements XmlParseable {

    RootElement root;
    Element batchNode;
    /**
     * This row is kept between calls, but each batch start clears it, so no attributes carry over
     * from an earlier batch.
     */
    TableRow batchRow;

    public EdiTransmitDataParser(){
        batchRow = new TableRow();
        root = new RootElement("list");
        batchNode = root.getChild("batch");
    }

    @Override
    public List<TableRow> parseDataSet(String xml) {
        final List<TableRow> batches = new ArrayList<>();
        batchNode.setElementListener(new ElementListener() {
            @Override
            public void end() {
                batches.add((TableRow)batchRow.clone());
            }
            @Override
            public void start(Attributes attributes) {
                batchRow.clear();
                for (int i=0;i<attributes.getLength();i++){
                    batchRow.put(attributes.getQName(i), attributes.getValue(i));
                }
            }
        });
        try {
            Xml.parse(xml, root.getContentHandler());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return batches;
    }


}
