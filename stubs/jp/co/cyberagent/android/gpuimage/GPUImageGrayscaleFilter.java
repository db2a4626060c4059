/*
 * Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter (GPUImage for Android 1.x, an OpenGL ES image filter
 * library; the registry serves only 2.x, whose packages differ, and there is no GPU here).
 * Maps each pixel to its luminance (0.2125 R + 0.7154 G + 0.0721 B), as the real shader does.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Turns the image gray.
 */
public class GPUImageGrayscaleFilter extends GPUImageFilter {

    public GPUImageGrayscaleFilter() {
    }

    @Override
    protected void apply(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int y = clamp(0.2125f * ((c >> 16) & 0xff) + 0.7154f * ((c >> 8) & 0xff) + 0.0721f * (c & 0xff));
            pixels[i] = (c & 0xff000000) | (y << 16) | (y << 8) | y;
        }
    }
}
