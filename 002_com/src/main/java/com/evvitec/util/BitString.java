package com.evvitec.util;

import java.math.BigInteger;
import java.util.Random;

/**
 * A fixed number of bits kept in 64-bit words; bit i is bit i % 64 of word i / 64.
 */
public class BitString {
    private long[] words;
    private int nbits;

    public BitString(int nbits) {
        this.nbits = nbits;
        // One word more than (nbits + 63) / 64; for example, 163 bits take 4 words. clearTopBits
        // keeps every bit at or above nbits zero.
        words = new long[(nbits + 63) / 64 + 1];
    }

    /** The bytes are a big-endian number; bits beyond nbits are dropped. */
    public BitString(int nbits, byte[] bigEndian) {
        this(nbits);
        for (int i = 0; i < bigEndian.length; i++) {
            // The last byte holds bits 0 to 7. For example, {0x01, 0x00} sets bit 8.
            int bit = 8 * (bigEndian.length - 1 - i);
            for (int j = 0; j < 8; j++) {
                if ((bigEndian[i] & (1 << j)) != 0 && bit + j < nbits) {
                    set(bit + j);
                }
            }
        }
    }

    public BitString(int nbits, int low) {
        this(nbits);
        // The mask reads low as unsigned, so a negative int does not fill the upper 32 bits with
        // ones.
        words[0] = low & 0xffffffffL;
        clearTopBits(0);
    }

    public BitString(BitString b) {
        nbits = b.nbits;
        words = b.words.clone();
    }

    /** A copy holding nbits bits; longer strings are cut. */
    public BitString(BitString b, int nbits) {
        this(nbits);
        System.arraycopy(b.words, 0, words, 0, Math.min(words.length, b.words.length));
        clearTopBits(0);
    }

    public void set(int i) {
        // A long shift uses only the low 6 bits of i, so 1L << i is bit i % 64. No check against
        // nbits is made.
        words[i >>> 6] |= 1L << i;
    }

    public void clear(int i) {
        words[i >>> 6] &= ~(1L << i);
    }

    public boolean get(int i) {
        // Indices past the array read as false instead of throwing.
        return i < 64 * words.length && (words[i >>> 6] & (1L << i)) != 0;
    }

    /** @return the indices of the set bits, ascending */
    public int[] bits() {
        int[] res = new int[count()];
        // Stops as soon as all count() set bits are found.
        for (int i = 0, n = 0; n < res.length; i++) {
            if (get(i)) res[n++] = i;
        }
        return res;
    }

    private int count() {
        int n = 0;
        for (long w : words) n += Long.bitCount(w);
        return n;
    }

    /** Equal values, whatever the lengths. */
    public boolean equals(BitString b) {
        // Missing words count as zero, so a 64-bit and a 200-bit string of the same value are
        // equal.
        for (int i = 0; i < Math.max(words.length, b.words.length); i++) {
            if ((i < words.length ? words[i] : 0) != (i < b.words.length ? b.words[i] : 0)) return false;
        }
        return true;
    }

    public boolean isZero() {
        return topBit() < 0;
    }

    public boolean isZeroOrOne() {
        // topBit 0 means only bit 0 is set, the value one.
        return topBit() <= 0;
    }

    public int bitLength() {
        return nbits;
    }

    /** @return the index of the highest set bit, or -1 for zero */
    public int topBit() {
        for (int i = words.length - 1; i >= 0; i--) {
            // For example, a word 2 of 1 gives 64 * 2 + 63 - 63 = 128.
            if (words[i] != 0) return 64 * i + 63 - Long.numberOfLeadingZeros(words[i]);
        }
        return -1;
    }

    /** Takes the value of b, which must fit. */
    public void assign(BitString b) {
        java.util.Arrays.fill(words, 0);
        System.arraycopy(b.words, 0, words, 0, Math.min(words.length, b.words.length));
        clearTopBits(0);
    }

    /** Clears the n highest of the nbits bits, and any bit above them. */
    public void clearTopBits(int n) {
        for (int i = Math.max(0, nbits - n); i < 64 * words.length; i++) {
            // A whole word is zeroed when the run reaches a word boundary; the partial word is
            // cleared bit by bit. For example, with 163 bits and n = 0, bits 163 to 191 are
            // cleared one by one, then word 3 at once.
            if ((i & 63) == 0 && i + 64 <= 64 * words.length) {
                words[i >>> 6] = 0;
                i += 63;
            } else {
                clear(i);
            }
        }
    }

    public void xor(BitString b) {
        xor(b, 0);
    }

    /** XORs b shifted up by wordOffset words into this; what does not fit is dropped. */
    public void xor(BitString b, int wordOffset) {
        // Words shifted past the array are lost, and clearTopBits then drops bits beyond nbits.
        for (int i = 0; i < b.words.length && i + wordOffset < words.length; i++) {
            words[i + wordOffset] ^= b.words[i];
        }
        clearTopBits(0);
    }

    public void shl(int n) {
        int ws = n >>> 6, bs = n & 63;
        // Runs from the top word down, so each source word is read before it is overwritten.
        for (int i = words.length - 1; i >= 0; i--) {
            long w = i - ws >= 0 ? words[i - ws] << bs : 0;
            // The bs != 0 guard matters: a long shift by 64 is a shift by 0 and would copy the
            // word unchanged.
            if (bs != 0 && i - ws - 1 >= 0) w |= words[i - ws - 1] >>> (64 - bs);
            words[i] = w;
        }
        clearTopBits(0);
    }

    public void shr(int n) {
        int ws = n >>> 6, bs = n & 63;
        // Runs upward for the same reason as shl. A right shift adds no high bits, so no
        // clearTopBits is needed.
        for (int i = 0; i < words.length; i++) {
            long w = i + ws < words.length ? words[i + ws] >>> bs : 0;
            if (bs != 0 && i + ws + 1 < words.length) w |= words[i + ws + 1] << (64 - bs);
            words[i] = w;
        }
    }

    /** Keeps the lowest nbits bits only. */
    public void truncate(int nbits) {
        // Going through a new string resizes words to fit the new length.
        BitString t = new BitString(this, nbits);
        this.nbits = nbits;
        words = t.words;
    }

    /** @return a XOR b, as long as the longer */
    public static BitString xor(BitString a, BitString b) {
        // The result takes the longer length, and the shorter string is XORed into the copy.
        BitString res = new BitString(a.nbits >= b.nbits ? a : b);
        res.xor(a.nbits >= b.nbits ? b : a);
        return res;
    }

    /** @return the square in GF(2)[x]: bit i moves to bit 2i */
    public static BitString square(BitString a) {
        // Twice the length leaves room: the top bit nbits - 1 moves to 2 * nbits - 2.
        BitString res = new BitString(2 * a.nbits);
        for (int i : a.bits()) res.set(2 * i);
        return res;
    }

    public static BitString RandomBitString(int nbits, Random rnd) {
        BitString res = new BitString(nbits);
        // Whole words are filled at random, then the bits beyond nbits are cleared.
        for (int i = 0; i < res.words.length; i++) res.words[i] = rnd.nextLong();
        res.clearTopBits(0);
        return res;
    }

    /**
     * @param table this times each polynomial of degree below 4 (table[k] for the nibble k)
     * @return this times a in GF(2)[x], taking a four bits at a time
     */
    public BitString domultiply(BitString a, BitString[] table) {
        // Sized for the product, plus 3 bits for the last 4-bit shift.
        BitString res = new BitString(nbits + a.nbits + 3);
        // Horner order, from the top nibble down: shift by 4, then add this times the nibble. For
        // example, 163 bits give 41 nibbles.
        for (int nibble = (a.nbits + 3) / 4 - 1; nibble >= 0; nibble--) {
            res.shl(4);
            // 16 nibbles per word. For example, nibble 17 is bits 4 to 7 of word 1.
            int k = (int) (a.words[nibble >>> 4] >>> (4 * (nibble & 15))) & 15;
            res.xor(table[k]);
        }
        return res;
    }

    @Override
    public String toString() {
        return toBigInteger().toString(16);
    }

    public BigInteger toBigInteger() {
        // Signum 1, so a set top bit does not make the value negative.
        return new BigInteger(1, toByteArray());
    }

    /** @return the bits as a big-endian number of (nbits + 7) / 8 bytes */
    public byte[] toByteArray() {
        byte[] res = new byte[(nbits + 7) / 8];
        for (int i = 0; i < res.length; i++) {
            // The i-th byte from the low end is byte i & 7 of word i >>> 3. For example, i = 9 is
            // bits 8 to 15 of word 1.
            res[res.length - 1 - i] = (byte) (words[i >>> 3] >>> (8 * (i & 7)));
        }
        return res;
    }
}
