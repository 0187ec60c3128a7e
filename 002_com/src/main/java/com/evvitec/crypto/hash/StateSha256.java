/*
 * Computes SHA-256: the static block derives the round constants and initial value from primes,
 * the constructor loads that value into state, each hash call compresses one 64-byte block into
 * state, and pad adds the length padding that HashState.stop_hash hashes last.
 */
package com.evvitec.crypto.hash;

import com.evvitec.crypto.util.Convert;

/**
 * SHA-256 state: eight big-endian words kept in state between blocks.
 */
public class StateSha256 extends HashState {

	/** Round constants: the first 32 bits of the fractional parts of the cube roots of the first 64 primes. */
	private static final int[] K = new int[64];

	/** Initial value: the first 32 bits of the fractional parts of the square roots of the first 8 primes. */
	private static final int[] IV = new int[8];

	static {
		// Walks the integers upward, testing each by trial division; the first 8 primes also fill
		// IV, and all of the first 64 fill K.
		int n = 0;
		for (int p = 2; n < 64; p++) {
			boolean prime = true;
			for (int q = 2; q * q <= p; q++) {
				if (p % q == 0) {
					prime = false;
				}
			}
			if (prime) {
				if (n < 8) {
					IV[n] = fraction(Math.sqrt(p));
				}
				K[n++] = fraction(Math.cbrt(p));
			}
		}
	}

	private static int fraction(double x) {
		// Scales the fractional part by 2^32 and casts through long so only the low 32 bits are
		// kept: 0.75 gives 3221225472, then the int -1073741824, where a direct int cast would
		// stop at Integer.MAX_VALUE.
		return (int) (long) ((x - Math.floor(x)) * 4294967296.0);
	}

	protected StateSha256() {
		block_size = 64;
		// Two blocks, because a tail of 56 to 63 bytes plus the 0x80 and the 8 length bytes spills
		// into a second block.
		buffer = new byte[2 * block_size];
		state = new byte[32];
		for (int i = 0; i < 8; i++) {
			Convert.bendian_int2byte(state, 4 * i, IV[i]);
		}
		hash_size = 32;
		hashtype = HashType.SHA256;
	}

	@Override
	protected void hash(byte[] mes, int offset) {
		int[] w = new int[64];
		for (int i = 0; i < 16; i++) {
			w[i] = Convert.bendian_byte2int(mes, offset + 4 * i);
		}
		for (int i = 16; i < 64; i++) {
			int s0 = Integer.rotateRight(w[i - 15], 7) ^ Integer.rotateRight(w[i - 15], 18) ^ (w[i - 15] >>> 3);
			int s1 = Integer.rotateRight(w[i - 2], 17) ^ Integer.rotateRight(w[i - 2], 19) ^ (w[i - 2] >>> 10);
			w[i] = w[i - 16] + s0 + w[i - 7] + s1;
		}
		int[] h = new int[8];
		for (int i = 0; i < 8; i++) {
			h[i] = Convert.bendian_byte2int(state, 4 * i);
		}
		int a = h[0], b = h[1], c = h[2], d = h[3], e = h[4], f = h[5], g = h[6], hh = h[7];
		for (int i = 0; i < 64; i++) {
			int t1 = hh + (Integer.rotateRight(e, 6) ^ Integer.rotateRight(e, 11) ^ Integer.rotateRight(e, 25))
					+ ((e & f) ^ (~e & g)) + K[i] + w[i];
			int t2 = (Integer.rotateRight(a, 2) ^ Integer.rotateRight(a, 13) ^ Integer.rotateRight(a, 22))
					+ ((a & b) ^ (a & c) ^ (b & c));
			hh = g;
			g = f;
			f = e;
			e = d + t1;
			d = c;
			c = b;
			b = a;
			a = t1 + t2;
		}
		// Adds the working values back into the chaining words; int addition wraps modulo 2^32.
		int[] v = { a, b, c, d, e, f, g, hh };
		for (int i = 0; i < 8; i++) {
			Convert.bendian_int2byte(state, 4 * i, h[i] + v[i]);
		}
	}

	@Override
	protected int pad(HashPadMode pmode) {
		// Applies the SHA padding whatever pmode is, and always reports 1.
		HashPad.SHAPad(this);
		return 1;
	}
}
