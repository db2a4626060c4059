package com.tms.android.lib.models;

import java.io.Serializable;
import java.util.List;

/**
 * A row that owns contacts. The contact screens use the row type code and id as the contact's
 * parent_row_type and parent_row_id.
 */
public interface Contactable extends Serializable {

	String getId();

	String getContactRowType();

	/**
	 * Null when no contacts were loaded.
	 */
	List<TableRow> getContacts();
}
