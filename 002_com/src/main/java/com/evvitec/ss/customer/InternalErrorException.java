/*
 * Exception for server error code 2, carrying the server's message.
 */
package com.evvitec.ss.customer;

public class InternalErrorException extends ServerErrorException {
	public 	InternalErrorException ( String msg ) {
		super ( msg );
	}
}
