/*
 * Holds and checks a PKCS#12 MAC record: the expected HMAC in a DigestInfo, the salt, and an
 * optional iteration count. verify derives the HMAC key from the password, salt and count, runs
 * HMAC-SHA1 over the bytes it is given, and compares the result with the stored digest. The caller
 * must pass exactly the bytes the MAC was computed over.
 */
package com.evvitec.PKCS12;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.misc.DigestInfo;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The MAC of a PFX: HMAC-SHA1 over the authenticated safe, keyed from the password.
 */
public class MacData extends Sequence {
    public DigestInfo mac;
    public OctetString macSalt;
    /** Absent means 1. */
    public ASN1Integer iterations;

    @Override
    protected void setMembers(Vector v) throws ASN1Exception {
        mac = (DigestInfo) v.get(0);
        macSalt = (OctetString) v.get(1);
        iterations = (ASN1Integer) v.get(2);
    }

    @Override
    protected Vector getMembers() {
        Vector v = new Vector(3);
        v.add(mac);
        v.add(macSalt);
        v.add(iterations);
        return v;
    }

    @Override
    protected SequenceTemplate getTemplate() {
        SequenceTemplate template = new SequenceTemplate();
        template.addMember(DigestInfo.class);
        template.addMember(OctetString.class);
        // The count is the only optional member, so a decoded MacData can leave iterations null,
        // and verify allows for that.
        template.addOptionalMember(ASN1Integer.class);
        return template;
    }

    /**
     * @throws ASN1Exception if the MAC does not match: a wrong password or altered data
     */
    public void verify(byte[] data, String password) throws ASN1Exception, NoSuchAlgorithmException, InvalidKeyException {
        int count = iterations == null ? 1 : iterations.intValue();
        byte[] key = PBKDFsha.PBKDF(password, macSalt.value, 3, count, 20);
        Mac hmac = Mac.getInstance("HmacSHA1");
        hmac.init(new SecretKeySpec(key, "HmacSHA1"));
        // isEqual compares the full contents and returns false when the lengths differ, so a
        // stored digest of any other length also fails.
        if (!MessageDigest.isEqual(hmac.doFinal(data), mac.digest.value)) {
            throw new ASN1Exception("MAC verification failed: wrong password or corrupt data");
        }
    }
}
