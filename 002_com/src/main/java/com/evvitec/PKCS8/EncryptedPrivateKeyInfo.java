/*
 * Models a PKCS#8 EncryptedPrivateKeyInfo: an algorithm identifier and the ciphertext of an
 * encoded PrivateKeyInfo. The template, setMembers and getMembers share one member order for
 * decoding and encoding. getPrivateKey passes the identifier, ciphertext and password to
 * EncryptedData.decrypt, then has the JDK's RSA KeyFactory parse the plaintext as a PKCS#8 key.
 */
package com.evvitec.PKCS8;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.CMS.EncryptedData;
import com.evvitec.misc.AlgorithmIdentifier;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * PKCS#8 EncryptedPrivateKeyInfo: a PrivateKeyInfo encrypted with a password.
 */
public class EncryptedPrivateKeyInfo extends Sequence {
    public AlgorithmIdentifier encryptionAlgorithm;
    public OctetString encryptedData;

    @Override
    protected void setMembers(Vector v) throws ASN1Exception {
        encryptionAlgorithm = (AlgorithmIdentifier) v.get(0);
        encryptedData = (OctetString) v.get(1);
    }

    @Override
    protected Vector getMembers() {
        Vector v = new Vector(2);
        v.add(encryptionAlgorithm);
        v.add(encryptedData);
        return v;
    }

    @Override
    protected SequenceTemplate getTemplate() {
        SequenceTemplate template = new SequenceTemplate();
        template.addMember(AlgorithmIdentifier.class);
        template.addMember(OctetString.class);
        return template;
    }

    /** Decrypts the key with the password; the key is an RSA key. */
    public PrivateKey getPrivateKey(String password) throws ASN1Exception, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException,
            InvalidKeySpecException {
        // The plaintext must be a DER PrivateKeyInfo. decrypt receives only the identifier, the
        // ciphertext and the password, so anything else it needs must come from
        // encryptionAlgorithm.
        byte[] pkcs8 = EncryptedData.decrypt(encryptionAlgorithm, encryptedData.value, password);
        // Only RSA is accepted: a PrivateKeyInfo for another algorithm makes generatePrivate throw
        // InvalidKeySpecException.
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
    }
}
