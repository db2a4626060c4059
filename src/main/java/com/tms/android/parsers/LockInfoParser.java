/*
 * Reads lockInfo children of a list root into LockInfo objects, each with the text of its lockList
 * children gathered as strings. One LockInfo holder is refilled at each lockInfo start. Each
 * lockList end appends its text to the holder's current list, and each lockInfo end stores a
 * clone.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.sysadmin.LockInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class LockInfoParser {

    private RootElement mRootElement;
    private Element mLockNode;
    private Element mListNode;

    public LockInfoParser(){
        mRootElement = new RootElement("list");
        mLockNode = mRootElement.getChild("lockInfo");
        mListNode = mLockNode.getChild("lockList");
    }

    public List<LockInfo> parseDataSet(String xml){
        final List<LockInfo> locks = new ArrayList<>();
        final LockInfo lock = new LockInfo();

        mLockNode.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes at) {
                // Each lock gets its own list (clone() is shallow, so the list would be shared).
                lock.setLockList(new ArrayList<String>());
                // Attributes are read without checks, so a missing one sets null rather than
                // keeping the previous lock's value.
                lock.setLockDate(at.getValue("lockDate"));
                lock.setLockType(at.getValue("lockType"));
                lock.setUserId(at.getValue("userId"));
                lock.setLockId(at.getValue("lockId"));
            }
        });

        mLockNode.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                locks.add((LockInfo)lock.clone());
            }
        });

        mListNode.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                lock.getLockList().add(body);
            }
        });

        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception ex) {
            ex.printStackTrace();
            // A parse failure reaches the caller as a RuntimeException that wraps the cause, so no
            // partial list is returned.
            throw new RuntimeException("Could not parse lock list", ex);
        }

        return locks;
    }

}
