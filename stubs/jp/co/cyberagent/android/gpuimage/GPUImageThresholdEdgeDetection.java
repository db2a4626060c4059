/*
 * Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageThresholdEdgeDetection (GPUImage for Android 1.x, an OpenGL ES image filter
 * library; the registry serves only 2.x, whose packages differ, and there is no GPU here).
 * The stand-in passes the image through unchanged.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Marks edges with the Sobel operator and a threshold.
 */
public class GPUImageThresholdEdgeDetection extends GPUImageFilter {

    private float mLineSize = 1.0f;
    private float mThreshold = 0.9f;

    public GPUImageThresholdEdgeDetection() {
    }

    public void setLineSize(float size) {
        mLineSize = size;
    }

    public void setThreshold(float threshold) {
        mThreshold = threshold;
    }
}
