/*
 * Stand-in for org.beyka.tiffbitmapfactory.CompressionScheme (TiffBitmapFactory, a native TIFF library for
 * Android that cannot run on the JVM): the compressions the stand-in TiffSaver writes.
 */
package org.beyka.tiffbitmapfactory;

/**
 * TIFF compression schemes, with their TIFF Compression tag values.
 */
public enum CompressionScheme {
    /** No compression: 8-bit RGB. */
    NONE(1),
    /** CCITT Group 4 (T.6) fax coding: the image is made black and white, one bit a pixel. */
    CCITTFAX4(4),
    /** Lempel-Ziv-Welch coding of 8-bit RGB. */
    LZW(5);

    final int code;

    CompressionScheme(int code) {
        this.code = code;
    }
}
