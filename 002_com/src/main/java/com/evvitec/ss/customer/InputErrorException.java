package com.evvitec.ss.customer;

/**
* Indicates that there was an error relating to invalid input. Attributes provided in a command are subject to a format
* which must be strictly adhered to.
*/
public class InputErrorException extends ServerErrorException
{
    public InputErrorException( String msg )
    {
        super( msg );
    }
}
