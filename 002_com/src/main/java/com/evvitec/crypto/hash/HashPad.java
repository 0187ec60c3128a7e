package com.evvitec.crypto.hash;

/**
 * Paddings of the buffered tail of a message; each leaves a whole number of blocks in the buffer.
 */
class HashPad {
    /** 0x80, zeros, then the message length in bits as a 64-bit big-endian number. */
    static void SHAPad(HashState s) {
        lengthPad(s, true);
    }

    /** As SHAPad, with the length little-endian. */
    static void RIPEMDPad(HashState s) {
        lengthPad(s, false);
    }

    /**
     * Same padding as RIPEMDPad.
     */
    static void RIPEMD128Pad(HashState s) {
        lengthPad(s, false);
    }

    /**
     * Same padding as RIPEMDPad.
     */
    static void RIPEMD160Pad(HashState s) {
        lengthPad(s, false);
    }

    /** Zeros up to the block boundary; nothing when the message fills its last block. */
    static void MDCPad(HashState s) {
        while (s.buffered % s.block_size != 0) {
            s.buffer[s.buffered++] = 0;
        }
    }

    /** 0xFF, then zeros up to the block boundary. */
    static void MDCPadFF16(HashState s) {
        // After do_hash fewer than block_size bytes are buffered, so the 0xFF always fits.
        s.buffer[s.buffered++] = (byte) 0xFF;
        MDCPad(s);
    }

    private static void lengthPad(HashState s, boolean bigEndian) {
        // The length is counted in bytes, so it is shifted left by 3 to give bits.
        long bits = s.length << 3;
        s.buffer[s.buffered++] = (byte) 0x80;
        // Stops 8 bytes short of a block boundary. With 64-byte blocks and 60 bytes buffered, the
        // zeros run to 120 and the length ends at 128, which is the second block.
        while (s.buffered % s.block_size != s.block_size - 8) {
            s.buffer[s.buffered++] = 0;
        }
        for (int i = 0; i < 8; i++) {
            s.buffer[s.buffered++] = (byte) (bigEndian ? bits >>> (56 - 8 * i) : bits >>> (8 * i));
        }
    }
}
