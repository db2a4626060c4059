/*
 * Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageFilter (GPUImage for Android 1.x, an OpenGL ES image filter
 * library; the registry serves only 2.x, whose packages differ, and there is no GPU here).
 * In the stand-in a filter maps ARGB pixels on the CPU; this base filter leaves them as they are.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * The base filter, which passes the image through.
 */
public class GPUImageFilter {

    public GPUImageFilter() {
    }

    /** Maps the ARGB pixels in place. */
    protected void apply(int[] pixels) {
    }

    static int clamp(float value) {
        return value < 0f ? 0 : value > 255f ? 255 : Math.round(value);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
