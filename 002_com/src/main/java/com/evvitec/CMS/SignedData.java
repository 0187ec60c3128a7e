/*
 * SignedData sequence of six members whose fields map in template order. The certificates and
 * revocation lists are optional and stay null when absent.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.Any;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.ASN1.SequenceTemplateMember;
import com.evvitec.X509.X509Certificate;
import com.evvitec.misc.AlgorithmIdentifiers;

import java.util.Vector;

/**
 * SignedData: the digest algorithms, the signed content, the certificates [0] IMPLICIT, the
 * revocation lists [1] IMPLICIT (kept as they are) and the signer infos.
 */
public class SignedData extends Sequence {
    public ASN1Integer version;
    public AlgorithmIdentifiers digestAlgorithms;
    public EncapsulatedContentInfo encapContentInfo;
    public CertificateSet certificates;
    public Any crls;
    public SignerInfos signerInfos;

    public void addCertificate(X509Certificate certificate) throws ASN1Exception {
        // The set is created on first use, so a SignedData with no certificates added keeps the
        // optional member null and encodes without it.
        if (certificates == null) certificates = new CertificateSet();
        certificates.add(certificate);
    }

    @Override
    protected void setMembers(Vector v) throws ASN1Exception {
        version = (ASN1Integer) v.get(0);
        digestAlgorithms = (AlgorithmIdentifiers) v.get(1);
        encapContentInfo = (EncapsulatedContentInfo) v.get(2);
        certificates = (CertificateSet) v.get(3);
        crls = (Any) v.get(4);
        signerInfos = (SignerInfos) v.get(5);
    }

    @Override
    protected Vector getMembers() {
        Vector v = new Vector(6);
        v.add(version);
        v.add(digestAlgorithms);
        v.add(encapContentInfo);
        v.add(certificates);
        v.add(crls);
        v.add(signerInfos);
        return v;
    }

    @Override
    protected SequenceTemplate getTemplate() {
        SequenceTemplate template = new SequenceTemplate();
        template.addMember(ASN1Integer.class);
        template.addMember(AlgorithmIdentifiers.class);
        template.addMember(EncapsulatedContentInfo.class);
        // Implicit [0] keeps the constructed bit of the SET tag 31, so the certificates are
        // written and expected under tag A0.
        template.addMember(new SequenceTemplateMember(CertificateSet.class, 0, false, true));
        // A fresh Any has tag -1, whose bits still include the constructed bit, so the expected
        // tag is A1. The decoded Any keeps A1 and re-encodes to the same tag.
        template.addMember(new SequenceTemplateMember(Any.class, 1, false, true));
        template.addMember(SignerInfos.class);
        return template;
    }
}
