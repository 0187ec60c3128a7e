package com.evvitec.crypto.hash;

import com.evvitec.crypto.util.constant.Constant;

/**
 * Padding of the last block of a hashed message: none, the algorithm's own (IMPPAD), or one of the
 * MDC paddings.
 */
public class HashPadMode extends Constant {
    /**
     * Each constant has a distinct code, and comparisons use toInt().
     */
    private HashPadMode(int num, String name) {
        super(num, name);
    }

    /**
     * With NOPAD the message must already end on a block boundary.
     */
    public static final HashPadMode NOPAD = new HashPadMode(0, "NOPAD");
    public static final HashPadMode IMPPAD = new HashPadMode(1, "IMPPAD");
    public static final HashPadMode MDC = new HashPadMode(2, "MDC");
    public static final HashPadMode MDCFF16 = new HashPadMode(3, "MDCFF16");
}
