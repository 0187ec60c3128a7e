/*
 * Models a PKCS#12 PFX as an ASN.1 sequence of version, authSafe and an optional MacData, and
 * after decoding pulls the private key and certificates out of it. decrypt checks that authSafe
 * holds plain data and verifies the MAC over those bytes with the password. It then decodes the
 * bytes as an AuthenticatedSafe and walks it twice: first the plain data entries for the shrouded
 * private key and its local key ID, then the encryptedData entries for X.509 certificates. Every
 * certificate goes to certificates; one whose local key ID matches the key's becomes keyCert, and
 * the rest go to otherCertificates. The getters work only after decrypt has filled these fields.
 */
package com.evvitec.PKCS12;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.CMS.ContentInfo;
import com.evvitec.CMS.EncryptedData;
import com.evvitec.PKCS8.EncryptedPrivateKeyInfo;
import com.evvitec.X509.X509Certificate;
import com.evvitec.crypto.hash.HashException;
import com.evvitec.util.ByteArray;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

//TODO allow decoding encrypted PFX when certs & key in separate SafeBags

public class PFX extends Sequence {
	public ASN1Integer version;
	public ContentInfo authSafe;
	public MacData macData;
	
	/**
	 * Filled only by decrypt; each getter throws "Not decrypted" while the field it checks is
	 * still null.
	 */
	protected PrivateKey privateKey;
	protected X509Certificate keyCert;
	protected Vector certificates;
	protected Vector otherCertificates;
	protected byte[] localKeyId;
	
	/** Set members
	 */
	@Override
	protected void setMembers(Vector v) throws ASN1Exception {
		// The indexes follow the template order; index 2 is the optional MacData.
		version = (ASN1Integer)(v.get(0));
		authSafe = (ContentInfo)(v.get(1));
		macData = (MacData)(v.get(2));
	}
	
	/** Get members
	 */
	@Override
	protected Vector getMembers() {
		Vector v = new Vector(3);
		v.add(version);
		v.add(authSafe);
		v.add(macData);
		return v;
	}
	
	/** Get the SequenceTemplate for this class
	 */
	@Override
	public SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate template = new SequenceTemplate();
		template.addMember(ASN1Integer.class);
		template.addMember(ContentInfo.class);
	 	template.addOptionalMember(MacData.class);
		return template;
	}
	
	/**
	 * Must run after decode, since it reads authSafe and macData. The same password serves the MAC
	 * check, the shrouded key and each encryptedData entry.
	 */
	public void decrypt(String password) 
	throws HashException, InvalidKeyException, InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalStateException, IllegalBlockSizeException, BadPaddingException, ASN1Exception{

		//first verify MAC and PIN
		//ContentType MUST be 'data'
		if(!authSafe.contentType.equals(OIDs.pkcs7_data)){
			throw new ASN1Exception("authSafe was not of type 'data'");
		}
		OctetString data = (OctetString)(authSafe.content.value);
		// The MAC check runs on the raw authSafe octets before they are decoded.
		macData.verify(data.value, password);

		AuthenticatedSafe authenticatedSafe = new AuthenticatedSafe();
		authenticatedSafe.decode(data.value);

		//get plain keyBag to begin with
		for(int i=0;i<authenticatedSafe.size();i++){
			// The first pass reads only 'data' entries. The encryptedData entries wait for the
			// second loop, because matching certificates there needs localKeyId to be set first.
			ContentInfo contentInfo = authenticatedSafe.get(i);
			if(contentInfo.contentType.equals(OIDs.pkcs7_data)){
				OctetString octetString = (OctetString)(contentInfo.content.value);//cast in OctetString
				SafeContents safeContents = new SafeContents();
				safeContents.decode(octetString.value);
				if(safeContents.size() != 1){
					throw new ASN1Exception("safeContents contained none or multiple SafeBags");
				}
				SafeBag safeBag = safeContents.get(0);
				// A plain data entry must hold exactly one shrouded key bag; anything else aborts
				// decrypt.
				if(!safeBag.bagId.equals(OIDs.pkcs12_PKCS8ShroudedKeyBag)){
					throw new ASN1Exception("plaintext SafeBag did not contain PKCS8ShroudedKeyBag");
				}
				EncryptedPrivateKeyInfo encryptedPrivateKeyInfo = (EncryptedPrivateKeyInfo)(safeBag.bagValue.value); 
				privateKey = encryptedPrivateKeyInfo.getPrivateKey(password);
				// If several plain data entries appear, the key and key ID of the last one are
				// kept.
				localKeyId = safeBag.getLocalKeyID();
			}
		}

		//get certBags
		certificates = new Vector();
		otherCertificates = new Vector();
		for(int i=0;i<authenticatedSafe.size();i++){
			ContentInfo contentInfo = authenticatedSafe.get(i);
			if(contentInfo.contentType.equals(OIDs.pkcs7_encryptedData)){
				EncryptedData encryptedData = (EncryptedData)(contentInfo.content.value);
				SafeContents safeContents = new SafeContents();
				// The decrypted bytes are decoded as a SafeContents in which every bag must be an
				// X.509 certBag.
				safeContents.decode(encryptedData.decrypt(password));
				for(int j=0;j<safeContents.size();j++){
					SafeBag safeBag = safeContents.get(j);
					if(!safeBag.bagId.equals(OIDs.pkcs12_certBag)){
						throw new ASN1Exception("encryptedData SafeBag did not contain certBag");
					}
					CertBag certBag = (CertBag)(safeBag.bagValue.value);
					if(!certBag.certId.equals(OIDs.pkcs12_x509Certificate)){
						throw new ASN1Exception("CertBag did not contain X509Certificate");
					}
					X509Certificate cert = new X509Certificate();
					OctetString certValue = (OctetString)(certBag.certValue.value);
					cert.decode(certValue.value);
					certificates.add(cert);
					// The matching certificate goes to keyCert instead of otherCertificates; if
					// several match, the last one wins.
					if(ByteArray.equals(localKeyId, safeBag.getLocalKeyID())){
						keyCert = cert;
					} else {
						otherCertificates.add(cert);
					}
				}
			}
		}		
	}
	
	public PrivateKey getPrivateKey() throws ASN1Exception {
		if(privateKey == null){
			throw new ASN1Exception("Not decrypted");
		}
		return privateKey;
	}
	
	/**
	 * Also throws when decrypt ran but no certificate's local key ID matched the key's.
	 */
	public X509Certificate getKeyCert() throws ASN1Exception {
		if(keyCert == null){
			throw new ASN1Exception("Not decrypted");
		}
		return keyCert;
	}
	
	/**
	 * Returns a new array on each call, so callers can change it without touching the stored list.
	 */
	public X509Certificate [] getCertificates() throws ASN1Exception {
		if(certificates == null){
			throw new ASN1Exception("Not decrypted");
		}
		X509Certificate [] res = new X509Certificate[certificates.size()];
		res = (X509Certificate [])certificates.toArray(res);
		return res;
	}
	
	/**
	 * Checks certificates rather than otherCertificates. decrypt creates both together, so either
	 * one shows whether the certificate pass was reached.
	 */
	public X509Certificate [] getOtherCertificates() throws ASN1Exception {
		if(certificates == null){
			throw new ASN1Exception("Not decrypted");
		}
		X509Certificate [] res = new X509Certificate[otherCertificates.size()];
		res = (X509Certificate [])otherCertificates.toArray(res);
		return res;
	}
}
