/*
 * Collects each edi_osd child of an edistatus root as a TableRow of its attributes. One holder row
 * is cleared at each element start and cloned into the result at its end. EdiStatusParser runs
 * this parser on its full detail XML, whose root is edistatus.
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

public class EdiOsdParser implements XmlParseable {
    RootElement root;
    Element osdNode;

    public EdiOsdParser(){
        root = new RootElement("edistatus");
        osdNode = root.getChild("edi_osd");
    }

    @Override
    public List<TableRow> parseDataSet(String xml) {
        final ArrayList<TableRow> osdList = new ArrayList<>();
        final TableRow osd = new TableRow();
        osdNode.setElementListener(new ElementListener() {
            @Override
            public void end() {
                osdList.add((TableRow)osd.clone());
            }

            @Override
            public void start(Attributes attributes) {
                osd.clear();
                for (int i=0;i<attributes.getLength();i++){
                    osd.put(attributes.getQName(i), attributes.getValue(i));
                }
            }
        });
        // Parse errors are printed and swallowed, leaving the rows gathered so far.
        try {
            Xml.parse(xml, root.getContentHandler());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return osdList;
    }


}
