package com.evvitec.crypto.des;

/**
 * The eight DES S-boxes combined with the P permutation, in the bit order of DesKernel: SBOXn[i]
 * is the value the kernel XORs into a half block for the 6-bit index i it takes from its rotated
 * half block. The tables are computed once at class load from the standard DES constants and the
 * kernel's own initial permutation.
 */
public final class Sboxp {

    /** Standard S-boxes S1..S8, row by row. */
    private static final String S =
            "14 4 13 1 2 15 11 8 3 10 6 12 5 9 0 7 0 15 7 4 14 2 13 1 10 6 12 11 9 5 3 8 "
          + "4 1 14 8 13 6 2 11 15 12 9 7 3 10 5 0 15 12 8 2 4 9 1 7 5 11 3 14 10 0 6 13 "
          + "15 1 8 14 6 11 3 4 9 7 2 13 12 0 5 10 3 13 4 7 15 2 8 14 12 0 1 10 6 9 11 5 "
          + "0 14 7 11 10 4 13 1 5 8 12 6 9 3 2 15 13 8 10 1 3 15 4 2 11 6 7 12 0 5 14 9 "
          + "10 0 9 14 6 3 15 5 1 13 12 7 11 4 2 8 13 7 0 9 3 4 6 10 2 8 5 14 12 11 15 1 "
          + "13 6 4 9 8 15 3 0 11 1 2 12 5 10 14 7 1 10 13 0 6 9 8 7 4 15 14 3 11 5 2 12 "
          + "7 13 14 3 0 6 9 10 1 2 8 5 11 12 4 15 13 8 11 5 6 15 0 3 4 7 2 12 1 10 14 9 "
          + "10 6 9 0 12 11 7 13 15 1 3 14 5 2 8 4 3 15 0 6 10 1 13 8 9 4 5 11 12 7 2 14 "
          + "2 12 4 1 7 10 11 6 8 5 3 15 13 0 14 9 14 11 2 12 4 7 13 1 5 0 15 10 3 9 8 6 "
          + "4 2 1 11 10 13 7 8 15 9 12 5 6 3 0 14 11 8 12 7 1 14 2 13 6 15 0 9 10 4 5 3 "
          + "12 1 10 15 9 2 6 8 0 13 3 4 14 7 5 11 10 15 4 2 7 12 9 5 6 1 13 14 0 11 3 8 "
          + "9 14 15 5 2 8 12 3 7 0 4 10 1 13 11 6 4 3 2 12 9 5 15 10 11 14 1 7 6 0 8 13 "
          + "4 11 2 14 15 0 8 13 3 12 9 7 5 10 6 1 13 0 11 7 4 9 1 10 14 3 5 12 2 15 8 6 "
          + "1 4 11 13 12 3 7 14 10 15 6 8 0 5 9 2 6 11 13 8 1 4 10 7 9 5 0 15 14 2 3 12 "
          + "13 2 8 4 6 15 11 1 10 9 3 14 5 0 12 7 1 15 13 8 10 3 7 4 12 5 6 11 0 14 9 2 "
          + "7 11 4 1 9 12 14 2 0 6 10 13 15 3 5 8 2 1 14 7 4 10 8 13 15 12 9 0 3 5 6 11";

    /** Standard permutation P. */
    private static final int[] P = { 16, 7, 20, 21, 29, 12, 28, 17, 1, 15, 23, 26, 5, 18, 31, 10,
            2, 8, 24, 14, 32, 27, 3, 9, 19, 13, 30, 6, 22, 11, 4, 25 };

    /**
     * The kernel's lookups: table number, word (0: the half rotated by 16 and the even subkey, 1:
     * the half rotated left by 20 and the odd subkey) and shift of its 6-bit index.
     */
    static final int[][] LOOKUPS = { { 6, 0, 2 }, { 8, 0, 10 }, { 2, 0, 18 }, { 4, 0, 26 },
            { 5, 1, 2 }, { 7, 1, 10 }, { 1, 1, 18 }, { 3, 1, 26 } };

    /** EPOS[n][i]: the position (1..6) in the S-box input of bit i of table n's index. */
    static final int[][] EPOS = new int[9][6];

    /**
     * SBOXn is the table for S-box n, 64 entries, indexed by the 6-bit kernel index; all are
     * filled by the static block below.
     */
    public static final int[] SBOX1 = new int[64];
    public static final int[] SBOX2 = new int[64];
    public static final int[] SBOX3 = new int[64];
    public static final int[] SBOX4 = new int[64];
    public static final int[] SBOX5 = new int[64];
    public static final int[] SBOX6 = new int[64];
    public static final int[] SBOX7 = new int[64];
    public static final int[] SBOX8 = new int[64];

    static {
        String[] s = S.split(" ");
        // Slot 0 is empty so that table numbers 1..8 index boxes directly.
        int[][] boxes = { null, SBOX1, SBOX2, SBOX3, SBOX4, SBOX5, SBOX6, SBOX7, SBOX8 };
        // kernel position of each bit of the standard right half after the initial permutation
        int[] pos = new int[33];
        for (int k = 1; k <= 32; k++) {
            int r = k - 1;
            // The input bit (1 = MSB of byte 0) that the standard initial permutation puts at
            // right-half bit k; k=1 gives 57, k=2 gives 49, k=9 gives 59.
            int bit = 57 + 2 * (r / 8) - 8 * (r % 8);
            byte[] block = new byte[8];
            // A block with only that bit set, so the kernel's output has exactly one bit set.
            block[(bit - 1) / 8] = (byte) (0x80 >>> ((bit - 1) % 8));
            // The trailing-zero count of that single bit is its kernel position.
            pos[k] = Integer.numberOfTrailingZeros(initialPermutation(block));
        }
        for (int[] lookup : LOOKUPS) {
            int n = lookup[0];
            for (int i = 0; i < 6; i++) {
                // w is the bit position in the rotated word.
                int w = lookup[2] + i;
                // This undoes the rotation: by 16 the bit came from w+16, and by 20 to the left
                // from w-20, that is w+12 (mod 32).
                int p = lookup[1] == 0 ? (w + 16) % 32 : (w + 12) % 32;
                // Finds the standard right-half bit that sits at kernel position p.
                int k = 1;
                while (pos[k] != p) k++;
                // S-box n takes the right-half bits 4n-4 .. 4n+1 (modulo 32) at positions 1..6
                EPOS[n][i] = (k - 4 * n + 5 + 32) % 32;
                // The lookup must read six bits of this S-box's own expansion input; any other
                // layout cannot be tabulated here.
                if (EPOS[n][i] < 1 || EPOS[n][i] > 6) {
                    throw new IllegalStateException("DES table layout");
                }
            }
            for (int index = 0; index < 64; index++) {
                // b[1..6] are the S-box input bits; b[0] is unused.
                int[] b = new int[7];
                for (int i = 0; i < 6; i++) {
                    b[EPOS[n][i]] = (index >>> i) & 1;
                }
                // Row from the outer bits b1 b6, column from b2..b5; 64 entries per box, 16 per
                // row. For example b1=1 and b6=0 select row 2, offset 32.
                int v = Integer.parseInt(s[64 * (n - 1) + 16 * (2 * b[1] + b[6]) + 8 * b[2] + 4 * b[3] + 2 * b[4] + b[5]]);
                int out = 0;
                // Output bit o (MSB first) of S-box n is P input bit 4n-3+o.
                for (int o = 0; o < 4; o++) {
                    if ((v & (8 >>> o)) != 0) {
                        int m = 0;
                        while (P[m] != 4 * (n - 1) + o + 1) m++;
                        // It is stored at that bit's kernel position, so the table output is
                        // already in the kernel's layout.
                        out |= 1 << pos[m + 1];
                    }
                }
                boxes[n][index] = out;
            }
        }
    }

    /**
     * The kernel's initial permutation and rotation, as in DesKernel.des_encrypt.
     *
     * @return the half the first round feeds to the S-boxes
     */
    private static int initialPermutation(byte[] in) {
        // The bytes go into the words least significant first.
        int l = ((in[3] & 0xff) << 24) | ((in[2] & 0xff) << 16) | ((in[1] & 0xff) << 8) | (in[0] & 0xff);
        int r = ((in[7] & 0xff) << 24) | ((in[6] & 0xff) << 16) | ((in[5] & 0xff) << 8) | (in[4] & 0xff);
        // Each step swaps the masked bit groups between l and r.
        int t = ((r >>> 4) ^ l) & 0x0f0f0f0f;
        l ^= t;
        r ^= (t << 4);
        t = ((l >>> 16) ^ r) & 0x0000ffff;
        r ^= t;
        l ^= (t << 16);
        t = ((r >>> 2) ^ l) & 0x33333333;
        l ^= t;
        r ^= (t << 2);
        t = ((l >>> 8) ^ r) & 0x00ff00ff;
        r ^= t;
        l ^= (t << 8);
        t = ((r >>> 1) ^ l) & 0x55555555;
        l ^= t;
        // Only l is returned, so the last step updates l alone; the result is l rotated right by
        // 1.
        return (l >>> 1) | (l << 31);
    }
}
