/*
 * Collects edi_batch_history rows under an edistatus or edibilling root, chosen by the
 * constructor's type. parseDataSet registers one listener that builds a TableRow from each
 * element's attributes at start and appends it at end. The returned list fills only as XML is fed
 * to root's content handler, which this method does not start.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.RootElement;

import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.XmlParseable;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class BatchHistoryParser implements XmlParseable {
	
	public final static int STATUS_TYPE = 0, BILLING_TYPE = 1;
	RootElement root;
	Element batchHistoryNode;
	private int transType;
	
	
	public BatchHistoryParser(int type) {
		transType = type;
		
		switch(transType) {
		case STATUS_TYPE:
			root = new RootElement("edistatus");
			break;
		case BILLING_TYPE:
			root = new RootElement("edibilling");
			break;
		default:
			break;
		}
		batchHistoryNode = root.getChild("edi_batch_history");
	}

	@Override
	public List<TableRow> parseDataSet(String xml) {
		final ArrayList<TableRow> batches = new ArrayList<TableRow>();
		// The one-slot array lets the anonymous listener replace the current row, so each start
		// makes a new row and each end adds a distinct object.
		final TableRow[] batch = new TableRow[1];
		
		batchHistoryNode.setElementListener(new ElementListener() {

			@Override
			public void end() {
				batches.add(batch[0]);
				
			}

			@Override
			public void start(Attributes attributes) {
				batch[0] = new TableRow();
				for(int i = 0; i < attributes.getLength(); i++) {
					batch[0].put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});
		
		return batches;
	}
}
