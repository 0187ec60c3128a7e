package com.evvitec.ASN1;

/**
 * Thrown when a value cannot be encoded or decoded.
 */
public class ASN1Exception extends Exception {
    /**
     * The message is the only detail carried; no cause is attached.
     */
    public ASN1Exception(String s) {
        super(s);
    }
}
