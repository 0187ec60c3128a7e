/*
 * Static crypto helpers for the user SDK: RSA encryption to a public key with PKCS#1 v1.5 padding,
 * and SHA-256 digests.
 */
package com.evvitec.signer.sdk.user.crypto;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

/**
 * Cryptographic helpers.
 */
public class CryptoUtils {
    /** PKCS#1 v1.5 encryption to the key. */
    public static byte[] rsaEncrypt(byte[] data, RSAPublicKey key) throws GeneralSecurityException {
        // A new Cipher is built for each call, so callers share no cipher state; doFinal rejects
        // data longer than the key size less 11 bytes, for example 245 bytes for a 2048-bit key.
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, key);
        return rsa.doFinal(data);
    }

    public static byte[] createSha256Digest(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so callers get an unchecked exception
            // instead of a checked one.
            throw new IllegalStateException(e);
        }
    }
}
