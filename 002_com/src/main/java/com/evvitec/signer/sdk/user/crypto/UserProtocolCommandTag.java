/*
 * Numbers the fields of an encrypted user-protocol command; each constant keeps its tag as a
 * short, and getValue returns it.
 */
package com.evvitec.signer.sdk.user.crypto;

/**
 * The tags of the fields of an encrypted command.
 */
public enum UserProtocolCommandTag {
    COMMAND_ID(1), KEY_ID(2), IS_SIGNATURE(3), SIGNATURE_DATA(4), SHA256_PASSWORD_HASH(5), SHA256_PASSWORD_DERIVED_KEY(6),
    PREVIOUS_SHA256_PASSWORD_HASH(7), PREVIOUS_SHA256_PASSWORD_DERIVED_KEY(8), EXPORT_KEY_FILE_PASSWORD(9), POLICY_ID(10),
    CERTIFICATE(11), CERTIFICATE_DISPLAY_TEXT(12), TOKEN_TYPE(13), TOKEN_SERIAL(14), TOKEN_CREDENTIALS(15),
    AUTHENTICATOR_CTK_ID(16);

    private final short value;

    UserProtocolCommandTag(int value) {
        // The cast keeps the low 16 bits; the tags 1 to 16 fit unchanged.
        this.value = (short) value;
    }

    public short getValue() {
        return value;
    }
}
