/*
 * Reads one ediLogisticsTenderInfo element into an EdiLogisticsTenderInfo through android.sax
 * listeners. The start listener copies the root's attributes into a single holder object, and the
 * end listener stores a clone of it. parseDataSet attaches both listeners and runs the parse. The
 * returned list therefore holds at most one entry, and it is empty when the document's root has
 * another name or parsing fails before the root closes.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.edi.EdiLogisticsTenderInfo;
import com.tms.android.lib.Util;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class EdiLogisticsTenderInfoParser {
    private RootElement mRootElement;
    private Element mElement;

    public EdiLogisticsTenderInfoParser(){
        mRootElement = new RootElement("ediLogisticsTenderInfo");
        mElement = mRootElement;
    }

    public List<EdiLogisticsTenderInfo> parseDataSet(String xml){
        final List<EdiLogisticsTenderInfo> info = new ArrayList<>();
        final EdiLogisticsTenderInfo lt = new EdiLogisticsTenderInfo();

        mElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes at) {
                // Each flag is set only when its attribute has text. Boolean.parseBoolean gives
                // true only for "true" in any letter case, so "yes" or "1" become false.
                if (!Util.isEmptyString(at.getValue("autoSendTender"))) {
                    lt.setAutoSendTender(Boolean.parseBoolean(at.getValue("autoSendTender")));
                }
                if (!Util.isEmptyString(at.getValue("sendsCarrierPay"))){
                    lt.setSendsCarrierPay(Boolean.parseBoolean(at.getValue("sendsCarrierPay")));
                }
                lt.setMustRespondByDate(at.getValue("mustRespondByDate"));
                lt.setPurposeDescr(at.getValue("purposeDescr"));
                lt.setError(at.getValue("error"));
            }
        });

        mElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                info.add((EdiLogisticsTenderInfo)lt.clone());
            }
        });

        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return info;
    }
}
