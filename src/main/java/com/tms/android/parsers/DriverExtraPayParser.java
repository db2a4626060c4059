/*
 * Reads driver_extra_pay records into TableRows, either as many children of a list root or as a
 * single root element, depending on the query type. Each record's attributes fill a new row at
 * start, and a clone is added at end. For the detail query, the end of a driver, payee,
 * deduct_code or users child runs a separate parser over the whole XML and attaches its first
 * result to the current row as a child row. For the list query, only the attributes are kept.
 * Parse errors are printed, and the records read so far are returned.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.Util;
import com.tms.android.lib.models.RowDeductCode;
import com.tms.android.lib.models.RowDriver;
import com.tms.android.lib.models.RowPayee;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.DeductCodeParser;
import com.tms.android.lib.parsers.DriverParser;
import com.tms.android.lib.parsers.PayeeParser;
import com.tms.android.lib.parsers.UserParser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class DriverExtraPayParser {

	public static final int DRIVER_EXTRA_PAY_LIST = 0;
	public static final int DRIVER_EXTRA_PAY_DETAIL = 1;
	
	private RootElement mRootElement;
	private Element mElement;
	private int mQueryType;
	
	public DriverExtraPayParser(int queryType) {
		mQueryType = queryType;
		// Any query type other than DRIVER_EXTRA_PAY_LIST is treated as a detail query, with
		// driver_extra_pay as the root.
		if(queryType == DRIVER_EXTRA_PAY_LIST) {
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("driver_extra_pay");
		}else{
			mRootElement = new RootElement("driver_extra_pay");
			mElement = mRootElement;
		}
	}
	
	public List<TableRow> parseDataSet(final String xml){
		final List<TableRow> extraPay = new ArrayList<TableRow>();
		// A fresh row is started for every record, and the end listener adds a clone.
		final TableRow[] pay = { new TableRow() };
		
		// The child elements are obtained for both query types, but their listeners are registered
		// below only for the detail query.
		Element driver = mElement.getChild("driver");
		Element carrier = mElement.getChild("payee");
		Element deductCode = mElement.getChild("deduct_code");
		Element user = mElement.getChild("users");
		
		mElement.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes at) {
				
				pay[0] = new TableRow();
				for (int i = 0; i < at.getLength(); ++i) {
					pay[0].put(at.getQName(i), at.getValue(i));
				}
				
			}
		});
		
		mElement.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				extraPay.add((TableRow) pay[0].clone());
			}
		});
		
		// Child records are only resolved for the detail query
		if(mQueryType == DRIVER_EXTRA_PAY_DETAIL) {
			
			// These child listeners write to pay[0], which is still the open record because a
			// child ends before its parent.
			driver.setEndElementListener(new EndElementListener() {
				
				@Override
				public void end() {
					DriverParser parser = new DriverParser(DriverParser.DRIVER_EXTRA_PAY_DETAIL, "driver");
					List<RowDriver> drivers = parser.parseDataSet(xml);
					// A driver is attached only when its parser returned at least one row with a
					// non-empty id; the other children need only a non-empty result.
					if(drivers.size() > 0 && !Util.isEmptyString(drivers.get(0).getId()))
						pay[0].getChildRows().put("driver", drivers.get(0));
				}
			});
			
			carrier.setEndElementListener(new EndElementListener() {
				
				@Override
				public void end() {
					PayeeParser parser = new PayeeParser(PayeeParser.DRIVER_EXTRA_PAY_DETAIL);
					List<RowPayee> carrier = parser.parseDataSet(xml);
					if(carrier.size() > 0) 
						pay[0].getChildRows().put("carrier", carrier.get(0));
				}
			});
			
			user.setEndElementListener(new EndElementListener() {
				
				@Override
				public void end() {
					UserParser parser = new UserParser(UserParser.DRIVER_EXTRA_PAY_DETAIL);
					List<RowUsers> users = parser.parseDataSet(xml);
					if(users.size() > 0) 
						pay[0].getChildRows().put("enteredByUser", users.get(0));					
				}
			});
			
			deductCode.setEndElementListener(new EndElementListener() {
				
				@Override
				public void end() {
					DeductCodeParser parser = new DeductCodeParser(DeductCodeParser.DRIVER_EXTRA_PAY_DETAIL);
					List<RowDeductCode> codes = parser.parseDataSet(xml);
					if(codes.size() > 0) 
						pay[0].getChildRows().put("deductCode", codes.get(0));					
				}
			});
		}
		
		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception ex) {
			
			ex.printStackTrace();
		}
		

		return extraPay;
	}
}
