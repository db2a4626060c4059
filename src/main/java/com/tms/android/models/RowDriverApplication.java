package com.tms.android.models;

import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.models.TableRow;

import java.util.ArrayList;
import java.util.List;

/**
 * A driver's application to drive ("driver_application"). The steps of DriverApplicationActivity
 * fill its values; the employment history rows (driver_emphistory, __name "employments") are kept
 * beside it and sent nested in its update XML.
 */
public class RowDriverApplication extends TableRow {

	private static final long serialVersionUID = -2168720694716585541L;

	private ArrayList<TableRow> mEmploymentRecords = new ArrayList<TableRow>();

	public RowDriverApplication() {
		super();
		setTableName("driver_application");
		setPrimaryKeyField("id");
	}

	/**
	 * The live list, never null.
	 */
	public ArrayList<TableRow> getEmploymentRecords() {
		return mEmploymentRecords;
	}

	/**
	 * Keeps the given list itself; null empties the history.
	 */
	public void setEmploymentRecords(ArrayList<TableRow> employmentRecords) {
		mEmploymentRecords = employmentRecords != null ? employmentRecords : new ArrayList<TableRow>();
	}

	/**
	 * The application as one element whose attributes are its values and whose children are the
	 * employment rows, for example
	 * {@code <driver_application driver_fname="Ann" > <driver_emphistory __name="employments" employer="X" /> </driver_application>}.
	 * Keys starting with "_" are left out except "__name", and null values are left out.
	 */
	@Override
	public String getUpdateXml() {
		StringBuilder xml = new StringBuilder("<").append(mTableName).append(" ");
		appendAttributes(xml, this);
		xml.append("> ");

		List<TableRow> records = getEmploymentRecords();
		for (TableRow record : records) {
			if (record == null) {
				continue;
			}
			String name = Util.isEmptyString(record.getTableName()) ? "driver_emphistory" : record.getTableName();
			xml.append("<").append(name).append(" ");
			if (!record.containsKey("__name")) {
				xml.append("__name=\"employments\" ");
			}
			appendAttributes(xml, record);
			xml.append("/> ");
		}

		xml.append("</").append(mTableName).append(">");
		return xml.toString();
	}

	private static void appendAttributes(StringBuilder xml, TableRow row) {
		for (String key : row.getValues().keySet()) {
			String value = row.getValues().get(key);
			if (value == null || (key.startsWith("_") && !key.equals("__name"))) {
				continue;
			}
			xml.append(key).append("=\"").append(XmlHelper.protectSpecialCharacters(value)).append("\" ");
		}
	}

	@Override
	public Object clone() {
		RowDriverApplication dst = new RowDriverApplication();
		dst.mDataFormatter = mDataFormatter;
		if (!Util.isEmptyString(getTableName())) {
			dst.setTableName(getTableName());
		}
		if (!Util.isEmptyString(getPrimaryKeyField())) {
			dst.setPrimaryKeyField(getPrimaryKeyField());
		}
		if (!Util.isEmptyString(getDescriptionField())) {
			dst.setDescriptionField(getDescriptionField());
		}
		dst.getValues().putAll(getValues());
		dst.getChildRows().putAll(getChildRows());
		dst.mEmploymentRecords = new ArrayList<TableRow>(mEmploymentRecords);
		return dst;
	}
}
