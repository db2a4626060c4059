/*
 * Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageSubtractBlendFilter (GPUImage for Android 1.x, an OpenGL ES image filter
 * library; the registry serves only 2.x, whose packages differ, and there is no GPU here).
 * The stand-in passes the image through unchanged.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Subtracts a second image, set with setBitmap, from the input.
 */
public class GPUImageSubtractBlendFilter extends GPUImageFilter {

    private Bitmap mBitmap;

    public GPUImageSubtractBlendFilter() {
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
