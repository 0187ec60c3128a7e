package com.evvitec.crypto.pad;

import com.evvitec.crypto.util.constant.Constant;

/**
 * Block paddings. All but NOPAD and OPAD add 1 to blocksize bytes: PKCS5 n bytes of value n,
 * ANSIX923 zeros and the count, ISO10126 random bytes and the count, PADFF16 0xFF and zeros.
 * OPAD fills with zeros only up to the block boundary.
 */
public class PadMode extends Constant {
    private PadMode(int num, String name) {
        super(num, name);
    }

    /**
     * Pad compares these by toInt(), so the codes must stay distinct.
     */
    public static final PadMode NOPAD = new PadMode(0, "NOPAD");
    public static final PadMode PKCS5 = new PadMode(1, "PKCS5");
    public static final PadMode ANSIX923 = new PadMode(2, "ANSIX923");
    public static final PadMode ISO10126 = new PadMode(3, "ISO10126");
    public static final PadMode PADFF16 = new PadMode(4, "PADFF16");
    public static final PadMode OPAD = new PadMode(5, "OPAD");
}
