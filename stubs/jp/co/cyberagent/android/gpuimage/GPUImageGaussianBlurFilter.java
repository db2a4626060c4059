/*
 * Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter (GPUImage for Android 1.x, an OpenGL ES image filter
 * library; the registry serves only 2.x, whose packages differ, and there is no GPU here).
 * The stand-in passes the image through unchanged.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Blurs the image with a Gaussian kernel.
 */
public class GPUImageGaussianBlurFilter extends GPUImageFilter {

    private final float mBlurSize;

    public GPUImageGaussianBlurFilter(float blurSize) {
        mBlurSize = blurSize;
    }
}
