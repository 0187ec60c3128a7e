package com.evvitec.ss.customer;

/**
 * A cryptographic operation failed on the server (error code 4).
 */
public class CryptoErrorException extends ServerErrorException {
	public CryptoErrorException(String msg) {
		// Error code 4 of the server.
		super(msg);
	}
}
