/*
 * Holds one logistics tender record: the auto-send and carrier-pay flags, a purpose description,
 * an error text and a respond-by date. getNextTenderInfo asks the server for the next tender of a
 * movement and parses the first record of the reply. getAutoSendQueryString turns an instance plus
 * a movement into the path tail for an auto-send call. The respond-by date is kept as a Date and
 * converted through DataFormatter on the way in and out.
 */
package com.tms.android.edi;

import android.content.Context;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.parsers.EdiLogisticsTenderInfoParser;

import java.io.Serializable;
import java.util.Date;

public class EdiLogisticsTenderInfo implements Serializable, Cloneable {

	private static final long serialVersionUID = -5423990608434886422L; 
	
	/**
	 * Purpose values compared in getAutoSendQueryString, where only CANCEL changes the query.
	 */
	public static String PURPOSE_ORIGINAL = "ORIGINAL";
	public static String PURPOSE_CHANGE = "CHANGE";
	public static String PURPOSE_CANCEL = "CANCEL";

	private boolean mAutoSendTender;
	
	private boolean mSendsCarrierPay;
	
	private String mPurposeDescr;
	
	private String mError;
	
	private Date mMustRespondByDate;
	
	/**
	 * Per-instance formatter used only for the respond-by date; clones share this same formatter
	 * object.
	 */
	private DataFormatter mDataFormatter = new DataFormatter();
	
	public boolean isAutoSendTender() {
		return mAutoSendTender;
	}

	public void setAutoSendTender(boolean autoSendTender) {
		mAutoSendTender = autoSendTender;
	}

	public Date getMustRespondByDate() {
		return mMustRespondByDate;
	}
	
	public String getMustRespondByDateAsString() {
		return mDataFormatter.dateOutConvert(mMustRespondByDate, false);
	}

	public void setMustRespondByDate(String mustRespondByDate) {
		// Parses the text into a Date with DataFormatter, so the accepted format is that class's.
		mMustRespondByDate = mDataFormatter.dateConvert(mustRespondByDate);
	}
	
	public void setMustRespondByDate(Date mustRespondByDate) {
		mMustRespondByDate = mustRespondByDate;
	}

	public boolean isSendsCarrierPay() {
		return mSendsCarrierPay;
	}

	public void setSendsCarrierPay(boolean sendsCarrierPay) {
		mSendsCarrierPay = sendsCarrierPay;
	}

	public String getPurposeDescr() {
		return mPurposeDescr;
	}

	public void setPurposeDescr(String purposeDescr) {
		mPurposeDescr = purposeDescr;
	}

	public String getError() {
		return mError;
	}

	public void setError(String error) {
		mError = error;
	}
	
	@Override
	public Object clone() {
		
		Object ret = null;
		
		try {
			// Object.clone makes a shallow copy, so the copy shares the same Date and
			// DataFormatter instances. If cloning fails, the error is logged and null is returned.
			ret = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e(Util.getTag(), "Unable to clone load tender info record.");
		}
		
		return ret;
	}

	public String getAutoSendQueryString(final RowMovement  move, 
			 							 final String       purpose,
			 							 final boolean      isAutomatic) {

		// Example: move id "123", automatic, purpose CANCEL, payee "C9" gives
		// "123?&mustRespondByDate=<xml date>&sendOnlyIfAuto=true&carrierId=C9".
		StringBuilder builder = new StringBuilder(move.getString("id"));
		
		builder.append("?&mustRespondByDate=");
		builder.append(DataFormatter.dateXmlConvert(getMustRespondByDate()));
		
		if (isAutomatic) {
			builder.append("&sendOnlyIfAuto=true");
		}
		
		if (EdiLogisticsTenderInfo.PURPOSE_CANCEL.equals(purpose)) {
			builder.append("&carrierId=");
			builder.append(move.getString("override_payee_id"));
		}

		return builder.toString();
	}
	
	public static EdiLogisticsTenderInfo getNextTenderInfo(final Context     context,
													  	   final RowMovement move,
													  	   final String      carrierId) {
		
		// Get the info from the server
		StringBuilder builder = new StringBuilder(move.getString("id"));
		
		// The carrier id is added only when it is non-empty: move "123" with carrier "C9" requests
		// ".../getNextTenderInfo/123?carrierId=C9", and with no carrier it requests ".../123".
		if (!Util.isEmptyString(carrierId)) {
			builder.append("?carrierId=");
			builder.append(carrierId);
		}
		
		HttpRequest httpRequest = TmsHttpRequest.get(context, "/carrierDispatch/logisticsTender/getNextTenderInfo/" + builder.toString(), null);
		
		EdiLogisticsTenderInfo ret = null;
		
		// Returns null when the body is empty or parsing fails, including an empty parsed list
		// where get(0) throws; the exception is only logged.
		if (!httpRequest.isBodyEmpty()) {
			EdiLogisticsTenderInfoParser parser = new EdiLogisticsTenderInfoParser();
						
			try {
				ret = parser.parseDataSet(httpRequest.body()).get(0);
			} catch (Exception e) {
				Log.d(Util.getTag(context), "Unable to get load tender info.");
			}
		}
		
		return ret;
	}
}
