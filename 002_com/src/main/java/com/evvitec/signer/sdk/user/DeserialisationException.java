package com.evvitec.signer.sdk.user;

import com.evvitec.signer.api.user.errors.UserErrorCodes;

/**
 * A response that does not have the expected fields.
 */
public class DeserialisationException extends SignerUserException {
    public DeserialisationException(long sessionId, String message) {
        // The code is always DESERIALISATION_ERROR and there is never a cause.
        super(UserErrorCodes.DESERIALISATION_ERROR, sessionId, message, null);
    }
}
