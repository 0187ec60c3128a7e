/*
 * Base exception for errors reported by the server. throwServerException maps a numeric error code
 * to its subclass and throws it, so that method never returns normally.
 */
package com.evvitec.ss.customer;

public class ServerErrorException extends CustCommException {
	public ServerErrorException ( String msg ) {
		super ( msg );
	}

	public static void throwServerException ( int error_code, String error_string )
												throws ServerErrorException {
		if ( error_code == 6 )
			throw new AuthenticationErrorException ( error_string );
		else if ( error_code == 5 )
			throw new CommandErrorException ( error_string );
		else if ( error_code == 4 )
			throw new CryptoErrorException ( error_string );
		else if ( error_code == 3 )
			throw new InputErrorException ( error_string );
		else if ( error_code == 7 )
			throw new InsufficientAuthenticationException ( error_string );
		else if ( error_code == 2 )
			throw new InternalErrorException ( error_string );
		else if ( error_code == 8 )
			throw new TimeOutException ( error_string );
		// Codes with no branch above, such as 0, 1 or 9, end here, and this exception keeps both
		// the code and the text.
		throw new UnknownServerErrorException ( error_code, error_string );
	}
}
