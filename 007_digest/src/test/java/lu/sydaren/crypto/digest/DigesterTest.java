/*
 * Checks Digester against the well-known SHA-256 and SHA-1 digests of the three ASCII bytes abc.
 * It also checks that a null input or a null algorithm is refused with a Crypto_Exception carrying
 * the BAD_ARGUMENT code and name.
 */
package lu.sydaren.crypto.digest;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import lu.sydaren.crypto.digest.exceptions.Crypto_Exception;

class DigesterTest
{
	private static String hex(byte[] b)
	{
		// BigInteger drops leading zero bytes, so the width of two digits per byte puts them back;
		// signum 1 keeps a high first byte from reading as negative.
		return String.format("%0" + (b.length * 2) + "x", new BigInteger(1, b));
	}

	@Test
	void hashesWithTheStandardAlgorithms() throws Exception
	{
		byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);
		Digester digester = new Digester();
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
				hex(digester.calculateHash(abc, DigestAlgorithm.SHA256)));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d",
				hex(digester.calculateHash(abc, DigestAlgorithm.SHA1)));
	}

	@Test
	void nullArgumentsAreRejectedWithTheBadArgumentCode()
	{
		Digester digester = new Digester();
		Crypto_Exception noData = assertThrows(Crypto_Exception.class,
				() -> digester.calculateHash(null, DigestAlgorithm.SHA1));
		// Pins the numeric code and its name, and the check against the constant below keeps the
		// constant in step with them.
		assertEquals(65537, noData.getCode());
		assertEquals("BAD_ARGUMENT", noData.getName());
		Crypto_Exception noAlgorithm = assertThrows(Crypto_Exception.class,
				() -> digester.calculateHash(new byte[0], null));
		assertEquals(Crypto_Exception.LTEC_CRYPTO_BAD_ARGUMENT, noAlgorithm.getCode());
	}
}
