package com.evvitec.misc;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.Any;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

/**
 * AlgorithmIdentifier: the algorithm and its optional parameters.
 */
public class AlgorithmIdentifier extends Sequence {
    public ObjectIdentifier algorithm;
    public Any parameters;

    @Override
    protected void setMembers(Vector v) throws ASN1Exception {
        algorithm = (ObjectIdentifier) v.get(0);
        parameters = (Any) v.get(1);
    }

    @Override
    protected Vector getMembers() {
        Vector v = new Vector(2);
        v.add(algorithm);
        v.add(parameters);
        return v;
    }

    @Override
    protected SequenceTemplate getTemplate() {
        SequenceTemplate template = new SequenceTemplate();
        template.addMember(ObjectIdentifier.class);
        template.addOptionalMember(Any.class);
        return template;
    }
}
