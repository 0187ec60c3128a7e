/*
 * INTEGER held as a BigInteger, whose two's-complement big-endian bytes are exactly the DER
 * contents: 128 encodes as 00 80, and 00 80 decodes back to 128.
 */
package com.evvitec.ASN1;

import java.math.BigInteger;

/**
 * INTEGER.
 */
public class ASN1Integer extends ASN1Object {
    public BigInteger value;

    public ASN1Integer() {
    }

    public ASN1Integer(int value) {
        this.value = BigInteger.valueOf(value);
    }

    public ASN1Integer(BigInteger value) {
        this.value = value;
    }

    /**
     * Keeps only the low 32 bits when the value is larger.
     */
    public int intValue() {
        return value.intValue();
    }

    @Override
    protected int tag() {
        return 0x02;
    }

    @Override
    protected byte[] encodeContents() {
        return value.toByteArray();
    }

    @Override
    protected void decodeTLV(DER.TLV tlv) throws ASN1Exception {
        // An empty contents array is rejected here, since the BigInteger constructor would throw
        // on it.
        if (tlv.contents.length == 0) throw new ASN1Exception("Empty INTEGER");
        value = new BigInteger(tlv.contents);
    }
}
