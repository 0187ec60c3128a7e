/*
 * Holds the name of a signing mechanism, chosen from three fixed constant names, and reports it
 * through getName and toString. The no-argument constructor picks the SHA-1 name, and
 * isSigningEnabled always returns true whatever the name.
 */
package lu.sydaren.evvitec;

import lu.sydaren.cryptoti.CryptoTI_Mechanism;
import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;
import lu.sydaren.logging.Log;
import lu.sydaren.logging.Logger;

public class CIC_CTI_Mechanism implements CryptoTI_Mechanism {
	
	private Log logger = Logger.getLogger(CIC_CTI_Mechanism.class);
	
	public static final String SHA1_RSA_PKCS = "CKM_SHA1_RSA_PKCS";
	public static final String RSA_PKCS = "CKM_RSA_PKCS";
	public static final String SHA256_RSA_PKCS = "CKM_SHA256_RSA_PKCS";
	
	private String mechanismName = null;
	public CIC_CTI_Mechanism() throws CryptoTI_Exception{
		logger.debug("Evvitec mechanism: "+SHA1_RSA_PKCS);
		mechanismName = SHA1_RSA_PKCS;
		
	}
	/**
	 * Keeps the argument only when it equals one of the three constants; any other name leaves
	 * mechanismName null, so getName returns null and toString prints "Mechanism: null". A null
	 * argument throws NullPointerException at the first equals call.
	 */
	public CIC_CTI_Mechanism(String mechanism) throws CryptoTI_Exception{
		logger.debug("Evvitec mechanism: "+mechanism);
		if (mechanism.equals(RSA_PKCS)){
			mechanismName = RSA_PKCS;
		}
		if (mechanism.equals(SHA1_RSA_PKCS)){
			mechanismName = SHA1_RSA_PKCS;
		}
		if (mechanism.equals(SHA256_RSA_PKCS)){
			mechanismName = SHA256_RSA_PKCS;
		}
		
		
	}

	public String getName() throws CryptoTI_Exception {
		logger.debug("GET MECHANISM NAME /");
		return mechanismName;
	}

	public boolean isSigningEnabled() throws CryptoTI_Exception {
		logger.debug("IS SIGNING ENABLED /");
		return true;
	}
	@Override
	public String toString() {
		logger.debug("TO STRING /");
		logger.debug("Mechanism: "+mechanismName);
		return "Mechanism: "+mechanismName;
	}

}
