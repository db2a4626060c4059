package com.tms.android.general;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * A dialog fragment that hands the Back key to onBackButtonPressed() instead of simply closing.
 * Subclasses decide what Back does, for example ignore it while work is running.
 */
public abstract class BackableDialogFragment extends DialogFragment {

	/**
	 * Called when Back is released while the dialog shows.
	 */
	public abstract void onBackButtonPressed();

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
					if (keyCode != KeyEvent.KEYCODE_BACK) {
						return false;
					}
					// Both halves of the key press are consumed; the action runs once, on release.
					if (event.getAction() == KeyEvent.ACTION_UP) {
						onBackButtonPressed();
					}
					return true;
				}
			});
		}
	}
}
