/*
 * Extends CryptoTI_Certificate with X.509 views. First come nine boolean key-usage checks, one for
 * each KU_ name, matching the nine key usage bits that X.509 defines. Then string attributes
 * follow for the URL, subject and issuer distinguished names and the serial number. Two byte-array
 * hashes cover the public key and the issuer public key. Every method may throw
 * CryptoTI_Exception, and the two hash getters have no modifier but are still public as interface
 * members.
 */
package lu.sydaren.cryptoti;

import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;

public interface CryptoTI_X509 extends CryptoTI_Certificate
{
    /*******************************
     * Certificate's extensions	   *
     *******************************/
    
    public 	boolean	isKU_NonRepudiation() throws CryptoTI_Exception;
	
	public	boolean	isKU_DigitalSignature() throws CryptoTI_Exception;
	
	public	boolean	isKU_KeyEncipherment() throws CryptoTI_Exception;
	
	public	boolean	isKU_DataEncipherment() throws CryptoTI_Exception;
	
	public	boolean	isKU_hasKeyAgreement() throws CryptoTI_Exception;
	
	public	boolean	isKU_KeyCertSign() throws CryptoTI_Exception;
	
	public	boolean	isKU_CrlSign() throws CryptoTI_Exception;
	
	public	boolean	isKU_EncipherOnly() throws CryptoTI_Exception;
	
	public	boolean	isKU_DecipherOnly() throws CryptoTI_Exception;
	
	
	
	/******************************
	 * Certificate's attributes	  *
	 ******************************/
	public	String	getURL() throws CryptoTI_Exception ;
	
	public	String	getSubjectDN() throws CryptoTI_Exception;
	
	public	String	getIssuerDN() throws CryptoTI_Exception;
		
	public	String	getSerialNumber() throws CryptoTI_Exception;
	
	byte[]			getPublicKeyHash() throws CryptoTI_Exception;
	
	byte[]			getIssuerPublicKeyHash() throws CryptoTI_Exception;
}
