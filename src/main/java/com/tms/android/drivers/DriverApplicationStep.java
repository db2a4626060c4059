/*
 * Contract for each application page: hold the shared record, return it, and copy the page's views
 * into it when bindDataFields is called.
 */
package com.tms.android.drivers;

import android.support.v4.app.Fragment;

import com.tms.android.models.RowDriverApplication;

public abstract class DriverApplicationStep extends Fragment {
	protected RowDriverApplication applicationRecord;

	abstract public void setRowDriverApplication(RowDriverApplication rowDriverApplication);

	abstract public RowDriverApplication getRowDriverApplication();

	abstract public void bindDataFields();

}
