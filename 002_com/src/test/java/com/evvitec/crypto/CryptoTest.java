/*
 * Checks the package's hash, block cipher, mode and padding code against the JDK and BouncyCastle,
 * on data from a seeded generator so each run sees the same bytes. Hashes are fed in three parts
 * through hash to cross block edges, and MDC-4 gets its own reference built from JDK DES by mdc4
 * and mdc2. The block kernels are compared one block at a time in both directions. ConvMech is
 * compared on whole messages against JDK transformations, with round trips where no fixed
 * reference exists.
 */
package com.evvitec.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.RIPEMD128Digest;
import org.bouncycastle.crypto.digests.RIPEMD160Digest;
import org.junit.jupiter.api.Test;

import com.evvitec.crypto.conv.AesKernel;
import com.evvitec.crypto.conv.ConvException;
import com.evvitec.crypto.conv.ConvMech;
import com.evvitec.crypto.conv.ConvMode;
import com.evvitec.crypto.conv.ConvType;
import com.evvitec.crypto.des.DesKernel;
import com.evvitec.crypto.hash.HashException;
import com.evvitec.crypto.hash.HashPadMode;
import com.evvitec.crypto.hash.HashState;
import com.evvitec.crypto.hash.HashType;
import com.evvitec.crypto.pad.PadMode;

class CryptoTest
{
	/**
	 * The fixed seed makes the random cases, the garbage ciphertext below included, repeat on
	 * every run.
	 */
	private static final Random random = new Random(42);

	private static byte[] bytes(int n)
	{
		byte[] b = new byte[n];
		random.nextBytes(b);
		return b;
	}

	/** Hashes in three parts, to cross the block edges inside do_hash. */
	private static byte[] hash(HashType type, HashPadMode pad, byte[] data) throws HashException
	{
		HashState state = HashState.start_hash(type);
		// The cuts fall at a third and at two thirds: for 64 bytes the parts are 21, 21 and 22,
		// and for 0 bytes all three are empty.
		int a = data.length / 3, b = 2 * data.length / 3;
		state.do_hash(data, 0, a);
		state.do_hash(data, a, b - a);
		// The last part goes to stop_hash together with the pad mode, which finishes the digest.
		return state.stop_hash(pad, data, b, data.length - b);
	}

	private static byte[] reference(Digest digest, byte[] data)
	{
		digest.update(data, 0, data.length);
		byte[] out = new byte[digest.getDigestSize()];
		digest.doFinal(out, 0);
		return out;
	}

	@Test
	void hashesEqualTheReference() throws Exception
	{
		// 55 and 56 lie on either side of the point where the length field no longer fits in one
		// 64-byte block, 119 and 120 do the same for two blocks, and 63, 64, 65 and 128 test
		// whole-block edges.
		for (int length : new int[] { 0, 1, 55, 56, 63, 64, 65, 119, 120, 128, 1000 })
		{
			byte[] data = bytes(length);
			assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data), hash(HashType.SHA, HashPadMode.IMPPAD, data), "SHA-1 " + length);
			assertArrayEquals(MessageDigest.getInstance("SHA-224").digest(data), hash(HashType.SHA224, HashPadMode.IMPPAD, data), "SHA-224 " + length);
			assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(data), hash(HashType.SHA256, HashPadMode.IMPPAD, data), "SHA-256 " + length);
			assertArrayEquals(reference(new RIPEMD128Digest(), data), hash(HashType.RIPEMD128, HashPadMode.IMPPAD, data), "RIPEMD-128 " + length);
			assertArrayEquals(reference(new RIPEMD160Digest(), data), hash(HashType.RIPEMD160, HashPadMode.IMPPAD, data), "RIPEMD-160 " + length);
		}
		// The RIPEMD type is checked on the empty input against a fixed expected value instead of
		// a library digest.
		assertEquals("9f73aa9b372a9dacfb86a6108852e2d9",
				HexFormat.of().formatHex(hash(HashType.RIPEMD, HashPadMode.IMPPAD, new byte[0])));
	}

	/** MDC-4 from the JDK's DES: two MDC-2 steps per block. */
	private static byte[] mdc4(byte[] message) throws Exception
	{
		// The state h has two 8-byte halves, each filled with its own constant byte before the
		// first block.
		byte[] h = new byte[16];
		Arrays.fill(h, 0, 8, (byte) 0x52);
		Arrays.fill(h, 8, 16, (byte) 0x25);
		// The message must already be padded to whole 8-byte blocks; copyOfRange would fill a
		// short last block with zeros.
		for (int off = 0; off < message.length; off += 8)
		{
			byte[] m = Arrays.copyOfRange(message, off, off + 8);
			// Each block runs two MDC-2 steps. The first keys DES with the halves of h and
			// encrypts m on both sides. The second keys with the halves of that result and
			// encrypts the old halves of h, swapped. All arguments are evaluated before h is
			// reassigned, so the second step still sees the old h.
			byte[] step = mdc2(Arrays.copyOfRange(h, 0, 8), Arrays.copyOfRange(h, 8, 16), m, m);
			h = mdc2(Arrays.copyOfRange(step, 0, 8), Arrays.copyOfRange(step, 8, 16),
					Arrays.copyOfRange(h, 8, 16), Arrays.copyOfRange(h, 0, 8));
		}
		return h;
	}

	private static byte[] mdc2(byte[] k0, byte[] k1, byte[] x0, byte[] x1) throws Exception
	{
		// Clears bits 0x40 and 0x20 of the first key byte and sets one of them, so the two keys
		// always differ there; 0xFF becomes 0xDF for k0 and 0xBF for k1. The keys are changed in
		// place, which is why callers pass copies.
		k0[0] = (byte) ((k0[0] & 0x9f) | 0x40);
		k1[0] = (byte) ((k1[0] & 0x9f) | 0x20);
		byte[] t0 = des(k0, x0);
		byte[] t1 = des(k1, x1);
		for (int i = 0; i < 8; i++)
		{
			// Each DES output is XORed with its own input.
			t0[i] ^= x0[i];
			t1[i] ^= x1[i];
		}
		byte[] out = new byte[16];
		// The halves are crossed: the result is the left half of t0, the right half of t1, the
		// left half of t1 and then the right half of t0.
		System.arraycopy(t0, 0, out, 0, 4);
		System.arraycopy(t1, 4, out, 4, 4);
		System.arraycopy(t1, 0, out, 8, 4);
		System.arraycopy(t0, 4, out, 12, 4);
		return out;
	}

	private static byte[] des(byte[] key, byte[] block) throws Exception
	{
		// ECB without padding encrypts exactly the one 8-byte block.
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
		return cipher.doFinal(block);
	}

	@Test
	void mdc4PadsAndChainsAsTheStandardSays() throws Exception
	{
		byte[] data = bytes(21);
		byte[] zeroPadded = Arrays.copyOf(data, 24);
		// The 21 data bytes end inside the third block: MDC pads with zeros to 24 bytes, and
		// MDCFF16 puts 0xFF right after the data and then zeros.
		assertArrayEquals(mdc4(zeroPadded), hash(HashType.MDC4, HashPadMode.MDC, data));
		byte[] ffPadded = Arrays.copyOf(data, 24);
		ffPadded[21] = (byte) 0xFF;
		assertArrayEquals(mdc4(ffPadded), hash(HashType.MDC4, HashPadMode.MDCFF16, data));
		assertArrayEquals(mdc4(zeroPadded), hash(HashType.MDC4, HashPadMode.NOPAD, zeroPadded));
		// Without padding, a length that is not a multiple of 8 is refused, and IMPPAD is refused
		// for MDC4.
		assertThrows(HashException.class, () -> hash(HashType.MDC4, HashPadMode.NOPAD, data));
		assertThrows(HashException.class, () -> hash(HashType.MDC4, HashPadMode.IMPPAD, data));
	}

	private static byte[] jdk(String transformation, int mode, byte[] key, byte[] iv, byte[] data) throws Exception
	{
		Cipher cipher = Cipher.getInstance(transformation);
		// The algorithm is the part before the first slash, for example "DESede" from
		// "DESede/ECB/NoPadding"; a null IV selects the init without IV parameters.
		String algorithm = transformation.substring(0, transformation.indexOf('/'));
		if (iv == null)
			cipher.init(mode, new SecretKeySpec(key, algorithm));
		else
			cipher.init(mode, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}

	private static byte[] twoKeyBundle(byte[] k1, byte[] k2)
	{
		// Lays out k1, k2 and k1 in 24 bytes: the JDK's DESede wants three keys, and two-key 3DES
		// is the three-key case with the third key equal to the first.
		byte[] key = Arrays.copyOf(k1, 24);
		System.arraycopy(k2, 0, key, 8, 8);
		System.arraycopy(k1, 0, key, 16, 8);
		return key;
	}

	@Test
	void blockCiphersEqualTheJdk() throws Exception
	{
		for (int i = 0; i < 20; i++)
		{
			byte[] key = bytes(24);
			byte[] block = bytes(16);
			// Shared output for the 3DES calls; each call overwrites its 8 bytes before the check.
			byte[] out = new byte[8];

			byte[] k1 = Arrays.copyOfRange(key, 0, 8), k2 = Arrays.copyOfRange(key, 8, 16), k3 = Arrays.copyOfRange(key, 16, 24);
			int[] s1 = DesKernel.des_make_keys(k1), s2 = DesKernel.des_make_keys(k2), s3 = DesKernel.des_make_keys(k3);
			byte[] des = jdk("DES/ECB/NoPadding", Cipher.ENCRYPT_MODE, k1, null, Arrays.copyOf(block, 8));
			// The DES kernel reads only the first 8 bytes of the 16-byte block, so the reference
			// gets just those 8.
			assertArrayEquals(des, DesKernel.des_encrypt(s1, block, 0));
			assertArrayEquals(Arrays.copyOf(block, 8), DesKernel.des_decrypt(s1, des, 0));

			byte[] twoKey = jdk("DESede/ECB/NoPadding", Cipher.ENCRYPT_MODE,
					twoKeyBundle(k1, k2), null, Arrays.copyOf(block, 8));
			// Two schedules select the two-key variant, compared against the k1, k2, k1 bundle.
			DesKernel.des3_encrypt(s1, s2, block, 0, out, 0);
			assertArrayEquals(twoKey, out);
			DesKernel.des3_decrypt(s1, s2, twoKey, 0, out, 0);
			assertArrayEquals(Arrays.copyOf(block, 8), out);

			byte[] threeKey = jdk("DESede/ECB/NoPadding", Cipher.ENCRYPT_MODE, key, null, Arrays.copyOf(block, 8));
			DesKernel.des3_encrypt(s1, s2, s3, block, 0, out, 0);
			assertArrayEquals(threeKey, out);
			DesKernel.des3_decrypt(s1, s2, s3, threeKey, 0, out, 0);
			assertArrayEquals(Arrays.copyOf(block, 8), out);

			for (int length : new int[] { 16, 24, 32 })
			{
				byte[] aesKey = bytes(length);
				byte[] aes = jdk("AES/ECB/NoPadding", Cipher.ENCRYPT_MODE, aesKey, null, block);
				byte[] result = new byte[16];
				byte[] back = new byte[16];
				if (length == 16)
				{
					AesKernel.encrypt_128(AesKernel.makekeys_encrypt_128(aesKey), block, 0, result, 0);
					// Decryption is fed the JDK's ciphertext, not result, so each direction is
					// checked on its own.
					AesKernel.decrypt_128(AesKernel.makekeys_decrypt_128(aesKey), aes, 0, back, 0);
				}
				else if (length == 24)
				{
					AesKernel.encrypt_192(AesKernel.makekeys_encrypt_192(aesKey), block, 0, result, 0);
					AesKernel.decrypt_192(AesKernel.makekeys_decrypt_192(aesKey), aes, 0, back, 0);
				}
				else
				{
					AesKernel.encrypt_256(AesKernel.makekeys_encrypt_256(aesKey), block, 0, result, 0);
					AesKernel.decrypt_256(AesKernel.makekeys_decrypt_256(aesKey), aes, 0, back, 0);
				}
				assertArrayEquals(aes, result, "AES-" + 8 * length);
				assertArrayEquals(block, back, "AES-" + 8 * length);
			}
		}
	}

	@Test
	void modesAndPaddingsThroughConvMech() throws Exception
	{
		byte[] key = bytes(16);
		byte[] iv = bytes(16);
		for (int length : new int[] { 0, 5, 16, 37 })
		{
			byte[] message = bytes(length);
			// Lengths 0, 5, 16 and 37 cover an empty message, a partial block, a whole block that
			// still gets a full pad block, and several blocks.
			byte[] ecb = ConvMech.conv_mes(ConvType.AES128, ConvMode.ECBE, PadMode.PKCS5, key, null, message);
			assertArrayEquals(jdk("AES/ECB/PKCS5Padding", Cipher.ENCRYPT_MODE, key, null, message), ecb);
			assertArrayEquals(message, ConvMech.conv_mes(ConvType.AES128, ConvMode.ECBD, PadMode.PKCS5, key, null, ecb));

			byte[] cbc = ConvMech.conv_mes(ConvType.AES128, ConvMode.CBCE, PadMode.PKCS5, key, iv, message);
			assertArrayEquals(jdk("AES/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, key, iv, message), cbc);
			assertArrayEquals(message, ConvMech.conv_mes(ConvType.AES128, ConvMode.CBCD, PadMode.PKCS5, key, iv, cbc));

			// CFB and OFB need no padding, so the output keeps the message length.
			byte[] cfb = ConvMech.conv_mes(ConvType.AES128, ConvMode.CFBE, PadMode.NOPAD, key, iv, message);
			assertArrayEquals(jdk("AES/CFB/NoPadding", Cipher.ENCRYPT_MODE, key, iv, message), cfb);
			assertArrayEquals(message, ConvMech.conv_mes(ConvType.AES128, ConvMode.CFBD, PadMode.NOPAD, key, iv, cfb));

			byte[] ofb = ConvMech.conv_mes(ConvType.AES128, ConvMode.OFB, PadMode.NOPAD, key, iv, message);
			assertArrayEquals(jdk("AES/OFB/NoPadding", Cipher.ENCRYPT_MODE, key, iv, message), ofb);
			// OFB uses the same mode both ways, since decryption produces the same key stream.
			assertArrayEquals(message, ConvMech.conv_mes(ConvType.AES128, ConvMode.OFB, PadMode.NOPAD, key, iv, ofb));

			for (PadMode pad : new PadMode[] { PadMode.ANSIX923, PadMode.ISO10126, PadMode.PADFF16 })
			{
				byte[] encrypted = ConvMech.conv_mes(ConvType.AES128, ConvMode.CBCE, pad, key, iv, message);
				// These pads always add 1 to 16 bytes: 0 gives 16, 16 gives 32 and 37 gives 48.
				// Only a round trip is checked, since ISO10126 fills with random bytes.
				assertEquals(16 * (length / 16 + 1), encrypted.length, pad.toString());
				assertArrayEquals(message, ConvMech.conv_mes(ConvType.AES128, ConvMode.CBCD, pad, key, iv, encrypted), pad.toString());
			}
		}

		// CBC-MAC with DES3: the last block of the CBC encryption from a zero IV
		byte[] desKey = bytes(24);
		byte[] message = bytes(40);
		byte[] cbc = jdk("DESede/CBC/NoPadding", Cipher.ENCRYPT_MODE, desKey, new byte[8], message);
		// The 40 bytes are five blocks, and the MAC is the last 8 bytes of the JDK's CBC output
		// from a zero IV, while ConvMech is given a null IV.
		assertArrayEquals(Arrays.copyOfRange(cbc, 32, 40),
				ConvMech.conv_mes(ConvType.DES3_3KEY, ConvMode.MAC, PadMode.NOPAD, desKey, null, message));
		byte[] opad = ConvMech.conv_mes(ConvType.DES, ConvMode.CBCE, PadMode.OPAD, Arrays.copyOf(desKey, 8), new byte[8], Arrays.copyOf(message, 35));
		// With OPAD the 35 bytes are encrypted as if they were zero-filled to 40.
		assertArrayEquals(jdk("DES/CBC/NoPadding", Cipher.ENCRYPT_MODE, Arrays.copyOf(desKey, 8), new byte[8], Arrays.copyOf(Arrays.copyOf(message, 35), 40)), opad);

		// a bad padding or length is refused on decryption
		byte[] garbage = bytes(32);
		garbage[31] = 0x11;
		// The random ciphertext decrypts to a last block whose padding is refused; the fixed seed
		// keeps that outcome the same on each run.
		assertThrows(ConvException.class, () -> ConvMech.conv_mes(ConvType.AES128, ConvMode.CBCD, PadMode.PKCS5, key, iv, garbage));
		// 20 bytes are not whole AES blocks, which is refused when decrypting and also when
		// encrypting without padding.
		assertThrows(ConvException.class, () -> ConvMech.conv_mes(ConvType.AES128, ConvMode.ECBD, PadMode.PKCS5, key, null, bytes(20)));
		assertThrows(ConvException.class, () -> ConvMech.conv_mes(ConvType.AES128, ConvMode.ECBE, PadMode.NOPAD, key, null, bytes(20)));
	}
}
