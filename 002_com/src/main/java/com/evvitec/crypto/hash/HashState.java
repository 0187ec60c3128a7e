package com.evvitec.crypto.hash;

/**
 * The running state of a hash computation: start_hash, any number of do_hash, then stop_hash.
 */
public abstract class HashState {
    /** Block length in bytes. */
    protected int block_size;
    /** Bytes waiting for a whole block; two blocks long so that padding fits. */
    protected byte[] buffer;
    /** The chaining value. */
    protected byte[] state;
    /** Digest length in bytes: the first hash_size bytes of state. */
    protected int hash_size;
    /**
     * The type this state was created for.
     */
    protected HashType hashtype;
    /** Number of bytes in buffer. */
    protected int buffered;
    /** Number of message bytes hashed so far. */
    protected long length;

    /** Compresses the block at offset into the state. */
    protected abstract void hash(byte[] mes, int offset);

    /** Pads the buffered tail; returns 1 when padding was applied. */
    protected abstract int pad(HashPadMode pmode) throws HashException;

    /**
     * @return a fresh state for the hash type
     */
    public static HashState start_hash(HashType type) {
        // Types are matched by their code rather than by identity.
        int t = type.toInt();
        if (t == HashType.SHA.toInt()) return new StateSha();
        if (t == HashType.SHA224.toInt()) return new StateSha224();
        if (t == HashType.SHA256.toInt()) return new StateSha256();
        if (t == HashType.RIPEMD.toInt()) return new StateRIPEMD();
        if (t == HashType.RIPEMD128.toInt()) return new StateRIPEMD128();
        if (t == HashType.RIPEMD160.toInt()) return new StateRIPEMD160();
        if (t == HashType.MDC4.toInt()) return new StateMDC4();
        throw new IllegalArgumentException("Unknown hash type " + type);
    }

    /**
     * Hashes every whole block of the buffered bytes and mes; keeps the rest.
     */
    public void do_hash(byte[] mes, int off, int len) {
        // The count includes the bytes that are only buffered; the padding length is taken from
        // it.
        length += len;
        // A partial block is completed first, so that blocks are hashed in message order.
        if (buffered > 0) {
            int take = Math.min(len, block_size - buffered);
            System.arraycopy(mes, off, buffer, buffered, take);
            buffered += take;
            off += take;
            len -= take;
            // The block is still short, so everything is kept and nothing is hashed.
            if (buffered < block_size) {
                return;
            }
            hash(buffer, 0);
            buffered = 0;
        }
        while (len >= block_size) {
            hash(mes, off);
            off += block_size;
            len -= block_size;
        }
        // Fewer than block_size bytes remain, which leaves room for padding of at most one further
        // block.
        System.arraycopy(mes, off, buffer, 0, len);
        buffered = len;
    }

    /**
     * Hashes the rest of the message, pads it and returns the digest.
     *
     * @throws HashException if the padding mode does not suit the algorithm, or without padding
     *                       the message does not end on a block boundary
     */
    public byte[] stop_hash(HashPadMode pmode, byte[] mes, int off, int len) throws HashException {
        do_hash(mes, off, len);
        // The return value is not used; the boundary check below catches a tail that no padding
        // completed.
        pad(pmode);
        if (buffered % block_size != 0) {
            throw new HashException("Message length is not a multiple of the block size");
        }
        // The buffer holds one or two blocks at this point.
        for (int i = 0; i < buffered; i += block_size) {
            hash(buffer, i);
        }
        buffered = 0;
        byte[] digest = new byte[hash_size];
        // The digest is the first hash_size bytes of the chaining value.
        System.arraycopy(state, 0, digest, 0, hash_size);
        return digest;
    }
}
