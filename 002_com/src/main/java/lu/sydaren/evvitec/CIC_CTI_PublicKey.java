/*
 * Wraps an RSA public key behind the CryptoTI_PublicKey interface. The only state is the key given
 * to the constructor, which refuses null, so every instance holds a key. getEncoded, hashCode and
 * equals read that key. Every other getter (subject, dates, identifier, type, locality,
 * mechanisms, alias) logs a warning and throws a CryptoTI_Exception with the
 * attribute-not-available code, so callers must catch it rather than expect an empty value.
 */
package lu.sydaren.evvitec;

import java.security.interfaces.RSAPublicKey;

import java.util.Date;

import lu.sydaren.cryptoti.CryptoTI_Alias;
import lu.sydaren.cryptoti.CryptoTI_Mechanism;
import lu.sydaren.cryptoti.CryptoTI_PublicKey;
import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;
import lu.sydaren.logging.Log;
import lu.sydaren.logging.Logger;

public class CIC_CTI_PublicKey implements CryptoTI_PublicKey {
	
	private Log logger = Logger.getLogger(CIC_CTI_PublicKey.class);
	/**
	 * Set once in the constructor and never reassigned afterwards.
	 */
	private RSAPublicKey publicKey = null;
	
	/**
	 * Rejects null with the bad-arguments code before the field is set, so no instance can exist
	 * without a key.
	 */
	public CIC_CTI_PublicKey(RSAPublicKey publicKey) throws CryptoTI_Exception{
		if (publicKey == null){
			logger.error("Public Key cannot be null",CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,"Public Key cannot be null");
		}
		this.publicKey = publicKey;
	}

	/**
	 * None of the attributes from here through getAlias are read from the RSA key, even where it
	 * could supply them; each getter throws the same code with its own message.
	 */
	public byte[] getKeySubject() throws CryptoTI_Exception {
		logger.debug("GET KEY SUBJECT /");
		logger.warn("Key Subject is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,"Key Subject is not available");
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
		logger.debug("GET KEY TYPE /");
		logger.warn("Attribute \"Key type\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,"Key type is not available");
	}
	public boolean isLocal() throws CryptoTI_Exception {
		logger.debug("GET IS LOCAL /");
		logger.warn("Attribute \"Local\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,"Local is not available");
	}
	/**
	 * Throws rather than returning an empty array, so this object does not say which mechanisms
	 * the key may be used with.
	 */
	public CryptoTI_Mechanism[] listMechanisms() throws CryptoTI_Exception {
		logger.debug("GET MECHANISM LIST /");
		logger.warn("Mechanism list is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,"Mechanisms list is not available");
	}
	public CryptoTI_Alias getAlias() throws CryptoTI_Exception {
		logger.debug("GET ALIAS /");
		logger.warn("Alias is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,"Alias is not available");
	}
	/**
	 * Returns the bytes of java.security.Key.getEncoded for the RSA key, in the key's primary
	 * encoding format, with no conversion here; the null branch is only reached if the field is
	 * null.
	 */
	public byte[] getEncoded() throws CryptoTI_Exception {
		logger.debug("GET ENCODED /");
		if (publicKey == null){
			logger.warn("PublicKey is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,"PublicKey is not available");
		}
		return publicKey.getEncoded();
	}
	
	@Override
	public int hashCode() {
		logger.debug("HASH CODE /");
		// Worked value: with a key whose hash is 100 the result is 31*1+100 = 131; a null key
		// would give 31.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((publicKey == null) ? 0 : publicKey.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		logger.debug("EQUALS /");
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison means a subclass never equals this class. Key comparison is left
		// to RSAPublicKey.equals, so two wrappers around equal keys are equal and hash alike.
		if (getClass() != obj.getClass())
			return false;
		CIC_CTI_PublicKey other = (CIC_CTI_PublicKey) obj;
		if (publicKey == null) {
			if (other.publicKey != null)
				return false;
		} else if (!publicKey.equals(other.publicKey))
			return false;
		return true;
	}



}
