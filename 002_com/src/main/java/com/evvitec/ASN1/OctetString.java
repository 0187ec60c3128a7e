/*
 * OCTET STRING holding its bytes as a plain array; encoding returns that array, and decoding keeps
 * the contents array the TLV was read into.
 */
package com.evvitec.ASN1;

/**
 * OCTET STRING.
 */
public class OctetString extends ASN1Object {
    public byte[] value;

    public OctetString() {
    }

    public OctetString(byte[] value) {
        this.value = value;
    }

    @Override
    protected int tag() {
        return 0x04;
    }

    @Override
    protected byte[] encodeContents() {
        return value;
    }

    @Override
    protected void decodeTLV(DER.TLV tlv) {
        value = tlv.contents;
    }
}
