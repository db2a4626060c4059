/*
 * Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter (GPUImage for Android 1.x, an OpenGL ES image filter
 * library; the registry serves only 2.x, whose packages differ, and there is no GPU here).
 * The stand-in passes the image through unchanged.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Multiplies colours by a 4x4 matrix, the identity by default.
 */
public class GPUImageColorMatrixFilter extends GPUImageFilter {

    public GPUImageColorMatrixFilter() {
    }
}
