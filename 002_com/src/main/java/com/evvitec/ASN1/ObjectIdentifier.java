/*
 * OBJECT IDENTIFIER kept as its dotted string, which encodeContents turns into base-128 arcs and
 * decodeTLV turns back. equals and hashCode both go by that string, so identifiers work as map
 * keys and can be compared with a dotted constant directly.
 */
package com.evvitec.ASN1;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * OBJECT IDENTIFIER, in dotted form (see OIDs).
 */
public class ObjectIdentifier extends ASN1Object {
    private String oid;

    public ObjectIdentifier() {
    }

    public ObjectIdentifier(String oid) {
        this.oid = oid;
    }

    public boolean equals(String other) {
        return oid != null && oid.equals(other);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ObjectIdentifier && equals(((ObjectIdentifier) other).oid);
    }

    @Override
    public int hashCode() {
        return oid == null ? 0 : oid.hashCode();
    }

    @Override
    public String toString() {
        return oid;
    }

    @Override
    protected int tag() {
        return 0x06;
    }

    @Override
    protected byte[] encodeContents() throws ASN1Exception {
        String[] arcs = oid.split("\\.");
        if (arcs.length < 2) throw new ASN1Exception("Bad object identifier " + oid);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 1; i < arcs.length; i++) {
            BigInteger arc = new BigInteger(arcs[i]);
            // The first two arcs share one number, 40 times the first plus the second: 1.2 becomes
            // 42, written as 2A.
            if (i == 1) arc = arc.add(BigInteger.valueOf(40L * Integer.parseInt(arcs[0])));
            // Each byte carries seven bits, with at least one byte so that an arc of 0 is still
            // written. 840 has 10 bits, which gives two bytes, 86 48, with the high bit set on
            // every byte but the last.
            int groups = Math.max(1, (arc.bitLength() + 6) / 7);
            for (int g = groups - 1; g >= 0; g--) {
                int bits = arc.shiftRight(7 * g).intValue() & 0x7f;
                out.write(g > 0 ? bits | 0x80 : bits);
            }
        }
        return out.toByteArray();
    }

    @Override
    protected void decodeTLV(DER.TLV tlv) throws ASN1Exception {
        StringBuilder sb = new StringBuilder();
        BigInteger arc = BigInteger.ZERO;
        boolean first = true;
        for (byte b : tlv.contents) {
            arc = arc.shiftLeft(7).or(BigInteger.valueOf(b & 0x7f));
            // A set high bit means the arc goes on in the next byte.
            if ((b & 0x80) != 0) continue;
            if (first) {
                // The first number splits back into two arcs: below 80 the first arc is the number
                // divided by 40, and from 80 up it is 2 with the rest as the second arc. For
                // example, 42 gives 1.2.
                int top = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
                sb.append(top).append('.').append(arc.subtract(BigInteger.valueOf(40L * top)));
                first = false;
            } else {
                sb.append('.').append(arc);
            }
            arc = BigInteger.ZERO;
        }
        if (first) throw new ASN1Exception("Empty OBJECT IDENTIFIER");
        oid = sb.toString();
    }
}
