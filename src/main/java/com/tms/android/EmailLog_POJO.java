/*
 * Collects recent logcat lines for the app into a temporary file on external storage and offers
 * them to the contact address from resources through an email chooser. Each send method stores its
 * context in the static mContext and calls populateLog, which runs logcat, waits for it and reads
 * the file into mLogText. The older method puts that text in the body, while the newer one
 * attaches the file. clearAppLog takes its log tag from the mContext left by an earlier send.
 */
package com.tms.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.tms.android.lib.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class EmailLog_POJO {
    /**
     * Static state shared by all methods and overwritten on each send call.
     */
    private static Context mContext;
    private static String mLogText;
    /**
     * Set by populateLog on the detected device and never reset; it only changes the logcat
     * command.
     */
    private static boolean isKyoceraTorque = false;

    /**
     * Uses ACTION_SENDTO with a mailto Uri and the log as body text; if populateLog fails,
     * mLogText keeps whatever an earlier run left.
     */
    public static void createAndSendLogEmailOLD(Context context) {
        if (context != null) {
            mContext = context;
            populateLog();

            String contactUsEmail = mContext.getResources().getString(R.string.contact_us_email_to);
            String emailSubject = mContext.getResources().getString(R.string.app_name) + " Android Log";

            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", contactUsEmail, null));

            emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, mLogText);

            try {
                mContext.startActivity(Intent.createChooser(emailIntent, "Send email..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(mContext.getApplicationContext(), "No email client installed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void createAndSendLogEmail(Context context) {
        if (context != null) {
            mContext = context;
            File logFile = populateLog();

            String contactUsEmail = mContext.getResources().getString(R.string.contact_us_email_to);
            String emailSubject = mContext.getResources().getString(R.string.app_name) + " Android Log";

            Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.fromParts("mailto", contactUsEmail, null));
            String[] to = {contactUsEmail};
            emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
            // The octet-stream type and EXTRA_STREAM attach the temp file, and the read-grant flag
            // lets the chosen app open the Uri from Util.UriFromFile.
            emailIntent.setType("application/octet-stream");
            emailIntent.putExtra(Intent.EXTRA_STREAM, Util.UriFromFile(mContext, logFile));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                mContext.startActivity(Intent.createChooser(emailIntent, "Send email..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(mContext.getApplicationContext(), "No email client installed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static File populateLog() {
        File tmpLogFile = null;

        if (Build.MANUFACTURER.equalsIgnoreCase("kyocera") && Build.MODEL.equalsIgnoreCase("E6715")) {
            Log.e(Util.getTag(), "Kyocera Torque E6715 detected! Initiating workaround for app log emailing.");
            isKyoceraTorque = true;
        }

        try {
            String tmpLogFileName = "LoadMaster.tmp.log";
            File sdCardDir = Environment.getExternalStorageDirectory();
            tmpLogFile = new File(sdCardDir.getAbsolutePath() + File.separator + tmpLogFileName);

            String cmdString;
            // Both commands write the last 1000 lines (-t 1000) for only the two tags named (-s)
            // to the file (-f); on the detected device -b all is left out, so logcat reads its
            // default buffers.
            if (isKyoceraTorque) {
                cmdString = "/system/bin/logcat -s -t 1000 -f " + tmpLogFile.getAbsolutePath() + " LoadMaster AndroidRuntime"; //-d option will put extra stuff in log
            } else {
                cmdString = "/system/bin/logcat -b all -s -t 1000 -f " + tmpLogFile.getAbsolutePath() + " LoadMaster AndroidRuntime"; //-d option will put extra stuff in log
            }

            Process pl = Runtime.getRuntime().exec(cmdString);
            // Blocks until logcat exits, so the file is complete before it is read.
            pl.waitFor();
            pl.destroy();
            mLogText = readFile(tmpLogFile);
            // Deletion waits for process exit, so the file still exists for the attachment.
            tmpLogFile.deleteOnExit();
        } catch (Exception e) {
            Log.e(Util.getTag(mContext.getApplicationContext()), "populateLog: Unable to acquire application log", e);
            Toast.makeText(mContext.getApplicationContext(), "Unable to acquire application log: \n" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return tmpLogFile;
    }

    private static String readFile(File file) {
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line = br.readLine();

            while (line != null) {
                // Lines are rejoined with CRLF; an empty or unreadable file gives the empty
                // string.
                text.append(line).append("\r\n");
                line = br.readLine();
            }
            br.close();

            if (text.length() > 0) {
                return text.toString();
            }
        } catch (Exception e) {
            Log.e(Util.getTag(mContext.getApplicationContext()), e.getMessage(), e);
        }
        return "";
    }


    public static void clearAppLog() {
        try {
            // Clears only the main buffer, while the capture may read all buffers.
            String cmdString = "/system/bin/logcat -c -b main LoadMaster";
            Process pl = Runtime.getRuntime().exec(cmdString);
            pl.waitFor();
            pl.destroy();
        } catch (Exception e) {
            Log.e(Util.getTag(mContext.getApplicationContext()), e.getMessage(), e);
        }
        Log.i(Util.getTag(mContext), "Cleared 'main' app log.");
    }
}
