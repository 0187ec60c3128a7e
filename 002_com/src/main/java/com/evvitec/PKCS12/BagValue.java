/*
 * Chooses and holds the value of a PKCS#12 bag. When decoding, getValueClass turns the bag-type
 * OID into the class to decode into; when encoding, the set methods fill the value. The OID itself
 * is not stored here.
 */
package com.evvitec.PKCS12;

import com.evvitec.ASN1.AnyDefinedBy;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.OctetString;
import com.evvitec.PKCS8.EncryptedPrivateKeyInfo;
import com.evvitec.PKCS8.PrivateKeyInfo;
import com.evvitec.X509.X509Certificate;

/**
 * The value of a SafeBag, its type chosen by the bag type.
 */
public class BagValue extends AnyDefinedBy {
    @Override
    protected Class getValueClass(ObjectIdentifier oid) {
        if (oid.equals(OIDs.pkcs12_keyBag)) return PrivateKeyInfo.class;
        if (oid.equals(OIDs.pkcs12_PKCS8ShroudedKeyBag)) return EncryptedPrivateKeyInfo.class;
        if (oid.equals(OIDs.pkcs12_certBag)) return CertBag.class;
        // Bag types other than key, shrouded key and certificate bags get null.
        return null;
    }

    public void set(PrivateKeyInfo privateKeyInfo) {
        value = privateKeyInfo;
    }

    public void set(EncryptedPrivateKeyInfo encryptedPrivateKeyInfo) {
        value = encryptedPrivateKeyInfo;
    }

    public void set(X509Certificate cert) {
        CertBag certBag = new CertBag();
        certBag.certId = new ObjectIdentifier(OIDs.pkcs12_x509Certificate);
        certBag.certValue = new CertValue();
        // The certificate's DER goes into an OctetString under the x509Certificate type, the same
        // pairing that CertValue maps back when decoding.
        certBag.certValue.value = new OctetString(cert.encode());
        value = certBag;
    }
}
