/*
 * Encrypts, decrypts or computes a MAC over a whole in-memory message through ConvState. conv_mes
 * starts a state for the given cipher, mode, key and IV and sizes the output with conv_length and
 * pad_length. It then sends a block-aligned part to conv_do_mode and hands the tail, with the
 * padding mode, to conv_stop_mode. For ECB/CBC decryption the last block is decrypted once up
 * front, so the padding length and the output size are known before allocation.
 */
package com.evvitec.crypto.conv;

import com.evvitec.crypto.pad.EBadPadding;
import com.evvitec.crypto.pad.Pad;
import com.evvitec.crypto.pad.PadMode;

/**
 * Convenience object for conventional cryptography. A quick way to
 * use the library.
 */
public class ConvMech {
    /**
     * The four listed schemes always add at least one byte, so 13 or 16 bytes with block size 16
     * give 16 and 32. OPAD rounds up only when needed, giving 16 and 16, and 0 for empty input.
     * NOPAD keeps the length, and any other code yields 0.
     */
    private static int pad_length(int len,
                                  int blocksize,
                                  PadMode pmode) {
        int pad_length = 0;

        int padCode = pmode.toInt();
        if (padCode == PadMode.NOPAD.toInt()) {
            pad_length = len;
        } else if (padCode == PadMode.ANSIX923.toInt()
                || padCode == PadMode.ISO10126.toInt()
                || padCode == PadMode.PADFF16.toInt()
                || padCode == PadMode.PKCS5.toInt()) {
            pad_length = blocksize
                    * ((len + blocksize) / blocksize);
        } else if (padCode == PadMode.OPAD.toInt()) {
            pad_length = blocksize
                    * ((len + blocksize - 1) / blocksize);
        }

        return pad_length;

    }

    /**
     * For ECB/CBC decryption the size is the input minus one block plus the count Pad.unpad
     * returns for the decrypted last block, e.g. 32 - 16 + 5 = 21, and a padding error becomes
     * ConvException. CFB and OFB keep the length, MAC gives one block and an unlisted mode gives
     * 0.
     */
    private static int conv_length(int len, int blocksize, byte[] last, ConvMode mode,
                                   PadMode pmode)
            throws ConvException {
        int length = 0;
        int modeCode = mode.toInt();

        if (modeCode == ConvMode.ECBE.toInt() || modeCode == ConvMode.CBCE.toInt()) {
            length = pad_length(len, blocksize, pmode);
        } else if (modeCode == ConvMode.ECBD.toInt()
                || modeCode == ConvMode.CBCD.toInt()) {
            try {
                length = len - blocksize + Pad.unpad(last, blocksize, pmode);
            } catch (EBadPadding e) {
                throw new ConvException("Bad padding");
            }
        } else if (modeCode == ConvMode.CFBE.toInt()) {
            length = len;
        } else if (modeCode == ConvMode.CFBD.toInt()) {
            length = len;
        } else if (modeCode == ConvMode.OFB.toInt()) {
            length = len;
        } else if (modeCode == ConvMode.MAC.toInt()) {
            length = blocksize;
        }

        return length;
    }

    /**
     * Do the conventional operation selected by the mode. This is a
     * memory-to-memory routine (i.e., not streamed).
     *
     * @param convtype The conventional primitive that we will use.
     * @param mode     The mode that we will use.
     * @param pmode    The padding utilized.
     * @param key      Key to be used.
     * @param iv       The initialization vector.
     * @param imes     Input message.
     * @return Return the output message.
     * @throws ConvException if the message length or the padding is invalid
     */
    public static byte[] conv_mes(ConvType convtype, ConvMode mode, PadMode pmode, byte[] key, byte[] iv, byte[] imes)
            throws ConvException {
        byte[] res = null;
        int len = imes.length;
        ConvState state = ConvState.conv_start_mode(convtype, mode, key, iv);
        int lb = 0;
        int lt = 0;
        int modeCode = mode.toInt();
        int multiplier = 1;
        int rlen = 0;
        byte[] last = null;

        if (modeCode == ConvMode.ECBE.toInt()
                || modeCode == ConvMode.CBCE.toInt()) {
            if (pmode.toInt() == PadMode.NOPAD.toInt()) {
                lb = len;
                lt = 0;
            } else {
                // With padding, whole blocks go to conv_do_mode and the remainder to
                // conv_stop_mode: 37 bytes with block size 16 give lb=32 and lt=5.
                lt = len % state.blocksize();
                lb = len - lt;
            }
        } else if (modeCode == ConvMode.ECBD.toInt()
                || modeCode == ConvMode.CBCD.toInt()) {
            if (len % state.blocksize() != 0) {
                throw new ConvException(
                        "Decryption message not divisible by blocksize");
            }
            // Decrypt the last block in advance to learn the padding length
            if (modeCode == ConvMode.CBCD.toInt()) {
                // The CBC plaintext of the last block is its decryption XOR the previous
                // ciphertext block, or XOR the IV when the message is a single block.
                last = state.decrypt(imes, len - state.blocksize());
                if (len == state.blocksize()) {
                    for (int t = 0; t < state.blocksize(); t++) {
                        last[t] ^= iv[t];
                    }
                } else {
                    for (int t = 0; t < state.blocksize(); t++) {
                        last[t] ^= imes[len - 2 * state.blocksize() + t];
                    }
                }
            } else {
                if (modeCode == ConvMode.ECBD.toInt()) {
                    last = state.decrypt(imes, len - state.blocksize());
                }
            }

            lb = len;
            lt = 0;
            // With padding, the last block is held back for conv_stop_mode so its padding can be
            // removed; with NOPAD every block goes through conv_do_mode.
            if (pmode.toInt() != PadMode.NOPAD.toInt()) {
                lb = lb - state.blocksize();
                lt = state.blocksize();
            }
        } else if (modeCode == ConvMode.CFBE.toInt()
                || modeCode == ConvMode.CFBD.toInt()) {
            lb = len;
            lt = 0;
        } else if (modeCode == ConvMode.OFB.toInt()) {
            lb = len;
            lt = 0;
        } else if (modeCode == ConvMode.MAC.toInt()) {
            lb = len - len % state.blocksize();
            lt = len % state.blocksize();
            // Multiplier 0 makes conv_stop_mode write at offset 0 of res, which is one block long
            // here, instead of at offset lb.
            multiplier = 0;
        }

        res = new byte[conv_length(len, state.blocksize(), last, mode, pmode)];


        if (lb > 0) {
            state.conv_do_mode(imes, 0, lb, res, 0);
        }

        // Must follow conv_do_mode, since it finishes the lt input bytes that start at lb.
        lt = state.conv_stop_mode(pmode, imes, lb, lt, res, lb * multiplier);

        return res;
    }
}
