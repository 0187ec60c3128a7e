package com.evvitec.ss.customer;

/**
 * A failure of the communication with the Signature Server.
 */
public class CustCommException extends Exception {
	public CustCommException(String msg) {
		// The base of the server error and logon exceptions.
		super(msg);
	}
}
