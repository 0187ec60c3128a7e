package com.evvitec.crypto.conv;

import com.evvitec.crypto.util.constant.Constant;

/**
 * The block ciphers: DES, triple DES with two (16-byte) or three (24-byte) keys, and AES with
 * 128-, 192- and 256-bit keys.
 */
public class ConvType extends Constant {
    private ConvType(int num, String name) {
        super(num, name);
    }

    /**
     * ConvState tells types apart by toInt, so each constant needs its own number.
     */
    public static final ConvType DES = new ConvType(0, "DES");
    public static final ConvType DES3_2KEY = new ConvType(1, "DES3_2KEY");
    public static final ConvType DES3_3KEY = new ConvType(2, "DES3_3KEY");
    public static final ConvType AES128 = new ConvType(3, "AES128");
    public static final ConvType AES192 = new ConvType(4, "AES192");
    public static final ConvType AES256 = new ConvType(5, "AES256");
}
