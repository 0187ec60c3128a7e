/*
 * Gives each post-logon command a fixed identifier from 1 to 12, separate from its ordinal;
 * fromByte scans the constants and returns null for any other byte, such as 0.
 */
package com.evvitec.signer.api.user.message;

/**
 * The commands sent encrypted after logon.
 */
public enum UserCommandType {
    LOGOFF(1), NOOP(2), ACTIVATE_ACCOUNT(3), CHANGE_PASSWORD(4), GET_KEYS(5), CREATE_NEW_KEY(6), SET_CERTIFICATE(7),
    EXPORT_KEY(8), DO_OPERATION(9), LIST_TOKENS(10), GET_CHALLENGE(11), ESCALATE(12);

    private final byte id;

    UserCommandType(int id) {
        this.id = (byte) id;
    }

    public byte getCommandIdentifierAsByte() {
        return id;
    }

    public static UserCommandType fromByte(byte b) {
        for (UserCommandType t : values()) {
            if (t.id == b) return t;
        }
        return null;
    }
}
