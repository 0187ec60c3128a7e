package com.evvitec.ASN1;

/**
 * Holds a value whose type is chosen by an object identifier elsewhere in the enclosing
 * sequence (see SequenceTemplateMember.setAnyDefinedBy).
 */
public abstract class AnyDefinedBy extends ASN1Object {
    public ASN1Object value;
    private ObjectIdentifier definedBy;

    /** @return the class of the value for the identifier, or null when it is kept as Any */
    protected abstract Class getValueClass(ObjectIdentifier oid);

    void setDefinedBy(ObjectIdentifier oid) {
        definedBy = oid;
    }

    @Override
    protected int tag() {
        // This is -1 until value is set, so an enclosing Sequence or SequenceOf accepts whatever
        // tag comes.
        return value == null ? -1 : value.tag();
    }

    @Override
    protected byte[] encodeContents() throws ASN1Exception {
        return value.encodeContents();
    }

    @Override
    protected void decodeTLV(DER.TLV tlv) throws ASN1Exception {
        // With no identifier, or one that getValueClass does not know, the value is kept as Any.
        Class c = definedBy == null ? null : getValueClass(definedBy);
        value = create(c == null ? Any.class : c);
        if (value.tag() >= 0 && value.tag() != tlv.tag) {
            throw new ASN1Exception("Unexpected tag " + tlv.tag + " for " + value.getClass().getSimpleName());
        }
        value.decodeTLV(tlv);
    }
}
