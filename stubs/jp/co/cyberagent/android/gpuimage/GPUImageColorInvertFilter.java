/*
 * Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter (GPUImage for Android 1.x, an OpenGL ES image filter
 * library; the registry serves only 2.x, whose packages differ, and there is no GPU here).
 * Inverts each colour channel, as the real shader does.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Inverts the colours.
 */
public class GPUImageColorInvertFilter extends GPUImageFilter {

    public GPUImageColorInvertFilter() {
    }

    @Override
    protected void apply(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (pixels[i] & 0xff000000) | (~pixels[i] & 0x00ffffff);
        }
    }
}
