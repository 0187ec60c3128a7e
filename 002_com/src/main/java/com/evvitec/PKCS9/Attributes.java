package com.evvitec.PKCS9;

import com.evvitec.ASN1.SequenceOf;

/**
 * SET OF Attribute.
 */
public class Attributes extends SequenceOf {
    @Override
    protected Class getMemberClass() {
        return Attribute.class;
    }

    @Override
    protected int tag() {
        // 0x31 is the constructed SET tag, so this encodes as SET OF.
        return 0x31;
    }

    @Override
    public Attribute get(int index) {
        return (Attribute) V.get(index);
    }

    /** @return the first attribute of the type, or null */
    public Attribute findFirst(String oid) {
        // Scans in stored order; when a type repeats, the first match wins.
        for (int i = 0; i < size(); i++) {
            if (get(i).attrType.equals(oid)) return get(i);
        }
        return null;
    }
}
