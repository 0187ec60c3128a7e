/*
 * Models a PKCS#8 PrivateKeyInfo as a four-member Sequence. getTemplate drives decoding, and
 * setMembers and getMembers move the members to and from the fields in the same order. It is the
 * class that BagValue picks for a plain key bag.
 */
package com.evvitec.PKCS8;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.Any;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.ASN1.SequenceTemplateMember;
import com.evvitec.misc.AlgorithmIdentifier;

import java.util.Vector;

/**
 * PKCS#8 PrivateKeyInfo: version, algorithm, the encoded key and optional attributes [0].
 */
public class PrivateKeyInfo extends Sequence {
    public ASN1Integer version;
    public AlgorithmIdentifier privateKeyAlgorithm;
    /**
     * Holds the algorithm-specific key encoding as raw bytes; nothing here parses it.
     */
    public OctetString privateKey;
    public Any attributes;

    @Override
    protected void setMembers(Vector v) throws ASN1Exception {
        version = (ASN1Integer) v.get(0);
        privateKeyAlgorithm = (AlgorithmIdentifier) v.get(1);
        privateKey = (OctetString) v.get(2);
        attributes = (Any) v.get(3);
    }

    @Override
    protected Vector getMembers() {
        Vector v = new Vector(4);
        v.add(version);
        v.add(privateKeyAlgorithm);
        v.add(privateKey);
        v.add(attributes);
        return v;
    }

    @Override
    protected SequenceTemplate getTemplate() {
        SequenceTemplate template = new SequenceTemplate();
        template.addMember(ASN1Integer.class);
        template.addMember(AlgorithmIdentifier.class);
        template.addMember(OctetString.class);
        // The attributes are decoded only as an Any, so their contents stay as bytes rather than
        // PKCS#9 Attributes.
        template.addMember(new SequenceTemplateMember(Any.class, 0, false, true));
        return template;
    }
}
