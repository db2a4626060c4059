package com.tms.android.lib;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

/**
 * A plain message to the user. On a screen it is a dialog with an OK button; given only the
 * application context (or a closing screen) it is a long toast, since a dialog needs a window.
 */
public class Alert {

	private Alert() {
	}

	/**
	 * Safe to call from any thread. An empty title shows the message alone.
	 */
	public static void showAlert(final String title, final String message, final Context context) {
		if (context == null) {
			Log.e(Util.getTag(), "Alert: " + title + " " + message);
			return;
		}

		Runnable show = new Runnable() {
			@Override
			public void run() {
				Activity activity = Util.findActivity(context);
				if (activity != null && !activity.isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.McLeod_Dialogs)
							.setMessage(message)
							.setPositiveButton(android.R.string.ok, null);
					if (!Util.isEmptyString(title)) {
						builder.setTitle(title);
					}
					builder.show();
				} else {
					String text = Util.isEmptyString(title) ? message : title + ": " + message;
					Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
				}
			}
		};

		Util.runOnMainThread(show);
	}
}
