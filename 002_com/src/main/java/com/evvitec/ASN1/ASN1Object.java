package com.evvitec.ASN1;

import java.io.IOException;
import java.io.InputStream;

/**
 * A value that encodes to and decodes from DER.
 */
public abstract class ASN1Object {
    /** @return the universal tag byte of the type */
    protected abstract int tag();

    protected abstract byte[] encodeContents() throws ASN1Exception;

    /** Takes the value from a TLV whose tag the caller has already matched. */
    protected abstract void decodeTLV(DER.TLV tlv) throws ASN1Exception;

    public byte[] encode() throws ASN1Exception {
        return DER.tlv(tag(), encodeContents());
    }

    /**
     * Only the first TLV is decoded and any bytes after it are ignored. A negative tag() skips the
     * tag check.
     */
    public void decode(byte[] der) throws ASN1Exception {
        DER.TLV tlv = DER.read(der, 0);
        if (tag() >= 0 && tlv.tag != tag()) {
            throw new ASN1Exception("Unexpected tag " + tlv.tag + " for " + getClass().getSimpleName());
        }
        decodeTLV(tlv);
    }

    public void decode(InputStream in) throws ASN1Exception, IOException {
        // Reads the stream to its end before decoding.
        decode(in.readAllBytes());
    }

    /** Creates an empty value of the class. */
    static ASN1Object create(Class c) throws ASN1Exception {
        try {
            // Needs an accessible no-argument constructor. A missing one, or a class that is not
            // an ASN1Object, becomes an ASN1Exception without the cause.
            return (ASN1Object) c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new ASN1Exception("Cannot create " + c.getName());
        }
    }
}
