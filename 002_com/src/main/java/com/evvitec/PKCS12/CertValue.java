package com.evvitec.PKCS12;

import com.evvitec.ASN1.AnyDefinedBy;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.OctetString;

/**
 * The value of a CertBag, its type chosen by the certificate type: an OctetString holding the
 * DER certificate for x509Certificate.
 */
public class CertValue extends AnyDefinedBy {
    @Override
    protected Class getValueClass(ObjectIdentifier oid) {
        // Any other certificate type gives null, so only X.509 values get a typed class.
        return oid.equals(OIDs.pkcs12_x509Certificate) ? OctetString.class : null;
    }
}
