package com.evvitec.ss.customer;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The session cryptography that the client and the Signature Server share. Both sides keep the
 * same pseudo-random state: it starts from the hash of the key and the logon request, is
 * perturbed with the logon response and the challenge answer, and every PRF call advances it.
 * Commands and results are encrypted with its output and carry a keyed hash for integrity, so a
 * wrong password or answer shows as a failed integrity check.
 */
public class AuthUtils {

	/**
	 * The SHA-1 length: the state, each PRF block and the integrity hash are all this long.
	 */
	private static final int STATE_LENGTH = 20;

	/** Debug output of printByteArray, off by default. */
	private static final boolean DEBUG = Boolean.getBoolean("com.evvitec.ss.debug");

	private byte[] state;
	private int sessionID;

	public AuthUtils() {
	}

	public AuthUtils(byte[] key, byte[] salt) throws CustCommException {
		init(key, salt);
	}

	/** @return SHA-1 of the data, 20 bytes */
	public static byte[] hash(byte[] data) throws CustCommException {
		try {
			return MessageDigest.getInstance("SHA-1").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new CustCommException("SHA-1 is not available");
		}
	}

	public static byte[] concat(byte[] a, byte[] b) {
		// A null array counts as empty.
		if (a == null) a = new byte[0];
		if (b == null) b = new byte[0];
		byte[] res = new byte[a.length + b.length];
		System.arraycopy(a, 0, res, 0, a.length);
		System.arraycopy(b, 0, res, a.length, b.length);
		return res;
	}

	/** out[i] = a[i] ^ b[i] for each byte of out */
	public static void xor(byte[] a, byte[] b, byte[] out) {
		// a and b must each be at least as long as out.
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) (a[i] ^ b[i]);
		}
	}

	public static int getStateLength() {
		return STATE_LENGTH;
	}

	/** @return a copy of the pseudo-random state */
	public byte[] getState() {
		// With no state, this returns a zeroed array of STATE_LENGTH, not null.
		return state == null ? new byte[STATE_LENGTH] : state.clone();
	}

	public void setState(byte[] newState) {
		// Copied, so a later change to the caller's array does not alter the state.
		state = newState.clone();
	}

	/** Wipes the pseudo-random state; the session id stays. */
	public void destroyState() {
		// Zeroed before the reference is dropped, so the old bytes do not remain in this array.
		if (state != null) java.util.Arrays.fill(state, (byte) 0);
		state = null;
	}

	public int getSessionID() {
		return sessionID;
	}

	public void setSessionID(int id) {
		sessionID = id;
	}

	public void init(byte[] key, byte[] frame) throws CustCommException {
		state = hash(concat(key, frame));
	}

	public void perturb(byte[] bytes) throws CustCommException {
		checkState();
		state = hash(concat(state, bytes));
	}

	/** @return the next 20 pseudo-random bytes */
	public byte[] PRF() throws CustCommException {
		checkState();
		// The output and the next state hash the state with different suffixes (1 and 2), so they
		// differ. Each call moves the state forward once.
		byte[] out = hash(concat(state, new byte[] { 1 }));
		state = hash(concat(state, new byte[] { 2 }));
		return out;
	}

	/** @return the next n pseudo-random bytes */
	public byte[] PRF(int n) throws CustCommException {
		byte[] out = new byte[n];
		// Whole 20-byte blocks are drawn. For example, n = 45 takes 20, 20 and 5 bytes. The last
		// block's other 15 bytes are discarded, but the state has still advanced.
		for (int off = 0; off < n; off += STATE_LENGTH) {
			byte[] block = PRF();
			System.arraycopy(block, 0, out, off, Math.min(STATE_LENGTH, n - off));
		}
		return out;
	}

	/** @return the data encrypted, followed by its 20-byte integrity hash */
	public byte[] encrypt(byte[] data) throws CustCommException {
		// The MAC key is drawn before the keystream. decrypt draws in the same order, which keeps
		// both states in step. The hash covers the plaintext, not the ciphertext.
		byte[] macKey = PRF();
		byte[] cipher = new byte[data.length];
		xor(data, PRF(data.length), cipher);
		return concat(cipher, hash(concat(macKey, data)));
	}

	/**
	 * @throws CustCommException if the integrity check fails: the two sides' states differ
	 */
	public byte[] decrypt(byte[] data) throws CustCommException {
		// Empty plaintext encrypts to exactly 20 bytes, so anything shorter cannot be valid.
		if (data.length < STATE_LENGTH) throw new CustCommException("Encrypted data too short");
		byte[] macKey = PRF();
		byte[] plain = new byte[data.length - STATE_LENGTH];
		xor(data, PRF(plain.length), plain);
		byte[] mac = new byte[STATE_LENGTH];
		System.arraycopy(data, plain.length, mac, 0, STATE_LENGTH);
		// The PRF draws above have already advanced the state, so after a failure the two sides
		// are out of step.
		if (!MessageDigest.isEqual(mac, hash(concat(macKey, plain)))) {
			throw new CustCommException("Integrity check failed");
		}
		return plain;
	}

	/**
	 * Writes the session-key target of a Digipass answer to out.
	 *
	 * @return the seed both sides perturb their state with
	 */
	public byte[] getDigipassTarget(byte[] answer, OutputStream out, byte[] prf) throws CustCommException, IOException {
		return target(1, answer, out, prf);
	}

	public byte[] getTotpTarget(byte[] answer, OutputStream out, byte[] prf) throws CustCommException, IOException {
		return target(2, answer, out, prf);
	}

	public byte[] getFingerPrintTarget(byte[] answer, OutputStream out, byte[] prf) throws CustCommException, IOException {
		return target(3, answer, out, prf);
	}

	private static byte[] target(int kind, byte[] answer, OutputStream out, byte[] prf) throws CustCommException, IOException {
		// The leading kind byte (1, 2 or 3) makes the same answer give a different target for each
		// method.
		byte[] tagged = concat(new byte[] { (byte) kind }, answer);
		// The written value and the returned seed hash the same two inputs in opposite order, so
		// they differ.
		Utils.writeByteArray(hash(concat(prf, tagged)), out);
		return hash(concat(tagged, prf));
	}

	/** Prints the bytes in hex when debugging is on (system property com.evvitec.ss.debug). */
	public static void printByteArray(String label, byte[] data) {
		if (DEBUG && data != null) {
			System.err.println(label + ": " + Utils.hexDump(data));
		}
	}

	private void checkState() throws CustCommException {
		if (state == null) throw new CustCommException("No session state");
	}
}
