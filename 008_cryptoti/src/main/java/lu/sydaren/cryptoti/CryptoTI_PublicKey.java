/*
 * Adds only a key subject byte array to CryptoTI_Key.
 */
package lu.sydaren.cryptoti;

import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;

public interface CryptoTI_PublicKey extends CryptoTI_Key 
{
	public	byte[]			getKeySubject() throws CryptoTI_Exception;
}
