/*
 * Models a PKCS#12 SafeBag: a bag type OID, a value tagged [0] whose kind follows that OID, and
 * optional attributes. The set overloads pair each value with its bagId, and getLocalKeyID reads
 * the localKeyId attribute that PFX uses to link a private key to its certificate.
 */
package com.evvitec.PKCS12;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.ASN1.SequenceTemplateMember;
import com.evvitec.PKCS8.EncryptedPrivateKeyInfo;
import com.evvitec.PKCS8.PrivateKeyInfo;
import com.evvitec.PKCS9.Attribute;
import com.evvitec.PKCS9.Attributes;
import com.evvitec.PKCS9.SetOfOctetString;
import com.evvitec.X509.X509Certificate;

import java.util.Vector;

public class SafeBag extends Sequence {
	public ObjectIdentifier bagId;
	public BagValue bagValue;
	public Attributes bagAttributes;
	
	/** Set members
	 */
	@Override
	protected void setMembers(Vector v) throws ASN1Exception {
		bagId = (ObjectIdentifier)(v.get(0));
		bagValue = (BagValue)(v.get(1));
		bagAttributes = (Attributes)(v.get(2));
	}
	
	/** Get members
	 */
	@Override
	protected Vector getMembers() {
		Vector v = new Vector(3);
		v.add(bagId);
		v.add(bagValue);
		v.add(bagAttributes);
		return v;
	}
	
	/** Get the SequenceTemplate for this class
	 */
	@Override
	public SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate template = new SequenceTemplate();
		template.addMember(ObjectIdentifier.class);
		// setAnyDefinedBy(0) ties the value to member 0, the bagId, so the OID selects what the
		// BagValue holds.
		SequenceTemplateMember member = new SequenceTemplateMember(BagValue.class,0,true, false);
		member.setAnyDefinedBy(0);
		template.addMember(member);
		// Attributes are optional, so bagAttributes can be null after decoding.
		template.addOptionalMember(Attributes.class);
		return template;
	}
	
	/**
	 * Each overload sets bagId and the value together, so the OID stays consistent with the kind
	 * of object stored.
	 */
	public void set(PrivateKeyInfo privateKeyInfo){
		bagId = new ObjectIdentifier(OIDs.pkcs12_keyBag);
		// bagValue is created here when it was not already set, for example by decode.
		if(bagValue == null) bagValue = new BagValue();
		bagValue.set(privateKeyInfo);
	}
	public void set(EncryptedPrivateKeyInfo encryptedPrivateKeyInfo){
		bagId = new ObjectIdentifier(OIDs.pkcs12_PKCS8ShroudedKeyBag);
		if(bagValue == null) bagValue = new BagValue();
		bagValue.set(encryptedPrivateKeyInfo);
	}
	public void set(X509Certificate cert){
		bagId = new ObjectIdentifier(OIDs.pkcs12_certBag);
		if(bagValue == null) bagValue = new BagValue();
		bagValue.set(cert);
	}
	
	/**
	 * Returns null when there are no attributes or no localKeyId attribute. Throws unless that
	 * attribute carries exactly one octet string.
	 */
	public byte[] getLocalKeyID() throws ASN1Exception {
		if(bagAttributes == null){
			return null;
		}
		Attribute localKeyIdAttr = bagAttributes.findFirst(OIDs.pkcs12_localKeyId);
		if(localKeyIdAttr == null){
			return null;
		}
		SetOfOctetString IDs = (SetOfOctetString)(localKeyIdAttr.attrValues.value);
		if(IDs.size() != 1){
			throw new ASN1Exception("SetOfOctetString contained zero or multiple values");
		}
		return IDs.get(0).value;
	}
}
