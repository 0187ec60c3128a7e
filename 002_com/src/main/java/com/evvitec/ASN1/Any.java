package com.evvitec.ASN1;

/**
 * A value of any type, kept as it was read.
 */
public class Any extends ASN1Object {
    /**
     * -1 means no tag yet, which also turns off the tag checks that callers make against tag().
     */
    private int tag = -1;
    private byte[] contents = new byte[0];

    public Any() {
    }

    /** A value given by its tag and contents, e.g. Any(0x05, new byte[0]) for NULL. */
    public Any(int tag, byte[] contents) {
        this.tag = tag;
        this.contents = contents;
    }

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
        // Overridden so that any tag is accepted, even after an earlier decode has set tag.
        decodeTLV(DER.read(der, 0));
    }
}
