/*
 * EncapsulatedContentInfo sequence of a content type and an optional content, its two fields
 * mapped to template slots 0 and 1.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.ASN1.SequenceTemplateMember;

import java.util.Vector;

/**
 * EncapsulatedContentInfo: the type of the signed content and the content itself, [0] EXPLICIT,
 * absent for a detached signature.
 */
public class EncapsulatedContentInfo extends Sequence {
    public ObjectIdentifier eContentType;
    public OctetString eContent;

    @Override
    protected void setMembers(Vector v) throws ASN1Exception {
        eContentType = (ObjectIdentifier) v.get(0);
        eContent = (OctetString) v.get(1);
    }

    @Override
    protected Vector getMembers() {
        Vector v = new Vector(2);
        v.add(eContentType);
        v.add(eContent);
        return v;
    }

    @Override
    protected SequenceTemplate getTemplate() {
        SequenceTemplate template = new SequenceTemplate();
        template.addMember(ObjectIdentifier.class);
        // The content is [0] explicit and optional. When present it is an OCTET STRING, tag 04,
        // wrapped in an A0 TLV. When absent, eContent is null, both when encoding and after
        // decoding.
        template.addMember(new SequenceTemplateMember(OctetString.class, 0, true, true));
        return template;
    }
}
