package com.evvitec.ss.customer;

/** 
 * This exception signals that an error has occurred, which the 
 * client is not able to interpret
 */
public class UnknownServerErrorException extends ServerErrorException
{
	/**
	 * The return code the client could not interpret, readable through getRC.
	 */
	private int rc;
	
	public UnknownServerErrorException(int rc, String msg)
	{
		super(msg);
		this.rc = rc;
	}
	
	public int getRC()
	{
		return rc;
	}
}
