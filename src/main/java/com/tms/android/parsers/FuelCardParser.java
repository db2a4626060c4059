/*
 * Collects each fuel_card child of a list root as a TableRow keyed by its id attribute. Each
 * element start builds a new row in a one-slot holder that the anonymous listeners can reassign.
 * Each end adds a clone of that row to the list that parseDataSet returns, and rows parsed before
 * a failure are kept.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class FuelCardParser {
    RootElement mRootElement;
    Element mElement;

    public FuelCardParser(){
        mRootElement = new RootElement("list");
        mElement = mRootElement.getChild("fuel_card");
    }

    public List<TableRow> parseDataSet(String xml){


        final List<TableRow> cards = new ArrayList<>();
        final TableRow[] c = {new TableRow()};

        mElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes at) {
                c[0] = new TableRow();
                // The primary key is set on each new row before its attributes are copied.
                c[0].setPrimaryKeyField("id");
                for (int i = 0; i < at.getLength(); i++) {
                    c[0].put(at.getQName(i), at.getValue(i));
                }
            }
        });

        mElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // Clone, so the stored row is kept apart from the holder c.
                cards.add((TableRow)c[0].clone());
            }
        });

        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cards;

    }
}
