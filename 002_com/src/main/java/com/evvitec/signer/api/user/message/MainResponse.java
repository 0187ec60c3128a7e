/*
 * Encodes the reply to a MAIN command as a 4-byte return code and a length-prefixed encrypted
 * body, and decodes it only from a response whose type is MAIN, throwing IOException otherwise.
 */
package com.evvitec.signer.api.user.message;

import com.evvitec.signer.api.user.errors.UserErrorCodes;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The response to a command after logon: the return code and the encrypted response (empty when
 * the command could not be read).
 */
public class MainResponse extends UserResponse {
    private final UserErrorCodes code;
    private final byte[] encryptedContent;

    public MainResponse(UserErrorCodes code, byte[] encryptedContent) throws IOException {
        super(UserCommand.MAIN, payload(code, encryptedContent));
        this.code = code;
        this.encryptedContent = encryptedContent;
    }

    private static byte[] payload(UserErrorCodes code, byte[] encryptedContent) throws IOException {
        UserCommand.Payload p = new UserCommand.Payload();
        p.out.writeInt(code.getCode());
        // Writing null as an empty body keeps the frame readable; a reply decoded on the other
        // side then holds an empty array, never null.
        UserCommand.writeBytes(p.out, encryptedContent == null ? new byte[0] : encryptedContent);
        return p.bytes.toByteArray();
    }

    public static MainResponse fromUserResponse(UserResponse response) throws IOException {
        if (response.getType() != UserCommand.MAIN) throw new IOException("Not a command response");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(response.getPayload()));
        // An unknown return code becomes GENERAL_ERROR here rather than failing.
        UserErrorCodes code = UserErrorCodes.valueOf(in.readInt());
        return new MainResponse(code, UserCommand.readBytes(in));
    }

    public UserErrorCodes getUserErrorCode() {
        return code;
    }

    public byte[] getEncryptedContent() {
        return encryptedContent;
    }
}
