/*
 * Pads a message to whole blocks before encryption and, after decryption, finds how much of the
 * last block is payload; the PadMode code picks the layout, so pad and unpad must be given the
 * same mode.
 */
package com.evvitec.crypto.pad;

import java.security.SecureRandom;

/**
 * Adds and removes the padding of the last block.
 */
public class Pad {
    private static final SecureRandom random = new SecureRandom();

    /**
     * @return the len bytes at off followed by their padding
     */
    public static byte[] pad(byte[] in, int off, int len, int blocksize, PadMode pmode) {
        int mode = pmode.toInt();
        // n is 1..blocksize, never 0: blocksize 8 and len 13 give n 3, while len 16 adds a whole
        // block of 8.
        int n = blocksize - len % blocksize;
        // OPAD adds nothing on a block boundary; otherwise its bytes stay zero from allocation, as
        // do the PADFF16 bytes after the 0xFF.
        if (mode == PadMode.NOPAD.toInt() || (mode == PadMode.OPAD.toInt() && n == blocksize)) {
            n = 0;
        }
        byte[] out = new byte[len + n];
        System.arraycopy(in, off, out, 0, len);
        if (mode == PadMode.PKCS5.toInt()) {
            for (int i = len; i < out.length; i++) out[i] = (byte) n;
        } else if (mode == PadMode.ANSIX923.toInt()) {
            out[out.length - 1] = (byte) n;
        } else if (mode == PadMode.ISO10126.toInt()) {
            // Random filler, then the count; unpad checks only the count for this mode.
            byte[] filler = new byte[n - 1];
            random.nextBytes(filler);
            System.arraycopy(filler, 0, out, len, n - 1);
            out[out.length - 1] = (byte) n;
        } else if (mode == PadMode.PADFF16.toInt()) {
            out[len] = (byte) 0xFF;
        }
        return out;
    }

    /**
     * @return how many bytes of the last block are payload
     * @throws EBadPadding if the block does not end in a valid padding
     */
    public static int unpad(byte[] last, int blocksize, PadMode pmode) throws EBadPadding {
        int mode = pmode.toInt();
        // OPAD zeros cannot be told apart from payload, so the whole block counts as payload.
        if (mode == PadMode.NOPAD.toInt() || mode == PadMode.OPAD.toInt()) {
            return blocksize;
        }
        if (mode == PadMode.PADFF16.toInt()) {
            // Scans back over zeros to the 0xFF: with blocksize 8 and 5 payload bytes, i stops at
            // 5, the payload length.
            int i = blocksize - 1;
            while (i > 0 && last[i] == 0) i--;
            if (last[i] != (byte) 0xFF) throw new EBadPadding("Bad padding");
            return i;
        }
        int n = last[blocksize - 1] & 0xff;
        if (n < 1 || n > blocksize) throw new EBadPadding("Bad padding");
        // Checks each pad byte except the count itself.
        for (int i = blocksize - n; i < blocksize - 1; i++) {
            if ((mode == PadMode.PKCS5.toInt() && last[i] != n) || (mode == PadMode.ANSIX923.toInt() && last[i] != 0)) {
                throw new EBadPadding("Bad padding");
            }
        }
        return blocksize - n;
    }
}
