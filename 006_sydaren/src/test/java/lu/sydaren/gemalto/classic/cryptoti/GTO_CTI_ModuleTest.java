/*
 * Exercises GTO_CTI_Module through the CryptoTI interfaces. The module and token are shared
 * statics set up once for the class. Each test gets a fresh session in open() and closes it in
 * close(), logging off first if needed, so login state does not carry over between tests. Failures
 * are checked by the numeric code that follows "LTEC:" at the start of the exception message.
 */
package lu.sydaren.gemalto.classic.cryptoti;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import lu.sydaren.cryptoti.CryptoTI_Certificate;
import lu.sydaren.cryptoti.CryptoTI_Mechanism;
import lu.sydaren.cryptoti.CryptoTI_PrivateKey;
import lu.sydaren.cryptoti.CryptoTI_PublicKey;
import lu.sydaren.cryptoti.CryptoTI_Session;
import lu.sydaren.cryptoti.CryptoTI_Token;
import lu.sydaren.cryptoti.CryptoTI_TokenInfo;
import lu.sydaren.cryptoti.CryptoTI_X509;
import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;

/**
 * Runs on the SoftHSM token written by stubs/softhsm/setup-token.sh (label "SydaRen Token", user
 * PIN 1234, one RSA key pair and certificate labelled "Signature").
 */
class GTO_CTI_ModuleTest
{
	static GTO_CTI_Module module;
	static CryptoTI_Token token;
	/**
	 * This is replaced by a new session inside signsInPartsAndTheSignatureVerifies, and close()
	 * then closes that replacement.
	 */
	CryptoTI_Session session;

	@BeforeAll
	static void initialise() throws Exception
	{
		module = new GTO_CTI_Module();
		// The cast selects the InputStream overload of initialise for the null argument.
		module.initialise((InputStream) null);
		// SoftHSM also lists its next free, uninitialised slot
		for (CryptoTI_Token listed : module.listTokens())
			if (listed.getInfo().getLabel().trim().equals("SydaRen Token"))
				token = listed;
		// If no listed token carries the label, the whole class fails during setup.
		assertNotNull(token);
	}

	@AfterAll
	static void terminate() throws Exception
	{
		module.terminate();
	}

	@BeforeEach
	void open() throws Exception
	{
		session = token.openSession();
	}

	@AfterEach
	void close() throws Exception
	{
		// logOff is called only for a logged-in session.
		if (session.isLoggedIn())
			session.logOff();
		token.closeSession(session);
	}

	@Test
	void moduleAndTokenDescribeThemselves() throws Exception
	{
		assertTrue(module.getVendor().contains("SydaRen"));
		assertNotNull(module.getDescription());
		assertTrue(module.getVersion().startsWith("1.4.2 // "));

		CryptoTI_TokenInfo info = token.getInfo();
		assertEquals("SydaRen Token", info.getLabel().trim());
		assertFalse(info.getSerialNumber().trim().isEmpty());
		// The token reports PIN lengths from 4 to 8 under the default setup.
		assertEquals(4, info.getMinimumPinLength());
		assertEquals(8, info.getMaximumPinLength());

		// a second module shares the initialised library
		File conf = File.createTempFile("adapter", ".conf");
		conf.deleteOnExit();
		Files.writeString(conf.toPath(), "SUPPORTED_OS=Linux64\nMIN_PIN_LENGTH=4\nMAX_PIN_LENGTH=6\nPIN_FORMAT_SESSION=[0-9]{4,6}\nIMPORT_LTGR=false\n");
		GTO_CTI_Module second = new GTO_CTI_Module();
		second.initialise(conf.getPath());
		// The second module's configuration sets MAX_PIN_LENGTH=6, and its token reports 6 where
		// the first module reported 8, so each module's configuration shapes the tokens it lists.
		assertEquals(6, second.listTokens()[0].getInfo().getMaximumPinLength());

		// but not from a configuration that does not hold together
		Files.writeString(conf.toPath(), "SUPPORTED_OS=Linux64\nMIN_PIN_LENGTH=4\nMAX_PIN_LENGTH=8\nPIN_FORMAT_SESSION=[0-9]{4,6}\n");
		// MAX_PIN_LENGTH=8 conflicts with PIN_FORMAT_SESSION, which allows only 4 to 6 digits, so
		// initialise fails with 131082. The earlier file used 6 and was accepted.
		CryptoTI_Exception badRegex = assertThrows(CryptoTI_Exception.class,
				() -> new GTO_CTI_Module().initialise(conf.getPath()));
		assertTrue(badRegex.getMessage().startsWith("LTEC:131082:"), badRegex.getMessage());
		CryptoTI_Exception noFile = assertThrows(CryptoTI_Exception.class,
				() -> new GTO_CTI_Module().initialise(new File(conf.getPath() + ".missing").getPath()));
		assertTrue(noFile.getMessage().startsWith("LTEC:131072:"), noFile.getMessage());
		// Initialising the already-initialised module fails with 131080, even with an empty
		// stream.
		CryptoTI_Exception again = assertThrows(CryptoTI_Exception.class,
				() -> module.initialise(new ByteArrayInputStream(new byte[0])));
		assertTrue(again.getMessage().startsWith("LTEC:131080:"), again.getMessage());
	}

	@Test
	void loginChecksTheFormatAndThePin() throws Exception
	{
		assertFalse(session.isLoggedIn());
		assertTrue(session.isReadOnly());
		assertTrue(session.isPublic());

		// The three refusals are "12a4", which contains a letter and gives 143369 for format;
		// "9999", which is well formed but wrong and gives 143368; and a null password, which
		// gives 131075. None of them leaves the session logged in.
		CryptoTI_Exception badFormat = assertThrows(CryptoTI_Exception.class,
				() -> session.login("User", "12a4".toCharArray()));
		assertTrue(badFormat.getMessage().startsWith("LTEC:143369:"), badFormat.getMessage());
		CryptoTI_Exception wrongPin = assertThrows(CryptoTI_Exception.class,
				() -> session.login("User", "9999".toCharArray()));
		assertTrue(wrongPin.getMessage().startsWith("LTEC:143368:"), wrongPin.getMessage());
		CryptoTI_Exception noPassword = assertThrows(CryptoTI_Exception.class,
				() -> session.login("User", null));
		assertTrue(noPassword.getMessage().startsWith("LTEC:131075:"), noPassword.getMessage());
		assertFalse(session.isLoggedIn());

		assertNotNull(session.login("User", "1234".toCharArray()));
		assertTrue(session.isLoggedIn());
		assertFalse(session.isPublic());
		session.logOff();
		assertFalse(session.isLoggedIn());

		// a refused security officer login leaves the next user login a user session
		assertThrows(CryptoTI_Exception.class, () -> session.login("SO", "9999".toCharArray()));
		session.login("User", "1234".toCharArray());
		assertFalse(session.isSecurityOfficer());
		assertTrue(session.isUserSession());
	}

	@Test
	void listsCertificatesAndPublicKeysAndFindsTheirPrivateKey() throws Exception
	{
		session.login("User", "1234".toCharArray());

		CryptoTI_Certificate[] certificates = token.listCertificates(session);
		assertEquals(1, certificates.length);
		CryptoTI_X509 x509 = (CryptoTI_X509) certificates[0];
		assertTrue(x509.getSubjectDN().contains("CN=Test Signer"), x509.getSubjectDN());
		assertEquals("CN=Test Signer,O=SydaRen Test,C=LU", x509.getIssuerDN());
		assertTrue(x509.isKU_DigitalSignature());
		assertTrue(x509.isKU_NonRepudiation());
		assertFalse(x509.isKU_KeyEncipherment());
		// The certificate is decoded with the JDK so its BigInteger serial, in decimal, can be
		// compared with the module's string.
		X509Certificate certificate = certificate(certificates[0]);
		assertEquals(certificate.getSerialNumber().toString(), x509.getSerialNumber());

		// A private key is looked up once from the certificate and once from the public key, and
		// both lookups must succeed.
		CryptoTI_PrivateKey fromCertificate = token.getPrivateKey(certificates[0], session);
		assertNotNull(fromCertificate);
		assertEquals("Signature", fromCertificate.getAlias().getAlias());

		CryptoTI_PublicKey[] publicKeys = token.listPublicKeys(session);
		assertEquals(1, publicKeys.length);
		CryptoTI_PrivateKey fromPublicKey = token.getPrivateKey(publicKeys[0], session);
		assertNotNull(fromPublicKey);
		assertArrayEquals(publicKeys[0].getKeyIdentifier(), fromPublicKey.getKeyIdentifier());
	}

	@Test
	void signsInPartsAndTheSignatureVerifies() throws Exception
	{
		session.login("User", "1234".toCharArray());
		CryptoTI_Certificate certificate = token.listCertificates(session)[0];
		CryptoTI_PrivateKey key = token.getPrivateKey(certificate, session);
		// Index 2 is assumed to be SHA-256 with RSA, and the next line checks it. The replace lets
		// the name pass with or without a "CKM_" prefix.
		CryptoTI_Mechanism sha256 = token.listMechanisms()[2];
		assertEquals("SHA256_RSA_PKCS", sha256.getName().replace("CKM_", ""));

		byte[] first = "Hello, ".getBytes();
		byte[] second = "signed world".getBytes();
		// The signature is built in parts with signInit, two signUpdate calls and signFinal.
		// Verifying it over the concatenated bytes shows the parts were signed as one message.
		assertTrue(token.signInit(key, session, sha256));
		token.signUpdate(first, session);
		token.signUpdate(second, session);
		byte[] signature = token.signFinal(session);

		ByteArrayOutputStream all = new ByteArrayOutputStream();
		all.write(first);
		all.write(second);
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(certificate(certificate));
		verifier.update(all.toByteArray());
		assertTrue(verifier.verify(signature));

		// A freshly opened session has no signing operation started, so signFinal must throw.
		token.closeSession(session);
		session = token.openSession();
		assertThrows(CryptoTI_Exception.class, () -> token.signFinal(session));
	}

	/**
	 * Parses the token certificate's DER encoding with the JDK's X.509 CertificateFactory.
	 */
	private static X509Certificate certificate(CryptoTI_Certificate certificate) throws Exception
	{
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(certificate.getEncoded()));
	}
}
