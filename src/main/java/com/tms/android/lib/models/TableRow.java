/*
 * Base model for one data row, stored as a map from field name to string. Typed getters parse
 * those strings on read and fall back to a default, or null, instead of throwing. Setters write
 * values back as strings, and a null value is stored as a null entry. Child rows live in two maps:
 * childRows, which also holds any objects the subclasses store, and listChildren, which holds only
 * named lists built by addChild. Date fields go through a DataFormatter that each date method
 * creates on first use. getUpdateXml turns the values into one XML element for updates.
 */
package com.tms.android.lib.models;

import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A superclass model for rows of data exchanged with the mobile service.
 * 
 */
public class TableRow implements Cloneable, Serializable
{
	
	private static final long serialVersionUID = 49790917779807860L;
	
	//--------------------------------------------------------------------------
	// Attributes
	//--------------------------------------------------------------------------
	
	private HashMap childRows;
	/**
	 * Every field is held as text; keys that start with "_" are skipped by getUpdateXml, except
	 * "__name".
	 */
	protected HashMap<String,String> values;
	protected String mTableName;
	/**
	 * Defaults to "id"; toString and the subclasses read the key from this field.
	 */
	protected String mPrimaryKeyField = "id";
	protected String mDescriptionField;
	public DataFormatter mDataFormatter = null;
	
	/**
	 * Stays null until the first addChild call, so getChildren can return null.
	 */
	protected LinkedHashMap<String, List<TableRow>> listChildren = null;
	
	
	//--------------------------------------------------------------------------
	// Constructors
	//--------------------------------------------------------------------------
	
	/**
	 * Builds a new instance of this object.
	 */
	public TableRow()
	{
		values = new HashMap<String,String>();
		childRows = new HashMap();
	}
	
	
	//--------------------------------------------------------------------------
	// Getter and setter methods
	//--------------------------------------------------------------------------
	
	public String getTableName() {
		return mTableName;
	}
	
	public void setTableName(String tableName) {
		mTableName = tableName;
	}
	
	public String getPrimaryKeyField() {
		return mPrimaryKeyField;
	}
	
	public void setPrimaryKeyField(String primaryKeyField) {
		mPrimaryKeyField = primaryKeyField;
	}
	
	public String getDescriptionField() {
		return mDescriptionField;
	}
	
	public void setDescriptionField(String descriptionField) {
		mDescriptionField = descriptionField;
	}
	
	public HashMap<String,String> getValues() {
		return values;
	}
	
	public HashMap getChildRows() {
		return childRows;
	}
	
	//--------------------------------------------------------------------------
	// Helpful methods
	//--------------------------------------------------------------------------
	
	public void addChild(String name, TableRow c) {
		
		if(listChildren == null)
			listChildren = new LinkedHashMap<String, List<TableRow>>();
		
		// Lists are grouped by name, so calling this again with the same name appends to that
		// name's list.
		List<TableRow> children = listChildren.get(name); 
		if(children == null)
			children = new ArrayList<TableRow>();
		children.add(c);
		listChildren.put(name, children);
		
		// The same list object is stored in childRows too, so both maps always show the same
		// children for this name.
		childRows.put(name, children);
		
	}
	
	public TableRow getChild(String name, int index) {

		List<? extends TableRow> child = getChildren(name);
		if (child != null) {
			// An index past the end returns null, but a negative index passes this check and makes
			// get throw.
			if(index < child.size()) {
				TableRow row = child.get(index);
				return row;
			}
		}		

		return null;
	}
	
	
    /*
     * 	Used in places where polymorphism is desired, i.e. when we want certain children of a tablerow
     * 	to be of certain class 
     */
    
    public Class getChildClass(String name) {
    	return TableRow.class;
    } 

	public List<? extends TableRow> getChildren(String name) {
		return listChildren==null? null :listChildren.get(name);
	}

	public LinkedHashMap<String, List<TableRow>> getChildren() {
		return listChildren;
	}
	
	public void clear()
	{
		values.clear();
		childRows.clear();
		listChildren = null;
	}
	
	
	//--------------------------------------------------------------------------
	// Getter and setter methods (general use)
	//--------------------------------------------------------------------------
	
	public String get(String id)
	{
		return values.get(id);
	}
	
	public void put(String id, String value)
	{
		values.put(id, value);
	}
	
	//--------------------------------------------------------------------------
	// Getter and setter methods (for certain types)
	//--------------------------------------------------------------------------
	
	public String getString(String id)
	{
		// Returns "" rather than null when the field is missing or empty, which the number parsers
		// below rely on.
		String value = "";
		
		if(!Util.isEmptyString( get(id) ) )
        {
			value = get(id);
        }
		
		return value;
	}
	
	public String getString(String id, String valueIfEmptyOrNull)
	{
		String value = valueIfEmptyOrNull;
		
		if(!Util.isEmptyString(get(id)))
			value = get(id);
		
		return value;
	}
	
	public void setString(String id, String value)
	{
		put(id, value);
	}
	
	public Integer getInt(String id)
	{
		return getInt(id, 0);
	}
	
	public Integer getInt(String id, int valueIfInvalid)
	{
		int value = valueIfInvalid;
		
		// A key that is present but empty gives "", which fails to parse, so the default comes
		// back. For example "12a" gives 0 from getInt(id).
		if(values.containsKey(id)) {
			try {
				value = Integer.valueOf(getString(id));
    		} catch(Exception e) { }
		}

		return value;
	}
	
	public void setInt(String id, Integer value)
	{
		if (value != null)
			put(id, String.valueOf(value));
		else
			put(id, null);
	}
	
	public Boolean getBoolean(String id)
	{
		Boolean value = null;
		
		try
		{
			// "Y" gives true and "N" gives false. Any other text goes to parseBoolean, which is
			// true only for "true" in any case, so "yes" gives false.
			value = "Y".equals(getString(id)) ? true :
				"N".equals(getString(id)) ? false :
				Boolean.parseBoolean(getString(id));
    	}
    	catch(Exception e)
    	{
	   	}
		
		return value;
	}
	
	public boolean getBoolean(String id, boolean valueIfInvalid)
	{
		boolean value = valueIfInvalid;
		
		// The stored text is only read when it is non-empty; otherwise the caller's default is
		// returned.
		if(!Util.isEmptyString(get(id)))
			value = getBoolean(id).booleanValue();
		
		return value;
	}
	
	public void setBoolean(String id, Boolean value)
	{
		if (value != null)
			put(id, String.valueOf(value));
		else
			put(id, null);
	}
	
	public BigDecimal getDecimal(String id)
	{
		return getDecimal(id, BigDecimal.ZERO);
	}
	
	public BigDecimal getDecimal(String id, BigDecimal valueIfInvalid)
	{
		BigDecimal value = valueIfInvalid;
		
		try
		{
			// An empty or non-numeric value makes the constructor throw, so the default is
			// returned; getDouble and getLong return null in the same case.
			value = new BigDecimal( getString(id) );
    	}
    	catch(Exception e)
    	{
	   	}
		
		return value;
	}

	public Double getDouble(String id)
	{
		Double value = null;
		
		try
		{
			value = Double.parseDouble( getString(id) );
    	}
    	catch(Exception e)
    	{
	   	}
		
		return value;
	}
	
	public void setDouble(String id, Double value)
	{
		if (value != null)
			put(id, String.valueOf(value));
		else
			put(id, null);
	}
	
	public void setDecimal(String id, BigDecimal value)
	{
		if (value != null)
			put(id, value.toString());
		else
			put(id, null);
	}
	
	public Long getLong(String id)
	{
		Long value = null;
		
		try
		{
			value = Long.parseLong( getString(id) );
    	}
    	catch(Exception e)
    	{
	   	}
		
		return value;
	}
	
	public void setLong(String id, Long value)
	{
		if (value != null)
			put(id, value.toString());
		else
			put(id, null);
	}
	
	public String getDateTimeAsString(String id)
	{
		String value = null;
		try
		{
			// The formatter is created on first use and kept, so later date calls reuse it.
			if(mDataFormatter == null)
				mDataFormatter = new DataFormatter();
			
			String xmlDate = get(id);
			Date date = mDataFormatter.dateConvert(xmlDate);
			value = mDataFormatter.dateOutConvert(date, false);
		}
		catch(Exception e)
		{
		}
		
		return value;
	}
	
	public String getDateMilTimeAsString(String id)
	{
		String value = null;
		try
		{
			if(mDataFormatter == null)
				mDataFormatter = new DataFormatter();
			
			String xmlDate = get(id);
			Date date = mDataFormatter.dateConvert(xmlDate);
			value = mDataFormatter.dateBriefOutConvert(date, false, true);
		}
		catch(Exception e)
		{
		}
		
		return value;
	}
	
	public Date getDate(String id)
	{
		Date value = null;
		
		try
		{
			if(mDataFormatter == null)
				mDataFormatter = new DataFormatter();

			value = mDataFormatter.dateConvert(getString(id));
    	}
    	catch(Exception e)
    	{
	   	}
		
		return value;
	}
	
	public String getDateAsString(String id)
	{
		String value = null;
		
		try
		{
			if(mDataFormatter == null)
				mDataFormatter = new DataFormatter();
			
			String xmlDate = get(id);
			Date date = mDataFormatter.dateConvert(xmlDate);
			value = mDataFormatter.dateOutConvert(date, true);
    	}
    	catch(Exception e)
    	{
	   	}
		
		return value;
	}
	
	public Currency getCurrency(String id)
	{
		Currency curr = null;
		
		// Reads five fields built from the base name: for "total", the fields are "total_n",
		// "total_c", "total_d", "total_r" and "total" itself. Each part that is missing falls back
		// to its getter's default.
		if(getValues().containsKey(id))
		{
			curr = new Currency( getDecimal(id + "_n"),
								 getString(id + "_c"), getDate(id + "_d"),
								 getDecimal(id + "_r"), getDecimal(id));
		}
		
		return curr;
	}
	
	public void setCurrency(String id, BigDecimal amount, String currencyCode)
	{
		// A null amount leaves every field unchanged.
		if (amount != null)
		{	
			// A missing currency code falls back to USD
			setDecimal(id, amount);
			setDecimal(id + "_n", amount);
			setString(id + "_c", Util.isEmptyString(currencyCode) ? "USD" : currencyCode );
			// An existing date is kept and only a missing one is set to the current time; the rate
			// is always reset to 1.
			if(getDate(id + "_d") == null) setDateTime(id + "_d", new Date());
			setDecimal(id + "_r", BigDecimal.ONE);
		}
	}
	
	public void setDateTime(String id, Date date)
	{
		String dateString = DataFormatter.dateXmlConvert(date);
		setString(id, dateString);
	}
	
	//--------------------------------------------------------------------------
	// Overriden methods
	//--------------------------------------------------------------------------
	
	@Override
	public String toString()
	{
		String str = "";
		
		// Gives "" when the key field is empty. For example id "42" and name "Acme" give "42 :
		// Acme", and id "42" with no name gives "42".
		if (!Util.isEmptyString(getString(mPrimaryKeyField)) )
		{
			StringBuilder strBuilder = new StringBuilder( getString(mPrimaryKeyField) );
			
			if (!Util.isEmptyString(mDescriptionField) &&
				!Util.isEmptyString( getString(mDescriptionField)) )
			{
				strBuilder.append(" : ").append( get(mDescriptionField) );
			}
			
			str = strBuilder.toString();
		}
		 
		return str;
	}
	/*****************************
	 * Helper methods
	 ****************************/
	
	public String getUpdateXml() {
		// For table "tractor" and values {id=5, _tmp=x} this gives <tractor id="5" /> with a
		// trailing space. Attribute order follows HashMap order, so it is not fixed.
		StringBuilder xml = new StringBuilder("<").append(mTableName).append(" ");
		
		for(String key : values.keySet()) {
			if(key.startsWith("_") && !key.equals("__name")) 
				continue;
			xml.append(key).append("=\"").append(XmlHelper.protectSpecialCharacters(values.get(key))).append("\" ");
		}
		
		xml.append("/> ");
		
		return xml.toString();
	}
	
	public boolean containsKey(String id) {
		return getValues().containsKey(id);
	}

	public void remove(String key) {
		values.remove(key);
	}

	/**
	 * Creates a copy of this row sharing its values and child rows.
	 *
	 * @return a copy of this row.
	 */
	@Override
	public Object clone() {
		TableRow row = new TableRow();

		// This also sets a formatter on the source row when it has none, so both rows end up
		// sharing one formatter.
		if (mDataFormatter == null)
			mDataFormatter = new DataFormatter();
		row.mDataFormatter = mDataFormatter;

		if (!Util.isEmptyString(mTableName))
			row.mTableName = mTableName;

		if (!Util.isEmptyString(mPrimaryKeyField))
			row.mPrimaryKeyField = mPrimaryKeyField;

		if (!Util.isEmptyString(mDescriptionField))
			row.mDescriptionField = mDescriptionField;

		row.values.putAll(values);

		if (childRows.size() > 0) {
			row.childRows.putAll(childRows);
		}

		if (listChildren != null)
			row.listChildren = new LinkedHashMap<String, List<TableRow>>(listChildren);

		return row;
	}

	public String getTime(String fieldName) {
		String strVal = null;
		// Returns null when the field is missing; a field that is present but cannot be parsed
		// passes a null date to the formatter.
		if (values.containsKey(fieldName)) {
			Date date = this.getDate(fieldName);
			strVal = DataFormatter.timeOnlyOutConvert(date);
		}
		return strVal;
	}
}
