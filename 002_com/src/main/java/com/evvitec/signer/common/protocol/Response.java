package com.evvitec.signer.common.protocol;

/**
 * A message of the signer protocol: its type and its payload.
 */
public class Response {
    private final byte type;
    private final byte[] payload;

    /**
     * Stores the payload array itself. The caller and getPayload share the same array.
     */
    public Response(byte type, byte[] payload) {
        this.type = type;
        this.payload = payload;
    }

    public byte getType() {
        return type;
    }

    public byte[] getPayload() {
        return payload;
    }
}
