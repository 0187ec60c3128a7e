/*
 * A SET OF AlgorithmIdentifier: members decode as AlgorithmIdentifier, and add appends to the
 * inherited vector V in call order.
 */
package com.evvitec.misc;

import com.evvitec.ASN1.SequenceOf;

/**
 * SET OF AlgorithmIdentifier.
 */
public class AlgorithmIdentifiers extends SequenceOf {
    @Override
    protected Class getMemberClass() {
        return AlgorithmIdentifier.class;
    }

    @Override
    protected int tag() {
        // 0x31 is the DER tag of a constructed SET.
        return 0x31;
    }

    public void add(AlgorithmIdentifier algorithmIdentifier) {
        V.add(algorithmIdentifier);
    }
}
