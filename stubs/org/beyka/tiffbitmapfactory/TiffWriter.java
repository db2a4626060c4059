/*
 * Part of the stand-in for TiffBitmapFactory's TiffSaver (a native TIFF library for Android that cannot run
 * on the JVM): the TIFF 6.0 encoder, in plain Java. It writes baseline pages in one strip each, uncompressed
 * or LZW-coded 8-bit RGB, or CCITT T.6 (Group 4) coded black and white, and chains pages by their IFDs.
 */
package org.beyka.tiffbitmapfactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Encodes pages and writes or appends them to TIFF files.
 */
final class TiffWriter {

    static final int COMPRESSION_NONE = 1;
    static final int COMPRESSION_CCITT_T6 = 4;
    static final int COMPRESSION_LZW = 5;

    private static final int TYPE_ASCII = 2;
    private static final int TYPE_SHORT = 3;
    private static final int TYPE_LONG = 4;
    private static final int TYPE_RATIONAL = 5;

    private TiffWriter() {
    }

    /** One encoded page: its strip and the tags that describe it. */
    static final class Page {
        final byte[] strip;
        final TreeMap<Integer, Object[]> tags = new TreeMap<>();

        Page(byte[] strip) {
            this.strip = strip;
        }

        /** A tag of the given TIFF type; values are Integer (SHORT, LONG), long[2] (RATIONAL) or String (ASCII). */
        void tag(int tag, int type, Object... values) {
            Object[] entry = new Object[values.length + 1];
            entry[0] = type;
            System.arraycopy(values, 0, entry, 1, values.length);
            tags.put(tag, entry);
        }
    }

    /**
     * Encodes ARGB pixels (row by row, width x height) as one page. Transparent pixels are laid on white.
     */
    static Page encode(int[] argb, int width, int height, int compression, int resolutionUnit,
                       float xResolution, float yResolution, String author, String copyright) throws IOException {
        if (width <= 0 || height <= 0) {
            throw new IOException("Image has no pixels");
        }
        Page page;
        if (compression == COMPRESSION_CCITT_T6) {
            boolean[] black = new boolean[width * height];
            for (int i = 0; i < black.length; i++) {
                int[] rgb = onWhite(argb[i]);
                double luminance = 0.299 * rgb[0] + 0.587 * rgb[1] + 0.114 * rgb[2];
                black[i] = luminance < 128.0;
            }
            page = new Page(CcittG4Encoder.encode(black, width, height));
            page.tag(258, TYPE_SHORT, 1);
            page.tag(259, TYPE_SHORT, COMPRESSION_CCITT_T6);
            page.tag(262, TYPE_SHORT, 0);   // WhiteIsZero: a 1 bit is black.
            page.tag(277, TYPE_SHORT, 1);
            page.tag(293, TYPE_LONG, 0);    // T6Options: no uncompressed mode.
        } else {
            byte[] rgbBytes = new byte[width * height * 3];
            for (int i = 0, p = 0; i < argb.length; i++, p += 3) {
                int[] rgb = onWhite(argb[i]);
                rgbBytes[p] = (byte) rgb[0];
                rgbBytes[p + 1] = (byte) rgb[1];
                rgbBytes[p + 2] = (byte) rgb[2];
            }
            boolean lzw = compression == COMPRESSION_LZW;
            page = new Page(lzw ? LzwEncoder.encode(rgbBytes) : rgbBytes);
            page.tag(258, TYPE_SHORT, 8, 8, 8);
            page.tag(259, TYPE_SHORT, lzw ? COMPRESSION_LZW : COMPRESSION_NONE);
            page.tag(262, TYPE_SHORT, 2);   // RGB
            page.tag(277, TYPE_SHORT, 3);
            page.tag(284, TYPE_SHORT, 1);   // PlanarConfiguration: chunky.
        }
        page.tag(254, TYPE_LONG, 0);
        page.tag(256, TYPE_LONG, width);
        page.tag(257, TYPE_LONG, height);
        page.tag(274, TYPE_SHORT, 1);       // Orientation: top left.
        page.tag(278, TYPE_LONG, height);   // One strip.
        page.tag(279, TYPE_LONG, page.strip.length);
        page.tag(282, TYPE_RATIONAL, rational(xResolution > 0 ? xResolution : 72f));
        page.tag(283, TYPE_RATIONAL, rational(yResolution > 0 ? yResolution : 72f));
        page.tag(296, TYPE_SHORT, resolutionUnit);
        if (author != null) {
            page.tag(315, TYPE_ASCII, author);
        }
        if (copyright != null) {
            page.tag(33432, TYPE_ASCII, copyright);
        }
        return page;
    }

    private static int[] onWhite(int color) {
        int a = color >>> 24;
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        if (a != 255) {
            r = (r * a + 255 * (255 - a) + 127) / 255;
            g = (g * a + 255 * (255 - a) + 127) / 255;
            b = (b * a + 255 * (255 - a) + 127) / 255;
        }
        return new int[] {r, g, b};
    }

    private static long[] rational(float value) {
        if (value == Math.rint(value)) {
            return new long[] {(long) value, 1};
        }
        return new long[] {Math.round(value * 10000.0), 10000};
    }

    /** Writes a new one-page little-endian TIFF file. */
    static void write(File file, Page page) throws IOException {
        ByteOrder order = ByteOrder.LITTLE_ENDIAN;
        long stripOffset = 8;
        long ifdOffset = even(stripOffset + page.strip.length);
        ByteBuffer header = ByteBuffer.allocate(8).order(order);
        header.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt((int) ifdOffset);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(header.array());
            out.write(page.strip);
            if (ifdOffset > stripOffset + page.strip.length) {
                out.write(0);
            }
            out.write(buildIfd(page, order, stripOffset, ifdOffset));
        } finally {
            out.close();
        }
    }

    /** Adds the page after the last page of an existing TIFF file, or writes a new file when there is none. */
    static void append(File file, Page page) throws IOException {
        if (!file.exists() || file.length() == 0) {
            write(file, page);
            return;
        }
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        try {
            byte[] head = new byte[8];
            raf.readFully(head);
            ByteOrder order;
            if (head[0] == 'I' && head[1] == 'I') {
                order = ByteOrder.LITTLE_ENDIAN;
            } else if (head[0] == 'M' && head[1] == 'M') {
                order = ByteOrder.BIG_ENDIAN;
            } else {
                throw new IOException("Not a TIFF file: " + file);
            }
            ByteBuffer header = ByteBuffer.wrap(head).order(order);
            if (header.getShort(2) != 42) {
                throw new IOException("Not a TIFF file: " + file);
            }
            // Follow the chain of IFDs to the last one's next-IFD pointer.
            long pointerPosition = 4;
            long next = header.getInt(4) & 0xffffffffL;
            int guard = 0;
            while (next != 0) {
                if (next + 2 > raf.length() || ++guard > 65535) {
                    throw new IOException("Broken IFD chain in " + file);
                }
                raf.seek(next);
                byte[] countBytes = new byte[2];
                raf.readFully(countBytes);
                int count = ByteBuffer.wrap(countBytes).order(order).getShort() & 0xffff;
                pointerPosition = next + 2 + 12L * count;
                raf.seek(pointerPosition);
                byte[] nextBytes = new byte[4];
                raf.readFully(nextBytes);
                next = ByteBuffer.wrap(nextBytes).order(order).getInt() & 0xffffffffL;
            }
            long stripOffset = even(raf.length());
            long ifdOffset = even(stripOffset + page.strip.length);
            raf.seek(raf.length());
            if (stripOffset > raf.length()) {
                raf.write(0);
            }
            raf.write(page.strip);
            if (ifdOffset > stripOffset + page.strip.length) {
                raf.write(0);
            }
            raf.write(buildIfd(page, order, stripOffset, ifdOffset));
            raf.seek(pointerPosition);
            raf.write(ByteBuffer.allocate(4).order(order).putInt((int) ifdOffset).array());
        } finally {
            raf.close();
        }
    }

    private static long even(long offset) {
        return (offset + 1) & ~1L;
    }

    /** The IFD of the page, placed at ifdOffset, with its long values after it, and a zero next pointer. */
    private static byte[] buildIfd(Page page, ByteOrder order, long stripOffset, long ifdOffset) {
        page.tag(273, TYPE_LONG, (int) stripOffset);
        int count = page.tags.size();
        int ifdSize = 2 + 12 * count + 4;
        ByteBuffer ifd = ByteBuffer.allocate(ifdSize).order(order);
        ByteArrayOutputStream extra = new ByteArrayOutputStream();
        ifd.putShort((short) count);
        for (java.util.Map.Entry<Integer, Object[]> entry : page.tags.entrySet()) {
            int type = (Integer) entry.getValue()[0];
            byte[] value = encodeValues(type, entry.getValue(), order);
            int valueCount = type == TYPE_ASCII ? value.length
                    : type == TYPE_RATIONAL ? value.length / 8
                    : type == TYPE_SHORT ? value.length / 2 : value.length / 4;
            ifd.putShort((short) (int) entry.getKey());
            ifd.putShort((short) type);
            ifd.putInt(valueCount);
            if (value.length <= 4) {
                byte[] inline = new byte[4];
                System.arraycopy(value, 0, inline, 0, value.length);
                ifd.put(inline);
            } else {
                if (extra.size() % 2 != 0) {
                    extra.write(0);
                }
                ifd.putInt((int) (ifdOffset + ifdSize + extra.size()));
                extra.write(value, 0, value.length);
            }
        }
        ifd.putInt(0);
        byte[] tail = extra.toByteArray();
        byte[] result = new byte[ifdSize + tail.length];
        System.arraycopy(ifd.array(), 0, result, 0, ifdSize);
        System.arraycopy(tail, 0, result, ifdSize, tail.length);
        return result;
    }

    private static byte[] encodeValues(int type, Object[] entry, ByteOrder order) {
        if (type == TYPE_ASCII) {
            byte[] text = ((String) entry[1]).getBytes(Charset.forName("US-ASCII"));
            byte[] value = new byte[text.length + 1];
            System.arraycopy(text, 0, value, 0, text.length);
            return value;
        }
        int n = entry.length - 1;
        int size = type == TYPE_SHORT ? 2 : type == TYPE_LONG ? 4 : 8;
        ByteBuffer buffer = ByteBuffer.allocate(n * size).order(order);
        for (int i = 1; i <= n; i++) {
            if (type == TYPE_SHORT) {
                buffer.putShort((short) (int) (Integer) entry[i]);
            } else if (type == TYPE_LONG) {
                buffer.putInt((Integer) entry[i]);
            } else {
                long[] rational = (long[]) entry[i];
                buffer.putInt((int) rational[0]).putInt((int) rational[1]);
            }
        }
        return buffer.array();
    }

    /** TIFF LZW: 9 to 12 bit codes, most significant bit first, with the early code-width change. */
    static final class LzwEncoder {
        private static final int CLEAR = 256;
        private static final int EOI = 257;
        private static final int FIRST = 258;
        private static final int LIMIT = 4094;

        private final ByteArrayOutputStream mOut;
        private int mBitBuffer;
        private int mBitCount;

        private LzwEncoder(int sizeHint) {
            mOut = new ByteArrayOutputStream(Math.max(64, sizeHint / 2));
        }

        static byte[] encode(byte[] data) {
            LzwEncoder encoder = new LzwEncoder(data.length);
            encoder.run(data);
            return encoder.mOut.toByteArray();
        }

        private void emit(int code, int width) {
            mBitBuffer = (mBitBuffer << width) | code;
            mBitCount += width;
            while (mBitCount >= 8) {
                mOut.write((mBitBuffer >> (mBitCount - 8)) & 0xff);
                mBitCount -= 8;
            }
            mBitBuffer &= (1 << mBitCount) - 1;
        }

        private void run(byte[] data) {
            // table[(prefix << 8) | byte] = code + 1, 0 when absent; keys used since the last clear are listed.
            int[] table = new int[4096 * 256];
            int[] used = new int[LIMIT];
            int usedCount = 0;
            int width = 9;
            int next = FIRST;
            emit(CLEAR, width);
            if (data.length == 0) {
                emit(EOI, width);
                flush();
                return;
            }
            int prefix = data[0] & 0xff;
            for (int i = 1; i < data.length; i++) {
                int b = data[i] & 0xff;
                int key = (prefix << 8) | b;
                int code = table[key];
                if (code != 0) {
                    prefix = code - 1;
                    continue;
                }
                emit(prefix, width);
                table[key] = next + 1;
                used[usedCount++] = key;
                next++;
                if (next == LIMIT) {
                    emit(CLEAR, width);
                    for (int k = 0; k < usedCount; k++) {
                        table[used[k]] = 0;
                    }
                    usedCount = 0;
                    next = FIRST;
                    width = 9;
                } else if (next == 512 || next == 1024 || next == 2048) {
                    width++;
                }
                prefix = b;
            }
            emit(prefix, width);
            next++;
            if (next == LIMIT) {
                emit(CLEAR, width);
                width = 9;
            } else if (next == 512 || next == 1024 || next == 2048) {
                width++;
            }
            emit(EOI, width);
            flush();
        }

        private void flush() {
            if (mBitCount > 0) {
                mOut.write((mBitBuffer << (8 - mBitCount)) & 0xff);
                mBitCount = 0;
                mBitBuffer = 0;
            }
        }
    }

    /** CCITT T.6 (Group 4) two-dimensional coding, fill order most significant bit first, ending with EOFB. */
    static final class CcittG4Encoder {

        // Terminating codes for runs 0-63, then make-up codes for 64-1728 in steps of 64: {code, length}.
        private static final int[][] WHITE_TERMINATING = {
            {0x35, 8}, {0x7, 6}, {0x7, 4}, {0x8, 4}, {0xB, 4}, {0xC, 4}, {0xE, 4}, {0xF, 4},
            {0x13, 5}, {0x14, 5}, {0x7, 5}, {0x8, 5}, {0x8, 6}, {0x3, 6}, {0x34, 6}, {0x35, 6},
            {0x2A, 6}, {0x2B, 6}, {0x27, 7}, {0xC, 7}, {0x8, 7}, {0x17, 7}, {0x3, 7}, {0x4, 7},
            {0x28, 7}, {0x2B, 7}, {0x13, 7}, {0x24, 7}, {0x18, 7}, {0x2, 8}, {0x3, 8}, {0x1A, 8},
            {0x1B, 8}, {0x12, 8}, {0x13, 8}, {0x14, 8}, {0x15, 8}, {0x16, 8}, {0x17, 8}, {0x28, 8},
            {0x29, 8}, {0x2A, 8}, {0x2B, 8}, {0x2C, 8}, {0x2D, 8}, {0x4, 8}, {0x5, 8}, {0xA, 8},
            {0xB, 8}, {0x52, 8}, {0x53, 8}, {0x54, 8}, {0x55, 8}, {0x24, 8}, {0x25, 8}, {0x58, 8},
            {0x59, 8}, {0x5A, 8}, {0x5B, 8}, {0x4A, 8}, {0x4B, 8}, {0x32, 8}, {0x33, 8}, {0x34, 8},
        };
        private static final int[][] WHITE_MAKEUP = {
            {0x1B, 5}, {0x12, 5}, {0x17, 6}, {0x37, 7}, {0x36, 8}, {0x37, 8}, {0x64, 8}, {0x65, 8},
            {0x68, 8}, {0x67, 8}, {0xCC, 9}, {0xCD, 9}, {0xD2, 9}, {0xD3, 9}, {0xD4, 9}, {0xD5, 9},
            {0xD6, 9}, {0xD7, 9}, {0xD8, 9}, {0xD9, 9}, {0xDA, 9}, {0xDB, 9}, {0x98, 9}, {0x99, 9},
            {0x9A, 9}, {0x18, 6}, {0x9B, 9},
        };
        private static final int[][] BLACK_TERMINATING = {
            {0x37, 10}, {0x2, 3}, {0x3, 2}, {0x2, 2}, {0x3, 3}, {0x3, 4}, {0x2, 4}, {0x3, 5},
            {0x5, 6}, {0x4, 6}, {0x4, 7}, {0x5, 7}, {0x7, 7}, {0x4, 8}, {0x7, 8}, {0x18, 9},
            {0x17, 10}, {0x18, 10}, {0x8, 10}, {0x67, 11}, {0x68, 11}, {0x6C, 11}, {0x37, 11}, {0x28, 11},
            {0x17, 11}, {0x18, 11}, {0xCA, 12}, {0xCB, 12}, {0xCC, 12}, {0xCD, 12}, {0x68, 12}, {0x69, 12},
            {0x6A, 12}, {0x6B, 12}, {0xD2, 12}, {0xD3, 12}, {0xD4, 12}, {0xD5, 12}, {0xD6, 12}, {0xD7, 12},
            {0x6C, 12}, {0x6D, 12}, {0xDA, 12}, {0xDB, 12}, {0x54, 12}, {0x55, 12}, {0x56, 12}, {0x57, 12},
            {0x64, 12}, {0x65, 12}, {0x52, 12}, {0x53, 12}, {0x24, 12}, {0x37, 12}, {0x38, 12}, {0x27, 12},
            {0x28, 12}, {0x58, 12}, {0x59, 12}, {0x2B, 12}, {0x2C, 12}, {0x5A, 12}, {0x66, 12}, {0x67, 12},
        };
        private static final int[][] BLACK_MAKEUP = {
            {0xF, 10}, {0xC8, 12}, {0xC9, 12}, {0x5B, 12}, {0x33, 12}, {0x34, 12}, {0x35, 12}, {0x6C, 13},
            {0x6D, 13}, {0x4A, 13}, {0x4B, 13}, {0x4C, 13}, {0x4D, 13}, {0x72, 13}, {0x73, 13}, {0x74, 13},
            {0x75, 13}, {0x76, 13}, {0x77, 13}, {0x52, 13}, {0x53, 13}, {0x54, 13}, {0x55, 13}, {0x5A, 13},
            {0x5B, 13}, {0x64, 13}, {0x65, 13},
        };
        // Make-up codes shared by both colours for 1792-2560 in steps of 64.
        private static final int[][] EXTENDED_MAKEUP = {
            {0x8, 11}, {0xC, 11}, {0xD, 11}, {0x12, 12}, {0x13, 12}, {0x14, 12}, {0x15, 12},
            {0x16, 12}, {0x17, 12}, {0x1C, 12}, {0x1D, 12}, {0x1E, 12}, {0x1F, 12},
        };

        private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
        private int mBitBuffer;
        private int mBitCount;

        private CcittG4Encoder() {
        }

        /** Encodes the image, true meaning black, rows top to bottom. */
        static byte[] encode(boolean[] black, int width, int height) {
            CcittG4Encoder encoder = new CcittG4Encoder();
            boolean[] reference = new boolean[width];   // An imaginary white line above the first.
            boolean[] coding = new boolean[width];
            for (int y = 0; y < height; y++) {
                System.arraycopy(black, y * width, coding, 0, width);
                encoder.encodeLine(reference, coding, width);
                boolean[] swap = reference;
                reference = coding;
                coding = swap;
            }
            encoder.put(0x001, 12);   // EOFB
            encoder.put(0x001, 12);
            encoder.flush();
            return encoder.mOut.toByteArray();
        }

        /** The first changing element after position a (a change from the previous pixel, white before 0). */
        private static int nextChange(boolean[] line, int a, int width) {
            int i = a + 1;
            if (i <= 0) {
                if (line[0]) {
                    return 0;
                }
                i = 1;
            }
            for (; i < width; i++) {
                if (line[i] != line[i - 1]) {
                    return i;
                }
            }
            return width;
        }

        private void encodeLine(boolean[] reference, boolean[] coding, int width) {
            int a0 = -1;
            boolean color = false;   // white
            while (a0 < width) {
                int a1 = nextChange(coding, a0, width);
                int b1 = nextChange(reference, a0, width);
                if (b1 < width && reference[b1] == color) {
                    b1 = nextChange(reference, b1, width);
                }
                int b2 = b1 < width ? nextChange(reference, b1, width) : width;
                if (b2 < a1) {
                    put(0x1, 4);   // pass mode
                    a0 = b2;
                } else if (Math.abs(a1 - b1) <= 3) {
                    putVertical(a1 - b1);
                    a0 = a1;
                    color = !color;
                } else {
                    int a2 = a1 < width ? nextChange(coding, a1, width) : width;
                    put(0x1, 3);   // horizontal mode
                    putRun(a1 - Math.max(a0, 0), color);
                    putRun(a2 - a1, !color);
                    a0 = a2;
                }
            }
        }

        private void putVertical(int delta) {
            switch (delta) {
                case 0: put(0x1, 1); break;
                case 1: put(0x3, 3); break;
                case 2: put(0x3, 6); break;
                case 3: put(0x3, 7); break;
                case -1: put(0x2, 3); break;
                case -2: put(0x2, 6); break;
                default: put(0x2, 7); break;
            }
        }

        private void putRun(int run, boolean black) {
            while (run >= 2560 + 64) {
                put(EXTENDED_MAKEUP[12][0], EXTENDED_MAKEUP[12][1]);
                run -= 2560;
            }
            if (run >= 64) {
                int makeup = run / 64 * 64;
                int[] code;
                if (makeup >= 1792) {
                    code = EXTENDED_MAKEUP[(makeup - 1792) / 64];
                } else {
                    code = (black ? BLACK_MAKEUP : WHITE_MAKEUP)[makeup / 64 - 1];
                }
                put(code[0], code[1]);
                run -= makeup;
            }
            int[] code = (black ? BLACK_TERMINATING : WHITE_TERMINATING)[run];
            put(code[0], code[1]);
        }

        private void put(int code, int length) {
            mBitBuffer = (mBitBuffer << length) | code;
            mBitCount += length;
            while (mBitCount >= 8) {
                mOut.write((mBitBuffer >> (mBitCount - 8)) & 0xff);
                mBitCount -= 8;
            }
            mBitBuffer &= (1 << mBitCount) - 1;
        }

        private void flush() {
            if (mBitCount > 0) {
                mOut.write((mBitBuffer << (8 - mBitCount)) & 0xff);
                mBitCount = 0;
                mBitBuffer = 0;
            }
        }
    }
}
