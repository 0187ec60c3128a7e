package com.evvitec.signer.api.user.message;

/**
 * The commands that need no logon.
 */
public enum AnonCommandType {
    /**
     * These are sent by ordinal. Add new commands at the end and never reorder.
     */
    PING, GET_KEYS
}
