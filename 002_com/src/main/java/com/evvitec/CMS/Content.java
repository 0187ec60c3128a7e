package com.evvitec.CMS;

import com.evvitec.ASN1.AnyDefinedBy;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.OctetString;

/**
 * The content of a ContentInfo, its type chosen by the content type: an OctetString for data,
 * EncryptedData for encryptedData, SignedData for signedData.
 */
public class Content extends AnyDefinedBy {
    @Override
    protected Class getValueClass(ObjectIdentifier oid) {
        if (oid.equals(OIDs.pkcs7_data)) return OctetString.class;
        if (oid.equals(OIDs.pkcs7_encryptedData)) return EncryptedData.class;
        if (oid.equals(OIDs.pkcs7_signedData)) return SignedData.class;
        // For any other content type this returns null, so AnyDefinedBy keeps the content as Any.
        return null;
    }
}
