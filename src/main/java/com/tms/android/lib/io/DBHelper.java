package com.tms.android.lib.io;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.services.AttemptResendBroadcastReceiver;
import com.tms.android.lib.services.NetworkAvailableReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Scanner;

/**
 * Build a simple database to persist GPS Location records and queued messages.
 */
public class DBHelper extends SQLiteOpenHelper {
	// Database related constants
	private static final int VERSION = 115;
	private static final String DB_NAME = "acme";

	// Generic table names
	public static String[] sTABLENAMES = { "position", "not_driving", "mc_message", "order_post_hist" };
	/**
	 * Used by clearSentRecords as an exclusive limit on the retries column.
	 */
	public static final int MAX_RETRIES = 5;
	private Context mContext;

	private static DBHelper mInstance = null;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
		this.mContext = context;
	}

	/**
	 * Lazily created on first call. The application context is held so the helper can outlive any
	 * Activity that asked for it.
	 */
	public static DBHelper getInstance(Context ctx) {
		// Use the application context, so an Activity's context is not leaked
		if (mInstance == null) {
			mInstance = new DBHelper(ctx.getApplicationContext());
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Position table
		db.execSQL("CREATE TABLE position (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "latitude REAL NOT NULL, longitude REAL NOT NULL, "
				+ "pos_date INTEGER NOT NULL, speed REAL, "
				+ "bearing REAL, xml TEXT, retries REAL, success BOOLEAN CHECK (success IN (0,1)));");

		// Not Driving table
		db.execSQL("CREATE TABLE not_driving (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "latitude REAL NOT NULL, longitude REAL NOT NULL, "
				+ "pos_date INTEGER NOT NULL, speed REAL, "
				+ "bearing REAL, xml TEXT, userId TEXT, retries REAL, success BOOLEAN CHECK (success IN (0,1)));");

		// MC Message table
		db.execSQL("CREATE TABLE mc_message (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "message_date INTEGER NOT NULL, "
				+ "xml TEXT NOT NULL, retries REAL, success BOOLEAN CHECK (success IN (0,1)));");

		// Order Post History table
		db.execSQL("CREATE TABLE order_post_hist (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "message_date INTEGER NOT NULL, "
				+ "xml TEXT NOT NULL, retries REAL, success BOOLEAN CHECK (success IN (0,1)));");

		// Create LTL Message table - WARNING: DB version must be incremented upon modifications!
		db.execSQL("CREATE TABLE ltl_action (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "action_date INTEGER NOT NULL, "
				+ "url VARCHAR(1024) NOT NULL, xml_path varchar(4096) NOT NULL, "
				+ "applies_to_group INTEGER NOT NULL, "
				+ "retries REAL, last_retry_date INTEGER NOT NULL, "
				+ "success BOOLEAN CHECK (success IN (0,1)));");

		// Create LTL Movement Transaction Log
		db.execSQL("CREATE TABLE ltl_trans_log (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "company_id CHAR(4) NOT NULL, movement_id CHAR(32) NOT NULL, "
				+ "obj_name VARCHAR(30) NOT NULL, obj_id VARCHAR(32) NOT NULL, "
				+ "field_name VARCHAR(30) NOT NULL, "
				+ "value VARCHAR(128) NOT NULL, "
				+ "log_date INTEGER NOT NULL);");

		// Create MC Callin table
		db.execSQL("CREATE TABLE callin (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "callin_date INTEGER NOT NULL, "
				+ "latitude REAL, longitude REAL, "
				+ "xml TEXT NOT NULL, retries REAL, success BOOLEAN CHECK (success IN (0,1)));");

		Log.d(Util.getTag(mContext), "Initialized database.");
	}

	/**
	 * Only ltl_action, ltl_trans_log and callin are dropped and rebuilt, so their rows are lost on
	 * every upgrade; position, not_driving, mc_message and order_post_hist keep their schema and
	 * data.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(Util.getTag(), "onUpgrade(): db=[" + db + "], oldVersion=[" + oldVersion + "], newVersion=["
				+ newVersion + "].");

		// Create LTL Message table - WARNING: DB version must be incremented upon modifications!
		// First, drop the tables if they exist
		try {
			// DROP TABLE without IF EXISTS throws when the table is missing, which is why each
			// drop is caught and ignored.
			db.execSQL("DROP TABLE ltl_action;");
		} catch (Exception e) {
			// Ignore if delete fails
		}
		try {
			db.execSQL("DROP TABLE ltl_trans_log;");
		} catch (Exception e) {
			// Ignore if delete fails
		}
		try {
			db.execSQL("DROP TABLE callin;");
		} catch (Exception e) {
			// Ignore if delete fails
		}

		db.execSQL("CREATE TABLE ltl_action (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "action_date INTEGER NOT NULL, "
				+ "url VARCHAR(1024) NOT NULL, xml_path varchar(4096) NOT NULL, "
				+ "applies_to_group INTEGER NOT NULL, "
				+ "retries REAL, last_retry_date INTEGER NOT NULL, "
				+ "success BOOLEAN CHECK (success IN (0,1)));");

		// Create LTL Movement Transaction Log
		db.execSQL("CREATE TABLE ltl_trans_log (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "company_id CHAR(4) NOT NULL, movement_id CHAR(32) NOT NULL, "
				+ "obj_name VARCHAR(30) NOT NULL, obj_id VARCHAR(32) NOT NULL, "
				+ "field_name VARCHAR(30) NOT NULL, "
				+ "value VARCHAR(128) NOT NULL, "
				+ "log_date INTEGER NOT NULL);");

		// Create MC Callin table
		db.execSQL("CREATE TABLE callin (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "callin_date INTEGER NOT NULL, "
				+ "latitude REAL, longitude REAL, "
				+ "xml TEXT NOT NULL, retries REAL, success BOOLEAN CHECK (success IN (0,1)));");
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	/**
	 * Add position. DO NOT mess with time. Must be Transmitted as time of generation. No persistence of
	 * Location objects. To ensure validity of transmitted elements at a later time.
	 */
	public void addPosition(Double latitude, Double longitude, Double speed, Double bearing, Date posDate, String xml) {
		ContentValues values = new ContentValues(7);
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		values.put("speed", speed);
		values.put("bearing", bearing);
		// Stored as epoch milliseconds of the original generation time; a null posDate throws
		// here.
		values.put("pos_date", posDate.getTime());
		values.put("xml", xml);
		values.put("success", 0);
		values.put("retries", 0);

		// Inserting Row
		getWritableDatabase().insert("position", "speed", values);

		enableConnectionListener();
	}

	public void addCallin(Double latitude, Double longitude, Date callinDate, String xml) {
		ContentValues values = new ContentValues(2);
		values.put("callin_date", callinDate.getTime());
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		values.put("xml", xml);
		values.put("retries", 0);

		// Inserting Row
		getWritableDatabase().insert("callin", null, values);

		enableConnectionListener();
	}

	public void addNotDriving(Double latitude, Double longitude, Double speed, Double bearing, Date posDate, String userId) {
		ContentValues values = new ContentValues(7);
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		values.put("speed", speed);
		values.put("bearing", bearing);
		values.put("pos_date", posDate.getTime());
		values.put("success", 0);
		values.put("userId", userId);
		values.put("retries", 0);

		// Inserting Row
		getWritableDatabase().insert("not_driving", "speed", values);

		enableConnectionListener();
	}

	/**
	 * Add generic message, not needing any other elements besides generation date of message.
	 * 
	 * @param tableName
	 * @param messageDate
	 * @param xml
	 */
	public void addGenericTableEntry(String tableName, Date messageDate, String xml) {
		ContentValues values = new ContentValues(2);

		values.put("message_date", messageDate.getTime());
		values.put("xml", xml);
		values.put("retries", 0);
		getWritableDatabase().insert(tableName, null, values);

		enableConnectionListener();
	}

	/**
	 * Save XML to the file system and persist the file path to DB.
	 * 
	 * @param messageDate
	 * @param url
	 * @param xml
	 * @param appliesToGroup
	 */
	public void addLTLAction(Date messageDate, String url, String xml, boolean appliesToGroup) {
		Log.i(Util.getTag(), "DBHelper: addLTLAction(): url=[" + url + "]");
		// Only the file path is stored; the XML body is kept on external storage.
		String xmlFilename = saveXMLtoFile(xml);
		String tableName = "ltl_action";
		ContentValues values = new ContentValues(5);

		values.put("action_date", messageDate.getTime());
		values.put("url", url);
		values.put("xml_path", xmlFilename);
		// SQLite has no boolean type, so the flag is stored as 1 or 0.
		values.put("applies_to_group", (appliesToGroup ? 1 : 0));
		values.put("retries", 0);
		// Initial retry date is the message date
		values.put("last_retry_date", messageDate.getTime());
		getWritableDatabase().insert(tableName, null, values);

		enableConnectionListener();
		Log.i(Util.getTag(), "DBHelper: addLTLAction(): insert complete, connection listener enabled.");
	}

	private String saveXMLtoFile(String xml) {
		// The name depends only on the current millisecond, so two saves within the same
		// millisecond hit the exists check and throw.
		String fileName = "AcmeMessage-" + (new Date()).getTime() + ".xml";
		// Save on external storage
		File root = Environment.getExternalStorageDirectory();
		File saveDirPath = new File(root.getAbsolutePath() + File.separator + fileName);
		if (saveDirPath.exists()) {
			throw new RuntimeException("XML Message file name already exists!");
		}
		try {
			FileOutputStream fos = new FileOutputStream(saveDirPath);
			try {
				fos.write(xml.getBytes(Charset.forName("UTF-8")));
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			Log.e(Util.getTag(), "Unable to save Message file [" + saveDirPath.getAbsolutePath() + "]: ", e);
			// No partial file is left, so the resend counts the action as a failed try.
			saveDirPath.delete();
		}
		return saveDirPath.getAbsolutePath();
	}

	/**
	 * Clear records flagged as "success" or retried too often
	 * 
	 * @param tableName
	 */
	public void clearSentRecords(String tableName) {

		// A row is deleted once retries passes MAX_RETRIES, e.g. 6 is removed and 5 is kept; a row
		// with NULL retries goes only when success = 1.
		getWritableDatabase().delete(tableName, "success = 1 or retries > " + MAX_RETRIES + ";", null);

	}

	/**
	 * Return list of records flagged as "not successful".
	 * 
	 * @param tableName
	 * @return Cursor to iterate through records.
	 */
	public Cursor getUnsentRecords(String tableName) {
		// A NULL success counts as unsent; addCallin and addGenericTableEntry never set success,
		// so their rows are always returned here until success is set. tableName goes straight
		// into the SQL text, so it must be one of the tables created in onCreate. The caller must
		// close the cursor.
		Cursor c = getWritableDatabase().rawQuery("select * from " + tableName + " where success = 0 or success is null;", null);

		return c;
	}

	/**
	 * Activate NetworkListener, and the hourly resend alarm (AttemptResendBroadcastReceiver)
	 */
	private void enableConnectionListener() {
		// Re-enables the receiver on every insert so queued rows get a chance to be sent.
		// DONT_KILL_APP keeps the running process alive while the setting changes.
		ComponentName receiver = new ComponentName(mContext.getApplicationContext(), NetworkAvailableReceiver.class);
		PackageManager pm = mContext.getApplicationContext().getPackageManager();

		pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);

		// Also arm the hourly resend alarm, for rows the server refused while the network stayed up.
		mContext.sendBroadcast(new Intent(mContext.getApplicationContext(), AttemptResendBroadcastReceiver.class));
	}

	/**
	 * LTL Log a dataString populated value change. Doesn't work with custom types, so value must be serialized into
	 * string. THIS IS THE PRIMARY ENTRY POINT for adding data string-based entries.
	 * 
	 * @param move
	 * @param objName
	 * @param objId
	 * @param fieldName
	 * @param value
	 */
	public void addLTLLog(RowMovement move, String objName, String objId, String fieldName, String value) {
		Log.i(Util.getTag(), "DBHelper: addLTLLog(): move=[" + move + "], objName=[" + objName + "], objId=["
				+ objId + "], fieldName=[" + fieldName + "], value=[" + value + "].");
		String tableName = "ltl_trans_log";
		ContentValues values = new ContentValues(6);
		// company_id and movement_id are NOT NULL, so a move without them makes insert fail and
		// return -1 instead of throwing.
		values.put("company_id", move.getString("company_id"));
		values.put("movement_id", move.getId());
		values.put("obj_name", objName);
		values.put("obj_id", objId);
		values.put("field_name", fieldName);
		values.put("value", value);
		// log_date is the time of logging, not of the change, and it is what purgeOldLTLLogRows
		// ages against.
		values.put("log_date", (new Date()).getTime());

		// Inserting Row
		getWritableDatabase().insert(tableName, null, values);

		enableConnectionListener();
		Log.i(Util.getTag(), "DBHelper: addLTLAction(): insert complete, connection listener enabled.");
	}

	/**
	 * Get list of LTL Actions which haven't been successfully sent yet, ordered by "action_date".
	 * 
	 * @return Cursor to iterate through records.
	 */
	public Cursor getLTLUnsentActions() {
		String tableName = "ltl_action";
		// Oldest actions come first, so callers go through them in the order they were generated.
		Cursor c = getWritableDatabase().rawQuery("select * from " + tableName
				+ " where success = 0 or success is null order by action_date ASC;", null);

		return c;
	}

	/**
	 * Get all LTL Log entries for the specified move
	 * 
	 * @param move
	 * @return Cursor to iterate through records.
	 */
	public Cursor getLTLLogRecords(RowMovement move) {
		Cursor c = getWritableDatabase().rawQuery(
				"select * from ltl_trans_log where company_id = ? and movement_id = ? order by log_date ASC;",
				new String[] { String.valueOf(move.getString("company_id")), String.valueOf(move.getId()) });

		return c;
	}

	/**
	 * Get string representation of LTL Movement Logger transactions
	 * 
	 * @param move
	 * @return the rendered log
	 */
	public String getLTLTransactionLog(RowMovement move) {
		Cursor c = getLTLLogRecords(move);

		return renderLTLLogForCursor(c, false);
	}

	/**
	 * Get ALL LTL Log entries
	 * 
	 * @return Cursor to iterate through records.
	 */
	public Cursor getAllLTLLogRecords() {
		Cursor c = getWritableDatabase().rawQuery(
				"select * from ltl_trans_log order by log_date ASC;", null);

		return c;
	}

	/**
	 * Get string representation of ALL LTL Movement Logger transactions
	 * 
	 * @return the rendered log
	 */
	public String getLTLTransactionLogEntire() {
		Cursor c = getAllLTLLogRecords();

		return renderLTLLogForCursor(c, true);
	}

	/**
	 * @param c
	 * @param showCompanyAndMove
	 * @return a string representing the cursor data
	 */
	private String renderLTLLogForCursor(Cursor c, boolean showCompanyAndMove) {
		DateFormat df = DataFormatter.DATETIME_SEND_FORMATTER;
		StringBuilder sb = new StringBuilder();
		c.moveToFirst();
		while (!c.isAfterLast()) {
			if (showCompanyAndMove) {
				sb.append(getCursorVal(c, "company_id")).append(",");
				sb.append(getCursorVal(c, "movement_id")).append(",");
			}
			sb.append(getCursorVal(c, "obj_name")).append(",");
			sb.append(getCursorVal(c, "obj_id")).append(",");
			sb.append(getCursorVal(c, "field_name")).append(",");
			// Arrival and departure values are stored as epoch milliseconds in text form; an empty
			// value prints as "null", and any other non-numeric text makes parseLong throw.
			if (getCursorVal(c, "field_name").equals("actual_arrival") || getCursorVal(c, "field_name").equals("actual_departure")) {
				if (!getCursorVal(c, "value").isEmpty()) {
					sb.append(df.format(new Date(Long.parseLong(getCursorVal(c, "value"))))).append(",");
				}
				else {
					sb.append("null").append(",");
				}
			}
			else {
				sb.append(getCursorVal(c, "value")).append(",");
			}
			// log_date holds epoch milliseconds from addLTLLog, e.g. 1000 renders as one second
			// after the epoch.
			sb.append(df.format(new Date(Long.parseLong(getCursorVal(c, "log_date")))));
			// No line break after the last row, so the text has no trailing CRLF. An empty cursor
			// gives an empty string.
			if (!c.isLast()) {
				sb.append("\r\n");
			}
			c.moveToNext();
		}
		// Don't forget to cleanup
		if (!c.isClosed()) {
			c.close();
		}

		// For debug, log out log
		String logStr = sb.toString();

		Log.d(Util.getTag(), "Beginning Transaction Log dump");
		Scanner logStrScanner = new Scanner(logStr);
		while (logStrScanner.hasNextLine()) {
			Log.d(Util.getTag(), logStrScanner.nextLine());
		}
		Log.d(Util.getTag(), "Ending Transaction Log dump");

		return logStr;
	}

	private String getCursorVal(Cursor c, String fieldName) {
		// All columns read here are NOT NULL in ltl_trans_log. A name that is not in the result
		// gives index -1.
		return c.getString(c.getColumnIndex(fieldName));
	}

	private File writeToFile(String destinationFilename, String data, Context context) {
		File path = context.getExternalFilesDir(null);
		File file = new File(path, destinationFilename);

		// If file already exists on disk, delete it first
		if (file.exists()) {
			// Any earlier log file with the same name is replaced instead of appended to.
			file.delete();
		}

		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(data.getBytes(Charset.forName("UTF-8")));
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			Log.e(Util.getTag(), "Unable to save file: ", e);
		}

		return file;
	}

	/**
	 * Save the move's log to file, then email it.
	 * 
	 * @param context
	 * @param move
	 * @param emailTo
	 * @param appName
	 */
	public void createAndSendLTLTxLogEmail(Activity context, RowMovement move, String emailTo, String appName) {
		// A null context or move makes this a silent no-op.
		if (context != null && move != null) {
			Log.d(Util.getTag(),
					"createAndSendLTLTxLogEmail: move=[" + move + "], emailTo=[" + emailTo
							+ "], appName=[" + appName + "].");
			File logFile = writeToFile("Loadmaster-LTL-Transaction.log",
					getLTLTransactionLog(move), context);
			Log.d(Util.getTag(), "logFile path: " + logFile.getAbsolutePath());
			String subject = appName + " LTL Transaction Log";

			// ACTION_SEND
			Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.fromParts(
					"mailto", emailTo, null));

			String[] recipients = { emailTo };
			emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
			// setType clears the mailto data set in the constructor, so the recipient reaches the
			// mail app only through EXTRA_EMAIL.
			emailIntent.setType("application/octet-stream");
			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logFile));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			try {
				context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
			} catch (ActivityNotFoundException anf) {
				Log.e(Util.getTag(), "No email client installed: ", anf);
				Toast.makeText(context.getApplicationContext(), "No email client installed.",
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Log.e(Util.getTag(), "Unable to email log file: ", e);
			} catch (Throwable t) {
				Log.e(Util.getTag(), "Unable to email log file (throwable): ", t);
			}

			Log.d(Util.getTag(), "createAndSendLTLTxLogEmail: finished.");
		}
	}

	/**
	 * Clear LTL Transaction Log for a single move
	 * 
	 * @param move
	 */
	public void clearLTLLog(RowMovement move) {
		Log.d(Util.getTag(), "Clearing LTL log for move [" + move + "]...");
		// Uses the same company and movement match as getLTLLogRecords, so exactly the rows shown
		// in the rendered log are removed.
		int rowsAffected = getWritableDatabase().delete("ltl_trans_log",
				"company_id = ? and movement_id = ?",
				new String[] { String.valueOf(move.getString("company_id")), String.valueOf(move.getId()) });
		Log.d(Util.getTag(), "Clear: " + rowsAffected + " LTL log rows deleted.");
	}

	/**
	 * If anything is older than a week, purge it from the database.
	 */
	public void purgeOldLTLLogRows() {
		Log.d(Util.getTag(), "Purging LTL log rows older than a week...");

		// Calculate milliseconds one week ago
		Calendar cal = new GregorianCalendar();
		// Subtract a week
		cal.add(Calendar.WEEK_OF_YEAR, -1);

		String oneWeekAgoMillisString = String.valueOf(cal.getTime().getTime());
		// Delete all log records older than 7 days
		int rowsAffected = getWritableDatabase().delete("ltl_trans_log",
				"log_date < " + oneWeekAgoMillisString, null);
		Log.d(Util.getTag(), "Purge: " + rowsAffected + " LTL log rows deleted.");
	}

	@Override
	public synchronized void close() {
		Log.i(Util.getTag(), "DBHelper.close: close() invoked.");
		super.close();
	}

}
