/*
 * Wraps a message row. It reads a caption from the form definition and a short excerpt for
 * freeform messages, builds a date/unit/driver summary in toString, and produces a URL-encoded XML
 * payload of unit, user and message text. For the send date, toString prefers the row's data
 * formatter and falls back to one shared fixed-pattern formatter.
 */
package com.tms.android.lib.models;

import android.annotation.SuppressLint;
import android.util.Log;
import android.util.Xml;

import com.tms.android.lib.Util;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;

import org.xmlpull.v1.XmlSerializer;

@SuppressLint({"SimpleDateFormat", "DefaultLocale"})
public class RowMcMessage extends TableRow {

    private static SimpleDateFormat DATETIME_OUT_FORMATTER = new SimpleDateFormat("MM/dd/yyyy hh:mma");

    public String getMainCaption() {
        String ret = null;
        try {
            // The caption starts just after the first "CAP"; when "CAP" is missing, indexOf gives
            // -1, so beginIdx is 2 and the method returns null.
            int beginIdx = getString("mc_form_definition").indexOf("CAP") + 3;
            if (beginIdx < 3) {
                return null;
            }
            // The end is the first newline anywhere in the definition, so "CAP Load\nX" gives "
            // Load". If a newline comes before "CAP", substring throws and the catch leaves the
            // result null.
            int endIdx = getString("mc_form_definition").indexOf("\n");
            if (endIdx > 0) {
                ret = getString("mc_form_definition").substring(beginIdx, endIdx);
            } else {
                ret = getString("mc_form_definition").substring(beginIdx);
            }
        } catch (Exception ignored) {

        }
        return ret;
    }

    public String getFreeformExcerpt() {
        String ret;
        // A missing form number defaults to "0"; a non-numeric one throws NumberFormatException,
        // which is not caught here.
        int mcFormNumber = Integer.valueOf(getString("mc_form_number", "0"));
        if (mcFormNumber != 0) {
            Log.e(Util.getTag(), "RowMcMessage.getFreeformExcerpt: form [" +
                    mcFormNumber + "] is not freeform, returning ''.");
            ret = "";
        } else {
            String s = getString("message_text", "");
            // Keeps at most the first 50 characters of message_text, so a 30-character text is
            // returned whole.
            int maxEndPos = (s.length() < 50) ? s.length() : 50;
            ret = s.substring(0, maxEndPos);
        }
        return ret;
    }

    @Override
    public String toString() {
        String msgDate = " ";
        try {
            if (mDataFormatter != null) {
                msgDate = mDataFormatter.dateOutConvert(
                        getDate("message_send_date"), false);
            } else {
                msgDate = DATETIME_OUT_FORMATTER.format(getDate("message_send_date"));
            }
        } catch (Exception ignored) {
            //if date parsing went wrong, just leave as blank
        }
        return "Date: " + msgDate + "\nUnit: " +
                getString("mc_unit_no") + "   Driver: " +
                getString("driver_id");
    }

    // Serializes one message element with mc_unit_no, mc_user_id and message_text as attributes,
    // then URL-encodes the whole XML string; serializer errors are rethrown as RuntimeException.
    public String toXml() {
        XmlSerializer ser = Xml.newSerializer();
        StringWriter w = new StringWriter();
        try {
            ser.setOutput(w);
            ser.startDocument("UTF-8", true);

            ser.startTag("", "message");
            ser.attribute("", "mc_unit_no", getString("mc_unit_no"));
            ser.attribute("", "mc_user_id", getString("mc_user_id"));
            ser.attribute("", "message_text", getString("message_text"));
            ser.endTag("", "message");

            ser.endDocument();

            try {
                return URLEncoder.encode(w.toString(), "UTF-8");
            } catch (UnsupportedEncodingException ignored) {
                // AssertionError is an Error, not an Exception, so it passes through the outer
                // catch without being wrapped.
                throw new AssertionError("UTF-8 is unknown");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Object clone() {
        // Copies the settings, values and child rows onto a fresh instance; the child lists are
        // the same objects as in the original.
        RowMcMessage dst = new RowMcMessage();
        if (mDataFormatter != null) {
            dst.mDataFormatter = mDataFormatter;
        }
        if (!Util.isEmptyString(getTableName())) {
            dst.setTableName(getTableName());
        }
        if (!Util.isEmptyString(getPrimaryKeyField())) {
            dst.setPrimaryKeyField(getPrimaryKeyField());
        }
        if (!Util.isEmptyString(getDescriptionField())) {
            dst.setDescriptionField(getDescriptionField());
        }
        dst.getValues().putAll(getValues());

        if (getChildRows().size() > 0) {
            dst.getChildRows().putAll(getChildRows());
        }

        return dst;
    }


}
