/*
 * Reads deduct_code elements into RowDeductCode rows, either all of them under a list root or
 * those nested in a driver_extra_pay root. A new row is created at each element start and filled
 * with its attributes. A clone is stored at its end.
 */
package com.tms.android.lib.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.models.RowDeductCode;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class DeductCodeParser {
	
	public static final int DRIVER_EXTRA_PAY_LIST = 0;
	public static final int DRIVER_EXTRA_PAY_DETAIL = 1;

	private RootElement mRootElement;
	private Element mElement;

	public DeductCodeParser(int queryType) {
		// Only DRIVER_EXTRA_PAY_LIST picks the list root. Every other value, including
		// DRIVER_EXTRA_PAY_DETAIL, reads deduct_code as a child of driver_extra_pay, so the detail
		// layout can still return several codes.
		if (queryType == DRIVER_EXTRA_PAY_LIST) {
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("deduct_code");						
		} else {
			mRootElement = new RootElement("driver_extra_pay");
			mElement = mRootElement.getChild("deduct_code");			
		}
		
		
	}

	public List<RowDeductCode> parseDataSet(String xml) {
		final List<RowDeductCode> codes = new ArrayList<RowDeductCode>();
		// A one-slot array so the listener can replace the row while the reference stays final.
		final RowDeductCode[] c = { new RowDeductCode() };

		mElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes at) {
				c[0] = new RowDeductCode();
				for (int i = 0; i < at.getLength(); ++i) {
					c[0].put(at.getQName(i), at.getValue(i));
				}
			}
		});

		mElement.setEndElementListener(new EndElementListener() {
			public void end() {
				// A clone of the current element's row is stored.
				codes.add((RowDeductCode) c[0].clone());
			}
		});

		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return codes;
	}

}
