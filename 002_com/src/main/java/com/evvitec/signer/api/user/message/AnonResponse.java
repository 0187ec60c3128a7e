/*
 * Encodes the reply to an anonymous command as a 4-byte return code followed by a length-prefixed
 * body, and decodes it only after checking that the message type is ANON. getPolicyEntries is the
 * caller's way to the body: it turns a refusal into an exception and otherwise parses the policies
 * from it.
 */
package com.evvitec.signer.api.user.message;

import com.evvitec.signer.api.user.PolicyEntry;
import com.evvitec.signer.api.user.errors.UserErrorCodes;
import com.evvitec.signer.sdk.user.SignerUserException;
import com.evvitec.signer.sdk.user.crypto.UserProtocolResponseTag;
import com.evvitec.signer.sdk.user.utils.EncryptedResponse;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

/**
 * The response to a command without logon: the return code and, for GET_KEYS, the user's
 * policies in the tag-length-value form of an EncryptedResponse (not encrypted here).
 */
public class AnonResponse extends UserResponse {
    private final UserErrorCodes code;
    private final byte[] content;

    public AnonResponse(UserErrorCodes code, byte[] content) throws IOException {
        super(UserCommand.ANON, payload(code, content));
        this.code = code;
        this.content = content;
    }

    private static byte[] payload(UserErrorCodes code, byte[] content) throws IOException {
        UserCommand.Payload p = new UserCommand.Payload();
        p.out.writeInt(code.getCode());
        // A null body goes on the wire as length 0, so the decoded copy holds an empty array while
        // the sending object keeps null.
        UserCommand.writeBytes(p.out, content == null ? new byte[0] : content);
        return p.bytes.toByteArray();
    }

    public static AnonResponse fromUserResponse(UserResponse response) throws IOException {
        if (response.getType() != UserCommand.ANON) throw new IOException("Not an anonymous response");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(response.getPayload()));
        UserErrorCodes code = UserErrorCodes.valueOf(in.readInt());
        return new AnonResponse(code, UserCommand.readBytes(in));
    }

    public UserErrorCodes getUserErrorCode() {
        return code;
    }

    /** @throws SignerUserException if the server refused the command */
    public List<PolicyEntry> getPolicyEntries() throws IOException, SignerUserException {
        // The refusal is reported with session id 0, since the command runs without a session.
        if (code != UserErrorCodes.OK) throw new SignerUserException(code, 0);
        // The body is parsed by EncryptedResponse, and its POLICY_LIST entry is returned as the
        // list.
        return new EncryptedResponse(0, content).getPolicyList(UserProtocolResponseTag.POLICY_LIST);
    }
}
