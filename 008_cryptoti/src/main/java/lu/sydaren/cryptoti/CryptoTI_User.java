/*
 * Exposes a user's name and password as strings plus five boolean password checks. They cover
 * whether the password is initialised, a low count, the final try, a lock and a required change.
 */
package lu.sydaren.cryptoti;

import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;

public interface CryptoTI_User 
{
	public	String	getUserName() throws  CryptoTI_Exception;
	
	public	String	getPassword() throws  CryptoTI_Exception;
	
	public	boolean isUserPasswordInitialised() throws CryptoTI_Exception;
	
	public	boolean isLowPasswordCount() throws  CryptoTI_Exception;
	
	public	boolean isPasswordFinalTry() throws  CryptoTI_Exception;
	
	public	boolean isPasswordLocked() throws  CryptoTI_Exception;
	
	public	boolean isPasswordChangeRequired() throws  CryptoTI_Exception;
}
