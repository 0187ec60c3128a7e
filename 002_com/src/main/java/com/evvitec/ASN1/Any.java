package com.evvitec.ASN1;

/**
 * A value of any type, kept as it was read.
 */
public class Any extends ASN1Object {
    private int tag = -1;
    private byte[] contents = new byte[0];

    @Override
    protected int tag() {
        return tag;
    }

    @Override
    protected byte[] encodeContents() {
        return contents;
    }

    @Override
    protected void decodeTLV(DER.TLV tlv) {
        tag = tlv.tag;
        contents = tlv.contents;
    }

    @Override
    public void decode(byte[] der) throws ASN1Exception {
        decodeTLV(DER.read(der, 0));
    }
}
