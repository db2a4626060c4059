/*
 * Maps the attributes of a rateConfirmation root element onto a RateConfirmation object and
 * returns it in a list. The start listener fills one shared object field by field and the end
 * listener adds a clone, so the list holds at most one entry.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.dsp.report.RateConfirmation;
import com.tms.android.lib.parsers.XmlParseable;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class RateConfirmationParser implements XmlParseable {

	private RootElement mRootElement;
	private Element mElement;

	public RateConfirmationParser() {

		mRootElement = new RootElement("rateConfirmation");
		mElement = mRootElement;

	}

	@Override
	public List<RateConfirmation> parseDataSet(String dataSet) {

		final List<RateConfirmation> rateConfirmations = new ArrayList<RateConfirmation>();
		final RateConfirmation rateConfirmation = new RateConfirmation();

		mElement.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {

				rateConfirmation.setCompanyId(attributes.getValue("companyId"));
				// Integer.parseInt throws NumberFormatException when templateNumber is missing or
				// not a whole number; that ends the parse, the exception is caught below, and the
				// list comes back empty.
				rateConfirmation.setTemplateNumber(Integer.parseInt(attributes
						.getValue("templateNumber")));
				rateConfirmation.setMovementId(attributes.getValue("movementId"));
				rateConfirmation.setCarrierId(attributes.getValue("carrierId"));
				rateConfirmation.setContactName(attributes.getValue("contactName"));
				rateConfirmation.setContactEmail(attributes.getValue("contactEmail"));
				rateConfirmation.setContactFax(attributes.getValue("contactFax"));
				rateConfirmation.setContactId(attributes.getValue("contactId"));
				rateConfirmation.setMemo(attributes.getValue("memo"));
				// Boolean.parseBoolean yields true only for the text true in any letter case, so a
				// missing flag or a value such as yes or 1 becomes false.
				rateConfirmation.setSendFax(Boolean.parseBoolean(attributes
						.getValue("sendFax")));
				rateConfirmation.setSendEmail(Boolean.parseBoolean(attributes
						.getValue("sendEmail")));
				rateConfirmation.setPrint(Boolean.parseBoolean(attributes
						.getValue("print")));

			}

		});

		mElement.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				rateConfirmations.add((RateConfirmation) rateConfirmation.clone());
			}

		});

		try {
			Xml.parse(dataSet, mRootElement.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return rateConfirmations;

	}
}
