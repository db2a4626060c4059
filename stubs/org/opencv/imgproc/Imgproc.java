/*
 * Stand-in for org.opencv.imgproc.Imgproc (OpenCV 3 Java API). OpenCV's Android build runs these in native
 * code that cannot run on the JVM; this stand-in does the same pixel work in plain Java for 8-bit images:
 * cvtColor to gray, GaussianBlur and adaptiveThreshold, with OpenCV's kernels, borders and rounding.
 */
package org.opencv.imgproc;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;

/**
 * Image processing functions.
 */
public class Imgproc {

    public static final int COLOR_BGR2GRAY = 6;

    public static final int COLOR_RGBA2GRAY = 11;

    public static final int ADAPTIVE_THRESH_GAUSSIAN_C = 1;

    public static final int THRESH_BINARY = 0;

    private Imgproc() {
    }

    /**
     * Converts a 3- or 4-channel image to one gray channel (Y = 0.114 B + 0.587 G + 0.299 R), with channel 0
     * taken as blue and 2 as red for COLOR_BGR2GRAY, and the other way round for COLOR_RGBA2GRAY; channel 1 is
     * green and a fourth channel is ignored. src and dst may be the same Mat.
     */
    public static void cvtColor(Mat src, Mat dst, int code) {
        if (code != COLOR_BGR2GRAY && code != COLOR_RGBA2GRAY) {
            throw new IllegalArgumentException("Unsupported color conversion code " + code);
        }
        int blue = code == COLOR_BGR2GRAY ? 0 : 2;
        int channels = src.channels();
        if (channels != 3 && channels != 4) {
            throw new IllegalArgumentException("Invalid number of channels in input image: " + channels);
        }
        int rows = src.rows();
        int cols = src.cols();
        byte[] in = new byte[rows * cols * channels];
        src.get(0, 0, in);
        byte[] out = new byte[rows * cols];
        // OpenCV's fixed-point weights, 15 fractional bits, rounded.
        final int b2y = 3735;
        final int g2y = 19235;
        final int r2y = 9798;
        for (int i = 0, p = 0; i < out.length; i++, p += channels) {
            int b = in[p + blue] & 0xff;
            int g = in[p + 1] & 0xff;
            int r = in[p + 2 - blue] & 0xff;
            out[i] = (byte) ((b * b2y + g * g2y + r * r2y + (1 << 14)) >> 15);
        }
        dst.create(rows, cols, CvType.CV_8UC1);
        dst.put(0, 0, out);
    }

    /**
     * Smooths each channel with a Gaussian kernel of size ksize (odd width and height; 0 derives it from
     * sigmaX). sigmaX 0 derives sigma from the size. Edges reflect without repeating the edge pixel
     * (gfedcb|abcdefgh|gfedcba). src and dst may be the same Mat.
     */
    public static void GaussianBlur(Mat src, Mat dst, Size ksize, double sigmaX) {
        int kw = (int) ksize.width;
        int kh = (int) ksize.height;
        if (kw <= 0 && sigmaX > 0) {
            kw = (int) Math.round(sigmaX * 3 * 2 + 1) | 1;
        }
        if (kh <= 0 && sigmaX > 0) {
            kh = (int) Math.round(sigmaX * 3 * 2 + 1) | 1;
        }
        if (kw <= 0 || kh <= 0 || kw % 2 == 0 || kh % 2 == 0) {
            throw new IllegalArgumentException("ksize.width > 0 && ksize.width % 2 == 1 && ksize.height > 0 && ksize.height % 2 == 1");
        }
        int rows = src.rows();
        int cols = src.cols();
        int channels = src.channels();
        byte[] in = new byte[rows * cols * channels];
        src.get(0, 0, in);
        double[] values = new double[in.length];
        for (int i = 0; i < in.length; i++) {
            values[i] = in[i] & 0xff;
        }
        double[] smoothed = separableFilter(values, rows, cols, channels,
                gaussianKernel(kw, sigmaX), gaussianKernel(kh, sigmaX), false);
        byte[] out = new byte[in.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) saturate(Math.floor(smoothed[i] + 0.5));
        }
        dst.create(rows, cols, src.type());
        dst.put(0, 0, out);
    }

    /**
     * Sets each pixel of a one-channel image to maxValue when it is above the Gaussian-weighted mean of its
     * blockSize x blockSize neighbourhood minus C, else to 0 (THRESH_BINARY with ADAPTIVE_THRESH_GAUSSIAN_C).
     * The neighbourhood repeats the edge pixels beyond the border. src and dst may be the same Mat.
     */
    public static void adaptiveThreshold(Mat src, Mat dst, double maxValue, int adaptiveMethod, int thresholdType,
                                         int blockSize, double C) {
        if (src.type() != CvType.CV_8UC1) {
            throw new IllegalArgumentException("adaptiveThreshold needs a one-channel 8-bit image");
        }
        if (blockSize % 2 != 1 || blockSize <= 1) {
            throw new IllegalArgumentException("blockSize % 2 == 1 && blockSize > 1");
        }
        if (adaptiveMethod != ADAPTIVE_THRESH_GAUSSIAN_C) {
            throw new IllegalArgumentException("Unknown/unsupported adaptive threshold method " + adaptiveMethod);
        }
        if (thresholdType != THRESH_BINARY) {
            throw new IllegalArgumentException("Unknown/unsupported threshold type " + thresholdType);
        }
        int rows = src.rows();
        int cols = src.cols();
        byte[] in = new byte[rows * cols];
        src.get(0, 0, in);
        byte[] out = new byte[in.length];
        if (maxValue >= 0) {
            int imaxval = saturate(Math.rint(maxValue));
            int idelta = (int) Math.ceil(C);
            double[] values = new double[in.length];
            for (int i = 0; i < in.length; i++) {
                values[i] = in[i] & 0xff;
            }
            double[] kernel = gaussianKernel(blockSize, 0);
            double[] mean = separableFilter(values, rows, cols, 1, kernel, kernel, true);
            for (int i = 0; i < in.length; i++) {
                int m = saturate(Math.rint(mean[i]));
                out[i] = (byte) (((in[i] & 0xff) - m > -idelta) ? imaxval : 0);
            }
        }
        dst.create(rows, cols, CvType.CV_8UC1);
        dst.put(0, 0, out);
    }

    /** OpenCV's getGaussianKernel: fixed kernels for small odd sizes with sigma <= 0, else sampled. */
    static double[] gaussianKernel(int n, double sigma) {
        if (sigma <= 0) {
            switch (n) {
                case 1:
                    return new double[] {1.0};
                case 3:
                    return new double[] {0.25, 0.5, 0.25};
                case 5:
                    return new double[] {0.0625, 0.25, 0.375, 0.25, 0.0625};
                case 7:
                    return new double[] {0.03125, 0.109375, 0.21875, 0.28125, 0.21875, 0.109375, 0.03125};
                default:
                    break;
            }
        }
        double s = sigma > 0 ? sigma : ((n - 1) * 0.5 - 1) * 0.3 + 0.8;
        double scale = -0.5 / (s * s);
        double[] kernel = new double[n];
        double sum = 0;
        for (int i = 0; i < n; i++) {
            double x = i - (n - 1) * 0.5;
            kernel[i] = Math.exp(scale * x * x);
            sum += kernel[i];
        }
        for (int i = 0; i < n; i++) {
            kernel[i] /= sum;
        }
        return kernel;
    }

    /** Filters rows with kx, then columns with ky. replicate picks the border: aaa|abc or cb|abc (reflect 101). */
    private static double[] separableFilter(double[] in, int rows, int cols, int channels,
                                            double[] kx, double[] ky, boolean replicate) {
        int rx = kx.length / 2;
        int ry = ky.length / 2;
        double[] horizontal = new double[in.length];
        for (int y = 0; y < rows; y++) {
            int rowStart = y * cols;
            for (int x = 0; x < cols; x++) {
                for (int c = 0; c < channels; c++) {
                    double sum = 0;
                    for (int k = -rx; k <= rx; k++) {
                        int xx = border(x + k, cols, replicate);
                        sum += kx[k + rx] * in[(rowStart + xx) * channels + c];
                    }
                    horizontal[(rowStart + x) * channels + c] = sum;
                }
            }
        }
        double[] out = new double[in.length];
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                for (int c = 0; c < channels; c++) {
                    double sum = 0;
                    for (int k = -ry; k <= ry; k++) {
                        int yy = border(y + k, rows, replicate);
                        sum += ky[k + ry] * horizontal[(yy * cols + x) * channels + c];
                    }
                    out[(y * cols + x) * channels + c] = sum;
                }
            }
        }
        return out;
    }

    private static int border(int p, int length, boolean replicate) {
        if (p >= 0 && p < length) {
            return p;
        }
        if (replicate || length == 1) {
            return p < 0 ? 0 : length - 1;
        }
        while (p < 0 || p >= length) {
            if (p < 0) {
                p = -p;
            }
            if (p >= length) {
                p = 2 * length - 2 - p;
            }
        }
        return p;
    }

    private static int saturate(double value) {
        return value < 0 ? 0 : value > 255 ? 255 : (int) value;
    }
}
