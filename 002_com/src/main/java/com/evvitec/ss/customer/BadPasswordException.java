package com.evvitec.ss.customer;

/**
 * The logon was refused: wrong user name or password.
 */
public class BadPasswordException extends CustCommException {
	public BadPasswordException(String msg) {
		// Thrown when the logon is refused.
		super(msg);
	}
}
