/*
 * Extends CryptoTI_Object with key metadata: a type string, start and end dates, the supported
 * CryptoTI_Mechanism array, an identifier byte array and an isLocal flag. Every getter may throw
 * CryptoTI_Exception.
 */
package lu.sydaren.cryptoti;

import java.util.Date;

import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;

public interface CryptoTI_Key extends CryptoTI_Object
{	
	public	String						getType()  throws CryptoTI_Exception;
		
	public	Date						getStartDate() throws CryptoTI_Exception;
		
	public	Date						getEndDate() throws CryptoTI_Exception;
		
	public	CryptoTI_Mechanism[]		listMechanisms() throws CryptoTI_Exception;
		
	public	byte[]						getKeyIdentifier() throws CryptoTI_Exception;	
	
	public	boolean						isLocal() throws CryptoTI_Exception;		
}
