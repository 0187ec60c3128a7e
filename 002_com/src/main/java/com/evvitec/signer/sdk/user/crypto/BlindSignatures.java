/*
 * Blinds data for a raw RSA private-key operation on the server and removes the blinding from its
 * answer. The constructor takes n and e from an X.509 public key. blindData returns m·r^e mod n
 * together with r^-1 mod n, and unblindSignature multiplies the server's result by that inverse.
 * Both results are padded or cut to k, the modulus length in bytes.
 */
package com.evvitec.signer.sdk.user.crypto;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA blinding: the server applies its raw private-key operation to m r^e and never sees m; the
 * client multiplies the result by r^-1.
 */
public class BlindSignatures {

    /** The blinded data for the server and the factor that unblinds its answer. */
    public static class BlindSignatureData {
        private final byte[] data;
        private final byte[] unblindData;

        BlindSignatureData(byte[] data, byte[] unblindData) {
            this.data = data;
            this.unblindData = unblindData;
        }

        public byte[] getData() {
            return data;
        }

        public byte[] getUnblindData() {
            return unblindData;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final BigInteger n;
    private final BigInteger e;
    private final int k;

    /** @param publicKey the X.509 encoding of an RSA public key */
    public BlindSignatures(byte[] publicKey) {
        try {
            RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
            n = key.getModulus();
            e = key.getPublicExponent();
            k = (n.bitLength() + 7) / 8;
        } catch (GeneralSecurityException ex) {
            throw new IllegalArgumentException("Not an RSA public key", ex);
        }
    }

    public BlindSignatureData blindData(byte[] data) {
        BigInteger m = new BigInteger(1, data);
        // m must be below n, or reduction mod n would lose it.
        if (m.compareTo(n) >= 0) throw new IllegalArgumentException("Data too long for the key");
        BigInteger r;
        do {
            // A bit length one less than n's keeps r below n; the loop repeats until r is above 1
            // and coprime to n, so its inverse exists.
            r = new BigInteger(n.bitLength() - 1, random);
        } while (r.compareTo(BigInteger.ONE) <= 0 || !r.gcd(n).equals(BigInteger.ONE));
        BigInteger blinded = m.multiply(r.modPow(e, n)).mod(n);
        // The inverse goes out through the signed, unpadded toByteArray, and unblindSignature
        // reads it back with the matching signed BigInteger constructor.
        return new BlindSignatureData(toBytes(blinded), r.modInverse(n).toByteArray());
    }

    public byte[] unblindSignature(byte[] signature, byte[] unblindData) {
        return toBytes(new BigInteger(1, signature).multiply(new BigInteger(unblindData)).mod(n));
    }

    private byte[] toBytes(BigInteger value) {
        byte[] b = value.toByteArray();
        byte[] res = new byte[k];
        // toByteArray adds a 0 sign byte when the top bit is set, giving 257 bytes for a 2048-bit
        // value; dropping leading bytes removes it, and shorter values are left-padded with zeros.
        if (b.length > k) System.arraycopy(b, b.length - k, res, 0, k);
        else System.arraycopy(b, 0, res, k - b.length, b.length);
        return res;
    }
}
