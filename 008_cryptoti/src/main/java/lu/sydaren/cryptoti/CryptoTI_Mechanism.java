/*
 * Describes a mechanism by its name plus a flag reporting whether signing is enabled.
 */
package lu.sydaren.cryptoti;

import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;

public interface CryptoTI_Mechanism 
{
	public	String	getName() throws CryptoTI_Exception;
	
	public	boolean	isSigningEnabled() throws CryptoTI_Exception;
}
