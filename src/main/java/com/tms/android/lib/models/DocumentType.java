package com.tms.android.lib.models;

import android.util.Log;

import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;

import java.io.Serializable;

/**
 * An imaging document type: its id and description.
 */
public class DocumentType implements Serializable, Cloneable {

	private static final long serialVersionUID = 7160253716343263581L;

	private String mId;
	private String mDescription;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	/**
	 * Returns null if cloning fails.
	 */
	@Override
	public Object clone() {
		Object clonedObj = null;
		try {
			clonedObj = super.clone();
		} catch (CloneNotSupportedException cnse) {
			Log.e(Util.getTag(ContextWrapper.CONTEXT), "Unable to clone document type record.");
		}
		return clonedObj;
	}

	/**
	 * "id : description", or only the part that is present. Shown in pickers.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (!Util.isEmptyString(mId)) {
			sb.append(mId);
		}
		if (!Util.isEmptyString(mDescription)) {
			if (sb.length() > 0) {
				sb.append(" : ");
			}
			sb.append(mDescription);
		}
		return sb.toString();
	}
}
