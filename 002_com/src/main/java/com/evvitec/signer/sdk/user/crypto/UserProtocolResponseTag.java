/*
 * Numbers the fields of an encrypted user-protocol response; each constant keeps its tag as a
 * short, and getValue returns it.
 */
package com.evvitec.signer.sdk.user.crypto;

/**
 * The tags of the fields of an encrypted response.
 */
public enum UserProtocolResponseTag {
    /**
     * Each number is the tag itself, while ordinal() is one lower, so use getValue.
     */
    RETURN_CODE(1), SESSION_AUTH_LEVEL(2), EXPORTED_KEY(3), SIGNATURE(4), POLICY_LIST(5), POLICY_ID(6), POLICY_NAME(7),
    POLICY_AUTH_LEVEL(8), POLICY_KEY_LEVEL(9), POLICY_CAN_SIGN(10), POLICY_CAN_DECRYPT(11), POLICY_ENABLED(12), KEY_LIST(13),
    KEY_ENTRY(14), KEY_ID(15), KEY_PUBLIC_KEY(16), KEY_EXPIRED_DATE(17), KEY_CERTIFICATE(18), KEY_CERT_BYTES(19),
    KEY_CERT_DISPLAY_TEXT(20), TOKEN_TYPES_LIST(21), TOKEN_SERIAL_LIST(22), AUTHENTICATION_CHALLENGE_ID(23);

    private final short value;

    UserProtocolResponseTag(int value) {
        // The cast keeps the low 16 bits; the tags 1 to 23 fit unchanged.
        this.value = (short) value;
    }

    public short getValue() {
        return value;
    }
}
