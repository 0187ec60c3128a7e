/*
 * Packs a 32-bit word into four bytes at an offset and back, in either byte order: 0x01020304 is
 * written 04 03 02 01 little-endian and 01 02 03 04 big-endian.
 */
package com.evvitec.crypto.util;

/**
 * Conversions between 32-bit words and bytes, in both byte orders.
 */
public class Convert {
    public static void lendian_int2byte(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >>> 8);
        b[off + 2] = (byte) (v >>> 16);
        b[off + 3] = (byte) (v >>> 24);
    }

    public static int lendian_byte2int(byte[] b, int off) {
        // Each byte is masked with 0xff so its sign bit does not spread into the higher bits when
        // it is widened to int.
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    public static void bendian_int2byte(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }

    public static int bendian_byte2int(byte[] b, int off) {
        return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | (b[off + 3] & 0xff);
    }
}
