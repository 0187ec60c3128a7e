/*
 * A list of SignerInfo encoded with tag 0x31, the DER SET tag; get casts each stored element, and
 * add appends to the end.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.SequenceOf;

/**
 * SET OF SignerInfo.
 */
public class SignerInfos extends SequenceOf {
    @Override
    protected Class getMemberClass() {
        return SignerInfo.class;
    }

    @Override
    protected int tag() {
        return 0x31;
    }

    @Override
    public SignerInfo get(int index) {
        return (SignerInfo) V.get(index);
    }

    public void add(SignerInfo signerInfo) {
        V.add(signerInfo);
    }
}
