package com.evvitec.signer.api.user;

/**
 * A key of the user: its id, its public key (X.509 SubjectPublicKeyInfo DER), and optionally its
 * expiry (milliseconds since 1970) and certificate.
 */
public class KeyEntry {
    public long keyId;
    /**
     * SignerSignature and BlindSignatures parse these bytes as an RSA public key.
     */
    public byte[] publicKey;
    public long optionalExpiredDate;
    public byte[] certificateBytes;
    public String displayText;
}
