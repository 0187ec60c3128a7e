/*
 * Carries the logon request in the SRP message type: a 4-byte version, then the UTF-8 user name
 * and the client value A, each prefixed with its 4-byte length. fromUserCommand reads them back in
 * the same order.
 */
package com.evvitec.signer.api.user.message;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The logon request: the protocol version, the user name and the client's SRP value A.
 */
public class SRPCommand extends UserCommand {
    private final int version;
    private final String user;
    private final byte[] bigA;

    public SRPCommand(String user, byte[] bigA, int version) throws IOException {
        super(SRP, payload(user, bigA, version));
        this.user = user;
        this.bigA = bigA;
        this.version = version;
    }

    private static byte[] payload(String user, byte[] bigA, int version) throws IOException {
        Payload p = new Payload();
        p.out.writeInt(version);
        // The prefix counts UTF-8 bytes, not chars, so a 5-char name with one ü is written with
        // length 6.
        writeBytes(p.out, user.getBytes(StandardCharsets.UTF_8));
        writeBytes(p.out, bigA);
        return p.bytes.toByteArray();
    }

    public static SRPCommand fromUserCommand(UserCommand command) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(command.getPayload()));
        int version = in.readInt();
        String user = new String(readBytes(in), StandardCharsets.UTF_8);
        return new SRPCommand(user, readBytes(in), version);
    }

    public int getVersion() {
        return version;
    }

    public String getUser() {
        return user;
    }

    public byte[] getBigA() {
        return bigA;
    }
}
