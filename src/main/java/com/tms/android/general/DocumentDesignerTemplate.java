package com.tms.android.general;

import android.util.Log;

import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;

import java.io.Serializable;

/**
 * A Document Designer template that a rate confirmation can be printed with: its template
 * number (the id) and description. toString labels the template spinner.
 */
public class DocumentDesignerTemplate implements Serializable, Cloneable {

	private static final long serialVersionUID = -3510296930419542671L;

	private String mId;
	private String mDescr;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getDescr() {
		return mDescr;
	}

	public void setDescr(String descr) {
		mDescr = descr;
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
			Log.e(Util.getTag(ContextWrapper.CONTEXT), "Unable to clone document template record.");
		}
		return clonedObj;
	}

	/**
	 * "id - description", or only the part that is present.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (!Util.isEmptyString(mId)) {
			sb.append(mId);
		}
		if (!Util.isEmptyString(mDescr)) {
			if (sb.length() > 0) {
				sb.append(" - ");
			}
			sb.append(mDescr);
		}
		return sb.toString();
	}
}
