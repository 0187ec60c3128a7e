/*
 * Represents a private key whose material and attributes this class never exposes: it holds no
 * state beyond its logger. Every attribute getter logs a warning and throws a CryptoTI_Exception
 * with the attribute-not-available code. There are two exceptions: isSigningEnabled, which always
 * returns true, and getEncoded, which throws a CryptoTI_NotSupportedException with the
 * function-not-supported code. Callers can therefore use the object only as a key marked for
 * signing and must catch the exceptions of every other query.
 */
package lu.sydaren.evvitec;

import java.util.Date;

import lu.sydaren.cryptoti.CryptoTI_Alias;
import lu.sydaren.cryptoti.CryptoTI_Mechanism;
import lu.sydaren.cryptoti.CryptoTI_PrivateKey;
import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;
import lu.sydaren.cryptoti.exceptions.CryptoTI_NotSupportedException;
import lu.sydaren.logging.Log;
import lu.sydaren.logging.Logger;

public class CIC_CTI_PrivateKey implements CryptoTI_PrivateKey {
	
	private Log logger = Logger.getLogger(CIC_CTI_PrivateKey.class);
	/**
	 * Create a default object; no key attributes are available
	 */
	public CIC_CTI_PrivateKey() throws CryptoTI_Exception {
		
	}
	/**
	 * Each getter below logs at warn level before throwing, so every failed attribute query shows
	 * up in the log together with its code.
	 */
	public byte[] getKeySubject() throws CryptoTI_Exception {
		logger.debug("GET KEY SUBJECT /");
		logger.warn("Attribute \"Key Subject\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,"Key Subject is not available");
	}
	/**
	 * Returns true without any check, because there is no key data here that could say otherwise.
	 */
	public boolean isSigningEnabled() throws CryptoTI_Exception {
		logger.debug("IS SIGNING ENABLED /");
		return true;
	}
	public Date getEndDate() throws CryptoTI_Exception {
		logger.debug("GET END DATE /");
		logger.warn("Attribute \"End date\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,"End date is not available");
	}
	public byte[] getKeyIdentifier() throws CryptoTI_Exception {
		logger.debug("GET KEY IDENTIFIER /");
		logger.warn("Attribute \"Key identifier\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,"Key identifier is not available");
	}
	public Date getStartDate() throws CryptoTI_Exception {
		logger.debug("GET START DATE /");
		logger.warn("Attribute \"Start date\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,"Start date is not available");
	}
	public String getType() throws CryptoTI_Exception {
		logger.debug("GET TYPE /");
		logger.warn("Attribute \"Key Type\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,"Key type is not available");
	}
	public boolean isLocal() throws CryptoTI_Exception {
		logger.debug("IS LOCAL /");
		logger.warn("Attribute \"Local\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,"Local is not available");
	}
	/**
	 * Throws rather than returning an empty array, so a caller gets no list of allowed mechanisms
	 * from this object.
	 */
	public CryptoTI_Mechanism[] listMechanisms() throws CryptoTI_Exception {
		logger.debug("LIST MECHANISMS /");
		logger.warn("List of allowed mechanisms is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,"List of allowed mechanisms is not available");
	}
	/**
	 * Unlike the certificate, which reports a fixed alias, the private key has no alias and
	 * throws.
	 */
	public CryptoTI_Alias getAlias() throws CryptoTI_Exception {
		logger.debug("GET ALIAS /");
		logger.warn("Alias is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,"Alias is not available");
	}
	/**
	 * Differs from the other getters: it uses the not-supported exception type and
	 * function-not-supported code instead of attribute-not-available. A caller that checks the
	 * code can therefore tell "never extractable" apart from "attribute not known".
	 */
	public byte[] getEncoded() throws CryptoTI_Exception {
		logger.debug("GET ENCODED /");
		logger.warn("Encoded value is not available", CryptoTI_NotSupportedException.LTEC_CTI_FCT_NOT_SUPPORTED);
		throw new CryptoTI_NotSupportedException(CryptoTI_NotSupportedException.LTEC_CTI_FCT_NOT_SUPPORTED,"Private Key cannot be extracted");
	}

}
