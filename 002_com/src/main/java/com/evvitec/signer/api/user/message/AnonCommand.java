/*
 * Builds and parses the payload of the anonymous message type: a 4-byte version, one byte with the
 * command's ordinal, then a length-prefixed UTF-8 user name. The constructors encode at once and
 * pass the bytes to UserCommand, and fromUserCommand reads the fields back in the same order.
 */
package com.evvitec.signer.api.user.message;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A command without logon: the protocol version, the command and, for GET_KEYS, the user.
 */
public class AnonCommand extends UserCommand {
    private final AnonCommandType commandType;
    private final int version;
    private final String username;

    public AnonCommand(AnonCommandType commandType, int version) throws IOException {
        // A PING carries no user, so the empty name is encoded as a zero length and the layout
        // stays the same for both commands.
        this(commandType, version, "");
    }

    public AnonCommand(AnonCommandType commandType, int version, String username) throws IOException {
        super(ANON, payload(commandType, version, username));
        this.commandType = commandType;
        this.version = version;
        this.username = username;
    }

    private static byte[] payload(AnonCommandType commandType, int version, String username) throws IOException {
        Payload p = new Payload();
        p.out.writeInt(version);
        // The ordinal is the wire value, so reordering AnonCommandType changes the protocol.
        p.out.writeByte(commandType.ordinal());
        writeBytes(p.out, username.getBytes(StandardCharsets.UTF_8));
        return p.bytes.toByteArray();
    }

    public static AnonCommand fromUserCommand(UserCommand command) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(command.getPayload()));
        int version = in.readInt();
        AnonCommandType type = AnonCommandType.values()[in.readByte()];
        return new AnonCommand(type, version, new String(readBytes(in), StandardCharsets.UTF_8));
    }

    public AnonCommandType getCommandType() {
        return commandType;
    }

    public int getVersion() {
        return version;
    }

    public String getUsername() {
        return username;
    }
}
