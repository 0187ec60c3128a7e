/*
 * SET OF certificates, each member held as an Any, so decoding accepts items of any tag and keeps
 * their tag and contents unparsed.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.Any;
import com.evvitec.ASN1.SequenceOf;
import com.evvitec.X509.X509Certificate;

/**
 * SET OF Certificate, the certificates kept as their DER encodings.
 */
public class CertificateSet extends SequenceOf {
    @Override
    protected Class getMemberClass() {
        return Any.class;
    }

    @Override
    protected int tag() {
        return 0x31;
    }

    public void add(X509Certificate certificate) throws ASN1Exception {
        // A certificate is added by encoding it and reading that encoding back into an Any.
        Any der = new Any();
        der.decode(certificate.encode());
        V.add(der);
    }
}
