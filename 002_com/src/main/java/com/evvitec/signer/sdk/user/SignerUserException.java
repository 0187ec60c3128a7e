package com.evvitec.signer.sdk.user;

import com.evvitec.signer.api.user.errors.UserErrorCodes;

/**
 * A failure reported by the signer, or of the exchange with it, with its code and session.
 */
public class SignerUserException extends Exception {
    private final UserErrorCodes errorCode;
    private final long sessionId;

    public SignerUserException(UserErrorCodes errorCode, long sessionId) {
        // The code's description becomes the message.
        this(errorCode, sessionId, errorCode.getDescription(), null);
    }

    /**
     * sessionId is 0 where no session exists yet, as in AnonResponse.
     */
    public SignerUserException(UserErrorCodes errorCode, long sessionId, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.sessionId = sessionId;
    }

    public UserErrorCodes getErrorCode() {
        return errorCode;
    }

    public long getSessionId() {
        return sessionId;
    }
}
