/*
 * Collects every edi_map_error child of an edi_order root as a TableRow keyed by error_descr. The
 * start listener builds a fresh row from the element's attributes, and the end listener adds a
 * clone of it to the list that parseDataSet returns. Rows collected before a parse failure are
 * still returned.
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

public class EdiMapErrorParser {
    private RootElement mRootElement;
    private Element mElement;

    public EdiMapErrorParser(){
        mRootElement = new RootElement("edi_order");
        mElement = mRootElement.getChild("edi_map_error");
    }

    public List<TableRow> parseDataSet(String xml){
        // A one-slot array lets the anonymous listeners replace the row, because captured locals
        // must be final.
        final TableRow[] error = { new TableRow() };
        final List<TableRow> errors = new ArrayList<>();

        mElement.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes at) {
                error[0] = new TableRow();
                error[0].setPrimaryKeyField("error_descr");
                for (int i = 0; i < at.getLength(); i++) {
                    error[0].put(at.getQName(i), at.getValue(i));
                }
            }
        });

        mElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // Clone so each list entry is a separate row, apart from the row that the
                // start listener fills for this error.
                errors.add((TableRow)error[0].clone());
            }
        });

        try {
            // A parse error is printed and swallowed, so the caller gets the errors that closed
            // before it.
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return errors;
    }
}
