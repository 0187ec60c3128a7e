package com.evvitec.signer.sdk.user.crypto;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * SRP-6a (RFC 5054) with SHA-256 over the group N, g. The password enters as x = H(salt |
 * srpHash), where srpHash is SHA-256 of the password (or SHA-1 of "user:password" for older
 * accounts). The shared secret is H(S). The group helpers are public so that the server side
 * computes the same values.
 */
public class ClientSrp {

    public static class SrpException extends Exception {
        public SrpException(String message) {
            super(message);
        }
    }

    /** The client's ephemeral a and A = g^a mod N. */
    public static class SrpStep1Result {
        private final byte[] littleA;
        private final byte[] bigA;

        SrpStep1Result(byte[] littleA, byte[] bigA) {
            this.littleA = littleA;
            this.bigA = bigA;
        }

        public byte[] getLittleA() {
            return littleA;
        }

        public byte[] getBigA() {
            return bigA;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final BigInteger N;
    private final BigInteger g;

    public ClientSrp(byte[] N, byte[] g) {
        this.N = new BigInteger(1, N);
        this.g = new BigInteger(1, g);
    }

    public BigInteger getN() {
        return N;
    }

    public BigInteger getG() {
        return g;
    }

    /**
     * With no parts this is the hash of the empty input. Java requires SHA-256, so the catch is
     * not expected to run.
     */
    public static byte[] hash(byte[]... parts) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            for (byte[] part : parts) sha.update(part);
            return sha.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** @return the number as big-endian bytes as long as N */
    public byte[] pad(BigInteger value) {
        byte[] b = value.toByteArray();
        // For a 2048-bit N the length is 256. A value with the top bit set comes back as 257 bytes
        // because of the sign byte, which is cut off.
        int length = (N.bitLength() + 7) / 8;
        if (b.length == length) return b;
        byte[] res = new byte[length];
        if (b.length > length) System.arraycopy(b, b.length - length, res, 0, length);
        else System.arraycopy(b, 0, res, length - b.length, b.length);
        return res;
    }

    /** k = H(N | PAD(g)) */
    public BigInteger multiplier() {
        // pad(N) is just N's unsigned bytes; g is left-padded to that length.
        return new BigInteger(1, hash(pad(N), pad(g)));
    }

    /** u = H(PAD(A) | PAD(B)) */
    public BigInteger scramble(byte[] bigA, byte[] bigB) {
        // A and B are padded before hashing, so leading zero bytes give the same u on both sides.
        return new BigInteger(1, hash(pad(new BigInteger(1, bigA)), pad(new BigInteger(1, bigB))));
    }

    /** x = H(salt | srpHash) */
    public static BigInteger exponent(byte[] salt, byte[] srpHash) {
        return new BigInteger(1, hash(salt, srpHash));
    }

    /** @return the shared secret H(S) */
    public byte[] sessionKey(BigInteger S) {
        return hash(pad(S));
    }

    public SrpStep1Result doClientSideSrp() throws SrpException {
        // Setting bit 255 makes a exactly 256 bits long. toByteArray then adds a zero sign byte,
        // giving 33 bytes.
        BigInteger a = new BigInteger(256, random).setBit(255);
        BigInteger bigA = g.modPow(a, N);
        // A = 0 would make the shared secret predictable.
        if (bigA.signum() == 0) throw new SrpException("Bad group");
        return new SrpStep1Result(a.toByteArray(), pad(bigA));
    }

    /**
     * Used for the SHA256_PASSWORD SRP type.
     */
    public byte[] createPasswordHash(char[] password) {
        return hash(new String(password).getBytes(StandardCharsets.UTF_8));
    }

    /** SHA-1 of "user:password", the inner hash of RFC 2945. */
    public byte[] create33PasswordHash(String user, char[] password) {
        // Used for the SHA1_USERNAME_PASSWORD SRP type. Java requires SHA-1, so the catch is not
        // expected to run.
        try {
            return MessageDigest.getInstance("SHA-1").digest((user + ":" + new String(password)).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The key derived from a password or PIN that the server checks for key use. */
    public byte[] createPasswordDerivedKey(char[] password) {
        // The fixed label separates this key from createPasswordHash of the same password.
        return hash("password-derived-key:".getBytes(StandardCharsets.UTF_8), new String(password).getBytes(StandardCharsets.UTF_8));
    }

    /** S = (B - k g^x)^(a + u x) mod N; the result is H(S). */
    public byte[] getClientSideSecret(String user, byte[] littleA, byte[] bigA, byte[] bigB, byte[] salt, byte[] srpHash)
            throws SrpException {
        BigInteger B = new BigInteger(1, bigB);
        // B mod N = 0 would make S independent of the password.
        if (B.mod(N).signum() == 0) throw new SrpException("Bad server value B");
        BigInteger u = scramble(bigA, bigB);
        // u = 0 would drop x from the exponent and with it the password.
        if (u.signum() == 0) throw new SrpException("Bad scrambler");
        BigInteger x = exponent(salt, srpHash);
        // BigInteger.mod never returns a negative value, so the base is in 0..N-1 before modPow.
        BigInteger base = B.subtract(multiplier().multiply(g.modPow(x, N))).mod(N);
        // a is parsed unsigned, so the sign byte from step 1 does no harm.
        BigInteger S = base.modPow(new BigInteger(1, littleA).add(u.multiply(x)), N);
        byte[] key = sessionKey(S);
        // This clears the caller's array, so one step-1 result serves one secret only; a second
        // call uses a = 0.
        Arrays.fill(littleA, (byte) 0);
        return key;
    }
}
