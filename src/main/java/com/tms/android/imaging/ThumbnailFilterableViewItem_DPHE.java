package com.tms.android.imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tms.android.lib.Util;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A thumbnail view item
 */
public class ThumbnailFilterableViewItem_DPHE extends ThumbnailViewItem {
    private String mPathToOriginalJPG; //the path to the original photo
    private String mPathToProcessedJPG; //after processing, the path to it

    /**
     * The path to the processed photo starts out null
     */
    public ThumbnailFilterableViewItem_DPHE(String pathToOriginalJPG) {
        // The processed path stays null until setPathToProcessedJPG is called.
        this(pathToOriginalJPG, null);
    }

    /**
     * @param pathToOriginalJPG  the path to the original photo
     * @param pathToProcessedJPG after processing, the path to the processed photo
     */
    public ThumbnailFilterableViewItem_DPHE(String pathToOriginalJPG, String pathToProcessedJPG) {
        // The base is given nulls. Bitmap, thumbnail, path and type all come from the processed
        // path instead.
        super(null, null, null);
        Log.d(Util.getTag(), "ThumbnailFilterableViewItem_DPHE() called with: " +
                "pathToOriginalJPG = [" + pathToOriginalJPG + "], " +
                "pathToProcessedJPG = [" + pathToProcessedJPG + "]");

        mPathToOriginalJPG = pathToOriginalJPG;
        mPathToProcessedJPG = pathToProcessedJPG;
    }

    public void setPathToProcessedJPG(String pathToProcessedJPG) {
        Log.d(Util.getTag(), "setPathToProcessedJPG() called with: " +
                "pathToProcessedJPG = [" + pathToProcessedJPG + "]");

        mPathToProcessedJPG = pathToProcessedJPG;
    }

    /**
     * Checks for the existence of a file
     * @param pathToFile Path of the file
     * @throws FileNotFoundException if the photo cannot be found
     */
    private static void checkFileExists(String pathToFile) throws FileNotFoundException {
        Log.d(Util.getTag(), "checkFileExists() called with: pathToFile = [" + pathToFile + "]");

        File test = new File(pathToFile);
        if (!test.exists()) {
            throw new FileNotFoundException("Unable to find image at [" + pathToFile + "].");
        }
    }

    /**
     * @return a bitmap of the original photo
     */
    public Bitmap getOriginalBitmap() {
        Log.d(Util.getTag(), "getOriginalBitmap() called");

        return BitmapFactory.decodeFile(mPathToOriginalJPG);
    }

    /**
     * @return a bitmap of the processed photo
     */
    public Bitmap getProcessedBitmap() {
        Log.d(Util.getTag(), "getProcessedBitmap() called");

        // With no processed path this returns null; it does not fall back to the original photo.
        if (mPathToProcessedJPG != null) {
            return BitmapFactory.decodeFile(mPathToProcessedJPG);
        } else {
            return null;
        }
    }

    /**
     * This gets the processed jpg bitmap
     * @see ThumbnailViewItem#getBitmap()
     * @return Bitmap
     */
    @Override
    public Bitmap getBitmap() {
        Log.d(Util.getTag(), "getBitmap() called");
        // Each call decodes the whole file again; nothing is cached.
        return getProcessedBitmap();
    }

    @Override
    public Bitmap getThumbnail() {
        Log.d(Util.getTag(), "getThumbnail() called");

        // The thumbnail is the full-size processed image, not a scaled copy.
        return getProcessedBitmap();
    }

    /**
     * @return the path to the original jpg
     */
    public String getPathToOriginalJPG() {
        return mPathToOriginalJPG;
    }

    /**
     * @return the path to the processed jpg
     */
    public String getPathToProcessedJPG() {
        return mPathToProcessedJPG;
    }

    /**
     * @return the device path of the thumbnailed image.
     */
    @Override
    public String getPath() {
        return getPathToProcessedJPG();
    }

    @Override
    public String getType() {
        // Needs a processed path to be set; a null one throws here. For example "/d/p.png" gives
        // "image/png", and a path with no dot gives "txt".
        String path = getPathToProcessedJPG();
        if (!path.contains(".")) {
            return "txt";
        } else {
            return "image/" + path.substring(path.lastIndexOf(".")+1);
        }
    }
}
