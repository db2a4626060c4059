/*
 * Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter (GPUImage for Android 1.x, an OpenGL ES image filter
 * library; the registry serves only 2.x, whose packages differ, and there is no GPU here).
 * Scales each channel's distance from mid-gray by the contrast, as the real shader does.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Changes the contrast: 0.0 to 4.0, 1.0 leaves the image as it is.
 */
public class GPUImageContrastFilter extends GPUImageFilter {

    private final float mContrast;

    public GPUImageContrastFilter() {
        this(1.2f);
    }

    public GPUImageContrastFilter(float contrast) {
        mContrast = contrast;
    }

    @Override
    protected void apply(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = clamp(((((c >> 16) & 0xff) / 255f - 0.5f) * mContrast + 0.5f) * 255f);
            int g = clamp(((((c >> 8) & 0xff) / 255f - 0.5f) * mContrast + 0.5f) * 255f);
            int b = clamp((((c & 0xff) / 255f - 0.5f) * mContrast + 0.5f) * 255f);
            pixels[i] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
        }
    }

    @Override
    public String toString() {
        return "GPUImageContrastFilter(" + mContrast + ")";
    }
}
