/*
 * Wraps a CIC_CTI_Certificate, parses its encoded bytes once into a java.security X509Certificate,
 * and answers certificate queries from whichever of the two holds the data. Issuer and subject
 * names, serial number and the nine key-usage flags come from the parsed certificate. Alias,
 * encoding, authority and category flags are delegated to the wrapped object. The class also
 * extends CIC_CTI_Certificate, but the values it reports come from the two fields the constructor
 * sets, and construction fails with a CryptoTI_Exception if parsing fails. Attributes with no
 * source (public key hashes, URL) log a warning and throw LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE.
 */
package lu.sydaren.evvitec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import lu.sydaren.cryptoti.CryptoTI_Alias;
import lu.sydaren.cryptoti.CryptoTI_X509;
import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;
import lu.sydaren.logging.Log;
import lu.sydaren.logging.Logger;

public class CIC_CTI_X509 extends CIC_CTI_Certificate implements CryptoTI_X509 {

	private Log logger = Logger.getLogger(CIC_CTI_X509.class);

	/**
	 * Decoded from certificate.getEncoded() in the constructor; read by the DN, serial-number and
	 * key-usage getters and by equals and hashCode.
	 */
	private X509Certificate x509Certificate = null;
	/**
	 * Used only for the constructor's single parse; no other method reads it.
	 */
	private CertificateFactory factory = null;

	/**
	 * The wrapped certificate: source of the bytes that were parsed and target of delegation for
	 * alias, encoding and classification flags.
	 */
	private CIC_CTI_Certificate certificate = null;

	public CIC_CTI_X509(final CIC_CTI_Certificate certificate) throws CryptoTI_Exception {

		// Uses the parent's no-argument constructor; the wrapped certificate is kept in a field
		// rather than passed up.
		super();
		ByteArrayInputStream input = null;

		// Rejected with LTEC_CTI_ARGUMENTS_BAD before any parsing is attempted.
		if(certificate == null) {
			logger.error("Provided certificate cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Provided certificate cannot be null");
		}

		try {
			// Both getInstance and generateCertificate can throw CertificateException; the catch
			// below turns it into LTEC_CTI_GENERAL_ERROR, and the original exception goes to the
			// log only.
			this.factory = CertificateFactory.getInstance("X.509");
			input = new ByteArrayInputStream(certificate.getEncoded());

			// Stored before parsing; if parsing throws, the constructor throws as well and no
			// instance is returned.
			this.certificate = certificate;

			// The cast relies on an "X.509" factory producing X509Certificate objects.
			this.x509Certificate = (X509Certificate)factory.generateCertificate(input);

		} catch (CertificateException e) {
			logger.error("Certificate generation exception", e, CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR, "Certificate generation exception");
		}	finally{
			// Runs on success and failure alike; a close failure becomes LTEC_CTI_GENERAL_ERROR
			// and, by Java finally rules, replaces any exception already thrown from the try
			// block.
			try {
				input.close();
			} catch (IOException e) {
				logger.error("An Input/Output exception occured", e, CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
				throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR, "An Input/Output exception occured");
			}
		}
	}


	public String getIssuerDN() throws CryptoTI_Exception {
		final String methodName = "GET ISSUER DN";
		logger.debug(methodName + " /");



		if(x509Certificate != null){
			// X500Principal.getName() gives the RFC 2253 string form, for example "CN=Example
			// CA,O=Example" with no space after each comma.
			return x509Certificate.getIssuerX500Principal().getName();
		}
		else {
			logger.warn("x509Certificate is not available. IssuerDN cannot be retrieved.", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "x509Certificate is not available. IssuerDN cannot be retrieved.");
		}
	}


	public byte[] getIssuerPublicKeyHash() throws CryptoTI_Exception {
		final String methodName = "GET ISSUER PUBLIC KEY HASH";
		logger.debug(methodName + " /");


		final String message = "Attribute \"Issuer Public Key Hash\" is not available";
		logger.warn(message, CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE); 

		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Issuer Public Key Hash is not available");
	}

	

	public byte[] getPublicKeyHash() throws CryptoTI_Exception {
		final String methodName = "GET PUBLIC KEY HASH";
		logger.debug(methodName + " /");

		
		final String message = "Attribute \"Public Key Hash\" is not available";
		logger.warn(message, CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE); 

		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Public Key Hash is not available");
	}

	
	
	public String getSerialNumber() throws CryptoTI_Exception {
		final String methodName = "GET SERIAL NUMBER";
		logger.debug(methodName + " /");



		if(x509Certificate != null){
			// BigInteger.toString() is decimal, so a serial of hexadecimal 0x1F is returned as
			// "31"; long serials are not truncated.
			return x509Certificate.getSerialNumber().toString();
		}
		else {
			logger.warn("x509Certificate is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE); 
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "x509Certificate is not available");
		}
	}

	

	public String getSubjectDN() throws CryptoTI_Exception {
		final String methodName = "GET SUBJECT DN";
		logger.debug(methodName + " /");
		
		

		if(x509Certificate != null){
			// Read through getSubjectDN, not through the X500Principal API that getIssuerDN uses.
			return x509Certificate.getSubjectDN().getName();
		}
		else {
			logger.warn("x509Certificate is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE); 
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "x509Certificate is not available");
		}
	}



	public String getURL() throws CryptoTI_Exception {
		final String methodName = "GET URL";
		logger.debug(methodName + " /");

		
		
		final String message = "Attribute \"URL\" is not available";
		logger.warn(message, CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE); 

		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "URL is not available");
	}


	/**
	 * The index follows the RFC 5280 keyUsage bit order: 0 digitalSignature, 1 nonRepudiation, 2
	 * keyEncipherment, 3 dataEncipherment, 4 keyAgreement, 5 keyCertSign, 6 cRLSign, 7
	 * encipherOnly, 8 decipherOnly. It dereferences x509Certificate without checking, so every
	 * isKU_ caller tests it for null first. The && order puts the length test before the array
	 * read.
	 */
	private boolean hasKeyUsage(final int index) {
		final boolean[] keyUsage = x509Certificate.getKeyUsage();
		return keyUsage != null && index < keyUsage.length && keyUsage[index];
	}


	public boolean isKU_CrlSign() throws CryptoTI_Exception {
		final String methodName = "IS KEY USAGE CRL SIGN";
		logger.debug(methodName + " /");

		
		if(x509Certificate != null){
			// getKeyUsage returns null when the extension is absent, and the array may be shorter
			// than nine entries when trailing bits are unset; in either case the usage reads as
			// false.
			return hasKeyUsage(6);
		}
		else {
			logger.warn("x509Certificate is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE); 
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "x509Certificate is not available");
		}
	}


	
	public boolean isKU_DataEncipherment() throws CryptoTI_Exception {
		final String methodName = "IS KEY USAGE DATA ENCIPHERMENT";
		logger.debug(methodName + " /");

		
		
		if(x509Certificate != null){
			return hasKeyUsage(3);
		}
		else {
			logger.warn("x509Certificate is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE); 
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "x509Certificate is not available");
		}
	}


	
	public boolean isKU_DecipherOnly() throws CryptoTI_Exception {
		final String methodName = "IS KEY USAGE DECIPHER ONLY";
		logger.debug(methodName + " /");

		
		if(x509Certificate != null){
			return hasKeyUsage(8);
		}
		else {
			logger.warn("x509Certificate is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE); 
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "x509Certificate is not available");
		}
	}



	public boolean isKU_DigitalSignature() throws CryptoTI_Exception {
		final String methodName = "IS KEY USAGE DIGITAL SIGNATURE";
		logger.debug(methodName + " /");

		
		
		
		if(x509Certificate != null){
			return hasKeyUsage(0);
		}
		else {
			logger.warn("x509Certificate is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE); 
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "x509Certificate is not available");
		}
	}


	
	public boolean isKU_EncipherOnly() throws CryptoTI_Exception {
		final String methodName = "IS KEY USAGE ENCIPHER ONLY";
		logger.debug(methodName + " /");

		
		if(x509Certificate != null){
			return hasKeyUsage(7);
		}
		else {
			logger.warn("x509Certificate is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE); 
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "x509Certificate is not available");
		}
	}


	
	public boolean isKU_KeyCertSign() throws CryptoTI_Exception {
		final String methodName = "IS KEY USAGE CERTIFICATE SIGNING";
		logger.debug(methodName + " /");

		
		if(x509Certificate != null){
			return hasKeyUsage(5);
		}
		else {
			logger.warn("x509Certificate is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE); 
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "x509Certificate is not available");
		}
	}

	

	public boolean isKU_KeyEncipherment() throws CryptoTI_Exception {
		final String methodName = "IS KEY USAGE KEY ENCIPHERMENT";
		logger.debug(methodName + " /");

		if(x509Certificate != null){
			return hasKeyUsage(2);
		}
		else {
			logger.warn("x509Certificate is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE); 
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "x509Certificate is not available");
		}
	}



	public boolean isKU_NonRepudiation() throws CryptoTI_Exception {
		final String methodName = "IS KEY USAGE NON REPUDIATION";
		logger.debug(methodName + " /");

		if(x509Certificate != null){
			return hasKeyUsage(1);
		}
		else {
			logger.warn("x509Certificate is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE); 
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "x509Certificate is not available");
		}
	}


	public boolean isKU_hasKeyAgreement() throws CryptoTI_Exception {
		final String methodName = "HAS KEY AGREEMENT";
		logger.debug(methodName + " /");

		if(x509Certificate != null){
			return hasKeyUsage(4);
		}
		else {
			logger.warn("x509Certificate is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE); 
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "x509Certificate is not available");
		}
	}


	@Override
	public boolean isAuthority() throws CryptoTI_Exception {
		final String methodName = "IS AUTHORITY";
		logger.debug(methodName + " /");


		if(this.x509Certificate != null){
			// Tests the parsed certificate for null but takes the answer from the wrapped
			// CIC_CTI_Certificate; the parsed certificate's extensions are not consulted here.
			return this.certificate.isAuthority();
		}
		else {
			logger.warn("x509Certificate is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE); 
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "x509Certificate is not available");
		}
	}


	@Override
	public boolean isCategorySpecified() throws CryptoTI_Exception {
		final String methodName = "IS CATEGORY SPECIFIED";
		logger.debug(methodName + " /");

		if(certificate != null){
			// Delegated to the wrapped object, as are isOtherEntity, isUserToken and getAlias
			// below; these check only the wrapped certificate, not the parsed one.
			return certificate.isCategorySpecified();
		}
		else {
			logger.warn("CIC_CTI_Certificate is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE); 
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "CIC_CTI_Certificate is not available");
		}
	}

	@Override
	public boolean isOtherEntity() throws CryptoTI_Exception {
		final String methodName = "IS OTHER ENTITY";
		logger.debug(methodName + " /");

		if(certificate != null){
			return certificate.isOtherEntity();
		}
		else {
			logger.warn("CIC_CTI_Certificate is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE); 
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "CIC_CTI_Certificate is not available");
		}
	}


	@Override
	public boolean isUserToken() throws CryptoTI_Exception {
		final String methodName = "IS USER TOKEN";
		logger.debug(methodName + " /");

		if(certificate != null){
			return certificate.isUserToken();
		}
		else {
			logger.warn("CIC_CTI_Certificate is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE); 
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "CIC_CTI_Certificate is not available");
		}
	}


	@Override
	public CryptoTI_Alias getAlias() throws CryptoTI_Exception {
		final String methodName = "GET ALIAS";
		logger.debug(methodName + " /");

		if(certificate!= null){
			return certificate.getAlias();
		}
		else {
			logger.warn("CIC_CTI_Certificate is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE); 
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "CIC_CTI_Certificate is not available");
		}
	}



	@Override
	public byte[] getEncoded() throws CryptoTI_Exception {
		final String methodName = "GET ENCODED";
		logger.debug(methodName + " /");

		if(this.certificate != null){
			// The same source of bytes that the constructor parsed into x509Certificate.
			return this.certificate.getEncoded();
		}
		else {
			logger.warn("Encoded certificate value is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE); 
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Encoded certificate value is not available");
		}
	}


	@Override
	public int hashCode() {
		final String methodName = "HASH CODE";
		logger.debug(methodName + " /");
		
		final int prime = 31;
		// Starts from the parent's hash, then folds in the wrapped and the parsed certificates
		// with multiplier 31, matching the three checks made by equals.
		int result = super.hashCode();
		result = prime * result
				+ ((this.certificate == null) ? 0 : this.certificate.hashCode());
		result = prime * result
				+ ((this.x509Certificate == null) ? 0 : this.x509Certificate.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		final String methodName = "EQUALS";
		logger.debug(methodName + " /");

		if (this == obj){
			return true;
		}
		// The parent's equals runs before the class check, so it receives the raw argument,
		// including null.
		if (!super.equals(obj)){
			return false;
		}
		if (getClass() != obj.getClass()){
			return false;
		}
		final CIC_CTI_X509 other = (CIC_CTI_X509) obj;
		if (this.certificate == null) {
			if (other.certificate != null){
				return false;
			}
		} 
		else if (!this.certificate.equals(other.certificate)){
			return false;
		}
		// The parsed certificates are compared with java.security.cert.Certificate.equals, which
		// compares their encoded bytes.
		if (this.x509Certificate == null) {
			if (other.x509Certificate != null){
				return false;
			}
		}
		else if (!this.x509Certificate.equals(other.x509Certificate)){
			return false;
		}

		return true;
	}

	
	@Override
	public String toString() {
		final String methodName = "TO STRING";
		logger.debug(methodName + " /");

		if(this.certificate != null ){
			// The text comes wholly from the wrapped certificate; parsed values such as subject or
			// serial are not added, and the literal "null" is returned when the wrapped
			// certificate is missing.
			return this.certificate.toString();
		}
		else
		{
			return "null";
		}
	}

}
