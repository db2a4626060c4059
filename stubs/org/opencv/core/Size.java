/*
 * Stand-in for org.opencv.core.Size (OpenCV 3 Java API): a width and height, used here as a kernel size.
 * OpenCV's Android build loads native code that cannot run on the JVM.
 */
package org.opencv.core;

/**
 * A width and a height.
 */
public class Size {

    public double width;
    public double height;

    public Size(double width, double height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return (int) width + "x" + (int) height;
    }
}
