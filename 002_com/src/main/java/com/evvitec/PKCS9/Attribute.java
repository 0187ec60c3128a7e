/*
 * Models a PKCS#9 Attribute: a type OID and its values. AttributeValues chooses the class the
 * values decode into from that OID, and setMembers and getMembers keep the template's member
 * order.
 */
package com.evvitec.PKCS9;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.ASN1.SequenceTemplateMember;

import java.util.Vector;

/**
 * Attribute: a type and its set of values.
 */
public class Attribute extends Sequence {
    public ObjectIdentifier attrType;
    public AttributeValues attrValues;

    @Override
    protected void setMembers(Vector v) throws ASN1Exception {
        attrType = (ObjectIdentifier) v.get(0);
        attrValues = (AttributeValues) v.get(1);
    }

    @Override
    protected Vector getMembers() {
        Vector v = new Vector(2);
        v.add(attrType);
        v.add(attrValues);
        return v;
    }

    @Override
    protected SequenceTemplate getTemplate() {
        SequenceTemplate template = new SequenceTemplate();
        template.addMember(ObjectIdentifier.class);
        SequenceTemplateMember member = new SequenceTemplateMember(AttributeValues.class, -1, false, false);
        // Member 0, attrType, is the OID handed to AttributeValues, so localKeyId values decode as
        // a SetOfOctetString and other types are kept as they are.
        member.setAnyDefinedBy(0);
        template.addMember(member);
        return template;
    }
}
