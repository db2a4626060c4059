/*
 * Hosts a PreferenceFragment built from R.xml.preferences inside the generic fragment layout. The
 * fragment wires three preferences. Toggling "notifications" registers or unregisters GCM on a
 * background task. Editing "url" finishes and restarts the host activity with a result code.
 * "clearUrl" empties the URL and clears the stored GCM registration id and the current PIN. Both
 * URL preferences are disabled while Util.isSignedIn reports the user as signed in.
 */
package com.tms.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.text.InputType;
import android.util.Log;

import butterknife.ButterKnife;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tms.android.carrierdrivers.PINUtil;
import com.tms.android.gcm.GcmUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;

/**
 * Stores app preferences on device.
 * 
 */
public class Preferences extends LmeActivity {
	
	/**
	 * On creating activity.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment goes into R.id.frameLayout by replace, so a recreated activity swaps in a
		// fresh fragment rather than stacking a second one.
		setContentView(R.layout.activity_generic_fragment, false);
        ButterKnife.bind(this);

		// Display the fragment as the main content.
		getFragmentManager().beginTransaction().replace(R.id.frameLayout, new PreferencesFragment()).commit();
	}

	/**
	 * PreferencesFragment.
	 * 
	 * 
	 */
	public static class PreferencesFragment extends PreferenceFragment {
		

		/**
		 * On creating fragment.
		 */
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);
			// Get the application context.
			final Context context = getActivity().getApplicationContext();
			// Enable and disable GCM.
			final Preference notifyPref = findPreference("notifications");
			// The listener returns true without waiting, so the preference is stored at once while
			// registration runs on the AsyncTask; exceptions from GCM are only logged.
			notifyPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @SuppressLint("StaticFieldLeak")
                @Override
				public boolean onPreferenceChange(final Preference preference, final Object newValue) {
					new AsyncTask<Object, Void, Void>() {
						@Override
						protected Void doInBackground(final Object... newValue) {
							try {
								final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
								// newValue[0] is the value handed on by execute. Null or false
								// unregisters, and true registers with the sender id from
								// R.string.GCM_SENDER.
								if (newValue[0] != null && (Boolean) newValue[0])
									gcm.register(PreferencesFragment.this.getString(R.string.GCM_SENDER));
								else
									gcm.unregister();
							} catch (final Exception ex) {
								Log.e(Util.getTag(context), "Unable to change GCM settings. " + ex.getMessage());
							}
							return null;
						}
					}.execute(newValue);
					
					return true;
				}
			});
			// Set-up for URL entry.
			final EditTextPreference urlPref = (EditTextPreference) findPreference("url");
			urlPref.getEditText().setInputType(
					InputType.TYPE_TEXT_VARIATION_URI);
			// The summary shows the current URL and is set only here, so a new value appears after
			// the restart that the change listener triggers.
			urlPref.setSummary(urlPref.getText());
			urlPref.setOnPreferenceChangeListener(new RefreshActivityOnPreferenceChangeListener(
							2));
			// Set-up to clear URL.
			Preference urlClearPref = findPreference("clearUrl");
			urlClearPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(final Preference preference) {
					// Clearing writes an empty string rather than removing the key;
					// OptionsMenuActivity treats an empty URL the same as a missing one.
					urlPref.setText("");
					urlPref.setSummary(urlPref.getText());
					urlPref.notifyDependencyChange(false);
					GcmUtil gcmUtil = new GcmUtil();
					gcmUtil.clearRegistrationId(PreferencesFragment.this.getActivity());
					PINUtil.clearCurrentPIN();

					// Returning false reports the click as not handled by this listener.
					return false;
				}
			});

			//Disable preferences if user is signed in.
			if (Util.isSignedIn(getActivity())) {
				// While the user is signed in, neither the URL nor its clear action can be
				// changed; the else branch re-enables both each time the fragment is created.
				urlPref.setEnabled(false);
				urlClearPref.setEnabled(false);
			} else {
				urlPref.setEnabled(true);
				urlClearPref.setEnabled(true);
			}
		}

		/**
		 * Restarts the activity with the given result code when a preference changes.
		 */
		private class RefreshActivityOnPreferenceChangeListener implements OnPreferenceChangeListener {
			/**
			 * ResultCode.
			 */
			private final int mResultCode;

			/**
			 * RefreshActivityOnPreferenceChangeListener constructor.
			 * 
			 * @param resultCode result code set on the activity before it restarts
			 */
			RefreshActivityOnPreferenceChangeListener(final int resultCode) {
				mResultCode = resultCode;
			}

			@Override
			public boolean onPreferenceChange(final Preference preference, final Object newValue) {
				// Takes the intent before finish() and starts it again, so the settings screen
				// reopens. The result code, 2 as passed from onCreate, is set on the finishing
				// activity for any caller that started it for a result.
				final Intent intent = getActivity().getIntent();
				getActivity().setResult(mResultCode);
				getActivity().finish();
				startActivity(intent);
				return true;
			}
		}

	}
}
