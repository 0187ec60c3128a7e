package com.evvitec.ss.customer;

/** 
 * This exception signals that the account was suspended. 
 */
public class SuspendedException extends CustCommException
{
	/**
	 * Built from the message text only; no status code is kept.
	 */
	public SuspendedException(String msg)
	{
		super(msg);
	}
}
