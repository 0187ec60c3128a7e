/*
 * Lists the protocol's numeric return codes, each with a readable description; messages carry the
 * int from getCode, and decoders turn it back into a constant through valueOf(int).
 */
package com.evvitec.signer.api.user.errors;

/**
 * The return codes of the signer's user protocol.
 */
public enum UserErrorCodes {
    OK(0, "OK"),
    GENERAL_ERROR(1, "General error"),
    COMMUNICATION_ERROR(2, "Communication error"),
    DESERIALISATION_ERROR(3, "The message could not be read"),
    NOT_LOGGED_IN(4, "Not logged in"),
    UNKNOWN_USER(5, "Unknown user"),
    AUTHENTICATION_FAILED(6, "Authentication failed"),
    AUTHENTICATION_FAILED_FORCED_LOGOFF(7, "Authentication failed; the session is closed"),
    FORCED_LOGOFF(8, "The session is closed"),
    AUTHENTICATOR_DISABLED(9, "The authenticator is disabled"),
    INSUFFICIENT_AUTHENTICATION(10, "The key asks for a second factor"),
    KEY_NOT_FOUND(11, "No such key"),
    POLICY_NOT_FOUND(12, "No such policy"),
    OPERATION_NOT_ALLOWED(13, "The key's policy does not allow this operation"),
    UNKNOWN_COMMAND(14, "Unknown command");

    private final int code;
    private final String description;

    UserErrorCodes(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /** @return the code with the number */
    public static UserErrorCodes valueOf(int code) {
        // Overloads the enum's name-based valueOf. An unlisted number such as 99 does not fail but
        // maps to GENERAL_ERROR, so decoding a response never throws on an unknown code.
        for (UserErrorCodes c : values()) {
            if (c.code == code) return c;
        }
        return GENERAL_ERROR;
    }
}
