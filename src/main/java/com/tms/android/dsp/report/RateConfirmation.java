package com.tms.android.dsp.report;

import android.util.Log;

import com.tms.android.lib.Util;

import java.io.Serializable;

/**
 * Settings for one rate confirmation. By default it is only printed, with fax and email off.
 */
public class RateConfirmation implements Cloneable, Serializable{
	/**
	 * Kept fixed so stored serialized copies still load. Renaming or retyping fields breaks that.
	 */
	private static final long 	serialVersionUID = 1740433050865335107L;
	private String 				mCompanyId;
	/**
	 * Unset, this is 0.
	 */
	private int 				mTemplateNumber;
	private String 				mMovementId;
	private String 				mCarrierId;
	private String 				mContactName;
	private String 				mContactId;
	private String 				mContactEmail;
	private String 				mContactFax;
	private String 				mMemo;
	private boolean 			mSendFax = false;
	private boolean 			mSendEmail = false;
	private boolean 			mPrint = true;
	
	/**
	 * @return the mCompanyId
	 */
	public String getCompanyId() {
		return mCompanyId;
	}
	/**
	 * @param mCompanyId the mCompanyId to set
	 */
	public void setCompanyId(String mCompanyId) {
		this.mCompanyId = mCompanyId;
	}
	
	/**
	 * @return the mTemplateNumber
	 */
	public int getTemplateNumber() {
		return mTemplateNumber;
	}
	/**
	 * @param mTemplateNumber the mTemplateNumber to set
	 */
	public void setTemplateNumber(int mTemplateNumber) {
		this.mTemplateNumber = mTemplateNumber;
	}
	/**
	 * @return the mMovementId
	 */
	public String getMovementId() {
		return mMovementId;
	}
	/**
	 * @param mMovementId the mMovementId to set
	 */
	public void setMovementId(String mMovementId) {
		this.mMovementId = mMovementId;
	}
	/**
	 * @return the mCarrierId
	 */
	public String getCarrierId() {
		return mCarrierId;
	}
	/**
	 * @param mCarrierId the mCarrierId to set
	 */
	public void setCarrierId(String mCarrierId) {
		this.mCarrierId = mCarrierId;
	}
	/**
	 * @return the mContactName
	 */
	public String getContactName() {
		return mContactName;
	}
	/**
	 * @param mContactName the mContactName to set
	 */
	public void setContactName(String mContactName) {
		this.mContactName = mContactName;
	}
	/**
	 * @return the mContactEmail
	 */
	public String getContactEmail() {
		return mContactEmail;
	}
	/**
	 * @param mContactEmail the mContactEmail to set
	 */
	public void setContactEmail(String mContactEmail) {
		this.mContactEmail = mContactEmail;
	}
	/**
	 * @return the mContactFax
	 */
	public String getContactFax() {
		return mContactFax;
	}
	/**
	 * @param mContactFax the mContactFax to set
	 */
	public void setContactFax(String mContactFax) {
		this.mContactFax = mContactFax;
	}
	/**
	 * @return the mMemo
	 */
	public String getMemo() {
		return mMemo;
	}
	/**
	 * @param mMemo the mMemo to set
	 */
	public void setMemo(String mMemo) {
		this.mMemo = mMemo;
	}
	/**
	 * @return the mSendFax
	 */
	public boolean isSendFax() {
		return mSendFax;
	}
	/**
	 * @param mSendFax the mSendFax to set
	 */
	public void setSendFax(boolean mSendFax) {
		this.mSendFax = mSendFax;
	}
	/**
	 * @return the mSendEmail
	 */
	public boolean isSendEmail() {
		return mSendEmail;
	}
	/**
	 * @param mSendEmail the mSendEmail to set
	 */
	public void setSendEmail(boolean mSendEmail) {
		this.mSendEmail = mSendEmail;
	}
	/**
	 * @return the mPrint
	 */
	public boolean isPrint() {
		return mPrint;
	}
	/**
	 * @param mPrint the mPrint to set
	 */
	public void setPrint(boolean mPrint) {
		this.mPrint = mPrint;
	}
	
	public String getContactId() {
		return mContactId;
	}
	
	public void setContactId(String mContactId) {
		this.mContactId = mContactId;
	}
	
	/**
	 * Shallow copy: the copy gets the same field values, and its strings are immutable. Because
	 * the class implements Cloneable, super.clone() does not throw here. If it did, the error
	 * would be logged and null returned.
	 */
	public Object clone(){
		Object o = null;
		
		try{
			o = super.clone();
		}catch(CloneNotSupportedException cns){
			Log.e(Util.getTag(), "Unable to clone Rate Confirmation record.");
		}
		return o;
	}
	
	
}
