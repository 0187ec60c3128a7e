/*
 * Shared base of CryptoTI_Key and CryptoTI_Certificate: a CryptoTI_Alias object plus an encoded
 * byte array.
 */
package lu.sydaren.cryptoti;

import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;

public interface CryptoTI_Object
{
	public	CryptoTI_Alias	getAlias() throws CryptoTI_Exception;
	
	public	byte[]			getEncoded() throws CryptoTI_Exception;
}
