package com.evvitec.signer.sdk.user;

/**
 * A one-time code sent by SMS.
 */
public class AuthenticationSMSChallenge extends AuthenticationChallenge {
    /**
     * Carries nothing beyond the challenge id; the class marks the SMS channel.
     */
    public AuthenticationSMSChallenge(String challengeId) {
        super(challengeId);
    }
}
