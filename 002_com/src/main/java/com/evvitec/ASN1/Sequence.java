/*
 * Encodes and decodes a SEQUENCE by walking the subclass's template alongside a vector of member
 * values at the same indexes. Encoding takes the values from getMembers and writes each present
 * one in one of three ways: plain, wrapped in an explicit context tag, or with an implicit tag
 * replacing its own. Decoding creates a value for each template member, matches it against the
 * next item read, and hands the filled vector to setMembers.
 */
package com.evvitec.ASN1;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Vector;

/**
 * SEQUENCE: subclasses give their template and hand their members in and out in its order.
 * Decoding gives setMembers one slot per template member, null for an absent optional one.
 */
public abstract class Sequence extends ASN1Object {
    protected abstract void setMembers(Vector v) throws ASN1Exception;

    protected abstract Vector getMembers();

    protected abstract SequenceTemplate getTemplate() throws ASN1Exception;

    @Override
    protected int tag() {
        return 0x30;
    }

    @Override
    protected byte[] encodeContents() throws ASN1Exception {
        List<SequenceTemplateMember> members = getTemplate().members;
        Vector values = getMembers();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < members.size(); i++) {
            SequenceTemplateMember member = members.get(i);
            ASN1Object value = (ASN1Object) values.get(i);
            if (value == null) {
                // An absent optional member is left out entirely, with no tag of its own in the
                // output.
                if (member.optional) continue;
                throw new ASN1Exception("Member " + i + " of " + getClass().getSimpleName() + " is missing");
            }
            byte[] encoded;
            if (member.tag < 0) {
                encoded = value.encode();
            } else if (member.explicit) {
                // Explicit: the member's full encoding becomes the contents of an outer
                // constructed [n] TLV.
                encoded = DER.tlv(member.encodedTag(value.tag()), value.encode());
            } else {
                // Implicit: only the contents are kept, and the context tag replaces the universal
                // one.
                encoded = DER.tlv(member.encodedTag(value.tag()), value.encodeContents());
            }
            out.write(encoded, 0, encoded.length);
        }
        return out.toByteArray();
    }

    @Override
    protected void decodeTLV(DER.TLV tlv) throws ASN1Exception {
        List<SequenceTemplateMember> members = getTemplate().members;
        List<DER.TLV> items = DER.readAll(tlv.contents);
        Vector values = new Vector(members.size());
        int pos = 0;
        for (SequenceTemplateMember member : members) {
            ASN1Object value = create(member.memberClass);
            // The referenced member must come earlier in the template, since its value is read
            // from the vector being filled; when that member is absent the holder gets null and
            // decodes as Any.
            if (member.anyDefinedBy >= 0) {
                ((AnyDefinedBy) value).setDefinedBy((ObjectIdentifier) values.get(member.anyDefinedBy));
            }
            DER.TLV item = pos < items.size() ? items.get(pos) : null;
            int expected = member.encodedTag(value.tag());
            // A missing item or a tag mismatch means this member is absent. An optional member
            // then gets a null slot, and the same item is tried against the next member. An
            // expected tag of -1, from an untagged Any, matches any item.
            if (item == null || (expected >= 0 && item.tag != expected)) {
                if (member.optional) {
                    values.add(null);
                    continue;
                }
                throw new ASN1Exception("Member " + values.size() + " of " + getClass().getSimpleName() + " is missing");
            }
            // For an explicit member, the inner TLV is unwrapped from the outer item's contents.
            value.decodeTLV(member.explicit ? DER.read(item.contents, 0) : item);
            values.add(value);
            pos++;
        }
        setMembers(values);
    }
}
