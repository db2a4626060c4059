/*
 * Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter (GPUImage for Android 1.x, an OpenGL ES image filter
 * library; the registry serves only 2.x, whose packages differ, and there is no GPU here).
 * The stand-in passes the image through unchanged.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Blurs the image with a box kernel.
 */
public class GPUImageBoxBlurFilter extends GPUImageFilter {

    private final float mBlurSize;

    public GPUImageBoxBlurFilter(float blurSize) {
        mBlurSize = blurSize;
    }
}
