/*
 * Holds a lookup result set: its kind, the name of the result field, a minimum count of search
 * characters, and lists of columns and rows. Column and Row are inner (non-static) classes, so
 * each one keeps a link to the Thumb that created it. Row uses that link to read its own value for
 * the Thumb's result field. clone is a shallow copy that shares both lists.
 */
package com.tms.android.lib.models;

import android.util.Log;

import com.tms.android.lib.Util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class Thumb implements Cloneable, Serializable {

	
	private static final long serialVersionUID = 5402802134965392232L;
	private String mKind;
	private String mResultField;
	/**
	 * Starts at 0 until a value is set.
	 */
	private int mMinSearchChars = 0;
	private List<Column> mColumnList;
	private List<Row> mRowList;
	
	public String getKind() {
		return mKind;
	}
	
	public void setKind(String kind) {
		mKind = kind;
	}
	
	public String getResultField() {
		return mResultField;
	}
	
	public void setResultField(String resultField) {
		mResultField = resultField;
	}
	
	public int getMinSearchChars() {
		return mMinSearchChars;
	}
	
	public void setMinSearchChars(int minSearchChars) {
		mMinSearchChars = minSearchChars;
	}
	
	public List<Column> getColumns() {
		return mColumnList;
	}
	
	public void setColumns(List<Column> columns) {
		mColumnList = columns;
	}
	
	public List<Row> getRows() {
		return mRowList;
	}
	
	public void setRows(List<Row> rows) {
		mRowList = rows;
	}
	
	/**
     * Creates and returns a copy of this <code>Thumb</code>.
     * 
     * @return		a copy of this <code>Thumb</code>.
     * 
     * @see java.lang.Cloneable
     */
	public Object clone() {
		try {
			// Object.clone copies the fields only, so the copy shares the column and row lists,
			// and Rows in those lists still point to the original Thumb.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e(Util.getTag(), "Unable to clone thumb record.");
		}
		
		// Reached only if cloning throws; callers then get null.
		return null;
	}


	/**
	 * Because the class is not static, serializing a Column also writes out its enclosing Thumb.
	 */
	public class Column implements Serializable
	{
		private String mName;
		private String mTitle;
		private boolean mUpshifted;
		private int mWidth;
		
		private static final long serialVersionUID = 4088166606636066313L;
		
		public Column(String name, String title, boolean upshifted, int width)
		{
			mName = name;
			mTitle = title;
			mUpshifted = upshifted;
			mWidth = width;
		}

		public String getName()
		{
			return mName;
		}
		
		public String getTitle()
		{
			return mTitle;
		}
		
		public boolean isUpshifted()
		{
			return mUpshifted;
		}
		
		public int getWidth()
		{
			return mWidth;
		}
		
		public String toString()
		{
			StringBuilder builder = new StringBuilder();
			
			// Starts with Object's class name and hash, followed by the column's fields.
			builder.append(super.toString());
			builder.append(": name=").append(mName);
			builder.append(", title=").append(mTitle);
			builder.append(", upshifted=").append(mUpshifted);
			builder.append(", width=").append(mWidth);
			
			return builder.toString();
		}
	}
	
	public class Row implements Serializable
	{
		private HashMap<String, String> mRowData;
		private boolean mIsChecked;
		
		private static final long serialVersionUID = 5195616001434125379L;
		
		public Row()
		{
			mRowData = new HashMap<String, String>();
		}
		
		public Row(HashMap<String, String> rowData)
		{
			// Keeps the caller's map itself, so later changes to that map show up in this row.
			mRowData = rowData;
		}
		
		public HashMap<String, String> getRowData()
		{
			return mRowData;
		}
		
		public String getResultField()
		{
			// Returns null when the Thumb has no result field set or the row has no value for it,
			// and toString then returns null as well.
			return mRowData.get( Thumb.this.getResultField() );
		}
		
		public String toString()
		{
			return getResultField();
		}
		 
		public void setChecked(boolean checked)
		{
			// The checked flag is stored only in this object and is not part of the row data.
			mIsChecked = checked;
		}
		
		public boolean isChecked()
		{
			return mIsChecked;
		}
	}
}
