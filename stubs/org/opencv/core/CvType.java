/*
 * Stand-in for org.opencv.core.CvType (OpenCV 3 Java API). OpenCV's Android build loads native code that
 * cannot run on the JVM; this stand-in, with Mat, Imgproc and Utils, does the called work in plain Java.
 * Only 8-bit unsigned element types exist here.
 */
package org.opencv.core;

/**
 * Element types of a Mat: depth plus channel count.
 */
public final class CvType {

    public static final int CV_8U = 0;
    public static final int CV_8UC1 = makeType(CV_8U, 1);
    public static final int CV_8UC3 = makeType(CV_8U, 3);
    public static final int CV_8UC4 = makeType(CV_8U, 4);

    private CvType() {
    }

    public static int makeType(int depth, int channels) {
        if (channels <= 0 || channels > 512) {
            throw new IllegalArgumentException("Channels count should be 1.." + 512);
        }
        return (depth & 7) + ((channels - 1) << 3);
    }

    public static int depth(int type) {
        return type & 7;
    }

    public static int channels(int type) {
        return (type >> 3) + 1;
    }
}
