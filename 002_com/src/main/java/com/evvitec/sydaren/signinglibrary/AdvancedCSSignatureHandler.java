package com.evvitec.sydaren.signinglibrary;

import com.evvitec.sydaren.signinglibrary.common.SignatureResult;
import com.evvitec.sydaren.signinglibrary.general.Settings;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * The signature handler with the settings of the classpath, signing hashes the caller computed.
 */
public class AdvancedCSSignatureHandler extends CSSignatureHandler3 implements AdvancedCSSignatureHandlerInterface {

	public AdvancedCSSignatureHandler() {
		// The settings resource is read once, here.
		super(new Settings());
	}

	public SignatureResult createSignatureHash(String authentication_value, byte[] hash, HashAlgorithm algorithm, SignatureEnvelope envelope) {
		// The enums are passed by their names, for example "SHA256" and "PKCS7". This differs from
		// createAuthenticationSignatureHash only in the fourth argument.
		return createSignatureInternal(authentication_value, hash, true, false, false, algorithm.toString(), envelope.toString());
	}

	public SignatureResult createAuthenticationSignatureHash(String authentication_value, byte[] hash, HashAlgorithm algorithm, SignatureEnvelope envelope) {
		return createSignatureInternal(authentication_value, hash, true, true, false, algorithm.toString(), envelope.toString());
	}

	/** @return the certificate of the key pair found at logon, or null when not logged in */
	public X509Certificate getCertificate() throws CertificateException {
		if (key_pair == null || key_pair.getCertificate() == null) {
			return null;
		}
		// Parsed anew on each call. Bytes that are not an X.509 certificate raise
		// CertificateException.
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(key_pair.getCertificate()));
	}
}
