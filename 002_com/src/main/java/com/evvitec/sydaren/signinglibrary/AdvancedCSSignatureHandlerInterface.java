/*
 * Adds signing of a hash the caller computed to the signature handler interface, as a plain or an
 * authentication signature in a chosen envelope, and gives the certificate of the key used.
 */
package com.evvitec.sydaren.signinglibrary;

import com.evvitec.sydaren.signinglibrary.common.SignatureResult;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Signing of a hash computed by the caller, in a chosen envelope.
 */
public interface AdvancedCSSignatureHandlerInterface extends CSSignatureHandlerInterface {

	/**
	 * AdvancedCSSignatureHandler passes the constant's name as text, so renaming a constant
	 * changes the value it passes on.
	 */
	public static enum HashAlgorithm { SHA1, SHA256, MD5, MD5SHA1 }

	public static enum SignatureEnvelope { PKCS1, PKCS7 }

	public SignatureResult createSignatureHash(String authentication_value, byte[] hash, HashAlgorithm algorithm, SignatureEnvelope envelope);

	public SignatureResult createAuthenticationSignatureHash(String authentication_value, byte[] hash, HashAlgorithm algorithm, SignatureEnvelope envelope);

	/**
	 * AdvancedCSSignatureHandler returns null when no key pair or certificate is known from the
	 * logon.
	 */
	public X509Certificate getCertificate() throws CertificateException;
}
