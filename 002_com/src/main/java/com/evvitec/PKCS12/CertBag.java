/*
 * Models a PKCS#12 CertBag as a two-member Sequence: a certificate-type OID and a CertValue whose
 * decoded class depends on that OID. getTemplate drives decoding, and setMembers and getMembers
 * keep the same member order.
 */
package com.evvitec.PKCS12;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.ASN1.SequenceTemplateMember;

import java.util.Vector;

/**
 * CertBag: a certificate type and the certificate, [0] EXPLICIT.
 */
public class CertBag extends Sequence {
    public ObjectIdentifier certId;
    public CertValue certValue;

    @Override
    protected void setMembers(Vector v) throws ASN1Exception {
        certId = (ObjectIdentifier) v.get(0);
        certValue = (CertValue) v.get(1);
    }

    @Override
    protected Vector getMembers() {
        Vector v = new Vector(2);
        v.add(certId);
        v.add(certValue);
        return v;
    }

    @Override
    protected SequenceTemplate getTemplate() {
        SequenceTemplate template = new SequenceTemplate();
        template.addMember(ObjectIdentifier.class);
        SequenceTemplateMember member = new SequenceTemplateMember(CertValue.class, 0, true, false);
        // Member 0, certId, is the OID that CertValue.getValueClass receives, so an
        // x509Certificate type yields an OctetString value.
        member.setAnyDefinedBy(0);
        template.addMember(member);
        return template;
    }
}
