package com.evvitec.ss.customer;

/** 
 * This exception signals that a command timed out.
 */
public class TimeOutException extends ServerErrorException
{
	/**
	 * Carries only the message text, with no return code attached.
	 */
	public TimeOutException(String msg)
	{
		super(msg);
	}
}
