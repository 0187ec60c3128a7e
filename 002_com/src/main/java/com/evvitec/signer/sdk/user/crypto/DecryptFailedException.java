package com.evvitec.signer.sdk.user.crypto;

/**
 * An encrypted message failed its authentication: wrong key or altered data.
 */
public class DecryptFailedException extends Exception {
    /**
     * Takes a message only; the underlying security exception is not attached as a cause.
     */
    public DecryptFailedException(String message) {
        super(message);
    }
}
