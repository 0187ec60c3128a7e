package com.evvitec.signer.sdk.user.crypto;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Authenticated encryption of the commands and responses of a session: AES-256-GCM under
 * SHA-256 of the SRP secret, with a counter per direction as nonce, so a replayed, reordered or
 * altered message fails. Both sides use this class: the client encrypts commands and verifies
 * responses, the server the other way round.
 */
public class KeyStateHandler {
    private static final int COMMANDS = 0;
    private static final int RESPONSES = 1;

    private byte[] key;
    /**
     * One counter per direction, indexed by COMMANDS and RESPONSES. Both sides must seal and open
     * in the same order, or their counters and nonces part ways.
     */
    private final long[] counters = new long[2];

    public KeyStateHandler(byte[] secret) {
        key = CryptoUtils.createSha256Digest(secret);
    }

    public byte[] encryptCommand(byte[] command) {
        return seal(COMMANDS, command);
    }

    public byte[] getVerifiedResponse(byte[] response) throws DecryptFailedException {
        return open(RESPONSES, response);
    }

    public byte[] encryptResponse(byte[] response) {
        return seal(RESPONSES, response);
    }

    public byte[] getVerifiedCommand(byte[] command) throws DecryptFailedException {
        return open(COMMANDS, command);
    }

    /** Mixes new secret material (such as that of a second factor) into the key. */
    public void updateSrpSecret(byte[] secret) {
        byte[] both = new byte[key.length + secret.length];
        System.arraycopy(key, 0, both, 0, key.length);
        System.arraycopy(secret, 0, both, key.length, secret.length);
        // Both sides must mix in the same secret at the same point. The counters are not reset, so
        // nonces keep counting under the new key.
        key = CryptoUtils.createSha256Digest(both);
    }

    private Cipher cipher(int mode, int direction) throws GeneralSecurityException {
        // 12 bytes: 4 for the direction, 8 for the counter, so the two directions never share a
        // nonce. For example, the fourth response uses 00000001 followed by 0000000000000003.
        byte[] nonce = ByteBuffer.allocate(12).putInt(direction).putLong(counters[direction]).array();
        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
        // The key is a 32-byte SHA-256 digest, so this is AES-256. The 128-bit tag is appended to
        // the ciphertext.
        gcm.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
        return gcm;
    }

    private byte[] seal(int direction, byte[] data) {
        try {
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, direction).doFinal(data);
            counters[direction]++;
            return sealed;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] open(int direction, byte[] data) throws DecryptFailedException {
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, direction).doFinal(data);
            // Reached only when authentication succeeds. A rejected message leaves the counter as
            // it was, so the next genuine message is still expected at the same nonce.
            counters[direction]++;
            return plain;
        } catch (GeneralSecurityException e) {
            throw new DecryptFailedException("Message authentication failed");
        }
    }
}
