/*
 * Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter (GPUImage for Android 1.x, an OpenGL ES image filter
 * library; the registry serves only 2.x, whose packages differ, and there is no GPU here).
 * The stand-in passes the image through unchanged.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Scales the red, green and blue channels (1.0 each by default).
 */
public class GPUImageRGBFilter extends GPUImageFilter {

    public GPUImageRGBFilter() {
    }
}
