package com.tms.android.lib.models;

import android.util.Log;

import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;

import java.io.Serializable;

/**
 * One index value of an imaged document, as read from an image element's index children: a
 * numeric index type and its value (for example an order id).
 */
public class Index implements Serializable, Cloneable {

	private static final long serialVersionUID = -2265313431925106713L;

	private int mType;
	private String mValue;

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		mValue = value;
	}

	/**
	 * Both fields are immutable values, so the shallow copy is independent of this index. Returns
	 * null if cloning fails.
	 */
	@Override
	public Object clone() {
		Object clonedObj = null;
		try {
			clonedObj = super.clone();
		} catch (CloneNotSupportedException cnse) {
			Log.e(Util.getTag(ContextWrapper.CONTEXT), "Unable to clone index record.");
		}
		return clonedObj;
	}

	@Override
	public String toString() {
		return mType + "=" + (mValue == null ? "" : mValue);
	}
}
