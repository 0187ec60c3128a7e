/*
 * EncryptedData sequence of a version and an EncryptedContentInfo, which can also decrypt its
 * content with a password. The instance decrypt takes the algorithm and bytes from the decoded
 * EncryptedContentInfo and passes them to the static decrypt. That method reads the salt and
 * iteration count from the algorithm parameters, derives the IV and key with PBKDFsha, and runs a
 * CBC cipher of the matching algorithm.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.PKCS12.PBKDFsha;
import com.evvitec.PKCS12.PKCS12PbeParams;
import com.evvitec.misc.AlgorithmIdentifier;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * EncryptedData: content encrypted with a password (PKCS#12 PBE with SHA-1 and triple DES or
 * 40-bit RC2).
 */
public class EncryptedData extends Sequence {
    public ASN1Integer version;
    public EncryptedContentInfo encryptedContentInfo;

    @Override
    protected void setMembers(Vector v) throws ASN1Exception {
        version = (ASN1Integer) v.get(0);
        encryptedContentInfo = (EncryptedContentInfo) v.get(1);
    }

    @Override
    protected Vector getMembers() {
        Vector v = new Vector(2);
        v.add(version);
        v.add(encryptedContentInfo);
        return v;
    }

    @Override
    protected SequenceTemplate getTemplate() {
        SequenceTemplate template = new SequenceTemplate();
        template.addMember(ASN1Integer.class);
        template.addMember(EncryptedContentInfo.class);
        return template;
    }

    /** @return the decrypted content */
    public byte[] decrypt(String password) throws ASN1Exception, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // The content is optional in the template, so a decoded value may lack it.
        if (encryptedContentInfo.encryptedContent == null) {
            throw new ASN1Exception("No encrypted content");
        }
        return decrypt(encryptedContentInfo.contentEncryptionAlgorithm, encryptedContentInfo.encryptedContent.value, password);
    }

    /**
     * Decrypts with a PKCS#12 password-based algorithm: the key from PBKDFsha id 1, the IV from
     * id 2.
     */
    public static byte[] decrypt(AlgorithmIdentifier algorithm, byte[] data, String password)
            throws ASN1Exception, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        PKCS12PbeParams params = new PKCS12PbeParams();
        // The parameters are re-encoded and then decoded again so they can be read as
        // PKCS12PbeParams.
        params.decode(algorithm.parameters.encode());
        byte[] salt = params.salt.value;
        int iterations = params.iterations.intValue();
        // The IV is 8 bytes, the block size of both triple DES and RC2, so one derivation serves
        // either branch.
        byte[] iv = PBKDFsha.PBKDF(password, salt, 2, iterations, 8);
        Cipher cipher;
        if (algorithm.algorithm.equals(OIDs.pbeWithSHAAnd3_KeyTripleDES_CBC)) {
            cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            // Triple DES takes a 24-byte key, three 8-byte DES keys in a row.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PBKDFsha.PBKDF(password, salt, 1, iterations, 24), "DESede"),
                    new IvParameterSpec(iv));
        } else if (algorithm.algorithm.equals(OIDs.pbeWithSHAAnd40BitRC2_CBC)) {
            cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");
            // RC2 gets a 5-byte key and 40 effective key bits, matching the 40-bit algorithm.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PBKDFsha.PBKDF(password, salt, 1, iterations, 5), "RC2"),
                    new RC2ParameterSpec(40, iv));
        } else {
            throw new ASN1Exception("Unsupported encryption algorithm " + algorithm.algorithm);
        }
        // doFinal removes the PKCS#5 padding; a wrong password usually fails the padding check and
        // throws BadPaddingException.
        return cipher.doFinal(data);
    }
}
