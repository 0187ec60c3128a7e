/*
 * Frames user-protocol messages on a stream for both client and server. write sends the length of
 * type plus payload as a big-endian int, then the type byte and the payload, and flushes; read
 * takes the length, bounds it and reads exactly that many bytes, whose first byte is the type. The
 * public methods pair these helpers with UserCommand or UserResponse.
 */
package com.evvitec.signer.api.user.protocol;

import com.evvitec.signer.api.user.message.UserCommand;
import com.evvitec.signer.api.user.message.UserResponse;
import com.evvitec.signer.common.exceptions.SignerException;
import com.evvitec.signer.common.protocol.Response;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The framing of the user protocol, for both sides: each message is its length (4 bytes,
 * big-endian), its type (1 byte) and its payload.
 */
public class UserProtocol {
    /**
     * This is 16 MiB, or 16777216 bytes; a longer declared length is rejected before any buffer is
     * allocated.
     */
    private static final int MAX_LENGTH = 16 * 1024 * 1024;

    public void serializeCommand(OutputStream out, UserCommand command) throws IOException {
        write(out, command.getType(), command.getPayload());
    }

    public Response deserializeResponse(InputStream in) throws IOException, SignerException {
        byte[] message = read(in);
        return new UserResponse(message[0], java.util.Arrays.copyOfRange(message, 1, message.length));
    }

    public void serializeResponse(OutputStream out, UserResponse response) throws IOException {
        write(out, response.getType(), response.getPayload());
    }

    /** @return the next command, or null at the end of the stream */
    public UserCommand deserializeCommand(InputStream in) throws IOException, SignerException {
        byte[] message;
        try {
            // Any EOFException from read, including one inside a partly received message, yields
            // null here.
            message = read(in);
        } catch (EOFException e) {
            return null;
        }
        return new UserCommand(message[0], java.util.Arrays.copyOfRange(message, 1, message.length));
    }

    private static void write(OutputStream out, byte type, byte[] payload) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        // The length counts the type byte too, so a 10-byte payload is announced as 11.
        data.writeInt(payload.length + 1);
        data.writeByte(type);
        data.write(payload);
        data.flush();
    }

    private static byte[] read(InputStream in) throws IOException, SignerException {
        DataInputStream data = new DataInputStream(in);
        int length = data.readInt();
        // Length 0 is rejected, so message[0], the type, always exists.
        if (length < 1 || length > MAX_LENGTH) {
            throw new SignerException("Bad message length " + length);
        }
        byte[] message = new byte[length];
        data.readFully(message);
        return message;
    }
}
