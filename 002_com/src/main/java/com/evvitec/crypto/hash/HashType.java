/*
 * Names the seven hash algorithms as fixed constants; HashState.start_hash picks the matching
 * state class by comparing their integer codes.
 */
package com.evvitec.crypto.hash;

import com.evvitec.crypto.util.constant.Constant;

/**
 * The hash algorithms.
 */
public class HashType extends Constant {
    /**
     * Private, so these seven are the only hash types; the codes must stay distinct because
     * callers compare codes, not objects.
     */
    private HashType(int num, String name) {
        super(num, name);
    }

    public static final HashType SHA = new HashType(0, "SHA");
    public static final HashType SHA224 = new HashType(1, "SHA224");
    public static final HashType SHA256 = new HashType(2, "SHA256");
    public static final HashType RIPEMD = new HashType(3, "RIPEMD");
    public static final HashType RIPEMD128 = new HashType(4, "RIPEMD128");
    public static final HashType RIPEMD160 = new HashType(5, "RIPEMD160");
    public static final HashType MDC4 = new HashType(6, "MDC4");
}
