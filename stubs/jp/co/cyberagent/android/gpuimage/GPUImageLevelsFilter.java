/*
 * Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter (GPUImage for Android 1.x, an OpenGL ES image filter
 * library; the registry serves only 2.x, whose packages differ, and there is no GPU here).
 * The stand-in passes the image through unchanged.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Adjusts the input levels of each channel.
 */
public class GPUImageLevelsFilter extends GPUImageFilter {

    private float mMin = 0.0f;
    private float mMid = 1.0f;
    private float mMax = 1.0f;

    public GPUImageLevelsFilter() {
    }

    public void setMin(float min, float mid, float max) {
        mMin = min;
        mMid = mid;
        mMax = max;
    }
}
