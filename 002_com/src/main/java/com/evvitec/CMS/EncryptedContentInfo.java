/*
 * EncryptedContentInfo sequence of three members whose fields map in template order. EncryptedData
 * reads the algorithm and the encrypted bytes from it to decrypt.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.ASN1.SequenceTemplateMember;
import com.evvitec.misc.AlgorithmIdentifier;

import java.util.Vector;

/**
 * EncryptedContentInfo: the content type, the encryption algorithm and the encrypted content,
 * [0] IMPLICIT.
 */
public class EncryptedContentInfo extends Sequence {
    public ObjectIdentifier contentType;
    public AlgorithmIdentifier contentEncryptionAlgorithm;
    public OctetString encryptedContent;

    @Override
    protected void setMembers(Vector v) throws ASN1Exception {
        contentType = (ObjectIdentifier) v.get(0);
        contentEncryptionAlgorithm = (AlgorithmIdentifier) v.get(1);
        encryptedContent = (OctetString) v.get(2);
    }

    @Override
    protected Vector getMembers() {
        Vector v = new Vector(3);
        v.add(contentType);
        v.add(contentEncryptionAlgorithm);
        v.add(encryptedContent);
        return v;
    }

    @Override
    protected SequenceTemplate getTemplate() {
        SequenceTemplate template = new SequenceTemplate();
        template.addMember(ObjectIdentifier.class);
        template.addMember(AlgorithmIdentifier.class);
        // The encrypted bytes are [0] implicit. Since OCTET STRING has no constructed bit, the tag
        // written and expected is 80, and the bytes follow directly with no inner 04 header. The
        // member is optional, so a null encryptedContent is left out.
        template.addMember(new SequenceTemplateMember(OctetString.class, 0, false, true));
        return template;
    }
}
