/*
 * Wraps an encrypted post-logon command in the MAIN message type: the payload is the 4-byte
 * version, the 8-byte session id and the length-prefixed ciphertext. fromUserCommand reverses
 * this, reading the fields in that same order.
 */
package com.evvitec.signer.api.user.message;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * A command after logon: the protocol version, the session id and the encrypted command.
 */
public class MainCommand extends UserCommand {
    private final int version;
    private final long sessionId;
    private final byte[] encryptedContent;

    public MainCommand(long sessionId, byte[] encryptedContent, int version) throws IOException {
        // The constructor takes session id, content and version, but the wire order is version,
        // session id, content; payload and fromUserCommand must agree on that order.
        super(MAIN, payload(sessionId, encryptedContent, version));
        this.sessionId = sessionId;
        this.encryptedContent = encryptedContent;
        this.version = version;
    }

    private static byte[] payload(long sessionId, byte[] encryptedContent, int version) throws IOException {
        Payload p = new Payload();
        p.out.writeInt(version);
        p.out.writeLong(sessionId);
        writeBytes(p.out, encryptedContent);
        return p.bytes.toByteArray();
    }

    public static MainCommand fromUserCommand(UserCommand command) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(command.getPayload()));
        int version = in.readInt();
        long sessionId = in.readLong();
        return new MainCommand(sessionId, readBytes(in), version);
    }

    public int getVersion() {
        return version;
    }

    public long getSessionId() {
        return sessionId;
    }

    public byte[] getEncryptedContent() {
        return encryptedContent;
    }
}
