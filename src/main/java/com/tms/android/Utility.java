package com.tms.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.tms.android.imaging.ThumbnailGridViewAdapter_DPHE;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.DBHelper;
import com.tms.android.lib.models.RowFreightGroup;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.ltldrivers.LTLAssignmentActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;

import org.beyka.tiffbitmapfactory.CompressionScheme;
import org.beyka.tiffbitmapfactory.ResolutionUnit;
import org.beyka.tiffbitmapfactory.TiffSaver;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class Utility {

    private static final String LOG_TAG = Utility.class.getSimpleName();

    public static final String CURRENT_MOVE = "current_move";

    public static void setRefreshMovement(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // apply() writes asynchronously; the new value is visible to readers of this
        // SharedPreferences at once.
        Log.d(Util.getTag(), "KEY_PREF_REFRESH_MOVE = [" + sp.getBoolean("pref_refreshCurrentMovement", false) + "]; about to set to TRUE.");
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean("pref_refreshCurrentMovement", Boolean.TRUE);
        spe.apply();
    }

    public static void clearRefreshMovement(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Log.d(Util.getTag(), "KEY_PREF_REFRESH_MOVE = [" + sp.getBoolean("pref_refreshCurrentMovement", false) + "] about to set to FALSE.");

        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean("pref_refreshCurrentMovement", Boolean.FALSE);
        spe.apply();
    }

    /**
     * Passing null removes the key, so getCurrentMovement then returns null.
     */
    public static void setCurrentMovement(Context context, RowMovement rowMovement) {
        Log.d(Util.getTag(),"setCurrentMovement() called with: rowMovement = [" + rowMovement + "]");

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor spe = sp.edit();
        if (rowMovement != null) {
            spe.putString(context.getString(R.string.pref_current_movement), objectToString(rowMovement));
        } else {
            spe.remove(context.getString(R.string.pref_current_movement));
        }
        spe.apply();
    }

    public static RowMovement getCurrentMovement(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key yields null. A stored object of another Serializable type throws
        // ClassCastException here.
        RowMovement rm = (RowMovement) stringToObject(sp.getString(context.getString(R.string.pref_current_movement), null));

        Log.d(Util.getTag(),"Utility.getCurrentMovement: rowMovement=["+rm+"]");

        return rm;
    }

    /**
     * Applies logged field changes to the cached movement in the order the cursor returns them, so
     * a later record for the same field overwrites an earlier one. Any exception, such as no
     * cached movement or a freight group whose order isn't found, returns false and skips the
     * re-save, leaving the stored movement unchanged.
     */
    public static boolean replayTransactionLog(Context context) {

        boolean retval = true;
        Cursor transactionLogRecord = null;

        try {

            RowMovement rowMovement = getCurrentMovement(context);

            transactionLogRecord = DBHelper.getInstance(context).getLTLLogRecords(rowMovement);

            transactionLogRecord.moveToFirst();

            while (!transactionLogRecord.isAfterLast()) {

                String objName = transactionLogRecord.getString(transactionLogRecord.getColumnIndex("obj_name"));
                String objID = transactionLogRecord.getString(transactionLogRecord.getColumnIndex("obj_id"));
                String fieldName = transactionLogRecord.getString(transactionLogRecord.getColumnIndex("field_name"));
                String value = transactionLogRecord.getString(transactionLogRecord.getColumnIndex("value"));

                Log.d(Util.getTag(), "Transaction log: obj_name=[" + objName + "], obj_id=[" + objID + "], field_name=[" + fieldName + "], value=[" + value + "], ");

                // Records whose obj_name is neither "stop" nor "freight_group" are ignored.
                if (objName.equals("stop")) {
                    // Convert the pro number to a stop ID
                    RowStop rowStop = rowMovement.getStopById(getId(objID, objName, rowMovement));

                    // A record where the stop itself doesn't exist in the move. For example,
                    // this could be a previous stop this driver created where the key field
                    // has a reference to the preceding stop. When this happens, we need to
                    // insert a new stop.
                    if (rowStop == null) {
                        // Only a __prevStopId record creates a stop. Other fields logged for that
                        // stop before its __prevStopId record are dropped, and later ones then
                        // find the inserted stop.
                        insertNewStop(objID, fieldName, value, rowMovement);

                    } else if ( (fieldName.equals("actual_arrival")) || (fieldName.equals("actual_departure")) || (fieldName.equals("__startedDate")) || (fieldName.equals("__completedDate")) ) {

                        if ( (value != null) && (!value.isEmpty()) ) {
                            // Dates are logged as epoch milliseconds; null or an empty value
                            // clears the date.
                            Date d = new Date(Long.parseLong(value));
                            rowStop.setDateTime(fieldName, d);
                        } else {
                            rowStop.setDateTime(fieldName, null);
                        }

                    } else if (fieldName.startsWith("__has")) {
                        // Anything but exactly "true", including null, stores false.
                        rowStop.setBoolean(fieldName, "true".equals(value));

                    } else{

                        // Do not set the 'previous stop ID', because that will be managed by code.
                        if (!fieldName.equals("__prevStopId")) {

                            rowStop.setString(fieldName, value);
                        }

                    }

                } else if (objName.equals("freight_group")) {

                    // Convert the pro number to an order number
                    RowOrders rowOrder = findOrderInMove(rowMovement.getOrders(), getId(objID, objName, rowMovement));

                    // findOrderInMove returns null when no order matches, which throws here and
                    // makes the replay return false.
                    RowFreightGroup rowFreightGroup = rowOrder.getFreightGroup();

                    rowFreightGroup.setString(fieldName, value);

                }

                // Move to the next record
                transactionLogRecord.moveToNext();
            }

            if (!transactionLogRecord.isClosed()) {
                transactionLogRecord.close();
            }

            // Re-save the movement
            Utility.setCurrentMovement(context, rowMovement);

        } catch (Exception ex) {
            Log.e(Util.getTag(), "Replaying LTL transaction log failed.", ex);

            retval = false;
        } finally {
            if ((transactionLogRecord != null) && (!transactionLogRecord.isClosed())) {
                transactionLogRecord.close();
            }
        }

        return retval;

    } // replayTransactionLog()

    /**
     * Returns the first order whose "id" equals orderID, or null.
     */
    private static RowOrders findOrderInMove(List<RowOrders> orders, String orderID) {
        RowOrders retOrder = null;

        for (int i = 0; i < orders.size(); i++) {
            RowOrders orderRow = orders.get(i);

            if (orderRow.getString("id").equals(orderID)) {
                retOrder = orders.get(i);
                break;
            }
        }

        return retOrder;

    } // findOrderInMove()

    /**
     * Maps a logged ID to a stop ID or order ID in the move. An ID without "-" is returned
     * unchanged. With "-", the part before the first dash is a pro number and the part after it is
     * a destination ZIP. "" means no match, and so does a three-part ID such as "a-b-c", which
     * fits neither branch.
     */
    private static String getId(String proNumber, String objName, RowMovement move) {
        String retID = "";

        // Determine whether the Pro Number is actually already an order ID or stop ID. If so, just return the ID.
        if (proNumber.contains("-")) {
            if (objName.equals("freight_group")) {
                for (int i=0; i<move.getOrders().size(); i++) {
                    RowOrders r = move.getOrders().get(i);

                    if (r.getFreightGroup().getString("lme_order_id").equals(proNumber)) {
                        return proNumber;
                    }
                }
            } else if (objName.equals("stop")) {
                for (int i=0; i<move.getStops().size(); i++) {
                    RowStop rs = move.getStopById(proNumber);

                    if (rs != null) {
                        if (rs.isPickup()) {
                            return proNumber;
                        }
                    }
                }
            }

            String tokens[] = proNumber.split("-");
            // split drops trailing empty strings, so "12345-" gives one token and an ID made only
            // of dashes gives an empty array.
            if (tokens.length < 1) return "";

            // Find all orders that match the pro number
            List<RowOrders> validOrders = new ArrayList<>();
            for (int i=0; i<move.getOrders().size(); i++) {
                RowOrders r = move.getOrders().get(i);
                // Case where the pro number matches something in the move
                if (r.getFreightGroup().getProNumber().equals(tokens[0])) {
                    validOrders.add(r);
                }
            }

            // Exactly one order matches the pro number.
            if ( ((tokens.length == 1) || (tokens[1].isEmpty())) && (validOrders.size() == 1) )  {
                RowOrders r = validOrders.get(0);
                for (int i=0; i<move.getStops().size(); i++) {
                    RowStop stopRow = move.getStops().get(i);

                    if ( (stopRow.isPickup()) && (stopRow.getOrderId().equals(r.getString("id")) ) ) {
                        if (objName.equals("stop")) {
                            retID = stopRow.getId();
                        } else {
                            retID = r.getString("id");
                        }
                        break;
                    }
                }

            // Case where the ID carries a destination ZIP after the pro number.
            } else if ((tokens.length == 2) && (!tokens[1].isEmpty())) {

                // Find the order record where the pro number matches the first part of the ID,
                // and where the destination ZIP of its pickup stop matches the second part.
                for (int i=0; i<validOrders.size(); i++) {
                    RowOrders r = validOrders.get(i);

                    for (int j=0; j<move.getStops().size(); j++) {
                        RowStop stopRow = move.getStops().get(j);

                        if ( (stopRow.isPickup()) && (stopRow.getOrderId().equals(r.getString("id")) ) && (stopRow.get("__destinationZip").equals(tokens[1])) ) {
                            if (objName.equals("stop")) {
                                retID = stopRow.getId();
                            } else {
                                retID = r.getString("id");
                            }
                            return retID;
                        }
                    }
                }
            }

        } else {
            retID = proNumber;
        }

        return retID;

    } // getID()

    /**
     * Inserts a pickup stop, already marked arrived, directly after the pickup stop whose ID
     * equals the logged value. If no such stop exists, the move is left unchanged. The logged
     * object ID becomes both the stop ID and its order ID.
     */
    private static void insertNewStop(String exampleStopID, String retrievedField, String retrievedValue, RowMovement wMove) {

        // Only a 'previous stop ID' record leads to a new stop.
        if (!retrievedField.equals("__prevStopId")) {
            return;
        }

        String exampleOrderID = exampleStopID;

        Log.d(Util.getTag(), "insertNewStop: About to insert a new stop per the transaction log (exampleStopID=[" + retrievedValue + "]).");

        // Need to insert and additional stop when none exists. In this case, let's say that one
        // of the existing stops has a link to a preceding stop that is NOT in the move.

        RowStop rsAdded = new RowStop();
        RowStop rsFind;
        boolean foundBeforeStop = false;

        // Counts the stops passed before the match. A match at index 2 inserts the new stop at
        // index 3.
        int beforeStopIndex = 0;

        rsAdded.setString("id", exampleOrderID);
        rsAdded.setString("order_id", exampleOrderID);
        rsAdded.setString("stop_type", "PU");
        rsAdded.setBoolean("__hasArrived", true);

        // Find the pickup stop that the logged value refers to.
        for (int j = 0; j < wMove.getStops().size(); j++) {
            rsFind = wMove.getStops().get(j);

            if ( (rsFind.isPickup()) && (rsFind.getId().equals(retrievedValue)) ) {
                foundBeforeStop = true;

                // Copy the movement from the stop before
                rsAdded.setString("movement_id", rsFind.getString("movement_id"));

                // Copy the grouping key
                rsAdded.setString("__groupingKey", rsFind.getString("__groupingKey"));

                rsAdded.setString("sched_arrive_early", rsFind.getString("sched_arrive_early"));
                rsAdded.setString("sched_arrive_late", rsFind.getString("sched_arrive_late"));

                break;
            }

            beforeStopIndex++;
        }

        if (foundBeforeStop) {

            // Insert the new pickup-stop
            wMove.getStops().add(beforeStopIndex + 1, rsAdded);

            // Create the related order record ...
            RowOrders rowOrdersAdding = new RowOrders();
            rowOrdersAdding.setString("id", exampleOrderID);

            // Create an empty freight group
            RowFreightGroup freightGroups = new RowFreightGroup();
            freightGroups.setString("lme_order_id", exampleOrderID);

            // lme_order_id equals the order's own ID, so later freight_group records for this
            // order pass getId's first check unchanged.
            rowOrdersAdding.addChild("freightGroup", freightGroups);

            // Insert the new order row into the move
            wMove.getOrders().add(rowOrdersAdding);

        } // end if (foundBeforeStop)

    } // insertNewStop()

    public static boolean getLTLGroupStops(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // True when the preference has never been set.
        return sp.getBoolean(context.getString(R.string.pref_group_stops), true);
    }

    public static boolean getLTLShowClearedStops(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(context.getString(R.string.pref_clear_stops), true);
    }

    public static Uri getOutputMediaFileUri() {
        File mediaFile = getOutputMediaFile();
        return (mediaFile == null) ? null : Uri.fromFile(mediaFile);
    }

    /**
     * Returns null if the directory cannot be created. Names are unique only to the second, so two
     * calls within the same second return the same file.
     */
    private static File getOutputMediaFile() {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), Util.getTag());
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()) {
            if (! mediaStorageDir.mkdirs()) {
                Log.d(Util.getTag(), "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                "IMG_"+ timeStamp + ".jpg");

        return mediaFile;

    } // end getOutputMediaFile()

    public static byte[] encodeImage(Context context, ThumbnailGridViewAdapter_DPHE gridAdapter) {
        byte[] buffer = null;
        File fOut = null;
        FileInputStream fin = null;
        Bitmap sourceBmp;
        Bitmap[] sourceBmp2;

        try {
            // This is the filter that the user selected in Preferences. This is either 'Gray' or 'BW'.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

            String filter = sp.getString("filter", "Gray");

            // With no pages, null is returned before any folder or file is touched.
            if (gridAdapter.getItemCount() < 1) return buffer;

            // Create the required folders (if not already applicable)
            File file2 = new File(Environment.getExternalStorageDirectory() + "/tmp");
            if (!file2.exists()) {file2.mkdir();}
            File file = new File(Environment.getExternalStorageDirectory() + "/tmp/send");
            if (!file.exists()) {file.mkdir();};

            sourceBmp = gridAdapter.getItem(0).getThumbnail();

            // Apply filter
            if ("BW".equals(filter)) {
                // Any filter value other than "BW" falls back to grayscale.
                sourceBmp = applyAdaptiveThresholdFilter(sourceBmp);
            } else {
                sourceBmp = applyGrayscaleFilter(sourceBmp, context);
            }

            // User info for the header
            String freeformText = "";
            // The user and driver code go into the TIFF author field only when a user is logged
            // in.
            if (RowUsers.getCurrentUser() != null) {
                freeformText += "user=" + RowUsers.getCurrentUser();
                freeformText += " / driver=" + RowUsers.getCurrentUser().getTypeMasterCode();
            }

            TiffSaver.SaveOptions options = new TiffSaver.SaveOptions();

            options.author = "Northwind; " + freeformText;
            options.copyright = "(C) Northwind Systems; device=" + Build.BRAND + " " + Build.DEVICE + " " + Build.MODEL;
            options.resUnit = ResolutionUnit.INCH;

            // Resolution depends on the selected filter.
            if ("BW".equals(filter)) {
                // Group 4 fax coding works only on bilevel images, so it is paired with the
                // threshold filter at 200 dpi; grayscale pages use LZW at 72 dpi.
                options.xResolution = 200f;
                options.yResolution = 200f;
            } else {
                options.xResolution = 72f;
                options.yResolution = 72f;
            }

            // Compression scheme will be determined by image type.
            if ("BW".equals(filter)) {
                options.compressionScheme = CompressionScheme.CCITTFAX4;
            } else {
                options.compressionScheme = CompressionScheme.LZW;
            }

            // The first page creates the file, and later pages are appended to it with the same
            // options. The fixed path is reused on every call and deleted in finally.
            TiffSaver.saveBitmap(file + "/outFinal.tiff", sourceBmp, options);

            fOut = new File(file + "/outFinal.tiff");

            if (gridAdapter.getItemCount() > 1) {

                // add bitmaps to array

                sourceBmp2 = new Bitmap[gridAdapter.getItemCount()];

                for (int jj = 0; jj < gridAdapter.getItemCount(); jj++) {
                    sourceBmp2[jj] = gridAdapter.getItem(jj).getThumbnail();
                }

                for (int ii = 1; ii < sourceBmp2.length; ii++) { // start at 1 because the first page was already saved above.

                    Bitmap tmpBitmap = sourceBmp2[ii];

                    // Apply filter
                    if ("BW".equals(filter)) {
                        tmpBitmap = applyAdaptiveThresholdFilter(tmpBitmap);
                    } else {
                        tmpBitmap = applyGrayscaleFilter(tmpBitmap, context);
                    }

                    TiffSaver.appendBitmap(fOut, tmpBitmap , options);

                    // The filtered bitmap is recycled only when the filter returned a different
                    // bitmap, so the adapter's thumbnail stays intact.
                    if (tmpBitmap != sourceBmp2[ii]) {
                        tmpBitmap.recycle();
                    }
                }
            }

            System.gc();

            Log.e(Util.getTag(), "encodeImage: TIFF file size: " + fOut.length());

            fin = new FileInputStream(fOut.getAbsolutePath());

            buffer = new byte[(int) fin.getChannel().size()];
            fin.read(buffer);

        } catch (Exception ex) {
            Log.e(Util.getTag(context), "Unable to encode TIFF.", ex);
            buffer = null;
        } finally {

            // Dispose resources
            try {
                if (fin != null) { fin.close(); }
                // The temporary TIFF is deleted whether encoding succeeded or failed.
                if (fOut != null) { fOut.delete(); }

            } catch (Exception e) {
                Log.e(Util.getTag(context), "Failed to dispose resources.", e);
            }
        }

        return buffer;
    }

    private static Bitmap applyGrayscaleFilter(Bitmap originalBitmap, Context context) {
        // GrayScale Filter
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setImage(originalBitmap);
        GPUImageFilterGroup fg = new GPUImageFilterGroup();
        fg.addFilter(new GPUImageGrayscaleFilter());
        fg.addFilter(new GPUImageRGBFilter());
        gpuImage.setFilter(fg);
        Bitmap bmp = gpuImage.getBitmapWithFilterApplied(originalBitmap);

        return bmp;
    }

    private static Bitmap applyAdaptiveThresholdFilter(Bitmap originalBitmap) {
        // Adaptive Threshold Filter
        Mat imgOrg = new Mat();
        // Works on a copy so that matToBitmap does not overwrite the thumbnail held by the
        // adapter.
        Bitmap convertedBitmap = originalBitmap.copy(originalBitmap.getConfig(), originalBitmap.isMutable());
        Utils.bitmapToMat(convertedBitmap, imgOrg);
        Imgproc.cvtColor(imgOrg, imgOrg, Imgproc.COLOR_RGBA2GRAY);					//convert to gray image
        Imgproc.GaussianBlur(imgOrg, imgOrg, new Size(3,3), 0);		//reduce noise
        // OpenCV requires an odd blockSize above 1. Each pixel becomes 255 if it exceeds the
        // Gaussian-weighted mean of its 5x5 neighbourhood minus 4.0, and 0 otherwise.
        Imgproc.adaptiveThreshold (imgOrg,										//src
                imgOrg,											//dst
                255,											//maxValue
                Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C,				//adaptiveMethod
                Imgproc.THRESH_BINARY,							//thresholdType
                5,													//blockSize
                4.0);											//C
        Utils.matToBitmap(imgOrg, convertedBitmap);

        return convertedBitmap;
    }

    /**
     * Null or empty returns defaultValue; non-numeric text still throws NumberFormatException.
     */
    public static int parseInt(String intString, int defaultValue) {
        int ret = defaultValue;

        if ( (intString != null) && (!intString.isEmpty()) ) {
            ret = Integer.parseInt(intString);
        }

        return ret;
    }

    // Write the object to a Base64 string.
    private static String objectToString( Serializable o ) {
        // Null is returned if serialization fails. Base64.DEFAULT inserts line breaks, so
        // stringToObject must decode with the same flag.
        String retString = null;

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream( baos );
            oos.writeObject( o );
            oos.close();
            retString = Base64.encodeToString( baos.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return retString;
    }

    // Read the object from Base64 string.
    private static Serializable stringToObject( String s ) {
        if (s == null) {
            return null;
        }
        byte [] data = Base64.decode( s, Base64.DEFAULT );
        Serializable o = null;
        try {
            ObjectInputStream ois = new ObjectInputStream(
                    new ByteArrayInputStream(  data ) );
            o  = (Serializable) ois.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Clear the activity stack and return to the main assignment-list with a refresh
     * @param currentActivity   Current Activity.
     */
    public static void returnToAssignmentListWithRefresh(Activity currentActivity) {

        Intent in = new Intent(currentActivity, LTLAssignmentActivity.class);
        // When the assignment list is already in the stack, the activities above it are cleared
        // and, with SINGLE_TOP, that instance receives the intent in onNewIntent instead of being
        // recreated.
        in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        in.putExtra("refreshData", true);
        currentActivity.startActivity(in);
        currentActivity.finish();

    }

    /*
     * Constants
     */

    // FOR ALL ACTIVITIES
    public final static int VIEW_MODE = 0;
    public final static int ADD_MODE = 1;
    public final static int UPDATE_MODE = 2;

}
