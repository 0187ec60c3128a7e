/*
 * Holds an ASN.1 DigestInfo, the AlgorithmIdentifier naming the hash and then the digest bytes as
 * an OCTET STRING; setMembers, getMembers and getTemplate all keep that order.
 */
package com.evvitec.misc;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

/**
 * DigestInfo: a digest and its algorithm.
 */
public class DigestInfo extends Sequence {
    public AlgorithmIdentifier digestAlgorithm;
    public OctetString digest;

    @Override
    protected void setMembers(Vector v) throws ASN1Exception {
        // Casts by position; unlike the parameters of AlgorithmIdentifier, both members here are
        // required by the template.
        digestAlgorithm = (AlgorithmIdentifier) v.get(0);
        digest = (OctetString) v.get(1);
    }

    @Override
    protected Vector getMembers() {
        Vector v = new Vector(2);
        v.add(digestAlgorithm);
        v.add(digest);
        return v;
    }

    @Override
    protected SequenceTemplate getTemplate() {
        SequenceTemplate template = new SequenceTemplate();
        template.addMember(AlgorithmIdentifier.class);
        template.addMember(OctetString.class);
        return template;
    }
}
