package com.evvitec.crypto.conv;

/**
 * The tables of AesKernel, computed once at class load: the S-box S and its inverse S5; the
 * encryption round tables T1..T4 and decryption round tables T5..T8 as big-endian words; U1..U4,
 * the inverse MixColumns tables without S-box for the decryption key schedule; and the round
 * constants rcon.
 */
final class aestbl {
    static final byte[] S = new byte[256];
    static final byte[] S5 = new byte[256];
    static final int[] T1 = new int[256];
    static final int[] T2 = new int[256];
    static final int[] T3 = new int[256];
    static final int[] T4 = new int[256];
    static final int[] T5 = new int[256];
    static final int[] T6 = new int[256];
    static final int[] T7 = new int[256];
    static final int[] T8 = new int[256];
    static final int[] U1 = new int[256];
    static final int[] U2 = new int[256];
    static final int[] U3 = new int[256];
    static final int[] U4 = new int[256];
    static final int[] rcon = new int[10];

    /** Product in GF(2^8) modulo x^8 + x^4 + x^3 + x + 1. */
    private static int mul(int a, int b) {
        int p = 0;
        while (b != 0) {
            if ((b & 1) != 0) p ^= a;
            // Multiplies a by x. A carry out of bit 7 is reduced by 0x11b, the field polynomial,
            // which keeps a below 256.
            a = (a << 1) ^ ((a & 0x80) != 0 ? 0x11b : 0);
            b >>>= 1;
        }
        return p;
    }

    private static int word(int b0, int b1, int b2, int b3) {
        return b0 << 24 | b1 << 16 | b2 << 8 | b3;
    }

    static {
        for (int x = 0; x < 256; x++) {
            int inv = 0;
            // The inverse is found by search. x = 0 has none and keeps inv = 0, so S[0] becomes
            // 0x63.
            for (int y = 1; y < 256 && x != 0; y++) {
                if (mul(x, y) == 1) inv = y;
            }
            int s = inv;
            for (int r = 1; r <= 4; r++) {
                // Affine map: inv XORed with its 8-bit left rotations by 1 to 4, then with 0x63.
                s ^= ((inv << r) | (inv >>> (8 - r))) & 0xff;
            }
            s ^= 0x63;
            S[x] = (byte) s;
            // S is a permutation, so this fills every entry of its inverse S5.
            S5[s] = (byte) x;
        }
        for (int x = 0; x < 256; x++) {
            int s = S[x] & 0xff;
            // The MixColumns column (2, 1, 1, 3) of S[x], in big-endian byte order. T2 to T4 are
            // the same word rotated one byte each.
            int e = word(mul(s, 2), s, s, mul(s, 3));
            T1[x] = e;
            T2[x] = Integer.rotateRight(e, 8);
            T3[x] = Integer.rotateRight(e, 16);
            T4[x] = Integer.rotateRight(e, 24);
            // InvMixColumns coefficients (14, 9, 13, 11) applied to x itself, without the S-box,
            // for the decryption key schedule.
            int u = word(mul(x, 14), mul(x, 9), mul(x, 13), mul(x, 11));
            U1[x] = u;
            U2[x] = Integer.rotateRight(u, 8);
            U3[x] = Integer.rotateRight(u, 16);
            U4[x] = Integer.rotateRight(u, 24);
            int si = S5[x] & 0xff;
            int d = word(mul(si, 14), mul(si, 9), mul(si, 13), mul(si, 11));
            T5[x] = d;
            T6[x] = Integer.rotateRight(d, 8);
            T7[x] = Integer.rotateRight(d, 16);
            T8[x] = Integer.rotateRight(d, 24);
        }
        // rcon[i] is x^i in GF(2^8): 1, 2, 4, ..., 0x80, then 0x1b and 0x36.
        for (int i = 0, r = 1; i < rcon.length; i++, r = mul(r, 2)) {
            rcon[i] = r;
        }
    }
}
