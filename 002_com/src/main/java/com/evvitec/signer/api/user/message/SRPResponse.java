/*
 * Carries the server's answer to logon in the SRP message type. The payload is a fixed sequence: a
 * 4-byte return code, an 8-byte session id, one byte for the SrpType ordinal, a 4-byte version,
 * length-prefixed B, length-prefixed salt and three one-byte flags. payload writes this sequence
 * and fromUserResponse reads it in the same order after checking the type, so adding or moving a
 * field means changing both.
 */
package com.evvitec.signer.api.user.message;

import com.evvitec.signer.api.user.errors.UserErrorCodes;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The logon response: the return code, the session id, how the password is hashed into SRP, the
 * server's SRP value B and the salt, and the account's state.
 */
public class SRPResponse extends UserResponse {

    /** How the client hashes the password for SRP. */
    public static enum SrpType {
        /**
         * Sent as the ordinal, so the constant order is part of the wire format: SHA256_PASSWORD
         * is 0 and SHA1_USERNAME_PASSWORD is 1.
         */
        SHA256_PASSWORD, SHA1_USERNAME_PASSWORD
    }

    private final UserErrorCodes code;
    private final long sessionId;
    private final SrpType srpType;
    private final int version;
    private final byte[] b;
    private final byte[] salt;
    private final boolean authenticatorEnabled;
    private final boolean initialPasswordState;
    private final boolean mustChangePassword;

    public SRPResponse(UserErrorCodes code, long sessionId, SrpType srpType, int version, byte[] b, byte[] salt,
            boolean authenticatorEnabled, boolean initialPasswordState, boolean mustChangePassword) throws IOException {
        super(UserCommand.SRP, payload(code, sessionId, srpType, version, b, salt, authenticatorEnabled, initialPasswordState,
                mustChangePassword));
        this.code = code;
        this.sessionId = sessionId;
        this.srpType = srpType;
        this.version = version;
        this.b = b;
        this.salt = salt;
        this.authenticatorEnabled = authenticatorEnabled;
        this.initialPasswordState = initialPasswordState;
        this.mustChangePassword = mustChangePassword;
    }

    private static byte[] payload(UserErrorCodes code, long sessionId, SrpType srpType, int version, byte[] b, byte[] salt,
            boolean authenticatorEnabled, boolean initialPasswordState, boolean mustChangePassword) throws IOException {
        UserCommand.Payload p = new UserCommand.Payload();
        p.out.writeInt(code.getCode());
        p.out.writeLong(sessionId);
        p.out.writeByte(srpType.ordinal());
        p.out.writeInt(version);
        UserCommand.writeBytes(p.out, b);
        UserCommand.writeBytes(p.out, salt);
        // Each flag takes one byte, 1 for true and 0 for false.
        p.out.writeBoolean(authenticatorEnabled);
        p.out.writeBoolean(initialPasswordState);
        p.out.writeBoolean(mustChangePassword);
        return p.bytes.toByteArray();
    }

    public static SRPResponse fromUserResponse(UserResponse response) throws IOException {
        // A response of another type, such as MAIN (2), is rejected before any field is read.
        if (response.getType() != UserCommand.SRP) throw new IOException("Not a logon response");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(response.getPayload()));
        // An unknown code maps to GENERAL_ERROR, but the remaining fields are still read and
        // returned.
        UserErrorCodes code = UserErrorCodes.valueOf(in.readInt());
        long sessionId = in.readLong();
        SrpType srpType = SrpType.values()[in.readByte()];
        int version = in.readInt();
        byte[] b = UserCommand.readBytes(in);
        byte[] salt = UserCommand.readBytes(in);
        // Java evaluates arguments left to right, so the three booleans are read as
        // authenticatorEnabled, initialPasswordState, mustChangePassword, matching the order in
        // which payload wrote them.
        return new SRPResponse(code, sessionId, srpType, version, b, salt, in.readBoolean(), in.readBoolean(), in.readBoolean());
    }

    public UserErrorCodes getUserErrorCode() {
        return code;
    }

    public long getSessionId() {
        return sessionId;
    }

    public SrpType getSrpType() {
        return srpType;
    }

    public int getVersion() {
        return version;
    }

    public byte[] getB() {
        return b;
    }

    public byte[] getSalt() {
        return salt;
    }

    public boolean getAuthenticatorEnabled() {
        return authenticatorEnabled;
    }

    public boolean getInitialPasswordState() {
        return initialPasswordState;
    }

    public boolean getMustChangePassword() {
        return mustChangePassword;
    }
}
