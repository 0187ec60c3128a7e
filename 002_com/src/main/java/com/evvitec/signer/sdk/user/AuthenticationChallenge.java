package com.evvitec.signer.sdk.user;

/**
 * A challenge of the second factor, answered through escalate.
 */
public abstract class AuthenticationChallenge {
    private final String challengeId;

    /**
     * Subclasses add no fields; the type alone tells the channel.
     */
    protected AuthenticationChallenge(String challengeId) {
        this.challengeId = challengeId;
    }

    public String getChallengeId() {
        return challengeId;
    }
}
