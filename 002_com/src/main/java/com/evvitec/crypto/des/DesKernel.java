package com.evvitec.crypto.des;

/**
 * This class contains all the DES Kernel related functions.
 */
public final class DesKernel
{

    /**
     * Shift_28[j] is always 28 - Shift[j] (1 and 27, 2 and 26), so each pair rotates a 28-bit half
     * right by Shift[j]. The Shift entries sum to 28, so after all 16 rounds each half is back to
     * where it started.
     */
    static int Shift[] = { 1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1 };
    static int Shift_28[] = { 27, 27, 26, 26, 26, 26, 26, 26, 27, 26, 26, 26, 26, 26, 26, 27 };

    /**
	 * Generate the internal key schedule of a 16 round DES cipher.
	 * 
	 * @param key
	 *            The 8 byte des key.
	 * @return An int array containing the 32 entry key schedule table.
	 */
    public static int[] des_make_keys(final byte key[]) {

        // The schedule holds two ints per round for 16 rounds, 32 entries in all. Encryption reads
        // them from index 0 upward and decryption from 31 downward, so the pair order written
        // below must stay fixed.
        final int des_subkeys[] = new int[32];
        int t;
        final int cd[] = permuted_choice_1(key);
        int c = cd[0], d = cd[1];

        // Each round rotates both halves and then builds its two subkey words from eight
        // byte-indexed lookups, four on c and four on d. Each lookup ORs its bits into both t and
        // l.
        for (int j = 0; j < 16; j++) {

            c = (c >>> Shift[j]) | (c << Shift_28[j]);
            d = (d >>> Shift[j]) | (d << Shift_28[j]);

            t = Pc2b.PC2b[0][c & 0xff][0];
            int l = Pc2b.PC2b[0][c & 0xff][1];
            t |= Pc2b.PC2b[4][d & 0xff][0];
            l |= Pc2b.PC2b[4][d & 0xff][1];

            t |= Pc2b.PC2b[1][(c >>> 8) & 0xff][0];
            l |= Pc2b.PC2b[1][(c >>> 8) & 0xff][1];
            t |= Pc2b.PC2b[5][(d >>> 8) & 0xff][0];
            l |= Pc2b.PC2b[5][(d >>> 8) & 0xff][1];

            t |= Pc2b.PC2b[2][(c >>> 16) & 0xff][0];
            l |= Pc2b.PC2b[2][(c >>> 16) & 0xff][1];
            t |= Pc2b.PC2b[6][(d >>> 16) & 0xff][0];
            l |= Pc2b.PC2b[6][(d >>> 16) & 0xff][1];

            t |= Pc2b.PC2b[3][c >>> 24][0];
            l |= Pc2b.PC2b[3][c >>> 24][1];
            t |= Pc2b.PC2b[7][d >>> 24][0];
            l |= Pc2b.PC2b[7][d >>> 24][1];

            // The even entry (t) is paired with the unrotated-by-20 path and the odd entry (l)
            // with the rotated-by-20 path in the cipher rounds below.
            des_subkeys[2 * j] = t;
            des_subkeys[2 * j + 1] = l;
        }

        return des_subkeys;
    }

    /**
     * DES permuted choice 1 in this kernel's bit order.
     * 
     * @param key
     *            The 8 byte des key.
     * @return The 28-bit halves c and d.
     */
    static int[] permuted_choice_1(final byte key[]) {
        int c, d, t;

        // The key is read little-endian: key[0] is the low byte of c and key[4] the low byte of d.
        // The key needs at least 8 bytes, or an ArrayIndexOutOfBoundsException is thrown; any
        // bytes after the eighth are ignored.
        c = (key[3] & 0xff) << 24;
        c |= (key[2] & 0xff) << 16;
        c |= (key[1] & 0xff) << 8;
        c |= (key[0] & 0xff);

        d = (key[7] & 0xff) << 24;
        d |= (key[6] & 0xff) << 16;
        d |= (key[5] & 0xff) << 8;
        d |= (key[4] & 0xff);

        // Each t step is a masked bit swap. t marks where the two masked bit groups differ, and
        // XORing t back into both words exchanges those groups. Together these steps reorder the
        // key bits without a per-bit loop.
        t = ((d >>> 4) ^ c) & 0x0f0f0f0f;
        c ^= t;
        d ^= (t << 4);

        t = ((c << 18) ^ c) & 0xcccc0000;
        c ^= t ^ (t >>> 18);
        t = ((d << 18) ^ d) & 0xcccc0000;
        d ^= t ^ (t >>> 18);

        t = ((d >>> 1) ^ c) & 0x55555555;
        c ^= t;
        d ^= (t << 1);

        t = ((c >>> 8) ^ d) & 0x00ff00ff;
        d ^= t;
        c ^= (t << 8);

        t = ((d >>> 1) ^ c) & 0x55555555;
        c ^= t;
        d ^= (t << 1);

        // This step swaps bytes 0 and 2 of d and moves the top nibble of c into bits 24 to 27 of
        // d. Clearing c to 28 bits then leaves both halves 28 bits wide, which the rotation in
        // des_make_keys relies on.
        d = ((d & 0x000000ff) << 16) | (d & 0x0000ff00) | ((d & 0x00ff0000) >>> 16) | ((c & 0xf0000000) >>> 4);
        c &= 0x0fffffff;
        return new int[] { c, d };
    }

    /**
	 * Encrypt a block of eight bytes of data using the given key schedule.
	 * 
	 * @param des_subkeys
	 *            The key schedule to use.
	 * @param bufferIn
	 *            The plain text data to encrypt
	 * @param inOff
	 *            Input buffer offset
	 * @param bufferOut
	 *            Output buffer (will contain the cipher text).
	 * @param offOut
	 *            Output buffer offset.
	 */
    public static void des_encrypt(
            final int[] des_subkeys,
            final byte[] bufferIn,
            final int inOff,
            final byte bufferOut[],
            int offOut
            ) {

        // The block is read as two little-endian 32-bit halves from bufferIn[inOff] to
        // bufferIn[inOff + 7]. Fewer than 8 bytes from inOff throws an index exception, and the
        // input is never written.
        int l = ((bufferIn[3 + inOff] & 0xff) << 24) | ((bufferIn[2 + inOff] & 0xff) << 16) | ((bufferIn[1 + inOff] & 0xff) << 8) | (bufferIn[0 + inOff] & 0xff);
        int r = ((bufferIn[7 + inOff] & 0xff) << 24) | ((bufferIn[6 + inOff] & 0xff) << 16) | ((bufferIn[5 + inOff] & 0xff) << 8) | (bufferIn[4 + inOff] & 0xff);

        // This is the initial permutation done as five masked swaps. The steps at the end run the
        // same swaps in exactly reverse order to undo them, so the two sequences must be changed
        // together.
        int temp = ((r >>> 4) ^ l) & 0x0f0f0f0f;
        l ^= temp;
        r ^= (temp << 4);
        temp = ((l >>> 16) ^ r) & 0x0000ffff;
        r ^= temp;
        l ^= (temp << 16);
        temp = ((r >>> 2) ^ l) & 0x33333333;
        l ^= temp;
        r ^= (temp << 2);
        temp = ((l >>> 8) ^ r) & 0x00ff00ff;
        r ^= temp;
        l ^= (temp << 8);
        temp = ((r >>> 1) ^ l) & 0x55555555;
        l ^= temp;
        r ^= (temp << 1);

        // Rotating both halves right by 1 lines the bits up for the 6-bit S-box indices taken
        // below at shifts 2, 10, 18 and 26. The left rotations after the loop undo this before the
        // final permutation.
        r = (r >>> 1) | (r << 31);
        l = (l >>> 1) | (l << 31);

        int work;
        int k = 0;

        // Each pass performs two rounds, the first updating r from l and the second l from r, so
        // the halves never need an explicit swap. Eight passes give 16 rounds, and k advances by 4
        // per pass.
        for (int j = 0; j < 8; j++)	// Actual Encryption Computation unwinded by
                                    // 2
        {
            // work combines a 16-bit rotation of the half with the even subkey, and temp combines
            // a 20-bit rotation with the odd subkey. Between them they supply the eight 6-bit
            // indices, each masked with 0x3f, for the eight S-box tables.
            work = ((l >>> 16) | (l << 16)) ^ des_subkeys[k++];

            temp = (l << 20) | (l >>> 12);
            temp ^= des_subkeys[k++];
            r ^= Sboxp.SBOX6[(work >>> 2) & 0x3f] ^
                    Sboxp.SBOX8[(work >>> 10) & 0x3f] ^
                    Sboxp.SBOX2[(work >>> 18) & 0x3f] ^ Sboxp.SBOX4[(work >>> 26) & 0x3f] ^ Sboxp.SBOX5[(temp >>> 2) & 0x3f] ^ Sboxp.SBOX7[(temp >>> 10) & 0x3f] ^ Sboxp.SBOX1[(temp >>> 18) & 0x3f] ^ Sboxp.SBOX3[(temp >>> 26) & 0x3f];

            work = ((r >>> 16) | (r << 16)) ^ des_subkeys[k++];

            temp = (r << 20) | (r >>> 12);
            temp ^= des_subkeys[k++];
            l ^= Sboxp.SBOX6[(work >>> 2) & 0x3f] ^
                    Sboxp.SBOX8[(work >>> 10) & 0x3f] ^
                    Sboxp.SBOX2[(work >>> 18) & 0x3f] ^ Sboxp.SBOX4[(work >>> 26) & 0x3f] ^ Sboxp.SBOX5[(temp >>> 2) & 0x3f] ^ Sboxp.SBOX7[(temp >>> 10) & 0x3f] ^ Sboxp.SBOX1[(temp >>> 18) & 0x3f] ^ Sboxp.SBOX3[(temp >>> 26) & 0x3f];
        }

        // This undoes the right rotation by 1 applied before the rounds.
        l = (l << 1) | (l >>> 31);
        r = (r << 1) | (r >>> 31);

        temp = ((l >>> 1) ^ r) & 0x55555555;
        r ^= temp;
        l ^= (temp << 1);
        temp = ((r >>> 8) ^ l) & 0x00FF00FF;
        l ^= temp;
        r ^= (temp << 8);
        temp = ((l >>> 2) ^ r) & 0x33333333;
        r ^= temp;
        l ^= (temp << 2);
        temp = ((r >>> 16) ^ l) & 0x0000FFFF;
        l ^= temp;
        r ^= (temp << 16);
        temp = ((l >>> 4) ^ r) & 0x0f0f0f0f;
        r ^= temp;
        l ^= (temp << 4);

        // Output starts with r, not l. Leaving the halves unswapped after the last round is what
        // the cipher requires, and the bytes are written little-endian to match the input.
        bufferOut[offOut++] = (byte) r;
        bufferOut[offOut++] = (byte) (r >>> 8);
        bufferOut[offOut++] = (byte) (r >>> 16);
        bufferOut[offOut++] = (byte) (r >>> 24);
        bufferOut[offOut++] = (byte) l;
        bufferOut[offOut++] = (byte) (l >>> 8);
        bufferOut[offOut++] = (byte) (l >>> 16);
        bufferOut[offOut] = (byte) (l >>> 24);
    }

    /**
	 * Encrypt a block of eight bytes of data using the given key schedule and
	 * store it in a new byte array that is returned.
	 * 
	 * @param des_subkeys
	 *            The key schedule to use.
	 * @param bufferIn
	 *            The plain text data to encrypt
	 * @param inOff
	 *            Input buffer offset
	 * @return The cipher text of the data
	 */
    public static byte[] des_encrypt(
            final int[] des_subkeys,
            final byte[] bufferIn,
            final int inOff
            ) {

        // This allocates a fresh 8-byte array and fills it from offset 0.
        final byte bufferOut[] = new byte[8];
        des_encrypt(des_subkeys, bufferIn, inOff, bufferOut, 0);
        return bufferOut;
    }

    /**
	 * Decrypt a block of eight bytes of data using the given key schedule.
	 * 
	 * @param des_subkeys
	 *            The key schedule to use.
	 * @param bufferIn
	 *            The cipher text data to decrypt
	 * @param inOff
	 *            Input buffer offset
	 * @param bufferOut
	 *            Output buffer (will contain the plain text).
	 * @param offOut
	 *            Output buffer offset.
	 */
    public static void des_decrypt(
            final int[] des_subkeys,
            final byte[] bufferIn,
            final int inOff,
            final byte bufferOut[],
            int offOut
            ) {

        // This is the same as des_encrypt except that the subkeys are used in reverse order.
        int l = ((bufferIn[3 + inOff] & 0xff) << 24) | ((bufferIn[2 + inOff] & 0xff) << 16) | ((bufferIn[1 + inOff] & 0xff) << 8) | (bufferIn[0 + inOff] & 0xff);
        int r = ((bufferIn[7 + inOff] & 0xff) << 24) | ((bufferIn[6 + inOff] & 0xff) << 16) | ((bufferIn[5 + inOff] & 0xff) << 8) | (bufferIn[4 + inOff] & 0xff);

        int temp = ((r >>> 4) ^ l) & 0x0f0f0f0f;
        l ^= temp;
        r ^= (temp << 4);
        temp = ((l >>> 16) ^ r) & 0x0000ffff;
        r ^= temp;
        l ^= (temp << 16);
        temp = ((r >>> 2) ^ l) & 0x33333333;
        l ^= temp;
        r ^= (temp << 2);
        temp = ((l >>> 8) ^ r) & 0x00ff00ff;
        r ^= temp;
        l ^= (temp << 8);
        temp = ((r >>> 1) ^ l) & 0x55555555;
        l ^= temp;
        r ^= (temp << 1);

        r = (r >>> 1) | (r << 31);
        l = (l >>> 1) | (l << 31);

        int work;
        // k starts past the end and is pre-decremented. This walks the rounds backwards, and
        // within each pair the odd entry is read before the even one.
        int k = 32;

        for (int j = 0; j < 8; j++)	// Actual Decryption Computation unwinded by
                                    // 2
        {
            temp = (l << 20) | (l >>> 12);
            temp ^= des_subkeys[--k];
            work = ((l >>> 16) | (l << 16)) ^ des_subkeys[--k];
            r ^= Sboxp.SBOX5[(temp >>> 2) & 0x3f] ^
                    Sboxp.SBOX7[(temp >>> 10) & 0x3f] ^
                    Sboxp.SBOX1[(temp >>> 18) & 0x3f] ^ Sboxp.SBOX3[(temp >>> 26) & 0x3f] ^ Sboxp.SBOX6[(work >>> 2) & 0x3f] ^ Sboxp.SBOX8[(work >>> 10) & 0x3f] ^ Sboxp.SBOX2[(work >>> 18) & 0x3f] ^ Sboxp.SBOX4[(work >>> 26) & 0x3f];
            temp = (r << 20) | (r >>> 12);
            temp ^= des_subkeys[--k];

            work = ((r >>> 16) | (r << 16)) ^ des_subkeys[--k];
            l ^= Sboxp.SBOX5[(temp >>> 2) & 0x3f] ^
                    Sboxp.SBOX7[(temp >>> 10) & 0x3f] ^
                    Sboxp.SBOX1[(temp >>> 18) & 0x3f] ^ Sboxp.SBOX3[(temp >>> 26) & 0x3f] ^ Sboxp.SBOX6[(work >>> 2) & 0x3f] ^ Sboxp.SBOX8[(work >>> 10) & 0x3f] ^ Sboxp.SBOX2[(work >>> 18) & 0x3f] ^ Sboxp.SBOX4[(work >>> 26) & 0x3f];
        }

        l = (l << 1) | (l >>> 31);
        r = (r << 1) | (r >>> 31);

        temp = ((l >>> 1) ^ r) & 0x55555555;
        r ^= temp;
        l ^= (temp << 1);
        temp = ((r >>> 8) ^ l) & 0x00FF00FF;
        l ^= temp;
        r ^= (temp << 8);
        temp = ((l >>> 2) ^ r) & 0x33333333;
        r ^= temp;
        l ^= (temp << 2);
        temp = ((r >>> 16) ^ l) & 0x0000FFFF;
        l ^= temp;
        r ^= (temp << 16);
        temp = ((l >>> 4) ^ r) & 0x0f0f0f0f;
        r ^= temp;
        l ^= (temp << 4);

        bufferOut[offOut++] = (byte) r;
        bufferOut[offOut++] = (byte) (r >>> 8);
        bufferOut[offOut++] = (byte) (r >>> 16);
        bufferOut[offOut++] = (byte) (r >>> 24);
        bufferOut[offOut++] = (byte) l;
        bufferOut[offOut++] = (byte) (l >>> 8);
        bufferOut[offOut++] = (byte) (l >>> 16);
        bufferOut[offOut] = (byte) (l >>> 24);
    }

    /**
	 * Decrypt a block of eight bytes of data using the given key schedule and
	 * store it in a new byte array that is returned.
	 * 
	 * @param des_subkeys
	 *            The key schedule to use.
	 * @param bufferIn
	 *            The cipher text data to decrypt
	 * @param inOff
	 *            Input buffer offset
	 * @return The plain text of the data
	 */
    public static byte[] des_decrypt(
            final int[] des_subkeys,
            final byte[] bufferIn,
            final int inOff
            ) {

        final byte bufferOut[] = new byte[8];
        des_decrypt(des_subkeys, bufferIn, inOff, bufferOut, 0);
        return bufferOut;
    }

    /**
	 * Encrypt a block of eight bytes of data using the given three key
	 * schedules (this is the Triple DES Cipher also known as DESede).
	 * 
	 * This is the same as <code>des3_encrypt( des_subkeys1, des_subkeys2,
	 * des_subkeys1, ...)</code>
	 * 
	 * @param des_subkeys1
	 *            The key schedule 1 to use.
	 * @param des_subkeys2
	 *            The key schedule 2 to use.
	 * @param bufferIn
	 *            The plain text data to encrypt
	 * @param inOff
	 *            Input buffer offset
	 * @param bufferOut
	 *            Output buffer (will contain the cipher text).
	 * @param offOut
	 *            Output buffer offset.
	 */
    public static void des3_encrypt(
            final int[] des_subkeys1,
            final int[] des_subkeys2,
            final byte[] bufferIn,
            final int inOff,
            final byte bufferOut[],
            int offOut) {
        // Two-key form: the first schedule is used for both the first and the third stage.
        des3_encrypt(des_subkeys1, des_subkeys2, des_subkeys1, bufferIn, inOff, bufferOut, offOut);
    }

    /**
	 * Encrypt a block of eight bytes of data using the given three key
	 * schedules (this is the Triple DES Cipher also known as DESede).
	 * 
	 * @param des_subkeys1
	 *            The key schedule 1 to use.
	 * @param des_subkeys2
	 *            The key schedule 2 to use.
	 * @param des_subkeys3
	 *            The key schedule 3 to use.
	 * @param bufferIn
	 *            The plain text data to encrypt
	 * @param inOff
	 *            Input buffer offset
	 * @param bufferOut
	 *            Output buffer (will contain the cipher text).
	 * @param offOut
	 *            Output buffer offset.
	 */
    public static void des3_encrypt(
            final int[] des_subkeys1,
            final int[] des_subkeys2,
            final int[] des_subkeys3,
            final byte[] bufferIn,
            final int inOff,
            final byte bufferOut[],
            int offOut
            ) {
        // Only one initial permutation is applied here and one final permutation at the end.
        // Between stages they would cancel, so the stages chain directly on l and r.
        int l = ((bufferIn[3 + inOff] & 0xff) << 24) | ((bufferIn[2 + inOff] & 0xff) << 16) | ((bufferIn[1 + inOff] & 0xff) << 8) | (bufferIn[0 + inOff] & 0xff);
        int r = ((bufferIn[7 + inOff] & 0xff) << 24) | ((bufferIn[6 + inOff] & 0xff) << 16) | ((bufferIn[5 + inOff] & 0xff) << 8) | (bufferIn[4 + inOff] & 0xff);

        int temp = ((r >>> 4) ^ l) & 0x0f0f0f0f;

        l ^= temp;
        r ^= (temp << 4);
        temp = ((l >>> 16) ^ r) & 0x0000ffff;
        r ^= temp;
        l ^= (temp << 16);
        temp = ((r >>> 2) ^ l) & 0x33333333;
        l ^= temp;
        r ^= (temp << 2);
        temp = ((l >>> 8) ^ r) & 0x00ff00ff;
        r ^= temp;
        l ^= (temp << 8);
        temp = ((r >>> 1) ^ l) & 0x55555555;
        l ^= temp;
        r ^= (temp << 1);

        r = (r >>> 1) | (r << 31);
        l = (l >>> 1) | (l << 31);

        int k = 0;

        for (int j = 0; j < 8; j++)	// Actual Encryption Computation unwinded by
                                    // 2
        {
            int work = ((l >>> 16) | (l << 16)) ^ des_subkeys1[k++];

            temp = (l << 20) | (l >>> 12);
            temp ^= des_subkeys1[k++];
            r ^= Sboxp.SBOX6[(work >>> 2) & 0x3f] ^
                    Sboxp.SBOX8[(work >>> 10) & 0x3f] ^
                    Sboxp.SBOX2[(work >>> 18) & 0x3f] ^ Sboxp.SBOX4[(work >>> 26) & 0x3f] ^ Sboxp.SBOX5[(temp >>> 2) & 0x3f] ^ Sboxp.SBOX7[(temp >>> 10) & 0x3f] ^ Sboxp.SBOX1[(temp >>> 18) & 0x3f] ^ Sboxp.SBOX3[(temp >>> 26) & 0x3f];

            work = ((r >>> 16) | (r << 16)) ^ des_subkeys1[k++];

            temp = (r << 20) | (r >>> 12);
            temp ^= des_subkeys1[k++];
            l ^= Sboxp.SBOX6[(work >>> 2) & 0x3f] ^
                    Sboxp.SBOX8[(work >>> 10) & 0x3f] ^
                    Sboxp.SBOX2[(work >>> 18) & 0x3f] ^ Sboxp.SBOX4[(work >>> 26) & 0x3f] ^ Sboxp.SBOX5[(temp >>> 2) & 0x3f] ^ Sboxp.SBOX7[(temp >>> 10) & 0x3f] ^ Sboxp.SBOX1[(temp >>> 18) & 0x3f] ^ Sboxp.SBOX3[(temp >>> 26) & 0x3f];
        }

        // The middle stage decrypts with des_subkeys2, reading k downward. The halves stay
        // unswapped after the first stage, so this stage starts by updating l from r.
        k = 32;

        for (int j = 0; j < 8; j++)	// Actual Encryption Computation unwinded by
                                    // 2
        {
            k--;
            int work = (r << 20) | (r >>> 12);
            work ^= des_subkeys2[k];
            k--;
            temp = ((r >>> 16) | (r << 16)) ^ des_subkeys2[k];
            l ^= Sboxp.SBOX5[(work >>> 2) & 0x3f] ^
                    Sboxp.SBOX7[(work >>> 10) & 0x3f] ^
                    Sboxp.SBOX1[(work >>> 18) & 0x3f] ^ Sboxp.SBOX3[(work >>> 26) & 0x3f] ^ Sboxp.SBOX6[(temp >>> 2) & 0x3f] ^ Sboxp.SBOX8[(temp >>> 10) & 0x3f] ^ Sboxp.SBOX2[(temp >>> 18) & 0x3f] ^ Sboxp.SBOX4[(temp >>> 26) & 0x3f];

            k--;
            work = (l << 20) | (l >>> 12);
            work ^= des_subkeys2[k];
            k--;
            temp = ((l >>> 16) | (l << 16)) ^ des_subkeys2[k];
            r ^= Sboxp.SBOX5[(work >>> 2) & 0x3f] ^
                    Sboxp.SBOX7[(work >>> 10) & 0x3f] ^
                    Sboxp.SBOX1[(work >>> 18) & 0x3f] ^ Sboxp.SBOX3[(work >>> 26) & 0x3f] ^ Sboxp.SBOX6[(temp >>> 2) & 0x3f] ^ Sboxp.SBOX8[(temp >>> 10) & 0x3f] ^ Sboxp.SBOX2[(temp >>> 18) & 0x3f] ^ Sboxp.SBOX4[(temp >>> 26) & 0x3f];
        }

        // The third stage encrypts with des_subkeys3 and returns to updating r from l first,
        // matching the half order left by the middle stage.
        k = 0;

        for (int j = 0; j < 8; j++)	// Actual Encryption Computation unwinded by
                                    // 2
        {
            int work = ((l >>> 16) | (l << 16)) ^ des_subkeys3[k++];

            temp = (l << 20) | (l >>> 12);
            temp ^= des_subkeys3[k++];
            r ^= Sboxp.SBOX6[(work >>> 2) & 0x3f] ^
                    Sboxp.SBOX8[(work >>> 10) & 0x3f] ^
                    Sboxp.SBOX2[(work >>> 18) & 0x3f] ^ Sboxp.SBOX4[(work >>> 26) & 0x3f] ^ Sboxp.SBOX5[(temp >>> 2) & 0x3f] ^ Sboxp.SBOX7[(temp >>> 10) & 0x3f] ^ Sboxp.SBOX1[(temp >>> 18) & 0x3f] ^ Sboxp.SBOX3[(temp >>> 26) & 0x3f];

            work = ((r >>> 16) | (r << 16)) ^ des_subkeys3[k++];

            temp = (r << 20) | (r >>> 12);
            temp ^= des_subkeys3[k++];
            l ^= Sboxp.SBOX6[(work >>> 2) & 0x3f] ^
                    Sboxp.SBOX8[(work >>> 10) & 0x3f] ^
                    Sboxp.SBOX2[(work >>> 18) & 0x3f] ^ Sboxp.SBOX4[(work >>> 26) & 0x3f] ^ Sboxp.SBOX5[(temp >>> 2) & 0x3f] ^ Sboxp.SBOX7[(temp >>> 10) & 0x3f] ^ Sboxp.SBOX1[(temp >>> 18) & 0x3f] ^ Sboxp.SBOX3[(temp >>> 26) & 0x3f];
        }

        l = (l << 1) | (l >>> 31);
        r = (r << 1) | (r >>> 31);

        temp = ((l >>> 1) ^ r) & 0x55555555;
        r ^= temp;
        l ^= (temp << 1);
        temp = ((r >>> 8) ^ l) & 0x00FF00FF;
        l ^= temp;
        r ^= (temp << 8);
        temp = ((l >>> 2) ^ r) & 0x33333333;
        r ^= temp;
        l ^= (temp << 2);
        temp = ((r >>> 16) ^ l) & 0x0000FFFF;
        l ^= temp;
        r ^= (temp << 16);
        temp = ((l >>> 4) ^ r) & 0x0f0f0f0f;
        r ^= temp;
        l ^= (temp << 4);

        bufferOut[offOut++] = (byte) r;
        bufferOut[offOut++] = (byte) (r >>> 8);
        bufferOut[offOut++] = (byte) (r >>> 16);
        bufferOut[offOut++] = (byte) (r >>> 24);
        bufferOut[offOut++] = (byte) l;
        bufferOut[offOut++] = (byte) (l >>> 8);
        bufferOut[offOut++] = (byte) (l >>> 16);
        bufferOut[offOut] = (byte) (l >>> 24);
    }

    /**
	 * Decrypt a block of eight bytes of data using the given three key
	 * schedules (this is the Triple DES Cipher also known as DESede).
	 * 
	 * This is the same as <code>des3_decrypt( des_subkeys1, des_subkeys2,
	 * des_subkeys1, ...)</code>
	 * 
	 * @param des_subkeys1
	 *            The key schedule 1 to use.
	 * @param des_subkeys2
	 *            The key schedule 2 to use.
	 * @param bufferIn
	 *            The cipher text data to decrypt
	 * @param inOff
	 *            Input buffer offset
	 * @param bufferOut
	 *            Output buffer (will contain the plain text).
	 * @param offOut
	 *            Output buffer offset.
	 */
    public static void des3_decrypt(
            final int[] des_subkeys1,
            final int[] des_subkeys2,
            final byte[] bufferIn,
            final int inOff,
            final byte bufferOut[],
            int offOut
            ) {
        // Two-key form: the first schedule is used for both the first and the third stage.
        des3_decrypt(des_subkeys1, des_subkeys2, des_subkeys1, bufferIn, inOff, bufferOut, offOut);
    }

    /**
	 * Decrypt a block of eight bytes of data using the given three key
	 * schedules (this is the Triple DES Cipher also known as DESede).
	 * 
	 * @param des_subkeys1
	 *            The key schedule 1 to use.
	 * @param des_subkeys2
	 *            The key schedule 2 to use.
	 * @param des_subkeys3
	 *            The key schedule 3 to use.
	 * @param bufferIn
	 *            The cipher text data to decrypt
	 * @param inOff
	 *            Input buffer offset
	 * @param bufferOut
	 *            Output buffer (will contain the plain text).
	 * @param offOut
	 *            Output buffer offset.
	 */
    public static void des3_decrypt(
            final int[] des_subkeys1,
            final int[] des_subkeys2,
            final int[] des_subkeys3,
            final byte[] bufferIn,
            final int inOff,
            final byte bufferOut[],
            int offOut) {
        // This runs the three stages in reverse of des3_encrypt: decrypt with des_subkeys3,
        // encrypt with des_subkeys2, then decrypt with des_subkeys1. Only one initial and one
        // final permutation are applied.
        int l = ((bufferIn[3 + inOff] & 0xff) << 24) | ((bufferIn[2 + inOff] & 0xff) << 16) | ((bufferIn[1 + inOff] & 0xff) << 8) | (bufferIn[0 + inOff] & 0xff);
        int r = ((bufferIn[7 + inOff] & 0xff) << 24) | ((bufferIn[6 + inOff] & 0xff) << 16) | ((bufferIn[5 + inOff] & 0xff) << 8) | (bufferIn[4 + inOff] & 0xff);

        int temp = ((r >>> 4) ^ l) & 0x0f0f0f0f;
        l ^= temp;
        r ^= (temp << 4);
        temp = ((l >>> 16) ^ r) & 0x0000ffff;
        r ^= temp;
        l ^= (temp << 16);
        temp = ((r >>> 2) ^ l) & 0x33333333;
        l ^= temp;
        r ^= (temp << 2);
        temp = ((l >>> 8) ^ r) & 0x00ff00ff;
        r ^= temp;
        l ^= (temp << 8);
        temp = ((r >>> 1) ^ l) & 0x55555555;
        l ^= temp;
        r ^= (temp << 1);

        r = (r >>> 1) | (r << 31);
        l = (l >>> 1) | (l << 31);

        int k = 32;

        for (int j = 0; j < 8; j++)	// Actual Decryption Computation unwinded by
                                    // 2
        {
            k--;
            int work = (l << 20) | (l >>> 12);
            work ^= des_subkeys3[k];
            k--;
            temp = ((l >>> 16) | (l << 16)) ^ des_subkeys3[k];

            r ^= Sboxp.SBOX5[(work >>> 2) & 0x3f] ^
                    Sboxp.SBOX7[(work >>> 10) & 0x3f] ^
                    Sboxp.SBOX1[(work >>> 18) & 0x3f] ^ Sboxp.SBOX3[(work >>> 26) & 0x3f] ^ Sboxp.SBOX6[(temp >>> 2) & 0x3f] ^ Sboxp.SBOX8[(temp >>> 10) & 0x3f] ^ Sboxp.SBOX2[(temp >>> 18) & 0x3f] ^ Sboxp.SBOX4[(temp >>> 26) & 0x3f];

            k--;
            work = (r << 20) | (r >>> 12);
            work ^= des_subkeys3[k];
            k--;
            temp = ((r >>> 16) | (r << 16)) ^ des_subkeys3[k];
            l ^= Sboxp.SBOX5[(work >>> 2) & 0x3f] ^
                    Sboxp.SBOX7[(work >>> 10) & 0x3f] ^
                    Sboxp.SBOX1[(work >>> 18) & 0x3f] ^ Sboxp.SBOX3[(work >>> 26) & 0x3f] ^ Sboxp.SBOX6[(temp >>> 2) & 0x3f] ^ Sboxp.SBOX8[(temp >>> 10) & 0x3f] ^ Sboxp.SBOX2[(temp >>> 18) & 0x3f] ^ Sboxp.SBOX4[(temp >>> 26) & 0x3f];
        }
        // The middle stage encrypts with des_subkeys2. It starts from r because the halves were
        // left unswapped by the previous stage.
        k = 0;

        for (int j = 0; j < 8; j++)	// Actual Decryption Computation Unwinded by
                                    // 2
        {
            int work = ((r >>> 16) | (r << 16)) ^ des_subkeys2[k++];

            temp = (r << 20) | (r >>> 12);
            temp ^= des_subkeys2[k++];
            l ^= Sboxp.SBOX6[(work >>> 2) & 0x3f] ^
                    Sboxp.SBOX8[(work >>> 10) & 0x3f] ^
                    Sboxp.SBOX2[(work >>> 18) & 0x3f] ^ Sboxp.SBOX4[(work >>> 26) & 0x3f] ^ Sboxp.SBOX5[(temp >>> 2) & 0x3f] ^ Sboxp.SBOX7[(temp >>> 10) & 0x3f] ^ Sboxp.SBOX1[(temp >>> 18) & 0x3f] ^ Sboxp.SBOX3[(temp >>> 26) & 0x3f];

            work = ((l >>> 16) | (l << 16)) ^ des_subkeys2[k++];

            temp = (l << 20) | (l >>> 12);
            temp ^= des_subkeys2[k++];
            r ^= Sboxp.SBOX6[(work >>> 2) & 0x3f] ^
                    Sboxp.SBOX8[(work >>> 10) & 0x3f] ^
                    Sboxp.SBOX2[(work >>> 18) & 0x3f] ^ Sboxp.SBOX4[(work >>> 26) & 0x3f] ^ Sboxp.SBOX5[(temp >>> 2) & 0x3f] ^ Sboxp.SBOX7[(temp >>> 10) & 0x3f] ^ Sboxp.SBOX1[(temp >>> 18) & 0x3f] ^ Sboxp.SBOX3[(temp >>> 26) & 0x3f];
        }
        // The last stage decrypts with des_subkeys1, reading k downward, and again starts from l.
        k = 32;

        for (int j = 0; j < 8; j++)	// Actual Decryption Computation unwinded by
                                    // 2
        {
            k--;
            int work = (l << 20) | (l >>> 12);
            work ^= des_subkeys1[k];
            k--;
            temp = ((l >>> 16) | (l << 16)) ^ des_subkeys1[k];
            r ^= Sboxp.SBOX5[(work >>> 2) & 0x3f] ^
                    Sboxp.SBOX7[(work >>> 10) & 0x3f] ^
                    Sboxp.SBOX1[(work >>> 18) & 0x3f] ^ Sboxp.SBOX3[(work >>> 26) & 0x3f] ^ Sboxp.SBOX6[(temp >>> 2) & 0x3f] ^ Sboxp.SBOX8[(temp >>> 10) & 0x3f] ^ Sboxp.SBOX2[(temp >>> 18) & 0x3f] ^ Sboxp.SBOX4[(temp >>> 26) & 0x3f];

            k--;
            work = (r << 20) | (r >>> 12);
            work ^= des_subkeys1[k];
            k--;
            temp = ((r >>> 16) | (r << 16)) ^ des_subkeys1[k];
            l ^= Sboxp.SBOX5[(work >>> 2) & 0x3f] ^
                    Sboxp.SBOX7[(work >>> 10) & 0x3f] ^
                    Sboxp.SBOX1[(work >>> 18) & 0x3f] ^ Sboxp.SBOX3[(work >>> 26) & 0x3f] ^ Sboxp.SBOX6[(temp >>> 2) & 0x3f] ^ Sboxp.SBOX8[(temp >>> 10) & 0x3f] ^ Sboxp.SBOX2[(temp >>> 18) & 0x3f] ^ Sboxp.SBOX4[(temp >>> 26) & 0x3f];
        }

        l = (l << 1) | (l >>> 31);
        r = (r << 1) | (r >>> 31);

        temp = ((l >>> 1) ^ r) & 0x55555555;
        r ^= temp;
        l ^= (temp << 1);
        temp = ((r >>> 8) ^ l) & 0x00FF00FF;
        l ^= temp;
        r ^= (temp << 8);
        temp = ((l >>> 2) ^ r) & 0x33333333;
        r ^= temp;
        l ^= (temp << 2);
        temp = ((r >>> 16) ^ l) & 0x0000FFFF;
        l ^= temp;
        r ^= (temp << 16);
        temp = ((l >>> 4) ^ r) & 0x0f0f0f0f;
        r ^= temp;
        l ^= (temp << 4);

        bufferOut[offOut++] = (byte) r;
        bufferOut[offOut++] = (byte) (r >>> 8);
        bufferOut[offOut++] = (byte) (r >>> 16);
        bufferOut[offOut++] = (byte) (r >>> 24);
        bufferOut[offOut++] = (byte) l;
        bufferOut[offOut++] = (byte) (l >>> 8);
        bufferOut[offOut++] = (byte) (l >>> 16);
        bufferOut[offOut++] = (byte) (l >>> 24);
    }

}
