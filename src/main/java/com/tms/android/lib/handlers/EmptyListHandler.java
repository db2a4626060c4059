package com.tms.android.lib.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.activities.LmeActivity;

public class EmptyListHandler extends Handler {

	/**
	 * Read when the handler is created, and read again on a message while it is still null.
	 */
	private Context mContext = ContextWrapper.CONTEXT;
	
	@Override
	public void handleMessage(Message msg) {
    	if(mContext == null){
			mContext = ContextWrapper.CONTEXT; // Will only be null if instantiated before ContextWrapper.CONTEXT is initialized.
    	}
    	if(mContext != null) {
    		Toast.makeText(mContext, "No records to display.", Toast.LENGTH_LONG).show();
    	}
	}
}
