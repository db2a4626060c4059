/*
 * Collects order_post_hist elements as TableRows of their attributes. Depending on the
 * constructor's query type, they are read as children of a list root or as the single root in
 * detail mode. A single holder row is cleared and refilled at each element start, and at each end
 * it is stored in the result as a clone.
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

public class MobileMessageParser {

    private RootElement mRootElement;
    private Element mElement;

    public final static int MOBILE_MESSAGE_LIST = 0;
    public final static int MOBILE_MESSAGE_DETAIL = 1;

    public MobileMessageParser(int queryType){
        // Any other value leaves the elements null, and parseDataSet needs them set.
        switch(queryType){
            case MOBILE_MESSAGE_LIST:
                mRootElement = new RootElement("list");
                mElement = mRootElement.getChild("order_post_hist");
                break;
            case MOBILE_MESSAGE_DETAIL:
                mRootElement = new RootElement("order_post_hist");
                mElement = mRootElement;
                break;
        }
    }

    public List<TableRow> parseDataSet(String xml){

        final TableRow message = new TableRow();
        final List<TableRow> messages = new ArrayList<>();

        mElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes att) {
                message.clear();
                for(int i=0;i<att.getLength();i++){
                    message.put(att.getQName(i),att.getValue(i));
                }
            }
        });

        mElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // The clone matters because message is cleared at the next start. In detail mode
                // the list has at most one entry.
                messages.add((TableRow)message.clone());
            }
        });

        // Errors are printed and swallowed, so the caller gets the messages that closed before the
        // error.
        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return messages;
    }


}
