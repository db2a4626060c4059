package com.tms.android.lib.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tms.android.Utility;
import com.tms.android.lib.Util;
import com.tms.android.lib.models.RowMovement;

/**
 * Listens for connectivity changes while messages wait in the resend queues. DBHelper enables
 * this receiver when it queues a row, and the resend services disable it again once their queues
 * are empty. When the network comes back it starts AttemptResendService and, for a driver with a
 * current movement, AttemptLTLResendService.
 */
public class NetworkAvailableReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Util.isNetworkConnected(context)) {
			Log.d(Util.getTag(context), "NetworkAvailableReceiver: still offline, nothing to resend.");
			return;
		}

		Log.i(Util.getTag(context), "NetworkAvailableReceiver: network available, starting the resend services.");
		context.startService(new Intent(context, AttemptResendService.class));

		// The LTL queue is tied to the driver's current movement; without one there is nothing
		// it could send.
		RowMovement currentMove = null;
		try {
			currentMove = Utility.getCurrentMovement(context);
		} catch (Exception e) {
			Log.e(Util.getTag(context), "NetworkAvailableReceiver: unable to read the current movement.", e);
		}
		if (currentMove != null) {
			Intent ltlIntent = new Intent(context, AttemptLTLResendService.class);
			ltlIntent.putExtra("current_move", currentMove);
			context.startService(ltlIntent);
		}
	}
}
