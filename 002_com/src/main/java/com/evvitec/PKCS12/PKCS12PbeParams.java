package com.evvitec.PKCS12;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

/** A PKCS#12 PBE parameters
 */
public class PKCS12PbeParams extends Sequence {
    /**
     * The field order must match getTemplate and setMembers: salt first, then the iteration count.
     */
    public OctetString salt;
    public ASN1Integer iterations;

    /** Set members
     */
    @Override
    protected void setMembers(Vector v) throws ASN1Exception {
        // Casts rely on decode having matched the template in order, so this method must list
        // members in the same order as getTemplate.
        salt = (OctetString)(v.get(0));
        iterations = (ASN1Integer)(v.get(1));
    }
	
    /** Get members. The members are returned in the form of a
     * Vector.
     */
    @Override
    protected Vector getMembers() {
        Vector v = new Vector(2);
        v.add(salt);
        v.add(iterations);
        return v;
    }
	
    /** Get SequenceTemplate for this class.
     */
    @Override
    protected SequenceTemplate getTemplate() throws ASN1Exception {
        SequenceTemplate template = new SequenceTemplate();
        template.addMember(OctetString.class);
        template.addMember(ASN1Integer.class);
        return template;
    }	
}
