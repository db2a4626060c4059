/*
 * Reads the attributes of a drs_payee_equip root element into a TableRow. The start listener
 * builds a new row in mTableRow, and the end listener adds it to a local list. parseDataSet then
 * returns the only possible entry of that list.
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

public class EquipPrefParser {
    private RootElement mRootElement;
    private Element mElement;
    private TableRow mTableRow;

    public EquipPrefParser(){
        mRootElement = new RootElement("drs_payee_equip");
        mElement = mRootElement;
    }

    /**
     * Returns the attributes of the drs_payee_equip root, or null if parsing fails before the root
     * closes.
     */
    public TableRow parseDataSet(String xml){
        final List<TableRow> rows = new ArrayList<>();
        mElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes at) {
                mTableRow = new TableRow();
                for (int i = 0; i < at.getLength(); i++) {
                    mTableRow.put(at.getQName(i), at.getValue(i));
                }
            }
        });
        mElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                rows.add(mTableRow);
            }
        });
        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The root occurs once per document, so the list has at most one row. A document with a
        // different root name also yields null.
        return rows.isEmpty() ? null : rows.get(0);
    }

}
