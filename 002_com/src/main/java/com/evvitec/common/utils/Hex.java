package com.evvitec.common.utils;

/**
 * Hexadecimal text of byte arrays.
 */
public class Hex {
    /** @return the bytes of hex digits (either case; whitespace ignored) */
    public static byte[] decode(String hex) {
        // An odd number of digits or a non-hex character makes parseHex throw
        // IllegalArgumentException.
        return java.util.HexFormat.of().parseHex(hex.replaceAll("\\s", ""));
    }
}
