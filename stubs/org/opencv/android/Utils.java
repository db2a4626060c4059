/*
 * Stand-in for org.opencv.android.Utils (OpenCV 3 Android API). The real one copies pixels between a
 * Bitmap and native Mat memory in native code that cannot run on the JVM; this stand-in copies them in
 * Java. A Bitmap becomes a CV_8UC4 Mat in R, G, B, A order with premultiplied colour, as the real one gives,
 * and a Mat is written into any bitmap of its size, immutable ones too, as the real one does.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import java.lang.reflect.Method;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Copies between Android Bitmaps and Mats.
 */
public class Utils {

    private Utils() {
    }

    /** Fills mat with the bitmap's pixels as a height x width CV_8UC4 image (R, G, B, A). */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        if (bmp == null || mat == null) {
            throw new IllegalArgumentException("bmp == null || mat == null");
        }
        Bitmap.Config config = bmp.getConfig();
        if (config != Bitmap.Config.ARGB_8888 && config != Bitmap.Config.RGB_565) {
            throw new IllegalArgumentException("Only ARGB_8888 and RGB_565 bitmaps are supported");
        }
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] data = new byte[pixels.length * 4];
        for (int i = 0, p = 0; i < pixels.length; i++, p += 4) {
            int color = pixels[i];
            int a = color >>> 24;
            int r = (color >> 16) & 0xff;
            int g = (color >> 8) & 0xff;
            int b = color & 0xff;
            if (a != 255) {
                r = (r * a + 127) / 255;
                g = (g * a + 127) / 255;
                b = (b * a + 127) / 255;
            }
            data[p] = (byte) r;
            data[p + 1] = (byte) g;
            data[p + 2] = (byte) b;
            data[p + 3] = (byte) a;
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, data);
    }

    /**
     * Writes a CV_8UC1 (gray), CV_8UC3 (R, G, B) or CV_8UC4 (R, G, B, A premultiplied) mat into a bitmap of
     * the same size.
     */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        if (mat == null || bmp == null) {
            throw new IllegalArgumentException("mat == null || bmp == null");
        }
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        if (mat.rows() != height || mat.cols() != width) {
            throw new IllegalArgumentException("Mat size " + mat.cols() + "x" + mat.rows()
                    + " does not match the bitmap's " + width + "x" + height);
        }
        int channels = mat.channels();
        if (mat.type() != CvType.CV_8UC1 && mat.type() != CvType.CV_8UC3 && mat.type() != CvType.CV_8UC4) {
            throw new IllegalArgumentException("Only CV_8UC1, CV_8UC3 and CV_8UC4 Mats are supported");
        }
        byte[] data = new byte[width * height * channels];
        mat.get(0, 0, data);
        int[] pixels = new int[width * height];
        for (int i = 0, p = 0; i < pixels.length; i++, p += channels) {
            int r;
            int g;
            int b;
            int a = 255;
            if (channels == 1) {
                r = data[p] & 0xff;
                g = r;
                b = r;
            } else {
                r = data[p] & 0xff;
                g = data[p + 1] & 0xff;
                b = data[p + 2] & 0xff;
                if (channels == 4) {
                    a = data[p + 3] & 0xff;
                    if (a == 0) {
                        r = 0;
                        g = 0;
                        b = 0;
                    } else if (a != 255) {
                        r = Math.min(255, (r * 255 + a / 2) / a);
                        g = Math.min(255, (g * 255 + a / 2) / a);
                        b = Math.min(255, (b * 255 + a / 2) / a);
                    }
                }
            }
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        if (bmp.isMutable()) {
            bmp.setPixels(pixels, 0, width, 0, 0, width, height);
        } else {
            writeImmutable(bmp, pixels, width, height);
        }
    }

    /**
     * The real library writes the pixel memory of any bitmap, immutable ones too, from native code. Bitmap's
     * Java API refuses that, so on the JVM, where the bitmap is Robolectric's, the stand-in lifts the
     * bitmap's immutable flag for the write and then sets it again.
     */
    private static void writeImmutable(Bitmap bmp, int[] pixels, int width, int height) {
        Object shadow;
        Method setMutable;
        try {
            Class<?> shadowApi = Class.forName("org.robolectric.shadow.api.Shadow");
            shadow = shadowApi.getMethod("extract", Object.class).invoke(null, bmp);
            setMutable = shadow.getClass().getMethod("setMutable", boolean.class);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Not on Robolectric: the Bitmap API itself reports the immutable bitmap.
            bmp.setPixels(pixels, 0, width, 0, 0, width, height);
            return;
        }
        try {
            setMutable.invoke(shadow, true);
            try {
                bmp.setPixels(pixels, 0, width, 0, 0, width, height);
            } finally {
                setMutable.invoke(shadow, false);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to write the immutable bitmap", e);
        }
    }
}
