package com.evvitec.signer.common.exceptions;

/**
 * A message of the signer protocol could not be written or read.
 */
public class SignerException extends Exception {
    /**
     * UserProtocol throws this for a frame length outside 1 to MAX_LENGTH.
     */
    public SignerException(String message) {
        super(message);
    }

    public SignerException(String message, Throwable cause) {
        super(message, cause);
    }
}
