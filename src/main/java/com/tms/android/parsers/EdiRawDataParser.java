/*
 * Reads an ediRawDataResult document into one TableRow that holds its rawData attribute, with the
 * edi_map_error children attached as a child list. The child listener builds each error in a
 * reused row and stores clones of it. The root's end listener attaches that list and adds the
 * raw-data row. The returned list has one entry after a complete parse and none if parsing fails
 * before the root closes.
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

public class EdiRawDataParser implements XmlParseable {

    RootElement root;

    public EdiRawDataParser(){
        root = new RootElement("ediRawDataResult");
    }

    @Override
    public List<TableRow> parseDataSet(String xml) {
        Element ediError = root.getChild("edi_map_error");

        final TableRow ediMapError = new TableRow();
        final TableRow ediRawData = new TableRow();
        final ArrayList<TableRow> ediMapErrors = new ArrayList<>();

        final ArrayList<TableRow> rawData = new ArrayList<>();

        root.setElementListener(new ElementListener() {
            @Override
            public void end() {
                // The list is attached at the root's end, after every edi_map_error has closed, so
                // it holds all of them.
                ediRawData.getChildRows().put("edi_map_error",ediMapErrors);
                rawData.add(ediRawData);
            }

            @Override
            public void start(Attributes attributes) {
                for (int i=0;i<attributes.getLength();i++){
                    // Only the rawData attribute is kept, and any other root attribute is dropped.
                    if(attributes.getQName(i).equals("rawData"))
                        ediRawData.put(attributes.getQName(i), attributes.getValue(i));
                }
            }
        });

        ediError.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                ediMapError.clear();
                for(int i=0;i<attributes.getLength();i++){
                    ediMapError.put(attributes.getQName(i),attributes.getValue(i));
                }
            }

            @Override
            public void end() {
                ediMapErrors.add((TableRow)ediMapError.clone());
            }
        });

        try {
            Xml.parse(xml, root.getContentHandler());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rawData;
    }
}
