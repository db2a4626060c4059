/*
 * Persists carrier-driver PINs in the app's default SharedPreferences: a string set under
 * "carrierdriver.pins" lists the known PINs, and each PIN's values live under keys made of the
 * PIN, a dot and a field name. addPIN registers a PIN and its fields, and the metadata and move
 * accessors then require that PIN to be in the set. Metadata and move rows are stored as
 * Java-serialized, Base64-encoded strings. setCurrentPIN records the active PIN and loads its
 * metadata into ContextWrapper.META. CheckPINStillValidTask asks the server for the driver's
 * active PINs in the background, and removes the PIN locally when the server reply lacks it.
 */
package com.tms.android.carrierdrivers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMetaData;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.OneRingParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PINUtil {

	/**
	 * Both fields are read once, when the class loads, so ContextWrapper.CONTEXT must already be
	 * set by then; a later change to it is not picked up here.
	 */
	private static Context mContext = ContextWrapper.CONTEXT;
	private static SharedPreferences mPrefs = PreferenceManager
			.getDefaultSharedPreferences(mContext);

	/**
	 * Copies the listed fields of the row into per-PIN keys. Adding a PIN that already exists
	 * leaves the set unchanged and overwrites its stored fields.
	 */
	public static void addPIN(TableRow movePin) {
		String pin = movePin.getString("pin");
		// Copy the stored set; the instance returned by SharedPreferences must
		// not be modified in place.
		Set<String> pins = new HashSet<String>(mPrefs.getStringSet(
				"carrierdriver.pins", new HashSet<String>()));
		pins.add(pin);

		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putStringSet("carrierdriver.pins", pins);
		editor.putString(pin + ".customer_id", movePin.getString("customer_id"));
		editor.putString(pin + ".cust_company_id",
				movePin.getString("cust_company_id"));
		editor.putString(pin + ".cust_company_name",
				movePin.getString("cust_company_name"));
		editor.putString(pin + ".movement_id",
				movePin.getString("movement_id"));
		editor.putString(pin + ".payee_id", movePin.getString("payee_id"));
		editor.putString(pin + ".carrier_driver_id",
				movePin.getString("carrier_driver_id"));
		editor.putString(pin + ".user_id", movePin.getString("user_id"));
		editor.putString(pin + ".url", movePin.getString("url"));
		editor.putString(pin + ".entered_date",
				movePin.getString("entered_date"));
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so later reads in this class see the new values.
		editor.apply();
	}

	/**
	 * Throws IllegalStateException for an unregistered PIN. A serialization failure is only
	 * logged, and any previously stored metadata is left in place.
	 */
	public static void addMetadataForPIN(String pin, RowMetaData meta) {
		if (!validatePINExists(pin)) {
			throw new IllegalStateException("PIN [" + pin + "] does not exist!");
		}

		try {
			SharedPreferences.Editor editor = mPrefs.edit();

			String strMeta = serializeToString(meta);
			editor.putString(pin + ".metadata", strMeta);
			editor.apply();
		} catch (IOException e) {
			Log.e(Util.getTag(mContext), "Error serializing RowMetaData: ", e);
		}
	}

	/**
	 * Only an unregistered PIN throws to the caller. The "nothing stored" exception below is
	 * raised inside the try, so it is caught and logged, and the method returns null.
	 */
	public static RowMetaData getMetadataForPIN(String pin) {
		if (!validatePINExists(pin)) {
			throw new IllegalStateException("PIN [" + pin + "] does not exist!");
		}

		RowMetaData meta = null;
		try {
			String strMeta = mPrefs.getString(pin + ".metadata", "");

			if (strMeta.isEmpty()) {
				throw new IllegalStateException(
						"No RowMetaData (yet) stored for PIN [" + pin + "]!");
			}
			// A wrong stored type fails this cast with ClassCastException, which the catch also
			// turns into a null result.
			meta = (RowMetaData) deserializeToTableRow(strMeta);
		} catch (Exception e) {
			Log.e(Util.getTag(mContext),
					"Error deserializing RowMetaData: ", e);
		}

		return meta;
	}

	public static void addMoveForPIN(String pin, RowMovement mvmt) {
		if (!validatePINExists(pin)) {
			throw new IllegalStateException("PIN [" + pin + "] does not exist!");
		}

		// Tags the row with its owning PIN so the stored copy carries it; this also changes the
		// caller's object.
		mvmt.put("__carrierdriver_pin", pin);

		try {
			SharedPreferences.Editor editor = mPrefs.edit();

			String strMvmt = serializeToString(mvmt);
			editor.putString(pin + ".move", strMvmt);
			editor.apply();
		} catch (IOException e) {
			Log.e(Util.getTag(mContext), "Error serializing RowMovement: ", e);
		}
	}

	public static void updateMoveForPIN(String pin, RowMovement mvmt) {
		// Storing again overwrites the previously stored move for this PIN.
		addMoveForPIN(pin, mvmt);
	}

	/**
	 * Same contract as getMetadataForPIN: an unknown PIN throws, while a missing or unreadable
	 * move yields null.
	 */
	public static RowMovement getMoveForPIN(String pin) {
		if (!validatePINExists(pin)) {
			throw new IllegalStateException("PIN [" + pin + "] does not exist!");
		}

		RowMovement move = null;
		try {
			String strMoveRow = mPrefs.getString(pin + ".move", "");
			if (strMoveRow.isEmpty()) {
				throw new IllegalStateException(
						"No RowMovement stored for PIN [" + pin + "]!");
			}
			move = (RowMovement) deserializeToTableRow(strMoveRow);

		} catch (Exception e) {
			Log.e(Util.getTag(mContext), "Error deserializing RowMovement: ", e);
		}

		return move;
	}

	/**
	 * The row is written with Java serialization, so its object graph must be Serializable;
	 * otherwise writeObject fails with an IOException that reaches the caller.
	 */
	public static String serializeToString(TableRow objToSerialize)
			throws IOException {
		String serialized;

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);

			oos.writeObject(objToSerialize);
			// Closing flushes the object stream's buffer into baos; reading the bytes before this
			// could miss the tail of the object.
			oos.close();

			// Base64 DEFAULT may insert line breaks; deserializeToTableRow decodes with the same
			// flag, so the two must stay paired.
			serialized = Base64.encodeToString(baos.toByteArray(),
					Base64.DEFAULT);
		} catch (IOException e) {
			throw e;
		}

		return serialized;
	}

	/**
	 * Reverses serializeToString and returns the base type; callers cast to RowMetaData or
	 * RowMovement themselves.
	 */
	public static TableRow deserializeToTableRow(String serializedStr)
			throws IOException, ClassNotFoundException {
		TableRow deserialized;

		try {
			byte[] data = Base64.decode(serializedStr, Base64.DEFAULT);

			ObjectInputStream ois = new ObjectInputStream(
					new ByteArrayInputStream(data));
			deserialized = (TableRow) ois.readObject();
			ois.close();
		} catch (IOException | ClassNotFoundException e) {
			throw e;
		}

		return deserialized;
	}

	/**
	 * Checks only membership in the PIN set, not whether any per-PIN fields were stored.
	 */
	public static boolean validatePINExists(String pin) {
		return mPrefs.getStringSet("carrierdriver.pins", new HashSet<String>())
				.contains(pin);
	}

	/**
	 * Drops the PIN from the set and deletes every per-PIN key written by this class, including
	 * metadata, move, auth token and GCM values. The current-PIN key is not touched; removeAllPINs
	 * clears it separately.
	 */
	public static void removePIN(String pin) {
		Log.d(Util.getTag(mContext), "About to remove PIN [" + pin + "]...");

		// Copy the stored set; the instance returned by SharedPreferences must
		// not be modified in place.
		Set<String> pins = new HashSet<String>(mPrefs.getStringSet(
				"carrierdriver.pins", new HashSet<String>()));
		pins.remove(pin);

		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putStringSet("carrierdriver.pins", pins);
		editor.remove(pin + ".customer_id");
		editor.remove(pin + ".cust_company_id");
		editor.remove(pin + ".cust_company_name");
		editor.remove(pin + ".movement_id");
		editor.remove(pin + ".payee_id");
		editor.remove(pin + ".carrier_driver_id");
		editor.remove(pin + ".user_id");
		editor.remove(pin + ".url");
		editor.remove(pin + ".entered_date");
		editor.remove(pin + ".consumed_date");
		editor.remove(pin + ".metadata");
		editor.remove(pin + ".move");
		editor.remove(pin + ".auth_token");
		editor.remove(pin + ".gcm_reg_id");
		editor.remove(pin + ".gcm_app_version");
		editor.apply();

		Log.d(Util.getTag(mContext), "PIN [" + pin + "] removed.");
	}

	public static void removeAllPINs() {
		clearCurrentPIN();
		// Takes a snapshot array first, because each removePIN call rewrites the stored set while
		// the loop runs.
		String[] pins = PINUtil.getPINSet().toArray(new String[0]);
		for (int i = 0; i < pins.length; i++) {
			PINUtil.removePIN(pins[i]);
		}
	}

	/**
	 * Throws for an unregistered PIN. If no metadata is stored, getMetadataForPIN returns null and
	 * ContextWrapper.META keeps whatever it held before.
	 */
	public static void setCurrentPIN(String pin) {
		if (!validatePINExists(pin)) {
			throw new IllegalStateException("PIN [" + pin + "] does not exist!");
		}

		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("carrierdriver.current_pin", pin);
		editor.apply();

		RowMetaData meta = PINUtil.getMetadataForPIN(pin);
		if (meta != null) {
			Log.i(Util.getTag(), "setCurrentPIN: metadata for PIN [" + pin
					+ "] found; making current.");
			ContextWrapper.META = meta;
		}

		Log.d(Util.getTag(mContext), "Current PIN set to [" + pin + "].");
	}

	/**
	 * Returns an empty string when no PIN is current.
	 */
	public static String getCurrentPIN() {
		return mPrefs.getString("carrierdriver.current_pin", "");
	}

	public static void clearCurrentPIN() {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.remove("carrierdriver.current_pin");
		editor.apply();

		Log.d(Util.getTag(mContext), "Current PIN **cleared**.");
	}

	/**
	 * Clears every key in the default preferences, including PIN data, the current PIN and any
	 * ws_url override.
	 */
	public static void clearALLSharedPrefs() {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.clear();
		editor.apply();
	}

	/**
	 * Returns the preferences' own set instance, so callers should copy it before changing it, as
	 * addPIN and removePIN do.
	 */
	public static Set<String> getPINSet() {
		return mPrefs.getStringSet("carrierdriver.pins", new HashSet<String>());
	}

	public static String[] getPINsAsArray() {
		return getPINSet().toArray(new String[0]);
	}

	public static ArrayList<String> getPINsAsArrayList() {
		ArrayList<String> pinList = new ArrayList<>();
		pinList.addAll(Arrays.asList(getPINsAsArray()));
		return pinList;
	}

	/**
	 * Joins with ", " between items; for a set holding "A" and "B" the result is "A, B" or "B, A",
	 * following the set's iteration order.
	 */
	public static String getPINListAsString() {
		ArrayList<String> pinList = getPINsAsArrayList();
		StringBuilder s = new StringBuilder();

		for (int i = 0; i < pinList.size(); i++) {
			if (i > 0) {
				s.append(", ");
			}

			s.append(pinList.get(i));
		}

		return s.toString();
	}

	public static boolean hasAnyPINs() {
		return (getPINSet().size() > 0);
	}

	public static String getUrlForPIN(String pin) {
		return mPrefs.getString(pin + ".url", "");
	}

	public static String getAuthTokenForPIN(String pin) {
		return mPrefs.getString(pin + ".auth_token", "");
	}

	public static void setAuthTokenForPIN(String pin, String authToken) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(pin + ".auth_token", authToken);
		editor.apply();
	}

	public static String getGcmRegIDForPIN(String pin) {
		return mPrefs.getString(pin + ".gcm_reg_id", "");
	}

	/**
	 * -1 means no app version has been stored for this PIN.
	 */
	public static int getGcmAppVersionForPIN(String pin) {
		return mPrefs.getInt(pin + ".gcm_app_version", -1);
	}

	/**
	 * The registration ID and app version are written in one edit, so both are applied together.
	 */
	public static void setGcmRegIDForPIN(String pin, String regID, int appVer) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(pin + ".gcm_reg_id", regID);
		editor.putInt(pin + ".gcm_app_version", appVer);
		editor.apply();

		Log.i(Util.getTag(),
				"setGcmRegIDForPIN: regId saved for PIN [" + pin + "].");
	}

	public static void clearGcmRegIDForPIN(String pin) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.remove(pin + ".gcm_reg_id");
		editor.remove(pin + ".gcm_app_version");
		editor.apply();
		
		Log.i(Util.getTag(),
				"clearGcmRegIDForPIN: registration cleared for PIN [" + pin + "].");
	}

	public static String getMoveIDForPIN(String pin) {
		return mPrefs.getString(pin + ".movement_id", "");
	}

	public static String getCarrierDriverIDForPIN(String pin) {
		return mPrefs.getString(pin + ".carrier_driver_id", "");
	}

	/**
	 * A "ws_url" entry in the given context's default preferences takes priority; otherwise the
	 * R.string.ws_url resource is used.
	 */
	public static String getPinWSUrl(Context context) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);

		return pref.getString("ws_url",
				context.getResources().getString(R.string.ws_url));

	}

	/**
	 * onPostExecute calls exactly one of these three callbacks per task run.
	 */
	interface AfterPINValidatedHandler {
		void ifValidAction();

		void ifNotValidAction();

		void ifErrorAction(Exception err, int httpCode);
	}

	/**
	 * The Boolean result is true only when the server's active-PIN list contains mPINToCheck.
	 */
	static class CheckPINStillValidTask extends
			AsyncTask<String, Void, Boolean> {
		/**
		 * Shadows the outer static context; this instance is the one passed to the HTTP request.
		 */
		@SuppressLint("StaticFieldLeak")
		private Context mContext;
		private String mCarrierDriverID;
		private AfterPINValidatedHandler mPostValidateHandler;
		/**
		 * Stays 0 when the request throws before a response code is read.
		 */
		private int mHttpCode;
		private boolean mErrorOccurred = false;
		private Exception mError = null;
		private String mPINToCheck;

		public CheckPINStillValidTask(Context context,
				String carrierDriverBrRepId, String pinToRevalidate,
				AfterPINValidatedHandler afterPinValidatedHandler) {
			mContext = context;
			mCarrierDriverID = carrierDriverBrRepId;
			mPINToCheck = pinToRevalidate;
			mPostValidateHandler = afterPinValidatedHandler;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... strings) {
			String xml;
			String httpMessage;

			try {
				// For driver ID 42 the request path is "/carrierDriver/42/activeMovePins".
				HttpRequest request = TmsHttpRequest.get(mContext,
						"/carrierDriver/" + mCarrierDriverID + "/activeMovePins",
						null);

				// Analyze HTTP response
				mHttpCode = request.code();
				httpMessage = request.message();

				// An empty body is treated as an error rather than as "PIN not valid", so the PIN
				// is kept.
				if (!request.isBodyEmpty()) {
					xml = request.body();
				} else {
					mErrorOccurred = true;
					mError = new Exception("HTTP " + mHttpCode + " "
							+ httpMessage + ": no XML body returned.");
					return false;
				}

				OneRingParser parser = new OneRingParser();
				List<TableRow> validPins = (List<TableRow>) parser.parseDataSet(xml);

				for (TableRow row : validPins) {
					String pin = row.getString("br_tracking_id");
					// The match is an exact, case-sensitive string comparison on each row's
					// br_tracking_id.
					if (pin.equals(mPINToCheck)) {
						Log.d(Util.getTag(),
								"CheckPINStillValidTask: PIN [" + mPINToCheck
										+ "] found!");
						return true;
					}
				}

				// If we get here, the PIN is not in the current list; checking
				// again will yield the same results. In this case, do not
				// assume an error.
				Log.e(Util.getTag(), "CheckPINStillValidTask: PIN ["
						+ mPINToCheck
						+ "] not in list of valid PINs. Failing without error condition.");
				return false;

			} catch (Exception e) {
				Log.e(Util.getTag(), "Unable to get active PIN list", e);
				mErrorOccurred = true;
				mError = e;
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				mPostValidateHandler.ifValidAction();
			} else {
				if (mErrorOccurred) {
					// Ensures the handler never receives a null exception.
					if (mError == null) {
						mError = new Exception(
								"An error occurred but no exception was captured.");
					}

					mPostValidateHandler.ifErrorAction(mError, mHttpCode);
				} else {
					// The PIN is removed on the main thread before the handler runs, so
					// ifNotValidAction already sees it gone.
					removePIN(mPINToCheck);
					mPostValidateHandler.ifNotValidAction();
				}
			}
		}
	}
}
