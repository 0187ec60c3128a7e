package com.evvitec.crypto.des;

/**
 * DES permuted choice 2 in the bit order of DesKernel: PC2b[m][v][w] holds the bits that byte m of
 * the key halves (0..3 of C, 4..7 of D), with value v, sets in the even (w = 0) and odd (w = 1)
 * subkey word of a round. Computed once at class load from the standard DES constants and the
 * kernel's own permuted choice 1.
 */
public final class Pc2b {

    private static final int[] PC1 = { 57, 49, 41, 33, 25, 17, 9, 1, 58, 50, 42, 34, 26, 18, 10, 2,
            59, 51, 43, 35, 27, 19, 11, 3, 60, 52, 44, 36, 63, 55, 47, 39, 31, 23, 15, 7, 62, 54,
            46, 38, 30, 22, 14, 6, 61, 53, 45, 37, 29, 21, 13, 5, 28, 20, 12, 4 };

    private static final int[] PC2 = { 14, 17, 11, 24, 1, 5, 3, 28, 15, 6, 21, 10, 23, 19, 12, 4,
            26, 8, 16, 7, 27, 20, 13, 2, 41, 52, 31, 37, 47, 55, 30, 40, 51, 45, 33, 48, 44, 49,
            39, 56, 34, 53, 46, 42, 50, 36, 29, 32 };

    public static final int[][][] PC2b = new int[8][256][2];

    static {
        // standard C and D bit (1..56) held at each kernel position of c (0..27) and d (28..55)
        int[] bitAt = new int[56];
        // For each standard bit, only the key bit PC1 takes it from is set. The one bit left in
        // cd[half] then gives its kernel position.
        for (int i = 1; i <= 56; i++) {
            byte[] key = new byte[8];
            // Key bits count from 1 at the top of byte 0; bit 57, for example, is mask 0x80 of
            // byte 7.
            key[(PC1[i - 1] - 1) / 8] = (byte) (0x80 >>> ((PC1[i - 1] - 1) % 8));
            int[] cd = DesKernel.permuted_choice_1(key);
            int half = i <= 28 ? 0 : 1;
            bitAt[28 * half + Integer.numberOfTrailingZeros(cd[half])] = i;
        }
        for (int m = 0; m < 8; m++) {
            for (int b = 0; b < 8; b++) {
                int p = 8 * (m % 4) + b;
                // Each half is 28 bits, so bytes 3 and 7 carry only 4 (28 = 3 * 8 + 4); higher
                // bits are skipped.
                if (p >= 28) {
                    continue;
                }
                int cdBit = bitAt[28 * (m / 4) + p];
                for (int n = 1; n <= 48; n++) {
                    if (PC2[n - 1] != cdBit) {
                        continue;
                    }
                    // PC2 output bit n feeds S-box (n - 1) / 6 + 1 at input (n - 1) % 6 + 1; n =
                    // 14, for example, gives box 3, input 2.
                    int box = (n - 1) / 6 + 1;
                    int e = (n - 1) % 6 + 1;
                    for (int[] lookup : Sboxp.LOOKUPS) {
                        if (lookup[0] != box) {
                            continue;
                        }
                        int i = 0;
                        while (Sboxp.EPOS[box][i] != e) i++;
                        // Every byte value with bit b set gets this subkey bit, so one lookup per
                        // key byte ORs straight into the word.
                        for (int v = 0; v < 256; v++) {
                            if ((v & (1 << b)) != 0) {
                                PC2b[m][v][lookup[1]] |= 1 << (lookup[2] + i);
                            }
                        }
                    }
                }
            }
        }
    }
}
