/*
 * Stand-in for org.opencv.core.Mat (OpenCV 3 Java API). OpenCV's Android build keeps a Mat's pixels in
 * native memory that cannot be used on the JVM; this stand-in keeps them in a Java array. It holds 8-bit
 * unsigned images (CvType.CV_8UC1, CV_8UC3, CV_8UC4), channels interleaved, rows top to bottom.
 */
package org.opencv.core;

/**
 * An image: rows x cols elements of 1 to 4 unsigned byte channels.
 */
public class Mat {

    private int mRows;
    private int mCols;
    private int mType = CvType.CV_8UC1;
    private byte[] mData = new byte[0];

    /** An empty Mat, which functions fill in as their destination. */
    public Mat() {
    }

    public Mat(int rows, int cols, int type) {
        create(rows, cols, type);
    }

    /** Gives the Mat this size and type; its contents are kept only when both already match. */
    public void create(int rows, int cols, int type) {
        if (rows < 0 || cols < 0) {
            throw new IllegalArgumentException("negative size " + rows + "x" + cols);
        }
        if (CvType.depth(type) != CvType.CV_8U) {
            throw new UnsupportedOperationException("Only 8-bit unsigned Mats are supported");
        }
        if (rows == mRows && cols == mCols && type == mType) {
            return;
        }
        mRows = rows;
        mCols = cols;
        mType = type;
        mData = new byte[rows * cols * CvType.channels(type)];
    }

    public int rows() {
        return mRows;
    }

    public int cols() {
        return mCols;
    }

    public int type() {
        return mType;
    }

    public int channels() {
        return CvType.channels(mType);
    }

    /** Copies elements, from (row, col) onward in row order, into data; returns how many bytes it copied. */
    public int get(int row, int col, byte[] data) {
        int offset = (row * mCols + col) * channels();
        int count = Math.max(0, Math.min(data.length, mData.length - offset));
        System.arraycopy(mData, offset, data, 0, count);
        return count;
    }

    /** Copies data into the elements from (row, col) onward in row order; returns how many bytes it copied. */
    public int put(int row, int col, byte[] data) {
        int offset = (row * mCols + col) * channels();
        int count = Math.max(0, Math.min(data.length, mData.length - offset));
        System.arraycopy(data, 0, mData, offset, count);
        return count;
    }

    @Override
    public String toString() {
        return "Mat [ " + mRows + "*" + mCols + "*CV_8UC" + channels() + " ]";
    }
}
