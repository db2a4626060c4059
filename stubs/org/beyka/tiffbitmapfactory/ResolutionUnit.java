/*
 * Stand-in for org.beyka.tiffbitmapfactory.ResolutionUnit (TiffBitmapFactory, a native TIFF library for
 * Android that cannot run on the JVM): the unit of a TIFF's X and Y resolution.
 */
package org.beyka.tiffbitmapfactory;

/**
 * TIFF resolution units, with their TIFF ResolutionUnit tag values.
 */
public enum ResolutionUnit {
    NONE(1),
    INCH(2),
    CENTIMETER(3);

    final int code;

    ResolutionUnit(int code) {
        this.code = code;
    }
}
