/*
 * Implements the AES block cipher on single 16-byte blocks with 10, 12 or 14 rounds, chosen by the
 * 128-, 192- and 256-bit wrappers. Callers first build a round-key schedule with a
 * makekeys_encrypt_* or makekeys_decrypt_* method, then pass that int[rounds+1][4] array to the
 * matching encrypt_* or decrypt_* method. Key and block bytes are packed into big-endian 32-bit
 * words by qrunch and unpacked by unqrunch. Each round is computed with lookups in the aestbl
 * tables. Decryption keys are the encryption schedule with the inner round keys rewritten through
 * the U tables, so the two schedules are not interchangeable.
 */
package com.evvitec.crypto.conv;

public final class AesKernel {
    /**
     * Packs the key into big-endian words and expands them to rounds+1 round keys of four words
     * each. Only the first rounds-6 words (4, 6 or 8) are used, so extra words and any bytes past
     * the last full word are ignored. A key shorter than 4*(rounds-6) bytes makes KeyExpansion
     * index past the end of its word array and throw ArrayIndexOutOfBoundsException.
     */
    public static final int[][] makekeys_encrypt_util(byte[] key, int rounds) {
        /* Taking the key to 32-bit, high endian words */
        int[] k = new int[key.length >>> 2];
        // Word i takes bytes 4i..4i+3, so a 16-byte key gives k[0..3].
        for (int i = 0; i < key.length >>> 2; i++) {
            k[i] = qrunch(key, (i << 2));
        }

        /* key expansion for encryption - 10, 12, 14 rounds for 128-, 192-, 256-bit keys */
        int[][] roundkeys = KeyExpansion(k, rounds);
        return roundkeys;
    }

    /**
     * The three size wrappers differ only in the round count and need at least 16, 24 or 32 key
     * bytes respectively.
     */
    public static final int[][] makekeys_encrypt_128(byte[] key) {
        return makekeys_encrypt_util(key, 10);
    }

    public static final int[][] makekeys_encrypt_192(byte[] key) {
        return makekeys_encrypt_util(key, 12);
    }

    public static final int[][] makekeys_encrypt_256(byte[] key) {
        return makekeys_encrypt_util(key, 14);
    }

    /**
     * Builds the same schedule as makekeys_encrypt_util, then rewrites it in place, so the result
     * fits only LowLevelDecrypt through the decrypt_* methods.
     */
    public static final int[][] makekeys_decrypt_util(byte[] key, int rounds) {
        // Taking the key to 32-bit, high endian words
        int[] k = new int[key.length >>> 2];
        for (int i = 0; i < key.length >>> 2; i++) {
            k[i] = qrunch(key, (i << 2));
        }
        // Key expansion
        int[][] roundkeys = KeyExpansion(k, rounds);

        // Key transformation for decryption
        KeyToDecryptionKey(roundkeys, rounds);
        return roundkeys;
    }

    public static final int[][] makekeys_decrypt_128(byte[] key) {
        return makekeys_decrypt_util(key, 10);
    }

    public static final int[][] makekeys_decrypt_192(byte[] key) {
        return makekeys_decrypt_util(key, 12);
    }

    public static final int[][] makekeys_decrypt_256(byte[] key) {
        return makekeys_decrypt_util(key, 14);
    }

    /**
     * Each encrypt/decrypt wrapper handles one block: it reads input[ioffset..ioffset+15] and
     * writes output[ooffset..ooffset+15], using keys built by the makekeys method of the same size
     * and direction. All 16 input bytes are read before any output byte is written, so input and
     * output may be the same array at the same offset.
     */
    public static final void encrypt_128(int[][] keys, byte[] input, int ioffset, byte[] output, int ooffset) {
        LowLevelEncrypt(input, ioffset, output, ooffset, keys, 10);
    }

    public static final void decrypt_128(int[][] keys, byte[] input, int ioffset, byte[] output, int ooffset) {
        LowLevelDecrypt(input, ioffset, output, ooffset, keys, 10);
    }

    public static final void encrypt_192(int[][] keys, byte[] input, int ioffset, byte[] output, int ooffset) {
        LowLevelEncrypt(input, ioffset, output, ooffset, keys, 12);
    }

    public static final void decrypt_192(int[][] keys, byte[] input, int ioffset, byte[] output, int ooffset) {
        LowLevelDecrypt(input, ioffset, output, ooffset, keys, 12);
    }

    public static final void encrypt_256(int[][] keys, byte[] input, int ioffset, byte[] output, int ooffset) {
        LowLevelEncrypt(input, ioffset, output, ooffset, keys, 14);
    }

    public static final void decrypt_256(int[][] keys, byte[] input, int ioffset, byte[] output, int ooffset) {
        LowLevelDecrypt(input, ioffset, output, ooffset, keys, 14);

    }

    /* *******************
     * Private interface *
     ******************** */

    /**
     * ***************
     * Key expansion *
     * **************
     * <p>
     * Inputs: k[] (key), number of expanded rounds needed Returns: expanded
     * round keys
     */
    private static final int[][] KeyExpansion(int[] k, int rounds) {
        int j;
        int r;
        int t;
        int KC;
        int rconpointer;
        // Holds 11, 13 or 15 round keys, i.e. 44, 52 or 60 words, filled in order with r as the
        // round key and t as the word within it.
        int[][] roundkeys = new int[rounds + 1][4];
        int tkaux;
        int tkaux1;
        rconpointer = 0;
        // tk is a working window of KC words; each pass of the outer loop replaces it with the
        // next KC words of the schedule.
        int[] tk = new int[k.length];

        // KC is the key length in words: rounds 10, 12 and 14 give 4, 6 and 8.
        KC = rounds - 6; // 4, 6, or 8
        // First round keys are copied from k[]
        for (j = KC - 1; j >= 0; j--) {
            tk[j] = k[j];
        }

        // Key expansion
        r = 0;
        t = 0;
        j = 0;

        /* first 'implicit' rounds */
        while ((j < KC) && (r < rounds + 1)) {
            // The first KC schedule words are the key itself; with KC=6 this loop stops at r=1,
            // t=2, so later passes continue partway through a round key.
            roundkeys[r][t] = tk[j];
            t++;
            j++;
            if (t == 4) {
                r++;
                t = 0;
            }
        }

        /* other rounds */
        while (r < rounds + 1) {
            // Magically calculate the first word of a round key
            tkaux = tk[KC - 1];
            // The new word 0 is the old word 0 XOR the S substitution of the last word rotated
            // left by one byte: bits 16-23 move to the top, and the top byte moves to the bottom.
            // The round constant is then XORed into the top byte.
            tkaux1 = tk[0];
            tkaux1 ^= (((int) aestbl.S[tkaux >>> 16 & 0xFF] & 0x000000FF) << 24);
            tkaux1 ^= (((int) aestbl.S[tkaux >>> 8 & 0xFF] & 0x000000FF) << 16);
            tkaux1 ^= (((int) aestbl.S[tkaux & 0xFF] & 0x000000FF) << 8);
            tkaux1 ^= ((int) aestbl.S[tkaux >>> 24] & 0x000000FF);
            // rconpointer counts passes: 10 for a 16-byte key (40 words after the first 4, at 4
            // per pass), 8 for 24 bytes and 7 for 32 bytes, where the last pass writes only part
            // of its window.
            tkaux1 ^= aestbl.rcon[rconpointer++] << 24;
            tk[0] = tkaux1;

            // Magically calculate the next words of the round keys
            if (KC == 8) {
                // For 8-word keys, words 1-3 chain from word 0. Word 4 is then built from word 3
                // by substitution alone, without rotation or round constant, and words 5-7 chain
                // from word 4.
                for (j = 1; j < (KC >> 1); j++) {
                    tk[j] ^= tk[j - 1];
                }

                tkaux = tk[(KC >> 1) - 1];
                tkaux1 = tk[KC >> 1];
                // These use signed >>, but the & 0xFF mask removes any sign bits, so each result
                // equals the >>> form used for word 0.
                tkaux1 ^= (((int) aestbl.S[tkaux >> 24 & 0xFF] & 0x000000FF) << 24);
                tkaux1 ^= (((int) aestbl.S[tkaux >> 16 & 0xFF] & 0x000000FF) << 16);
                tkaux1 ^= (((int) aestbl.S[tkaux >> 8 & 0xFF] & 0x000000FF) << 8);
                tkaux1 ^= ((int) aestbl.S[tkaux & 0xFF] & 0x000000FF);
                tk[KC >> 1] = tkaux1;

                for (j = (KC >> 1) + 1; j < KC; j++) {
                    tk[j] ^= tk[j - 1];
                }
            } else {
                // For 4- and 6-word keys each word becomes its old value XOR the freshly computed
                // word before it.
                for (j = 1; j < KC; j++) {
                    tk[j] ^= tk[j - 1];
                }
            }

            // tk is written to the round keys, continuing at the current word position
            j = 0;
            // The r bound stops the last pass once round key rounds is full, discarding the
            // surplus words of the window.
            while ((j < KC) && (r < rounds + 1)) {
                roundkeys[r][t] = tk[j];
                t++;
                j++;
                if (t == 4) {
                    r++;
                    t = 0;
                }
            }

        }

        return roundkeys;
    }

    /* *****************************************
     * Key transformation for decryption		*
     *******************************************/
    private static final void KeyToDecryptionKey(int[][] roundkeys, int rounds) {
        int aux;

        // Round keys 0 and rounds are left unchanged. Each word of inner keys 1..rounds-1 is
        // replaced in place by the XOR of four U-table lookups, one per byte from most to least
        // significant.
        for (int r = 1; r < rounds; r++) {
            aux = roundkeys[r][0];
            roundkeys[r][0] = aestbl.U1[aux >>> 24]
                    ^ aestbl.U2[aux >>> 16 & 0xFF]
                    ^ aestbl.U3[aux >>> 8 & 0xFF]
                    ^ aestbl.U4[aux & 0xFF];

            aux = roundkeys[r][1];
            roundkeys[r][1] = aestbl.U1[aux >>> 24]
                    ^ aestbl.U2[aux >>> 16 & 0xFF]
                    ^ aestbl.U3[aux >>> 8 & 0xFF]
                    ^ aestbl.U4[aux & 0xFF];

            aux = roundkeys[r][2];
            roundkeys[r][2] = aestbl.U1[aux >>> 24]
                    ^ aestbl.U2[aux >>> 16 & 0xFF]
                    ^ aestbl.U3[aux >>> 8 & 0xFF]
                    ^ aestbl.U4[aux & 0xFF];

            aux = roundkeys[r][3];
            roundkeys[r][3] = aestbl.U1[aux >>> 24]
                    ^ aestbl.U2[aux >>> 16 & 0xFF]
                    ^ aestbl.U3[aux >>> 8 & 0xFF]
                    ^ aestbl.U4[aux & 0xFF];
        }
    }

    // The heart of the algorithm
    private static final void LowLevelEncrypt(byte[] input, int oinput, byte[] output, int ooutput, int[][] keys, int rounds) {
        // Runs rounds-1 full table rounds and one final substitution round, using every round key
        // once. keys[0] is XORed before the first round, keys[1]..keys[rounds-2] before the
        // others, keys[rounds-1] before the last round and keys[rounds] after it; for 10 rounds
        // the loop covers r=1..8.
        int r;
        int[] aaux;
        int temp0;
        int temp1;
        int temp2;
        int temp3;
        int baux0;
        int baux1;
        int baux2;
        int baux3;
        r = 0;

        aaux = new int[4];

        // First transformations (ARK + BS)
        aaux[0] = qrunch(input, oinput);
        aaux[1] = qrunch(input, oinput + 4);
        aaux[2] = qrunch(input, oinput + 8);
        aaux[3] = qrunch(input, oinput + 12);

        temp0 = aaux[0] ^ keys[0][0];
        temp1 = aaux[1] ^ keys[0][1];
        temp2 = aaux[2] ^ keys[0][2];
        temp3 = aaux[3] ^ keys[0][3];

        // Each output word takes its top byte from its own column and its next three bytes from
        // the following columns in turn (baux0 uses temp0, temp1, temp2, temp3), rotating the rows
        // while the four T lookups are XORed.
        baux0 =
                aestbl.T1[temp0 >>> 24]
                        ^ aestbl.T2[temp1 >>> 16 & 0xFF]
                        ^ aestbl.T3[temp2 >>> 8 & 0xFF]
                        ^ aestbl.T4[temp3 & 0xFF];

        baux1 =
                aestbl.T1[temp1 >>> 24]
                        ^ aestbl.T2[temp2 >>> 16 & 0xFF]
                        ^ aestbl.T3[temp3 >>> 8 & 0xFF]
                        ^ aestbl.T4[temp0 & 0xFF];

        baux2 =
                aestbl.T1[temp2 >>> 24]
                        ^ aestbl.T2[temp3 >>> 16 & 0xFF]
                        ^ aestbl.T3[temp0 >>> 8 & 0xFF]
                        ^ aestbl.T4[temp1 & 0xFF];

        baux3 =
                aestbl.T1[temp3 >>> 24]
                        ^ aestbl.T2[temp0 >>> 16 & 0xFF]
                        ^ aestbl.T3[temp1 >>> 8 & 0xFF]
                        ^ aestbl.T4[temp2 & 0xFF];

        // Main transformations (ARK + BS + ShR + MC)
        for (r = 1; r < (rounds - 1); r++) {
            temp0 = baux0 ^ keys[r][0];
            temp1 = baux1 ^ keys[r][1];
            temp2 = baux2 ^ keys[r][2];
            temp3 = baux3 ^ keys[r][3];

            baux0 =
                    aestbl.T1[temp0 >>> 24]
                            ^ aestbl.T2[temp1 >>> 16 & 0xFF]
                            ^ aestbl.T3[temp2 >>> 8 & 0xFF]
                            ^ aestbl.T4[temp3 & 0xFF];

            baux1 =
                    aestbl.T1[temp1 >>> 24]
                            ^ aestbl.T2[temp2 >>> 16 & 0xFF]
                            ^ aestbl.T3[temp3 >>> 8 & 0xFF]
                            ^ aestbl.T4[temp0 & 0xFF];

            baux2 =
                    aestbl.T1[temp2 >>> 24]
                            ^ aestbl.T2[temp3 >>> 16 & 0xFF]
                            ^ aestbl.T3[temp0 >>> 8 & 0xFF]
                            ^ aestbl.T4[temp1 & 0xFF];

            baux3 =
                    aestbl.T1[temp3 >>> 24]
                            ^ aestbl.T2[temp0 >>> 16 & 0xFF]
                            ^ aestbl.T3[temp1 >>> 8 & 0xFF]
                            ^ aestbl.T4[temp2 & 0xFF];

        }
        // Last transformations (ARK + BS + ShR)
        temp0 = baux0 ^ keys[rounds - 1][0];
        temp1 = baux1 ^ keys[rounds - 1][1];
        temp2 = baux2 ^ keys[rounds - 1][2];
        temp3 = baux3 ^ keys[rounds - 1][3];

        // The last round takes only bits 16-23 of each T1 lookup and ORs the four bytes into their
        // positions, with the same column rotation as the full rounds, instead of XORing whole
        // table words.
        baux0 =
                ((aestbl.T1[temp0 >>> 24] >>> 16 & 0xFF) << 24)
                        | ((aestbl.T1[temp1 >>> 16 & 0xFF] >>> 16 & 0xFF) << 16)
                        | ((aestbl.T1[temp2 >>> 8 & 0xFF] >>> 16 & 0xFF) << 8)
                        | (aestbl.T1[temp3 & 0xFF] >>> 16 & 0xFF);

        baux1 =
                ((aestbl.T1[temp1 >>> 24] >>> 16 & 0xFF) << 24)
                        | ((aestbl.T1[temp2 >>> 16 & 0xFF] >>> 16 & 0xFF) << 16)
                        | ((aestbl.T1[temp3 >>> 8 & 0xFF] >>> 16 & 0xFF) << 8)
                        | (aestbl.T1[temp0 & 0xFF] >>> 16 & 0xFF);

        baux2 =
                ((aestbl.T1[temp2 >>> 24] >>> 16 & 0xFF) << 24)
                        | ((aestbl.T1[temp3 >>> 16 & 0xFF] >>> 16 & 0xFF) << 16)
                        | ((aestbl.T1[temp0 >>> 8 & 0xFF] >>> 16 & 0xFF) << 8)
                        | (aestbl.T1[temp1 & 0xFF] >>> 16 & 0xFF);

        baux3 =
                ((aestbl.T1[temp3 >>> 24] >>> 16 & 0xFF) << 24)
                        | ((aestbl.T1[temp0 >>> 16 & 0xFF] >>> 16 & 0xFF) << 16)
                        | ((aestbl.T1[temp1 >>> 8 & 0xFF] >>> 16 & 0xFF) << 8)
                        | (aestbl.T1[temp2 & 0xFF] >>> 16 & 0xFF);

        // Last ARK
        baux0 = baux0 ^ keys[rounds][0];
        baux1 = baux1 ^ keys[rounds][1];
        baux2 = baux2 ^ keys[rounds][2];
        baux3 = baux3 ^ keys[rounds][3];

        // Writes the four result words back big-endian to output[ooutput..ooutput+15].
        unqrunch(baux0, output, ooutput);
        unqrunch(baux1, output, ooutput + 4);
        unqrunch(baux2, output, ooutput + 8);
        unqrunch(baux3, output, ooutput + 12);

    }

    // The heart of the algorithm
    private static final void LowLevelDecrypt(byte[] input, int oinput, byte[] output, int ooutput, int[][] keys, int rounds) {
        // Walks the schedule backwards: keys[rounds] first, keys[rounds-1]..keys[2] in the loop,
        // keys[1] before the final substitution round and keys[0] last. The inner keys are used as
        // rewritten by KeyToDecryptionKey, so the array must come from makekeys_decrypt_*.
        int r;
        int[] aaux;
        int temp0;
        int temp1;
        int temp2;
        int temp3;
        int baux0;
        int baux1;
        int baux2;
        int baux3;
        r = rounds;

        aaux = new int[4];

        // First transformations (ARK + BS)
        aaux[0] = qrunch(input, oinput);
        aaux[1] = qrunch(input, oinput + 4);
        aaux[2] = qrunch(input, oinput + 8);
        aaux[3] = qrunch(input, oinput + 12);

        temp0 = aaux[0] ^ keys[rounds][0];
        temp1 = aaux[1] ^ keys[rounds][1];
        temp2 = aaux[2] ^ keys[rounds][2];
        temp3 = aaux[3] ^ keys[rounds][3];

        // The column rotation runs the opposite way from encryption: baux0 draws its bytes from
        // temp0, temp3, temp2 and temp1.
        baux0 =
                aestbl.T5[temp0 >>> 24]
                        ^ aestbl.T6[temp3 >>> 16 & 0xFF]
                        ^ aestbl.T7[temp2 >>> 8 & 0xFF]
                        ^ aestbl.T8[temp1 & 0xFF];

        baux1 =
                aestbl.T5[temp1 >>> 24]
                        ^ aestbl.T6[temp0 >>> 16 & 0xFF]
                        ^ aestbl.T7[temp3 >>> 8 & 0xFF]
                        ^ aestbl.T8[temp2 & 0xFF];

        baux2 =
                aestbl.T5[temp2 >>> 24]
                        ^ aestbl.T6[temp1 >>> 16 & 0xFF]
                        ^ aestbl.T7[temp0 >>> 8 & 0xFF]
                        ^ aestbl.T8[temp3 & 0xFF];

        baux3 =
                aestbl.T5[temp3 >>> 24]
                        ^ aestbl.T6[temp2 >>> 16 & 0xFF]
                        ^ aestbl.T7[temp1 >>> 8 & 0xFF]
                        ^ aestbl.T8[temp0 & 0xFF];

        // Main transformations (ARK + BS + ShR + MC)
        for (r = rounds - 1; r > 1; r--) {
            temp0 = baux0 ^ keys[r][0];
            temp1 = baux1 ^ keys[r][1];
            temp2 = baux2 ^ keys[r][2];
            temp3 = baux3 ^ keys[r][3];

            baux0 =
                    aestbl.T5[temp0 >>> 24]
                            ^ aestbl.T6[temp3 >>> 16 & 0xFF]
                            ^ aestbl.T7[temp2 >>> 8 & 0xFF]
                            ^ aestbl.T8[temp1 & 0xFF];

            baux1 =
                    aestbl.T5[temp1 >>> 24]
                            ^ aestbl.T6[temp0 >>> 16 & 0xFF]
                            ^ aestbl.T7[temp3 >>> 8 & 0xFF]
                            ^ aestbl.T8[temp2 & 0xFF];

            baux2 =
                    aestbl.T5[temp2 >>> 24]
                            ^ aestbl.T6[temp1 >>> 16 & 0xFF]
                            ^ aestbl.T7[temp0 >>> 8 & 0xFF]
                            ^ aestbl.T8[temp3 & 0xFF];

            baux3 =
                    aestbl.T5[temp3 >>> 24]
                            ^ aestbl.T6[temp2 >>> 16 & 0xFF]
                            ^ aestbl.T7[temp1 >>> 8 & 0xFF]
                            ^ aestbl.T8[temp0 & 0xFF];

        }
        // Last transformations (ARK + BS + ShR)
        temp0 = baux0 ^ keys[1][0];
        temp1 = baux1 ^ keys[1][1];
        temp2 = baux2 ^ keys[1][2];
        temp3 = baux3 ^ keys[1][3];

        // The top byte needs no mask: shifting left by 24 discards every bit above the low eight,
        // including any sign extension.
        baux0 =
                ((aestbl.S5[temp0 >>> 24] << 24))
                        | ((aestbl.S5[temp3 >>> 16 & 0xFF] & 0xFF) << 16)
                        | ((aestbl.S5[temp2 >>> 8 & 0xFF] & 0xFF) << 8)
                        | (aestbl.S5[temp1 & 0xFF] & 0xFF);

        baux1 =
                ((aestbl.S5[temp1 >>> 24] << 24))
                        | ((aestbl.S5[temp0 >>> 16 & 0xFF] & 0xFF) << 16)
                        | ((aestbl.S5[temp3 >>> 8 & 0xFF] & 0xFF) << 8)
                        | (aestbl.S5[temp2 & 0xFF] & 0xFF);

        baux2 =
                ((aestbl.S5[temp2 >>> 24] << 24))
                        | ((aestbl.S5[temp1 >>> 16 & 0xFF] & 0xFF) << 16)
                        | ((aestbl.S5[temp0 >>> 8 & 0xFF] & 0xFF) << 8)
                        | (aestbl.S5[temp3 & 0xFF] & 0xFF);

        baux3 =
                ((aestbl.S5[temp3 >>> 24] << 24))
                        | ((aestbl.S5[temp2 >>> 16 & 0xFF] & 0xFF) << 16)
                        | ((aestbl.S5[temp1 >>> 8 & 0xFF] & 0xFF) << 8)
                        | (aestbl.S5[temp0 & 0xFF] & 0xFF);

        // Last ARK
        baux0 = baux0 ^ keys[0][0];
        baux1 = baux1 ^ keys[0][1];
        baux2 = baux2 ^ keys[0][2];
        baux3 = baux3 ^ keys[0][3];

        unqrunch(baux0, output, ooutput);
        unqrunch(baux1, output, ooutput + 4);
        unqrunch(baux2, output, ooutput + 8);
        unqrunch(baux3, output, ooutput + 12);

    }

    /**
     * Reads four bytes as a big-endian int, so bytes 01 02 03 04 give 0x01020304. The first byte
     * needs no mask because shifting it left by 24 drops its sign-extended bits. The others are
     * masked so that a negative byte such as 0xFF does not set the higher bits.
     */
    private static final int qrunch(byte[] b, int boffset) {
        return b[boffset] << 24 | ((b[boffset + 1]) & 0xFF) << 16 | ((b[boffset + 2]) & 0xFF) << 8 | (b[boffset + 3]) & 0xFF;
    }

    /**
     * Inverse of qrunch: writes value as four big-endian bytes, so 0x01020304 becomes 01 02 03 04
     * at b[boffset..boffset+3].
     */
    private static final void unqrunch(int value, byte[] b, int boffset) {
        b[boffset + 3] = (byte) (value & 0xFF);
        b[boffset + 2] = (byte) (value >>> 8 & 0xFF);
        b[boffset + 1] = (byte) (value >>> 16 & 0xFF);
        b[boffset] = (byte) (value >>> 24);
    }

}
