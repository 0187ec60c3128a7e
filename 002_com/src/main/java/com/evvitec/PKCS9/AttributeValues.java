package com.evvitec.PKCS9;

import com.evvitec.ASN1.AnyDefinedBy;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.ObjectIdentifier;

/**
 * The values of an attribute, their type chosen by the attribute type: a SetOfOctetString for
 * localKeyId; others are kept as they are.
 */
public class AttributeValues extends AnyDefinedBy {
    @Override
    protected Class getValueClass(ObjectIdentifier oid) {
        // Other attribute types give null; only localKeyId values become a set of octet strings.
        return oid.equals(OIDs.pkcs12_localKeyId) ? SetOfOctetString.class : null;
    }
}
