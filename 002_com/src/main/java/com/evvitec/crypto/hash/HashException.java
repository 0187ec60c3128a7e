package com.evvitec.crypto.hash;

/**
 * Exception class for hashing.
 */
public class HashException extends Exception {
    /**
     * Thrown by HashState.stop_hash when the tail cannot be padded to whole blocks.
     */
    public HashException(String s) {
        super(s);
    }
}
