/*
 * ContentInfo sequence; setMembers and getMembers move its two fields in template order.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.ASN1.SequenceTemplateMember;

import java.util.Vector;

/**
 * ContentInfo: a content type and the content, [0] EXPLICIT.
 */
public class ContentInfo extends Sequence {
    public ObjectIdentifier contentType;
    public Content content;

    @Override
    protected void setMembers(Vector v) throws ASN1Exception {
        contentType = (ObjectIdentifier) v.get(0);
        content = (Content) v.get(1);
    }

    @Override
    protected Vector getMembers() {
        Vector v = new Vector(2);
        v.add(contentType);
        v.add(content);
        return v;
    }

    @Override
    protected SequenceTemplate getTemplate() {
        SequenceTemplate template = new SequenceTemplate();
        template.addMember(ObjectIdentifier.class);
        // The content is [0] explicit and optional, so decoding expects tag A0 and may find it
        // absent. setAnyDefinedBy(0) makes the decoded content type choose the value class through
        // Content.getValueClass; for example, the data type gives an OctetString.
        SequenceTemplateMember member = new SequenceTemplateMember(Content.class, 0, true, true);
        member.setAnyDefinedBy(0);
        template.addMember(member);
        return template;
    }
}
