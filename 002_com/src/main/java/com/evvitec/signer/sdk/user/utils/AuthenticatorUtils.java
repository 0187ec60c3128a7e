/*
 * Builds the byte inputs for user authentication: a one-time password joined with a salt and then
 * RSA-encrypted under a public key, key material hashed from a length-prefixed password and salt,
 * and random salts from one shared SecureRandom.
 */
package com.evvitec.signer.sdk.user.utils;

import com.evvitec.signer.sdk.user.crypto.CryptoUtils;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;

public class AuthenticatorUtils {
	private static SecureRandom random = new SecureRandom();

	public static byte[] getEncryptedOtpAndSalt(String otp, byte[] salt, RSAPublicKey ctk) throws GeneralSecurityException {
		// The key is checked first, so a missing key fails before the OTP and salt are combined.
		if (ctk == null) {
			throw new IllegalArgumentException("No CTK defined");
		}
		byte[] otpAndSalt = getOtpAndSalt(otp, salt);
		return CryptoUtils.rsaEncrypt(otpAndSalt, ctk);
	}

	public static byte[] getOtpAndSalt(String otp, byte[] salt) {
		byte[] otpBytes = null;
		try {
			otpBytes = otp.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		// No length prefix or separator is added: "123456" with an 8-byte salt gives 14 bytes, OTP
		// first.
		byte[] otpAndSalt = new byte[otpBytes.length + salt.length];
		System.arraycopy(otpBytes, 0, otpAndSalt, 0, otpBytes.length);
		System.arraycopy(salt, 0, otpAndSalt, otpBytes.length, salt.length);
		return otpAndSalt;
	}

	// Writes the low 32 bits of the length as four big-endian bytes
	private static void encodeAuthenticatorBlockLength(long length, byte[] dest, int offset) {
		// Example: length 300 becomes 00 00 01 2C.
		dest[offset + 0] = (byte) ((length & 0xFF000000L) >> 24);
		dest[offset + 1] = (byte) ((length & 0xFF0000L) >> 16);
		dest[offset + 2] = (byte) ((length & 0xFF00L) >> 8);
		dest[offset + 3] = (byte) ((length & 0xFFL) >> 0);
	}

	public static byte[] getKeyMaterial(String password, byte[] salt) {
		byte[] passwordBytes = null;
		try {
			passwordBytes = password.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		// Layout is 4-byte length, password, 4-byte length, salt; password "ab" with a 16-byte
		// salt gives 26 bytes starting 00 00 00 02, and the result is the digest of that buffer.
		byte[] passwordAndSaltTogether = new byte[4 + passwordBytes.length + 4 + salt.length];
		encodeAuthenticatorBlockLength(passwordBytes.length, passwordAndSaltTogether, 0);
		System.arraycopy(passwordBytes, 0, passwordAndSaltTogether, 4, passwordBytes.length);
		encodeAuthenticatorBlockLength(salt.length, passwordAndSaltTogether, 4 + passwordBytes.length);
		System.arraycopy(salt, 0, passwordAndSaltTogether, 4 + passwordBytes.length + 4,
										 salt.length);

		byte[] keyMaterial = CryptoUtils.createSha256Digest(passwordAndSaltTogether);
		return keyMaterial;
	}

	public static byte[] getSalt(int length) {
		byte[] salt = new byte[length];
		random.nextBytes(salt);
		return salt;
	}
}
