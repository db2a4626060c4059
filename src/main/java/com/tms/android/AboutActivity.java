/*
 * Shows an about screen with the app, build, service and LME versions, the device id, total
 * network traffic, the server URL, the company and the current user. onCreate fills all labels
 * once, after ButterKnife binds the views, using package info, shared preferences and the static
 * ContextWrapper.META row. The company and user labels become links only when META holds the rows
 * they need. Tapping the user link starts GetExtraInfoTask, which fetches the user's details over
 * HTTP off the main thread and then opens UserActivity.
 */
package com.tms.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.general.CompanyActivity;
import com.tms.android.general.UserActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.UserParser;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

public class AboutActivity extends LmeActivity {

	@Bind(R.id.appVersion)      TextView tvAppVersion;
	@Bind(R.id.appBuildNumber)  TextView tvBuildNumber;
	@Bind(R.id.serviceVersion)  TextView tvServiceVersion;
	@Bind(R.id.loadmasterVersion)  TextView tvLMEVersion;
	@Bind(R.id.transmitDataUsage)   TextView tvTransmitDataUsage;
	@Bind(R.id.receiveDataUsage) TextView tvReceiveDataUsage;
	@Bind(R.id.url) TextView tvUrl;
	@Bind(R.id.companyID) TextView tvCompanyId;
	@Bind(R.id.currentUser) TextView tvCurrentUser;
	@Bind(R.id.deviceId) TextView tvDeviceId;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about,false);

		// Must follow setContentView, because binding looks the views up in the layout just set.
		ButterKnife.bind(this);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String lmeVersion = "unknown";
        try {
            // Builds "major.revision": stored values 3 and 7 give "3.7", and missing keys give
            // "0.0". A failing read, such as a value stored under another type, leaves "unknown".
            lmeVersion = Integer.valueOf(prefs.getInt("lmeVersion",0)).toString() + "." + Integer.valueOf(prefs.getInt("lmeRevision", 0)).toString();
        } catch (Exception e) {

        }

		// Any exception from here on is logged once and leaves the remaining labels unfilled, so
		// each later step depends on the earlier ones succeeding.
		try {
			PackageInfo pinfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			tvAppVersion.setText(pinfo.versionName);
			tvBuildNumber.setText(String.valueOf(pinfo.versionCode));
			String version = ContextWrapper.SERVICE_VERSION + "." + ContextWrapper.SERVICE_REVISION;
			tvServiceVersion.setText(version);
			tvLMEVersion.setText(lmeVersion);

			tvDeviceId.setText(Util.getDeviceId(this));

			// Device-wide TrafficStats totals are shown in binary units; a negative result prints
			// as plain bytes, e.g. "-1 B".
			tvTransmitDataUsage.setText(humanReadableByteCount(TrafficStats.getTotalTxBytes(), false));
			tvReceiveDataUsage.setText(humanReadableByteCount(TrafficStats.getTotalRxBytes(), false));

			tvUrl.setText(TmsHttpRequest.getBaseUrl(this));
			tvUrl.setTextColor(Util.getTextColorSecondary(this));

			// The stored id is followed by " - " and the company name when a current company
			// exists, e.g. "42 - North". Otherwise only the id is shown, which may be empty.
			String companyId = (prefs.getString("companyId", "")) + getFormattedCompanyName(ContextWrapper.META);
			tvCompanyId.setText(companyId);

			// The null check comes first so the companies lookup runs only when META exists. An
			// empty list leaves the label plain, with no click handler.
			if (ContextWrapper.META == null || ((List) ContextWrapper.META.getChildRows().get("companies")).size() < 1) {
				tvCompanyId.setTextColor(Util.getTextColorSecondary(this));

			} else {
				tvCompanyId.setTextColor(Util.getTextColorLink(this));
				tvCompanyId.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent companyViewIntent = new Intent();
						companyViewIntent.setClass(getApplicationContext(), CompanyActivity.class);
						// META is read when the label is clicked, not when the listener is
						// created.
						companyViewIntent.putExtra("company", Util.getCurrentCompany(ContextWrapper.META));
						startActivity(companyViewIntent);
					}
				});
			}

			// Fallback text, replaced below whenever META is present.
			tvCurrentUser.setText(prefs.getString("currentUser", "unknown"));
            if (ContextWrapper.META != null) {
		        final RowUsers user = (RowUsers) ContextWrapper.META.getChildRows().get("currentUser");
                // Shown as "id : name", e.g. id 17 gives "17 : " followed by the name.
                String currentUser = user.getId() + " : " + user.getString("name");
                tvCurrentUser.setText(currentUser);

                // The label becomes a link only when its text is not "unknown" and META allows the
                // user-entry screen; otherwise it stays plain.
                if(!tvCurrentUser.getText().toString().equalsIgnoreCase("unknown")
                        && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser")) {
		            tvCurrentUser.setFocusable(true);
		            tvCurrentUser.setTextColor(Util.getTextColorLink(this));
		            tvCurrentUser.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View view) {
				            // user was captured in onCreate, so a click fetches that id even if
				            // META changes later.
				            new GetExtraInfoTask().execute(user.getId());
			            }
		            });
	            } else {
		            tvCurrentUser.setTextColor(Util.getTextColorSecondary(this));
	            }
            }

		} catch (Exception e) {
			Log.e(Util.getTag(getApplicationContext()), "Unable to get application version details.");
		}

	}

	/**
	 * @param bytes The number of bytes
	 * @param si Is this a standard unit of measure, or IEC?
	 * @return The formatted size
	 */
	private static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		String result;
		// Values below one unit, including negatives, print as whole bytes, e.g. 500 gives "500
		// B".
		if (bytes < unit) result = bytes + " B";
		else {
			// Picks the largest unit the value reaches: for 1536 with si false, log 1536 / log
			// 1024 is about 1.06, so exp is 1, the prefix is "Ki" and the result is "1.5 KiB".
			int exp = (int) (Math.log(bytes) / Math.log(unit));
			// exp is at least 1 here, and the prefix strings reach exabytes, which covers any long
			// value; "i" marks binary units.
			String pre = ((si ? "kMGTPE" : "KMGTPE").charAt(exp-1)) + (si ? "" : "i");
			// Formats with the device locale, so the decimal separator may be a comma.
			result = String.format(Locale.getDefault(), "%.1f %sB", bytes / Math.pow(unit, exp), pre);
		}
        return result;
    }

	/**
	 * Returns "" when Util.getCurrentCompany yields null, otherwise " - " plus the company's name.
	 */
	private String getFormattedCompanyName(TableRow meta) {
		String ret = "";

		if(Util.getCurrentCompany(meta) != null) {
			ret += " - " + Util.getCurrentCompany(meta).getString("name");
		}

		return ret;
	}

	/**
	 * onPreExecute shows the progress bar, doInBackground fills mRowUsersList, and onPostExecute
	 * hides the bar and opens the user screen.
	 */
	private class GetExtraInfoTask extends AsyncTask<String, Void, Void> {
		/**
		 * Written on the background thread and read in onPostExecute. It stays null when the body
		 * is empty or when the request or parsing fails.
		 */
		private List<RowUsers> mRowUsersList;

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... args) {
			HttpRequest request;
			try {
				// The id is URL-encoded so it forms a single path segment.
				String userId = URLEncoder.encode(args[0], "UTF-8");
				request = TmsHttpRequest.get(getApplicationContext(), "/users/" + userId, null);
				// An empty body skips parsing, which leaves the list null.
				if (!request.isBodyEmpty()) {
					UserParser uParser = new UserParser(UserParser.USER_DETAIL);
					mRowUsersList = uParser.parseDataSet(request.body());
				}
			} catch (Exception e) {
				Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void noVal) {
			mProgressBar.setVisibility(View.GONE);
			// Only the first parsed row is passed on; a null or empty list ends the task without
			// opening any screen.
			if (mRowUsersList != null && !mRowUsersList.isEmpty()) {
				Intent userActivity = new Intent();
				userActivity.setClass(getApplicationContext(), UserActivity.class);
				userActivity.putExtra("data", mRowUsersList.get(0));
				startActivity(userActivity);
			}
		}
	}
}
