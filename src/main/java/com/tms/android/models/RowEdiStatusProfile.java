/*
 * Row whose text form is partner_name, " : ", then id.
 */
package com.tms.android.models;

import com.tms.android.lib.models.TableRow;

public class RowEdiStatusProfile extends TableRow {

	@Override
	public String toString() {
		return get("partner_name") + " : " + getString("id");
	}

}
