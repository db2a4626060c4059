package com.tms.android.lib.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.activities.LmeActivity;

public class EmptyListHandler extends Handler {

	/**
	 * Read once, when the handler is created; a later change to ContextWrapper.CONTEXT is not
	 * seen.
	 */
	private Context mContext = ContextWrapper.CONTEXT;
	
	@Override
	public void handleMessage(Message msg) {
    	if(mContext == null){
			mContext = new LmeActivity(); // Will only be null if instantiated before ContextWrapper.CONTEXT is initialized.
    	}
    	else {
    		Toast.makeText(mContext, "No records to display.", Toast.LENGTH_LONG).show();
    	}
	}
}
