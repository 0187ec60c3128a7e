package com.evvitec.signer.api.user.message;

import com.evvitec.signer.common.protocol.Response;

/**
 * A response of the user protocol: the message type of its command and its payload.
 */
public class UserResponse extends Response {
    /**
     * The fromUserResponse methods check this type before parsing the payload.
     */
    public UserResponse(byte type, byte[] payload) {
        super(type, payload);
    }
}
