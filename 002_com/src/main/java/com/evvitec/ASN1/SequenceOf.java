/*
 * Holds a vector of members of one class and encodes them one after another, in the order held,
 * inside tag 30, which subclasses may replace. Decoding discards the current members and creates
 * one per item read. Each item's tag is checked against the member class unless that class has no
 * fixed tag, as with Any.
 */
package com.evvitec.ASN1;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * SEQUENCE OF the member class; SET OF where a subclass gives the tag 0x31.
 */
public abstract class SequenceOf extends ASN1Object {
    protected Vector V = new Vector();

    protected abstract Class getMemberClass();

    public int size() {
        return V.size();
    }

    public ASN1Object get(int index) {
        return (ASN1Object) V.get(index);
    }

    @Override
    protected int tag() {
        return 0x30;
    }

    @Override
    protected byte[] encodeContents() throws ASN1Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object member : V) {
            byte[] encoded = ((ASN1Object) member).encode();
            out.write(encoded, 0, encoded.length);
        }
        return out.toByteArray();
    }

    @Override
    protected void decodeTLV(DER.TLV tlv) throws ASN1Exception {
        V = new Vector();
        for (DER.TLV item : DER.readAll(tlv.contents)) {
            ASN1Object member = create(getMemberClass());
            if (member.tag() >= 0 && member.tag() != item.tag) {
                throw new ASN1Exception("Unexpected tag " + item.tag + " in " + getClass().getSimpleName());
            }
            member.decodeTLV(item);
            V.add(member);
        }
    }
}
