package com.evvitec.ss.customer;

/**
 * The server could not carry out a command (error code 5).
 */
public class CommandErrorException extends ServerErrorException {
	public CommandErrorException(String msg) {
		// Error code 5 of the server.
		super(msg);
	}
}
