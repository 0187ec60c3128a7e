/*
 * Declares one alias getter returning a String that may fail with CryptoTI_Exception.
 */
package lu.sydaren.cryptoti;

import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;

public interface CryptoTI_Alias 
{
	public	String				getAlias() throws CryptoTI_Exception;
}
