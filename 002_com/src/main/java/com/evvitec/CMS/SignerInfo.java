/*
 * Models one CMS SignerInfo as an ASN.1 Sequence whose seven members pass through three places
 * that must keep one order: getTemplate drives decoding, setMembers copies the decoded members
 * into the fields, and getMembers hands them back for encoding. When building a signer,
 * setSignerIdentifier and setAlgorithms fill the identifier and algorithm fields from a
 * certificate and an algorithm name. Neither method sets version, signatureValue or either
 * attribute member.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.Any;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.ASN1.SequenceTemplateMember;
import com.evvitec.X509.X509Certificate;
import com.evvitec.misc.AlgorithmIdentifier;

import java.util.Vector;

/**
 * SignerInfo: who signed (issuer and serial number), with which algorithms, and the signature;
 * signed and unsigned attributes are kept as they are.
 */
public class SignerInfo extends Sequence {
    public ASN1Integer version;
    public IssuerAndSerialNumber sid;
    public AlgorithmIdentifier digestAlgorithm;
    public Any signedAttrs;
    public AlgorithmIdentifier signatureAlgorithm;
    public OctetString signatureValue;
    public Any unsignedAttrs;

    /** The signer is named by the issuer and serial number of the certificate. */
    public void setSignerIdentifier(X509Certificate certificate) throws ASN1Exception {
        sid = new IssuerAndSerialNumber();
        sid.issuer = new Any();
        // The issuer name is taken as the certificate's DER bytes and decoded into an Any, so it
        // is stored and re-encoded as it is rather than parsed into a name structure.
        sid.issuer.decode(certificate.getIssuer());
        sid.serialNumber = new ASN1Integer(certificate.getSerialNumber());
    }

    /** The digest and signature algorithms of a name such as "SHA1/RSA". */
    public void setAlgorithms(String algorithmName) throws ASN1Exception {
        digestAlgorithm = new AlgorithmIdentifier();
        digestAlgorithm.setDigestAlgorithm(algorithmName);
        signatureAlgorithm = new AlgorithmIdentifier();
        // The signature algorithm is always rsaEncryption; only the digest algorithm depends on
        // algorithmName.
        signatureAlgorithm.setAlgorithm(OIDs.rsaEncryption);
    }

    @Override
    protected void setMembers(Vector v) throws ASN1Exception {
        // Indices follow getTemplate's order, so moving a member in one of the three methods but
        // not the others puts the wrong object under the wrong cast.
        version = (ASN1Integer) v.get(0);
        sid = (IssuerAndSerialNumber) v.get(1);
        digestAlgorithm = (AlgorithmIdentifier) v.get(2);
        signedAttrs = (Any) v.get(3);
        signatureAlgorithm = (AlgorithmIdentifier) v.get(4);
        signatureValue = (OctetString) v.get(5);
        unsignedAttrs = (Any) v.get(6);
    }

    @Override
    protected Vector getMembers() {
        Vector v = new Vector(7);
        v.add(version);
        v.add(sid);
        v.add(digestAlgorithm);
        v.add(signedAttrs);
        v.add(signatureAlgorithm);
        v.add(signatureValue);
        v.add(unsignedAttrs);
        return v;
    }

    @Override
    protected SequenceTemplate getTemplate() {
        SequenceTemplate template = new SequenceTemplate();
        template.addMember(ASN1Integer.class);
        template.addMember(IssuerAndSerialNumber.class);
        template.addMember(AlgorithmIdentifier.class);
        template.addMember(new SequenceTemplateMember(Any.class, 0, false, true));
        template.addMember(AlgorithmIdentifier.class);
        template.addMember(OctetString.class);
        template.addMember(new SequenceTemplateMember(Any.class, 1, false, true));
        return template;
    }
}
