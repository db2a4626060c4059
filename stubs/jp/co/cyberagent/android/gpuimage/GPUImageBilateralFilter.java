/*
 * Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageBilateralFilter (GPUImage for Android 1.x, an OpenGL ES image filter
 * library; the registry serves only 2.x, whose packages differ, and there is no GPU here).
 * The stand-in passes the image through unchanged.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Smooths the image while keeping edges.
 */
public class GPUImageBilateralFilter extends GPUImageFilter {

    public GPUImageBilateralFilter() {
    }
}
