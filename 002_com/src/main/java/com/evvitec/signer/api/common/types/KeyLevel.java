/*
 * Pairs each key storage level with its wire byte, 1 for software and 2 for hardware;
 * findByNetworkByte is the inverse lookup and rejects any unlisted byte with
 * IllegalArgumentException.
 */
package com.evvitec.signer.api.common.types;

/**
 * Where a policy's keys are kept.
 */
public enum KeyLevel {
    SOFTWARE((byte) 1), HARDWARE((byte) 2);

    private final byte networkByte;

    KeyLevel(byte networkByte) {
        this.networkByte = networkByte;
    }

    public byte getNetworkByte() {
        return networkByte;
    }

    public static KeyLevel findByNetworkByte(byte b) {
        for (KeyLevel level : values()) {
            if (level.networkByte == b) return level;
        }
        throw new IllegalArgumentException("Unknown key level " + b);
    }
}
