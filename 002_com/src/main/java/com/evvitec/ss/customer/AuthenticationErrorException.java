package com.evvitec.ss.customer;

/**
 * The server refused the authentication of a command (error code 6).
 */
public class AuthenticationErrorException extends ServerErrorException {
	public AuthenticationErrorException(String msg) {
		// Error code 6 of the server.
		super(msg);
	}
}
