/*
 * Stand-in for org.beyka.tiffbitmapfactory.TiffSaver (TiffBitmapFactory, a native TIFF library for Android
 * that cannot run on the JVM). It really writes the TIFF, in Java (TiffWriter): saveBitmap writes a one-page
 * file and appendBitmap adds a page to it, uncompressed or LZW as 8-bit RGB, or CCITT Group 4 as black and
 * white, with the resolution, author and copyright of the options.
 */
package org.beyka.tiffbitmapfactory;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Writes Bitmaps to TIFF files.
 */
public class TiffSaver {

    private static final String TAG = "TiffSaver";

    private TiffSaver() {
    }

    /**
     * How a page is written: compression, resolution and the author and copyright tags.
     */
    public static class SaveOptions {
        public CompressionScheme compressionScheme = CompressionScheme.NONE;
        public ResolutionUnit resUnit = ResolutionUnit.NONE;
        public float xResolution = 0f;
        public float yResolution = 0f;
        public String author;
        public String copyright;

        public SaveOptions() {
        }
    }

    /** Writes the bitmap as a new one-page TIFF file at destination, replacing any file there. */
    public static boolean saveBitmap(String destination, Bitmap bmp, SaveOptions options) {
        return write(new File(destination), bmp, options, false);
    }

    /** Adds the bitmap as a new last page of the TIFF file; writes a new file when there is none. */
    public static boolean appendBitmap(File destination, Bitmap bmp, SaveOptions options) {
        return write(destination, bmp, options, true);
    }

    private static boolean write(File destination, Bitmap bmp, SaveOptions options, boolean append) {
        if (bmp == null) {
            throw new NullPointerException("Bitmap is null");
        }
        if (options == null) {
            options = new SaveOptions();
        }
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            TiffWriter.Page page = TiffWriter.encode(pixels, width, height, options.compressionScheme.code,
                    options.resUnit.code, options.xResolution, options.yResolution, options.author, options.copyright);
            if (append) {
                TiffWriter.append(destination, page);
            } else {
                TiffWriter.write(destination, page);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Unable to write " + destination, e);
            return false;
        }
    }
}
