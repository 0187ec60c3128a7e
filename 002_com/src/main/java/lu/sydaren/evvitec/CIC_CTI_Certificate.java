/*
 * Wraps a java.security X509Certificate behind the CryptoTI_Certificate interface so the rest of
 * the CryptoTI layer can read it. The constructor sets the wrapped certificate once, and nothing
 * changes it afterwards. getEncoded, toString, hashCode and equals all read it, and each handles
 * the case where the no-argument constructor left it null. The four flag queries carry no
 * information here and always throw an attribute-not-available CryptoTI_Exception, so callers must
 * catch that rather than read a flag as false.
 */
package lu.sydaren.evvitec;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import lu.sydaren.cryptoti.CryptoTI_Alias;
import lu.sydaren.cryptoti.CryptoTI_Certificate;
import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;
import lu.sydaren.logging.Log;
import lu.sydaren.logging.Logger;

public class CIC_CTI_Certificate implements CryptoTI_Certificate {

	private static Log logger = Logger.getLogger(CIC_CTI_Certificate.class);
	/**
	 * Null only when the no-argument constructor was used; the other constructor refuses null, so
	 * a non-null value is always one a caller passed in.
	 */
	private X509Certificate certificate = null;
	
	/**
	 * Leaves certificate null, so getCertificate then returns null, getEncoded throws "Value is
	 * not available" and toString returns "NULL".
	 */
	public CIC_CTI_Certificate(){
	}
	
	public CIC_CTI_Certificate(X509Certificate certificate) throws CryptoTI_Exception{
		if (certificate == null){
			logger.error("Argument \"Certificate\" cannot be null",CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,"Certificate cannot be null");
		}
		this.certificate = certificate;
	}
	
	/**
	 * Returns the field itself, so callers see the same object the constructor received.
	 */
	public X509Certificate getCertificate() {
		logger.debug("GET X509CERTIFICATE /");
		return certificate;
	}

	public boolean isAuthority() throws CryptoTI_Exception {
		logger.debug("IS AUTHORITY /");
		logger.warn("Attribute \"isAuthority\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,"Attribute is not available");
	}

	public boolean isCategorySpecified() throws CryptoTI_Exception {
		logger.debug("IS CATEGORY SPECIFIED /");
		logger.warn("Attribute \"isCategorySpecified\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,"Attribute is not available");
	}

	public boolean isOtherEntity() throws CryptoTI_Exception {
		logger.debug("IS OTHER ENTITY /");
		logger.warn("Attribute \"isOtherEntity\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,"Attribute is not available");
	}

	public boolean isUserToken() throws CryptoTI_Exception {
		logger.debug("IS USER TOKEN /");
		logger.warn("Attribute \"isUserToken\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,"Attribute is not available");
	}

	/**
	 * The alias is a fixed name built anew on each call and does not depend on the wrapped
	 * certificate, so two different certificates report the same alias.
	 */
	public CryptoTI_Alias getAlias() throws CryptoTI_Exception {
		logger.debug("GET ALIAS /");
		return new CIC_CTI_Alias("CSS_Certificate");
	}

	public byte[] getEncoded() throws CryptoTI_Exception {
		logger.debug("GET ENCODED /");
		if (certificate != null){
			// Both failure paths, no certificate and an encoding error, use the same
			// attribute-not-available code; only the messages tell them apart.
			try {
				return certificate.getEncoded();
			} catch (CertificateEncodingException e) {
				logger.error("Certificate encoding exception", e, CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
				throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,"Certificate encoding exception");
			}
		}else{
			logger.warn("Encoded certificate value is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,"Value is not available");
		}
		
	}
	@Override
	public String toString() {
		logger.debug("TO STRING /");
		if (certificate == null) {
			return "NULL";
		} else {
			logger.debug(certificate.toString());
			return certificate.toString();
		}
	}
	@Override
	public int hashCode() {
		logger.debug("HASH CODE /");
		// With a null certificate the result is 31*1+0 = 31; otherwise it is 31 plus the
		// certificate's own hash, so certificates that compare equal give equal codes.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((certificate == null) ? 0 : certificate.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		logger.debug("EQUALS /");
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison means a subclass instance never equals a CIC_CTI_Certificate; two
		// wrappers with null certificates are equal, and otherwise X509Certificate.equals decides
		// by comparing the encoded forms.
		if (getClass() != obj.getClass())
			return false;
		CIC_CTI_Certificate other = (CIC_CTI_Certificate) obj;
		if (certificate == null) {
			if (other.certificate != null)
				return false;
		} else if (!certificate.equals(other.certificate))
			return false;
		return true;
	}

}
