/*
 * A list of OctetStrings encoded with tag 0x31, the DER SET tag; get casts each stored element to
 * OctetString.
 */
package com.evvitec.PKCS9;

import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.SequenceOf;

/**
 * SET OF OCTET STRING.
 */
public class SetOfOctetString extends SequenceOf {
    @Override
    protected Class getMemberClass() {
        return OctetString.class;
    }

    @Override
    protected int tag() {
        return 0x31;
    }

    @Override
    public OctetString get(int index) {
        return (OctetString) V.get(index);
    }
}
