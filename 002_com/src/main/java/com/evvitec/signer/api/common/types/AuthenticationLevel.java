/*
 * Maps each authentication level to the byte that stands for it on the wire and back;
 * findByNetworkByte scans every constant and throws IllegalArgumentException for any other byte,
 * such as 3.
 */
package com.evvitec.signer.api.common.types;

/**
 * The authentication a key's policy asks for.
 */
public enum AuthenticationLevel {
    PASSWORD((byte) 1), TWO_FACTOR((byte) 2);

    private final byte networkByte;

    AuthenticationLevel(byte networkByte) {
        this.networkByte = networkByte;
    }

    public byte getNetworkByte() {
        return networkByte;
    }

    public static AuthenticationLevel findByNetworkByte(byte b) {
        for (AuthenticationLevel level : values()) {
            if (level.networkByte == b) return level;
        }
        throw new IllegalArgumentException("Unknown authentication level " + b);
    }
}
