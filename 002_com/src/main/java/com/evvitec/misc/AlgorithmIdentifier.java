/*
 * Holds an ASN.1 AlgorithmIdentifier, an object identifier followed by optional parameters, filled
 * either by the setters or from decoding through the template, and handed back in the same order
 * by getMembers.
 */
package com.evvitec.misc;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.Any;
import com.evvitec.ASN1.OIDs;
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

    /** The algorithm by its identifier, with NULL parameters. */
    public void setAlgorithm(String oid) {
        algorithm = new ObjectIdentifier(oid);
        // Tag 0x05 with empty content is the ASN.1 NULL, so parameters are present after this
        // call.
        parameters = new Any(0x05, new byte[0]);
    }

    /**
     * The digest algorithm of a signature algorithm name such as "SHA1/RSA", "SHA256/RSA" or
     * "MD5/RSA".
     */
    public void setDigestAlgorithm(String algorithmName) throws ASN1Exception {
        // Takes the text before the first slash, or the whole name when there is none:
        // "sha256/RSA" gives "sha256", matched without regard to case; the full name goes into the
        // error.
        String digest = algorithmName.substring(0, algorithmName.indexOf('/') < 0 ? algorithmName.length() : algorithmName.indexOf('/'));
        if (digest.equalsIgnoreCase("SHA1")) setAlgorithm(OIDs.sha1);
        else if (digest.equalsIgnoreCase("SHA256")) setAlgorithm(OIDs.sha256);
        else if (digest.equalsIgnoreCase("MD5")) setAlgorithm(OIDs.md5);
        else throw new ASN1Exception("Unknown digest algorithm " + algorithmName);
    }

    @Override
    protected void setMembers(Vector v) throws ASN1Exception {
        // Members arrive by position in template order: the identifier first, then the parameters.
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
        // Parameters may be absent when decoding.
        template.addOptionalMember(Any.class);
        return template;
    }
}
