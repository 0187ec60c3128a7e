package com.evvitec.crypto.conv;

import com.evvitec.crypto.pad.EBadPadding;
import com.evvitec.crypto.pad.Pad;
import com.evvitec.crypto.pad.PadMode;

/**
 * A block cipher keyed and set to a mode, with its chaining value. Whole blocks go through
 * conv_do_mode; the tail and its padding through conv_stop_mode.
 */
public class ConvState {
    private final ConvType type;
    private final ConvMode mode;
    private final int blocksize;
    private final byte[] chain;
    private int[][] desKeys;
    private int[][] aesEncrypt;
    private int[][] aesDecrypt;

    private ConvState(ConvType type, ConvMode mode, byte[] key, byte[] iv) throws ConvException {
        this.type = type;
        this.mode = mode;
        int t = type.toInt();
        int keyLength;
        // The DES family uses 8-byte blocks and one subkey schedule per 8-byte DES key. AES uses
        // 16-byte blocks.
        if (t == ConvType.DES.toInt() || t == ConvType.DES3_2KEY.toInt() || t == ConvType.DES3_3KEY.toInt()) {
            blocksize = 8;
            // 8, 16 or 24 bytes means one, two or three DES keys; DES3_2KEY, for example, splits
            // 16 bytes into desKeys[0] and desKeys[1].
            keyLength = t == ConvType.DES.toInt() ? 8 : t == ConvType.DES3_2KEY.toInt() ? 16 : 24;
            checkKey(key, keyLength);
            desKeys = new int[keyLength / 8][];
            for (int i = 0; i < desKeys.length; i++) {
                byte[] part = new byte[8];
                System.arraycopy(key, 8 * i, part, 0, 8);
                desKeys[i] = DesKernel.des_make_keys(part);
            }
        } else {
            blocksize = 16;
            // Any type that is not in the DES family and not AES128 or AES192 is run as AES256,
            // with a 32-byte key.
            keyLength = t == ConvType.AES128.toInt() ? 16 : t == ConvType.AES192.toInt() ? 24 : 32;
            checkKey(key, keyLength);
            // keyLength / 4 + 6 is the AES round count: 16 gives 10, 24 gives 12, 32 gives 14.
            aesEncrypt = AesKernel.makekeys_encrypt_util(key, keyLength / 4 + 6);
            aesDecrypt = AesKernel.makekeys_decrypt_util(key, keyLength / 4 + 6);
        }
        // chain starts as zeros and stays so when iv is null. In ECB any iv is ignored, without a
        // length check.
        chain = new byte[blocksize];
        if (iv != null && mode.toInt() != ConvMode.ECBE.toInt() && mode.toInt() != ConvMode.ECBD.toInt()) {
            // Outside ECB, an iv must be exactly one block.
            if (iv.length != blocksize) {
                throw new ConvException("Bad IV length");
            }
            System.arraycopy(iv, 0, chain, 0, blocksize);
        }
    }

    private static void checkKey(byte[] key, int length) throws ConvException {
        if (key == null || key.length != length) {
            throw new ConvException("Bad key length");
        }
    }

    /**
     * @param iv the initial chaining value (ignored in ECB; zeros when null)
     */
    public static ConvState conv_start_mode(ConvType type, ConvMode mode, byte[] key, byte[] iv) throws ConvException {
        return new ConvState(type, mode, key, iv);
    }

    public int blocksize() {
        return blocksize;
    }

    /**
     * Decrypts one block at off with the raw cipher; the chaining value is left alone.
     */
    public byte[] decrypt(byte[] in, int off) {
        // Returns a new array each call; in must hold blocksize bytes from off.
        byte[] out = new byte[blocksize];
        decryptBlock(in, off, out, 0);
        return out;
    }

    private void encryptBlock(byte[] in, int off, byte[] out, int ooff) {
        int t = type.toInt();
        if (t == ConvType.DES.toInt()) {
            DesKernel.des_encrypt(desKeys[0], in, off, out, ooff);
        } else if (t == ConvType.DES3_2KEY.toInt()) {
            DesKernel.des3_encrypt(desKeys[0], desKeys[1], in, off, out, ooff);
        } else if (t == ConvType.DES3_3KEY.toInt()) {
            DesKernel.des3_encrypt(desKeys[0], desKeys[1], desKeys[2], in, off, out, ooff);
        } else if (t == ConvType.AES128.toInt()) {
            AesKernel.encrypt_128(aesEncrypt, in, off, out, ooff);
        } else if (t == ConvType.AES192.toInt()) {
            AesKernel.encrypt_192(aesEncrypt, in, off, out, ooff);
        } else {
            AesKernel.encrypt_256(aesEncrypt, in, off, out, ooff);
        }
    }

    private void decryptBlock(byte[] in, int off, byte[] out, int ooff) {
        int t = type.toInt();
        if (t == ConvType.DES.toInt()) {
            DesKernel.des_decrypt(desKeys[0], in, off, out, ooff);
        } else if (t == ConvType.DES3_2KEY.toInt()) {
            DesKernel.des3_decrypt(desKeys[0], desKeys[1], in, off, out, ooff);
        } else if (t == ConvType.DES3_3KEY.toInt()) {
            DesKernel.des3_decrypt(desKeys[0], desKeys[1], desKeys[2], in, off, out, ooff);
        } else if (t == ConvType.AES128.toInt()) {
            AesKernel.decrypt_128(aesDecrypt, in, off, out, ooff);
        } else if (t == ConvType.AES192.toInt()) {
            AesKernel.decrypt_192(aesDecrypt, in, off, out, ooff);
        } else {
            AesKernel.decrypt_256(aesDecrypt, in, off, out, ooff);
        }
    }

    /**
     * Runs len bytes at off through the mode into out at ooff. ECB, CBC and MAC take whole blocks
     * only; MAC writes nothing here. CFB and OFB take any length.
     */
    public void conv_do_mode(byte[] in, int off, int len, byte[] out, int ooff) throws ConvException {
        int m = mode.toInt();
        // CFB and OFB are stream modes. A short last block uses only the first n keystream bytes.
        boolean stream = m == ConvMode.CFBE.toInt() || m == ConvMode.CFBD.toInt() || m == ConvMode.OFB.toInt();
        if (!stream && len % blocksize != 0) {
            throw new ConvException("Message not divisible by blocksize");
        }
        byte[] block = new byte[blocksize];
        for (int done = 0; done < len; done += blocksize) {
            int n = Math.min(blocksize, len - done);
            // Copying into block first lets in and out be the same array. CBC decryption still
            // needs the ciphertext after out is overwritten.
            System.arraycopy(in, off + done, block, 0, n);
            if (m == ConvMode.ECBE.toInt()) {
                encryptBlock(block, 0, out, ooff + done);
            } else if (m == ConvMode.ECBD.toInt()) {
                decryptBlock(block, 0, out, ooff + done);
            } else if (m == ConvMode.CBCE.toInt() || m == ConvMode.MAC.toInt()) {
                // CBC encryption and MAC share this path; MAC just does not emit. After the last
                // block, chain holds the MAC.
                for (int i = 0; i < blocksize; i++) chain[i] ^= block[i];
                encryptBlock(chain, 0, chain, 0);
                if (m == ConvMode.CBCE.toInt()) System.arraycopy(chain, 0, out, ooff + done, blocksize);
            } else if (m == ConvMode.CBCD.toInt()) {
                decryptBlock(block, 0, out, ooff + done);
                // XOR with the previous ciphertext block, or the IV for the first block, before
                // chain takes this ciphertext.
                for (int i = 0; i < blocksize; i++) out[ooff + done + i] ^= chain[i];
                System.arraycopy(block, 0, chain, 0, blocksize);
            } else {
                // CFB and OFB only ever encrypt. The keystream is E(chain).
                byte[] stream_key = new byte[blocksize];
                encryptBlock(chain, 0, stream_key, 0);
                for (int i = 0; i < n; i++) out[ooff + done + i] = (byte) (block[i] ^ stream_key[i]);
                if (m == ConvMode.OFB.toInt()) {
                    System.arraycopy(stream_key, 0, chain, 0, blocksize);
                } else {
                    // CFB feeds back ciphertext: out when encrypting, in when decrypting. For a
                    // short tail of n bytes, only the first n bytes of chain change.
                    System.arraycopy(m == ConvMode.CFBE.toInt() ? out : in, (m == ConvMode.CFBE.toInt() ? ooff : off) + done, chain, 0, n);
                }
            }
        }
    }

    /**
     * Ends the message: pads and encrypts the len tail bytes (ECB, CBC, MAC), or decrypts the last
     * block and drops its padding (ECB, CBC), or runs the tail through CFB and OFB. In MAC mode
     * the MAC, one block, is written at ooff.
     *
     * @return the number of bytes written to out
     * @throws ConvException if the padding is bad or the tail does not fit the mode
     */
    public int conv_stop_mode(PadMode pmode, byte[] in, int off, int len, byte[] out, int ooff) throws ConvException {
        int m = mode.toInt();
        if (m == ConvMode.ECBE.toInt() || m == ConvMode.CBCE.toInt() || m == ConvMode.MAC.toInt()) {
            // Encrypting modes pad here, so the length passed on is whole blocks.
            byte[] padded = Pad.pad(in, off, len, blocksize, pmode);
            conv_do_mode(padded, 0, padded.length, out, ooff);
            if (m != ConvMode.MAC.toInt()) {
                return padded.length;
            }
            // In MAC mode the output is the final chain value, one block, not the padded
            // ciphertext.
            System.arraycopy(chain, 0, out, ooff, blocksize);
            return blocksize;
        }
        if (m == ConvMode.ECBD.toInt() || m == ConvMode.CBCD.toInt()) {
            // With no tail there is nothing to unpad, and nothing is written.
            if (len == 0) {
                return 0;
            }
            byte[] last = new byte[len];
            // The tail must be whole blocks, or conv_do_mode throws. Padding is read from the last
            // block only.
            conv_do_mode(in, off, len, last, 0);
            try {
                // The result is the number of data bytes kept in the last block. For example, len
                // 24, blocksize 8 and a result of 3 give 19 bytes.
                int n = len - blocksize + Pad.unpad(last, blocksize, pmode);
                System.arraycopy(last, 0, out, ooff, n);
                return n;
            } catch (EBadPadding e) {
                // Padding errors surface as the same exception type as length errors.
                throw new ConvException("Bad padding");
            }
        }
        // CFB and OFB need no padding, so the tail passes through and len bytes are written.
        conv_do_mode(in, off, len, out, ooff);
        return len;
    }
}
