package com.evvitec.ss.customer;

/**
 * A signing command could not be built or its answer could not be read.
 */
public class SignerException extends Exception {
	public SignerException(String msg) {
		// Used by the signing command and its response reader.
		super(msg);
	}
}
