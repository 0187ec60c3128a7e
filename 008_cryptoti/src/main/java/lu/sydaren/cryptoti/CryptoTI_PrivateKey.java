/*
 * Adds a key subject as bytes and a signing-enabled flag to CryptoTI_Key; both may throw
 * CryptoTI_Exception.
 */
package lu.sydaren.cryptoti;

import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;

public interface CryptoTI_PrivateKey extends CryptoTI_Key 
{
	public	byte[]			getKeySubject() throws CryptoTI_Exception;
	
	public	boolean			isSigningEnabled() throws CryptoTI_Exception;
}
