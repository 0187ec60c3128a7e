/*
 * IssuerAndSerialNumber sequence. The issuer name is held as an Any, so it is accepted with any
 * tag and kept as its raw tag and contents. The serial number is decoded as an INTEGER of any
 * size.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.Any;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

/**
 * IssuerAndSerialNumber: the certificate's issuer name and serial number.
 */
public class IssuerAndSerialNumber extends Sequence {
    public Any issuer;
    public ASN1Integer serialNumber;

    @Override
    protected void setMembers(Vector v) throws ASN1Exception {
        issuer = (Any) v.get(0);
        serialNumber = (ASN1Integer) v.get(1);
    }

    @Override
    protected Vector getMembers() {
        Vector v = new Vector(2);
        v.add(issuer);
        v.add(serialNumber);
        return v;
    }

    @Override
    protected SequenceTemplate getTemplate() {
        SequenceTemplate template = new SequenceTemplate();
        template.addMember(Any.class);
        template.addMember(ASN1Integer.class);
        return template;
    }
}
