package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Exception;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * An X.509 certificate, parsed by the JDK.
 */
public class X509Certificate {
    private java.security.cert.X509Certificate certificate;
    private byte[] encoded;

    public X509Certificate() {
    }

    public void decode(byte[] der) throws ASN1Exception {
        try {
            certificate = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(der));
            // The caller's array is copied, and encode returns a copy too, so neither side can
            // change the stored bytes.
            encoded = der.clone();
        } catch (CertificateException e) {
            // JDK parse failures become ASN1Exception, carrying only the message.
            throw new ASN1Exception("Bad certificate: " + e.getMessage());
        }
    }

    /** @return the DER encoding of the certificate */
    public byte[] encode() {
        // Only valid after decode; until then encoded is null.
        return encoded.clone();
    }

    /** @return the DER encoding of the issuer's name */
    public byte[] getIssuer() {
        return certificate.getIssuerX500Principal().getEncoded();
    }

    public BigInteger getSerialNumber() {
        return certificate.getSerialNumber();
    }

    /** @return the certificate as the JDK holds it */
    public java.security.cert.X509Certificate getCertificate() {
        return certificate;
    }
}
