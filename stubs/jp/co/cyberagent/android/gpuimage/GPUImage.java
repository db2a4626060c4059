/*
 * Stand-in for jp.co.cyberagent.android.gpuimage.GPUImage (GPUImage for Android 1.x, an OpenGL ES image filter
 * library; the registry serves only 2.x, whose packages differ, and there is no GPU here).
 * The stand-in renders on the CPU: each filter of the chain maps the bitmap's pixels, and filters with
 * no simple per-pixel form pass them through unchanged.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Applies a filter to a bitmap.
 */
public class GPUImage {

    private final Context mContext;
    private GPUImageFilter mFilter = new GPUImageFilter();
    private Bitmap mCurrentBitmap;

    public GPUImage(Context context) {
        mContext = context;
    }

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter != null ? filter : new GPUImageFilter();
    }

    public void setImage(Bitmap bitmap) {
        mCurrentBitmap = bitmap;
    }

    /** The image set with setImage, filtered, as a new bitmap; null when no image was set. */
    public Bitmap getBitmapWithFilterApplied() {
        return getBitmapWithFilterApplied(mCurrentBitmap);
    }

    /** The given bitmap, filtered, as a new ARGB_8888 bitmap of the same size. */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        mFilter.apply(pixels);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
