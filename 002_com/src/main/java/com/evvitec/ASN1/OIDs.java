/*
 * Dotted-form identifier constants for PKCS#7 content types, PKCS#12 bags and attributes, PBE
 * encryption, digests and RSA. Decoded identifiers are compared against them through
 * ObjectIdentifier.equals(String).
 */
package com.evvitec.ASN1;

/**
 * Object identifiers, in dotted form.
 */
public final class OIDs {
    /**
     * Content.getValueClass maps these three content types to OctetString, SignedData and
     * EncryptedData.
     */
    public static final String pkcs7_data = "1.2.840.113549.1.7.1";
    public static final String pkcs7_signedData = "1.2.840.113549.1.7.2";
    public static final String pkcs7_encryptedData = "1.2.840.113549.1.7.6";

    public static final String pkcs12_keyBag = "1.2.840.113549.1.12.10.1.1";
    public static final String pkcs12_PKCS8ShroudedKeyBag = "1.2.840.113549.1.12.10.1.2";
    public static final String pkcs12_certBag = "1.2.840.113549.1.12.10.1.3";
    public static final String pkcs12_x509Certificate = "1.2.840.113549.1.9.22.1";
    public static final String pkcs12_localKeyId = "1.2.840.113549.1.9.21";

    /**
     * These are the two algorithms EncryptedData.decrypt accepts; any other identifier makes it
     * throw.
     */
    public static final String pbeWithSHAAnd3_KeyTripleDES_CBC = "1.2.840.113549.1.12.1.3";
    public static final String pbeWithSHAAnd40BitRC2_CBC = "1.2.840.113549.1.12.1.6";

    public static final String md5 = "1.2.840.113549.2.5";
    public static final String sha1 = "1.3.14.3.2.26";
    public static final String sha256 = "2.16.840.1.101.3.4.2.1";
    public static final String rsaEncryption = "1.2.840.113549.1.1.1";

    /**
     * The class only holds constants, so it cannot be instantiated.
     */
    private OIDs() {
    }
}
