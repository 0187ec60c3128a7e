package com.evvitec.crypto.conv;

/**
 * Exception class for conventional cryptography.
 */
public class ConvException extends Exception {
    /**
     * Only classes in this package can create it.
     */
    protected ConvException(String s) {
        super(s);
    }
}
