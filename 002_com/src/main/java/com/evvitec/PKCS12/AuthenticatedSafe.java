/*
 * Holds the ContentInfo list of a PKCS#12 authenticated safe, keeping the inherited tag; get casts
 * each decoded element to ContentInfo.
 */
package com.evvitec.PKCS12;

import com.evvitec.ASN1.SequenceOf;
import com.evvitec.CMS.ContentInfo;

/**
 * AuthenticatedSafe: SEQUENCE OF ContentInfo.
 */
public class AuthenticatedSafe extends SequenceOf {
    @Override
    protected Class getMemberClass() {
        return ContentInfo.class;
    }

    @Override
    public ContentInfo get(int index) {
        return (ContentInfo) V.get(index);
    }
}
