package com.evvitec.signer.api.user.message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A command of the user protocol: its message type (1 SRP logon, 2 encrypted main command,
 * 3 anonymous) and its payload.
 */
public class UserCommand {
    /**
     * These are wire type bytes. A response carries the type of the command it answers.
     */
    public static final byte SRP = 1;
    public static final byte MAIN = 2;
    public static final byte ANON = 3;

    private final byte type;
    private final byte[] payload;

    public UserCommand(byte type, byte[] payload) {
        this.type = type;
        this.payload = payload;
    }

    public byte getType() {
        return type;
    }

    public byte[] getPayload() {
        return payload;
    }

    /** Writes a length-prefixed byte array. */
    static void writeBytes(DataOutputStream out, byte[] b) throws IOException {
        out.writeInt(b.length);
        out.write(b);
    }

    static byte[] readBytes(java.io.DataInputStream in) throws IOException {
        int length = in.readInt();
        // Every caller reads from an in-memory array, where available() is the exact number of
        // bytes left. A false length therefore fails before any allocation.
        if (length < 0 || length > in.available()) throw new IOException("Bad length " + length);
        byte[] b = new byte[length];
        in.readFully(b);
        return b;
    }

    /** A payload builder. */
    static final class Payload {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
    }
}
