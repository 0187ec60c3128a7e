package com.evvitec.signer.sdk.user;

import java.util.Arrays;

/**
 * Data encrypted to a key with PKCS#1 v1.5; the server's raw private-key result is unpadded here.
 */
public class SignerDecryption {

    /** The decrypted block is not PKCS#1 type 2 padded. */
    public static class ParsingFailedException extends Exception {
        public ParsingFailedException(String message) {
            super(message);
        }
    }

    private final byte[] encryption;

    public SignerDecryption(byte[] encryption) {
        this.encryption = encryption;
    }

    public byte[] getEncryption() {
        return encryption;
    }

    /** @return the message inside 00 02 PS 00 M */
    public byte[] processDecryptedData(byte[] block) throws ParsingFailedException {
        // Eleven bytes is the minimum: 00, 02, eight padding bytes, then the 00 separator.
        if (block.length < 11 || block[0] != 0 || block[1] != 2) throw new ParsingFailedException("Not a PKCS#1 encryption block");
        int i = 2;
        while (i < block.length && block[i] != 0) i++;
        // Here i is the separator index. i >= 10 means at least 8 padding bytes, and i == length
        // means there is no separator. With 256 bytes and the separator at 10, M is 245 bytes.
        if (i < 10 || i == block.length) throw new ParsingFailedException("Bad PKCS#1 padding");
        return Arrays.copyOfRange(block, i + 1, block.length);
    }
}
