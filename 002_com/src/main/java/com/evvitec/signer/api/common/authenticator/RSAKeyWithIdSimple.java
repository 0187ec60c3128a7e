package com.evvitec.signer.api.common.authenticator;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;

/**
 * An RSA public key with its id, as exported: the id (8 bytes), then the modulus and the public
 * exponent, each as a 4-byte length and big-endian bytes.
 */
public class RSAKeyWithIdSimple {
    private final long id;
    private final BigInteger modulus;
    private final BigInteger publicExponent;

    public RSAKeyWithIdSimple(byte[] blob) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(blob));
        // DataInputStream reads the id and the lengths big-endian.
        id = in.readLong();
        // Signum 1 keeps a modulus with its top bit set positive.
        modulus = new BigInteger(1, read(in));
        publicExponent = new BigInteger(1, read(in));
    }

    private static byte[] read(DataInputStream in) throws IOException {
        // A truncated blob throws EOFException; bytes after the exponent are ignored.
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return b;
    }

    public long getId() {
        return id;
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getPublicExponent() {
        return publicExponent;
    }
}
