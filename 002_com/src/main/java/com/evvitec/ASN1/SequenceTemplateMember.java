package com.evvitec.ASN1;

/**
 * One member of a sequence: its class, and its context-specific tag ([tag], explicit or
 * implicit; -1 for the universal tag of the class), whether it may be absent, and for an
 * AnyDefinedBy holder the index of the member whose identifier chooses the value's class.
 */
public class SequenceTemplateMember {
    final Class memberClass;
    final int tag;
    final boolean explicit;
    final boolean optional;
    /**
     * -1 when no earlier member selects this member's class.
     */
    int anyDefinedBy = -1;

    public SequenceTemplateMember(Class memberClass, int tag, boolean explicit, boolean optional) {
        this.memberClass = memberClass;
        this.tag = tag;
        this.explicit = explicit;
        this.optional = optional;
    }

    public void setAnyDefinedBy(int memberIndex) {
        anyDefinedBy = memberIndex;
    }

    /** @return the tag byte the member is encoded with for a value of the given universal tag */
    int encodedTag(int universalTag) {
        if (tag < 0) return universalTag;
        if (explicit) return 0xA0 | tag;
        // Explicit is always constructed (0xA0). Implicit keeps the universal constructed bit:
        // SEQUENCE 0x30 as [0] gives 0xA0, and OCTET STRING gives 0x80.
        return 0x80 | (universalTag & 0x20) | tag;
    }
}
