/*
 * Hashes the data once at construction and later builds the EMSA-PKCS1-v1_5 block for a given key:
 * 00 01, a run of FF bytes, 00, the DigestInfo prefix and the hash, sized to the key's modulus.
 * The algorithm name picks both the digest and the prefix.
 */
package com.evvitec.signer.sdk.user;

import com.evvitec.signer.api.user.KeyEntry;
import com.evvitec.sydaren.signinglibrary.CSSignatureHandler;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

/**
 * Data to be signed: its hash, encoded as an EMSA-PKCS1-v1_5 block for the key.
 */
public class SignerSignature {
    private final byte[] hash;
    private final byte[] digestInfoPrefix;

    /** Hashes the data with SHA-256. */
    public SignerSignature(byte[] data) throws GeneralSecurityException {
        this(data, "SHA-256");
    }

    /** @param digestAlgorithm "SHA-256" or "SHA-1" */
    public SignerSignature(byte[] data, String digestAlgorithm) throws GeneralSecurityException {
        hash = MessageDigest.getInstance(digestAlgorithm).digest(data);
        // Any name other than SHA-1, in any letter case, gets the SHA-256 prefix.
        digestInfoPrefix = "SHA-1".equalsIgnoreCase(digestAlgorithm) ? CSSignatureHandler.OID_SHA1 : CSSignatureHandler.OID_SHA256;
    }

    /** @return 00 01 FF..FF 00 DigestInfo, as long as the key's modulus */
    public byte[] getEncodedSignatureData(KeyEntry key) {
        int k;
        try {
            RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key.publicKey));
            // This is the modulus length in bytes; a 2048-bit key gives 256.
            k = (publicKey.getModulus().bitLength() + 7) / 8;
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Not an RSA public key", e);
        }
        int t = digestInfoPrefix.length + hash.length;
        // Requiring 11 bytes of overhead leaves room for 00 01, at least eight FF bytes and the 00
        // separator.
        if (k < t + 11) throw new IllegalArgumentException("Key too short");
        byte[] em = new byte[k];
        em[1] = 1;
        // Fills indices 2 through k-t-2; em[0] and em[k-t-1] stay zero from array creation, giving
        // the leading 00 and the separator.
        Arrays.fill(em, 2, k - t - 1, (byte) 0xff);
        System.arraycopy(digestInfoPrefix, 0, em, k - t, digestInfoPrefix.length);
        System.arraycopy(hash, 0, em, k - hash.length, hash.length);
        return em;
    }
}
