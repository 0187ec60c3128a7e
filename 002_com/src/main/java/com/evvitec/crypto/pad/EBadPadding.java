package com.evvitec.crypto.pad;

/**
 * Thrown when the last block of a decrypted message does not carry a valid padding.
 */
public class EBadPadding extends Exception {
    /**
     * Thrown by Pad.unpad for a malformed last block.
     */
    public EBadPadding(String s) {
        super(s);
    }
}
