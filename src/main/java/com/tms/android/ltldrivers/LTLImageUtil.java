package com.tms.android.ltldrivers;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.tms.android.lib.ImageUtil_DPHE;
import com.tms.android.lib.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Properties;

/**
 * LTL Driver app specific image processor utility.
 */
public class LTLImageUtil {

    /**
     * Subfolder of external storage that holds both the moved originals and their processed copies
     * and properties files.
     */
    private static final String imageProcDirName = "ImageProc";

    // this is where the original files go
    private File mImageDir;

    /**
     * Filter names are stored as plain strings under the "filter" key in the properties file.
     */
    public static final String FILTER_GRAYSCALE = "Grayscale";
    public static final String FILTER_ADAPTIVE = "Adaptive";
    public static final String FILTER_EDGEDETECT = "EdgeDetect";
    public static final String FILTER_EDGESUBTRACT = "EdgeSubtract";

    /**
     * Same text as FILTER_GRAYSCALE; the two are told apart only by being stored under "depth"
     * rather than "filter".
     */
    public static final String DEPTH_GRAYSCALE = "Grayscale";
    public static final String DEPTH_BW_1BPP = "BW";

    /**
     * @return The absolute path to the directory where our source/processed images reside.
     */
    public String getImageProcDir() {

        File sdCard = Environment.getExternalStorageDirectory();
        // Reassigned on every call, so later saves follow the current external storage root.
        mImageDir = new File(sdCard, imageProcDirName);

        // mkdir() creates only the last level, and its result is ignored; the path is returned
        // either way.
        if (!mImageDir.exists())
            mImageDir.mkdir();

        return mImageDir.getAbsolutePath();
    }

    /**
     * Mimic moving a photo: copies the original into the image processing directory
     * and deletes the original.
     * @param ctx Application context.
     * @param originalUri URI of the original file.
     */
    public void movePhotoToDir(Context ctx, Uri originalUri) {
        Log.d(Util.getTag(), "movePhotoToDir() called with: " + "ctx = [" + ctx + "], originalUri = [" + originalUri + "]");
        // The URI is resolved to a file system path because the copy works on File objects, not on
        // content streams.
        File originalImageFile = new File(ImageUtil_DPHE.getImagePath(ctx.getContentResolver(), originalUri));

        File copiedImageFile = new File(mImageDir, originalImageFile.getName());

        copyFile(originalImageFile, copiedImageFile);
        // The original is deleted only once a complete copy exists, which gives the move semantics.
        if (!copiedImageFile.exists() || copiedImageFile.length() != originalImageFile.length()) {
            Log.e(Util.getTag(), "movePhotoToDir: copy of [" + originalImageFile.getAbsolutePath() + "] incomplete, original kept.");
            return;
        }
        originalImageFile.delete();

        Log.i(Util.getTag(), "movePhotoToDir: moved [" + originalImageFile.getAbsolutePath() + "] to [" + copiedImageFile.getAbsolutePath() + "].");
    }

    /**
     * Copies one file to another, overwriting the target if it already exists.
     */
    private void copyFile(File originalPath, File tempPath) {
        FileChannel src = null;
        FileChannel dst = null;
        try {
            src = new FileInputStream(originalPath).getChannel();
            dst = new FileOutputStream(tempPath).getChannel();
            // Copies the whole file from position 0; FileOutputStream has already truncated any
            // existing target.
            dst.transferFrom(src, 0, src.size());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (src != null) {
                try {
                    src.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (dst != null) {
                try {
                    dst.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Save a copy of our processed image along with a properties file describing it.
     *
     * @param originalImageFilename The original image filename on the SD card that was processed.
     * @param processedImage        The final bitmap image after processing.
     * @param filter                The image processing filter to apply *string*
     * @param colorDepth            The color depth to save *string*
     * @return true if successful, otherwise false.
     */
    public boolean saveProcessedVersion(String originalImageFilename, Bitmap processedImage, String filter, String colorDepth) {
        boolean result = false;

        try {
            // processed_blah.jpg
            String processedFilename = "processed_" + originalImageFilename;
            // props_blah.jpg
            String propertiesFilename = "props_" + originalImageFilename;
            File processedImageFile = new File(mImageDir, processedFilename);
            FileOutputStream stream = new FileOutputStream(processedImageFile);
            // Saved as JPEG at quality 95, whatever format the original file had.
            try {
                processedImage.compress(Bitmap.CompressFormat.JPEG, 95, new BufferedOutputStream(stream));
            } finally {
                stream.close();
            }
            // Save the properties file that goes with the image.
            Properties p = new Properties();
            p.setProperty("filter", filter);
            p.setProperty("depth", colorDepth);
            // The original filename becomes the comment line at the top of the properties file.
            FileOutputStream propsStream = new FileOutputStream(new File(mImageDir, propertiesFilename));
            try {
                p.store(propsStream, originalImageFilename);
            } finally {
                propsStream.close();
            }

            result = true;
        } catch (Exception ex) {
            Log.e(Util.getTag(), "Unable to save processed version of image [" + originalImageFilename + "]", ex);
        }

        return result;
    }

    /**
     * Cleanup after image processing; currently does nothing.
     *
     * @return always true
     */
    public boolean cleanUp() {

        return true;
    }

}
