/*
 * Builds and parses DER tag-length-value triples. tlv writes one triple from a tag and contents.
 * read parses one triple at an offset and returns its tag, a copy of its contents and a copy of
 * the whole triple. readAll splits the contents of a constructed value into its member triples.
 * Only single-byte tags and definite lengths of up to four length bytes are handled.
 */
package com.evvitec.ASN1;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * DER tag-length-value encoding (single-byte tags, definite lengths).
 */
public final class DER {
    /** One decoded TLV. */
    public static final class TLV {
        public final int tag;
        public final byte[] contents;
        /** The whole TLV as it was read. */
        public final byte[] encoding;

        TLV(int tag, byte[] contents, byte[] encoding) {
            this.tag = tag;
            this.contents = contents;
            this.encoding = encoding;
        }
    }

    private DER() {
    }

    public static byte[] tlv(int tag, byte[] contents) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(contents.length + 6);
        out.write(tag);
        int len = contents.length;
        if (len < 0x80) {
            out.write(len);
        } else {
            // Long form gives the number of bytes the length needs: 300 takes 9 bits, so n is (9 +
            // 7) / 8 = 2, and the length is written as 82 01 2C.
            int n = (32 - Integer.numberOfLeadingZeros(len) + 7) / 8;
            out.write(0x80 | n);
            for (int i = n - 1; i >= 0; i--) out.write(len >>> (8 * i));
        }
        out.write(contents, 0, contents.length);
        return out.toByteArray();
    }

    /** Reads the TLV that starts at off. */
    public static TLV read(byte[] b, int off) throws ASN1Exception {
        try {
            int p = off;
            int tag = b[p++] & 0xff;
            // Tag numbers of 31 and above use extra tag bytes, which this reader does not parse.
            if ((tag & 0x1f) == 0x1f) throw new ASN1Exception("Multi-byte tags are not supported");
            int len = b[p++] & 0xff;
            if (len == 0x80) throw new ASN1Exception("Indefinite lengths are not supported");
            if (len > 0x80) {
                int n = len & 0x7f;
                if (n > 4) throw new ASN1Exception("Length too long");
                len = 0;
                for (int i = 0; i < n; i++) len = (len << 8) | (b[p++] & 0xff);
            }
            // A four-byte length with the top bit set turns negative in an int, so len < 0 catches
            // it along with lengths that run past the array.
            if (len < 0 || p + len > b.length) throw new ASN1Exception("Truncated encoding");
            byte[] contents = new byte[len];
            System.arraycopy(b, p, contents, 0, len);
            byte[] encoding = new byte[p + len - off];
            System.arraycopy(b, off, encoding, 0, encoding.length);
            return new TLV(tag, contents, encoding);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new ASN1Exception("Truncated encoding");
        }
    }

    /** Reads the TLVs that make up the contents of a constructed value. */
    public static List<TLV> readAll(byte[] contents) throws ASN1Exception {
        List<TLV> items = new ArrayList<TLV>();
        for (int off = 0; off < contents.length; ) {
            TLV t = read(contents, off);
            items.add(t);
            // The item's full encoding, header included, moves the offset to the start of the next
            // item.
            off += t.encoding.length;
        }
        return items;
    }
}
