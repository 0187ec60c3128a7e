/*
 * Builds a fresh PKCS#12 file with the openssl command and checks that PFX and PKCS12Provider read
 * it. makeFile writes a CA, a user key and certificate into the shared temporary directory and
 * keeps the exported bytes in p12, which each test parses anew. The expected key and certificates
 * come from the same PEM files, decoded by pem, so the tests need the openssl tool on the path.
 * The key derivation is checked on its own against BouncyCastle's PKCS#12 generator.
 */
package com.evvitec.PKCS12;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.X509.X509Certificate;

/**
 * Reads a PKCS#12 file that OpenSSL writes in the SHA-1 layout (3DES PBE, SHA-1 MAC): a user key,
 * its certificate and the CA certificate.
 */
class PFXTest
{
	/**
	 * JUnit fills this static field once for the class, so makeFile and every test see the files
	 * openssl wrote there.
	 */
	@TempDir
	static File dir;

	static byte[] p12;

	private static void openssl(String... args) throws Exception
	{
		String[] command = new String[args.length + 1];
		command[0] = "openssl";
		System.arraycopy(args, 0, command, 1, args.length);
		// Runs in dir so the relative file names resolve there, and merges stderr into stdout so
		// that one read drains the process.
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		// Reading all output before waitFor keeps the process from blocking on a full pipe; the
		// text becomes the failure message on a non-zero exit.
		String output = new String(process.getInputStream().readAllBytes());
		assertEquals(0, process.waitFor(), output);
	}

	private static byte[] pem(String name) throws Exception
	{
		String text = Files.readString(new File(dir, name).toPath());
		// Drops the BEGIN and END lines; the MIME decoder skips the line breaks, which leaves the
		// DER bytes.
		return Base64.getMimeDecoder().decode(text.replaceAll("-----[A-Z ]+-----", ""));
	}

	@BeforeAll
	static void makeFile() throws Exception
	{
		openssl("req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "ca.key", "-out", "ca.pem", "-subj", "/CN=Test CA", "-days", "2");
		openssl("req", "-newkey", "rsa:2048", "-nodes", "-keyout", "user.key", "-out", "user.csr", "-subj", "/CN=Test User");
		openssl("x509", "-req", "-in", "user.csr", "-CA", "ca.pem", "-CAkey", "ca.key", "-CAcreateserial", "-out", "user.pem", "-days", "2");
		// The password holds a non-ASCII character, so the reader's password-to-bytes conversion
		// is exercised; the PBE and MAC options pin the SHA-1 and 3DES layout the class reads.
		openssl("pkcs12", "-export", "-in", "user.pem", "-inkey", "user.key", "-certfile", "ca.pem", "-out", "user.p12",
				"-passout", "pass:s\u00e9cret", "-keypbe", "PBE-SHA1-3DES", "-certpbe", "PBE-SHA1-3DES", "-macalg", "sha1");
		p12 = Files.readAllBytes(new File(dir, "user.p12").toPath());
	}

	private static PrivateKey userKey() throws Exception
	{
		// user.key is read as PKCS#8 DER, so the test relies on openssl writing the unencrypted
		// key in that form.
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pem("user.key")));
	}

	@Test
	void readsKeyAndCertificatesAndRefusesAWrongPassword() throws Exception
	{
		PFX pfx = new PFX();
		pfx.decode(new ByteArrayInputStream(p12));
		pfx.decrypt("s\u00e9cret");

		assertEquals(userKey(), pfx.getPrivateKey());
		assertArrayEquals(pem("user.pem"), pfx.getKeyCert().encode());
		// getCertificates holds both the user and the CA certificate, while getOtherCertificates
		// leaves out the one paired with the key.
		assertEquals(2, pfx.getCertificates().length);
		X509Certificate[] others = pfx.getOtherCertificates();
		assertEquals(1, others.length);
		assertArrayEquals(pem("ca.pem"), others[0].encode());
		java.security.cert.X509Certificate user = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(pem("user.pem")));
		assertEquals(user.getSerialNumber(), pfx.getKeyCert().getSerialNumber());
		assertArrayEquals(user.getIssuerX500Principal().getEncoded(), pfx.getKeyCert().getIssuer());

		PFX wrong = new PFX();
		wrong.decode(p12);
		// After a wrong password makes decrypt throw, getPrivateKey throws as well, since no key
		// was recovered.
		assertThrows(ASN1Exception.class, () -> wrong.decrypt("secret"));
		assertThrows(ASN1Exception.class, wrong::getPrivateKey);
		// A SEQUENCE that claims five content bytes but carries only two is refused while
		// decoding.
		assertThrows(ASN1Exception.class, () -> new PFX().decode(new byte[] { 0x30, 0x05, 0x02, 0x01 }));
	}

	@Test
	void keyDerivationEqualsTheReference()
	{
		byte[] salt = { 1, 2, 3, 4, 5, 6, 7, 8 };
		for (String password : new String[] { "password", "p\u00e4ssw\u00f6rd\u20ac" })
		{
			PKCS12ParametersGenerator generator = new PKCS12ParametersGenerator(new SHA1Digest());
			// Reference parameters from BouncyCastle with the same salt and 2048 iterations; the
			// second password has characters outside Latin-1 to test the conversion to bytes.
			generator.init(PBEParametersGenerator.PKCS12PasswordToBytes(password.toCharArray()), salt, 2048);
			ParametersWithIV keyAndIv = (ParametersWithIV) generator.generateDerivedParameters(192, 64);
			// The third argument is the PKCS#12 purpose ID: 1 yields the 24-byte 3DES key, 2 the
			// 8-byte IV and 3 the 20-byte SHA-1 MAC key, matching the 192, 64 and 160 bits asked
			// of the reference.
			assertArrayEquals(((KeyParameter) keyAndIv.getParameters()).getKey(), PBKDFsha.PBKDF(password, salt, 1, 2048, 24), password);
			assertArrayEquals(keyAndIv.getIV(), PBKDFsha.PBKDF(password, salt, 2, 2048, 8), password);
			assertArrayEquals(((KeyParameter) generator.generateDerivedMacParameters(160)).getKey(),
					PBKDFsha.PBKDF(password, salt, 3, 2048, 20), password);
		}
		// An ID outside 1 to 3 is refused.
		assertThrows(IllegalArgumentException.class, () -> PBKDFsha.PBKDF("x", salt, 4, 1, 8));
	}

	@Test
	void keyStoreThroughTheProvider() throws Exception
	{
		KeyStore store = KeyStore.getInstance("PKCS12", new PKCS12Provider());
		store.load(new ByteArrayInputStream(p12), "s\u00e9cret".toCharArray());
		assertTrue(store.isKeyEntry("key"));
		// The test expects the key back with a null password, the store having been opened with
		// the password given to load.
		assertEquals(userKey(), store.getKey("key", null));

		KeyStore wrong = KeyStore.getInstance("PKCS12", new PKCS12Provider());
		// Through the KeyStore interface a wrong password surfaces as an IOException, not as the
		// ASN1Exception that PFX throws.
		assertThrows(java.io.IOException.class, () -> wrong.load(new ByteArrayInputStream(p12), "nope".toCharArray()));
	}
}
