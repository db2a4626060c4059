/*
 * Holds one application lock record: its type, id, owning user, locked item names and lock date.
 * Dates can be set as strings, parsed by DataFormatter, and read back as formatted text for
 * display. toXml builds the request body sent to the server when the lock is cleared.
 */
package com.tms.android.sysadmin;

import android.util.Log;

import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LockInfo implements Cloneable, Serializable 
{
	private static final long serialVersionUID = 2531110577088184377L;
	
	private String mLockType;
	private String mLockId;
	private String mUserId;
	/**
	 * Starts empty, so toXml writes no lockList elements when no list was set. setLockList
	 * replaces this reference and getLockList returns it directly, so callers share the same list.
	 */
	private List<String> mLockList = new ArrayList<String>();
	private Date mLockDate;
	
	private DataFormatter mDataFormatter = new DataFormatter();	
	
	public String getLockType() {
		return mLockType;
	}
	public void setLockType(String lockType) {
		this.mLockType = lockType;
	}
	public String getLockId() {
		return mLockId;
	}
	public void setLockId(String lockId) {
		this.mLockId = lockId;
	}
	public String getUserId() {
		return mUserId;
	}
	public void setUserId(String userId) {
		this.mUserId = userId;
	}
	public List<String> getLockList() {
		return mLockList;
	}
	public void setLockList(ArrayList<String> lockList) {
		this.mLockList = lockList;
	}
	public Date getLockDate() {
		return mLockDate;
	}	
	public void setLockDate(Date lockDate) {
		this.mLockDate = lockDate;
	}
	public void setLockDate(String lockDate) {
		// Parsing is handed to DataFormatter, which defines the accepted format.
		this.mLockDate = mDataFormatter.dateConvert(lockDate);
	}
	public String getLockDateString() {
		return mDataFormatter.dateOutConvert(mLockDate, false);
	}	
	
	@Override
	public Object clone() {
		Object o = null;

		try {
			// Object.clone copies fields shallowly, so the copy shares mLockList and
			// mDataFormatter with this record; if cloning fails, null is returned.
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e(Util.getTag(), "Unable to clone lock record.");
		}

		return o;
	}	
	
	public String toXml() {
		StringBuilder locksDataSet = new StringBuilder().append("<lockInfo ");
		// Only the lock type and locked items are written. For type A with items x and y the
		// result is <lockInfo lockType="A"> <lockList>x</lockList><lockList>y</lockList>
		// </lockInfo>.
		locksDataSet.append("lockType=\"").append(mLockType).append("\"> ");

		// Add each locked item
		for(String lockStr : mLockList) 
		{
			locksDataSet.append("<lockList>").append(lockStr).append("</lockList>");		
		}
		
		locksDataSet.append(" </lockInfo>");
				
		return locksDataSet.toString();
	}	
}
