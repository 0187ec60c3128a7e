/*
 * Starts one signing server for all tests, registers two users on it, and drives the client
 * module, its token and sessions, the signature handler and the command layer against it. Each
 * test logs in again through a fresh module or handler, reads the one-time SMS code the server
 * issued last, and checks signatures with the server's certificate. Failures are asserted by the
 * number that the client puts between the first two colons of the exception message.
 */
package signerstub;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.evvitec.ss.customer.CustCommException;
import com.evvitec.ss.customer.ServletInputOutputStream;
import com.evvitec.ss.customer.SignerCommandLayer;
import com.evvitec.sydaren.signinglibrary.CSSignatureHandler3;
import com.evvitec.sydaren.signinglibrary.CSSignatureHandlerInterface;
import com.evvitec.sydaren.signinglibrary.common.ResultCodes;
import com.evvitec.sydaren.signinglibrary.common.SignatureResult;
import com.evvitec.sydaren.signinglibrary.general.Settings;

import lu.sydaren.cryptoti.CryptoTI_Certificate;
import lu.sydaren.cryptoti.CryptoTI_Mechanism;
import lu.sydaren.cryptoti.CryptoTI_PublicKey;
import lu.sydaren.cryptoti.CryptoTI_Session;
import lu.sydaren.cryptoti.CryptoTI_Token;
import lu.sydaren.cryptoti.CryptoTI_X509;
import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;
import lu.sydaren.evvitec.CIC_CTI_Module;

/**
 * The CS signing client (CIC_CTI_* over CSSignatureHandler3) end to end against the stand-in on
 * 127.0.0.1:18080, the address in settings.signer.selector.properties.
 */
class CsSigningTest
{
	static CsServer server;

	@BeforeAll
	static void startServer() throws Exception
	{
		server = new CsServer("127.0.0.1", 18080);
		server.addUser("alice", "secret-password");
		server.addUser("bob", "pässwort");
		server.start();
	}

	@AfterAll
	static void stopServer()
	{
		server.stop();
	}

	private static CIC_CTI_Module loggedInModule() throws Exception
	{
		CIC_CTI_Module module = new CIC_CTI_Module();
		module.initialise((String) null);
		module.login("alice", "secret-password".toCharArray());
		return module;
	}

	private static int code(CryptoTI_Exception e)
	{
		String message = e.getMessage();
		// Takes the text between the first and second colon; a message with fewer than two colons
		// makes substring throw instead of returning a code.
		return Integer.parseInt(message.substring(message.indexOf(':') + 1, message.indexOf(':', message.indexOf(':') + 1)));
	}

	@Test
	void moduleInitialisesFromItsConfiguration() throws Exception
	{
		CIC_CTI_Module module = new CIC_CTI_Module();
		module.initialise(CIC_CTI_Module.class.getResourceAsStream("/adapterCIC.conf"));
		assertNotNull(module.getVersion());
		assertNotNull(module.getVendor());
		assertNotNull(module.getDescription());
		assertEquals(131080, code(assertThrows(CryptoTI_Exception.class, () -> module.initialise((String) null))));

		String bad = "SUPPORTED_OS=ALL\nAUTH_TYPE=SMS\nMIN_PIN_LENGTH=6\nMAX_PIN_LENGTH=8\nPIN_FORMAT_MODULE=.*\nPIN_FORMAT_SESSION=[0-9]{4,8}\n";
		CryptoTI_Exception e = assertThrows(CryptoTI_Exception.class,
				() -> new CIC_CTI_Module().initialise(new ByteArrayInputStream(bad.getBytes())));
		assertEquals(131082, code(e));
		String badOs = "SUPPORTED_OS=Windows\nMIN_PIN_LENGTH=6\nMAX_PIN_LENGTH=8\nPIN_FORMAT_MODULE=.*\nPIN_FORMAT_SESSION=[0-9]{6,8}\n";
		assertEquals(131075, code(assertThrows(CryptoTI_Exception.class,
				() -> new CIC_CTI_Module().initialise(new ByteArrayInputStream(badOs.getBytes())))));
	}

	@Test
	void loginFetchesTheCertificateAndRefusesAWrongPassword() throws Exception
	{
		CIC_CTI_Module module = loggedInModule();
		assertTrue(module.isLoggedIn());
		CryptoTI_Session session = module.listTokens()[0].openSession();
		X509Certificate certificate = certificate(module.listTokens()[0].listCertificates(session)[0]);
		assertEquals(server.getCertificate(), certificate);
		module.logoff();

		CIC_CTI_Module other = new CIC_CTI_Module();
		other.initialise((String) null);
		assertEquals(143368, code(assertThrows(CryptoTI_Exception.class, () -> other.login("alice", "wrong-password".toCharArray()))));
		assertFalse(other.isLoggedIn());
	}

	private static X509Certificate certificate(CryptoTI_Certificate certificate) throws Exception
	{
		return (X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(certificate.getEncoded()));
	}

	@Test
	void tokenListsTheUsersCertificateKeyAndMechanisms() throws Exception
	{
		CryptoTI_Token token = loggedInModule().listTokens()[0];
		CryptoTI_Session session = token.openSession();
		CryptoTI_Certificate[] certificates = token.listCertificates(session);
		assertEquals(1, certificates.length);
		assertTrue(((CryptoTI_X509) certificates[0]).isKU_NonRepudiation());
		assertTrue(((CryptoTI_X509) certificates[0]).getSubjectDN().contains("CS Stand-in Signer"));
		CryptoTI_PublicKey[] keys = token.listPublicKeys(session);
		assertEquals(1, keys.length);
		assertArrayEquals(server.getCertificate().getPublicKey().getEncoded(), keys[0].getEncoded());
		assertEquals(8, token.getInfo().getMaximumPinLength());
		boolean sha256 = false;
		for (CryptoTI_Mechanism mechanism : token.listMechanisms())
			sha256 |= mechanism != null && mechanism.getName().equals("CKM_SHA256_RSA_PKCS");
		assertTrue(sha256, "the version URL answers 4.0");
	}

	private static CryptoTI_Mechanism mechanism(CryptoTI_Token token, String name) throws Exception
	{
		for (CryptoTI_Mechanism mechanism : token.listMechanisms())
			if (mechanism != null && mechanism.getName().equals(name))
				return mechanism;
		throw new AssertionError(name);
	}

	@Test
	void signsWithTheSmsCodeAndRefusesAWrongOne() throws Exception
	{
		CryptoTI_Token token = loggedInModule().listTokens()[0];
		byte[] data = "Please sign this contract.".getBytes();
		for (String[] pair : new String[][] { { "CKM_SHA1_RSA_PKCS", "SHA1withRSA" }, { "CKM_SHA256_RSA_PKCS", "SHA256withRSA" } })
		{
			CryptoTI_Session session = token.openSession();
			token.signInit(null, session, mechanism(token, pair[0]));
			session.login("User", server.getLastSmsCode().toCharArray());
			token.signUpdate(data, session);
			byte[] signature = token.signFinal(session);
			Signature verifier = Signature.getInstance(pair[1]);
			verifier.initVerify(server.getCertificate());
			verifier.update(data);
			assertTrue(verifier.verify(signature), pair[0]);
		}

		CryptoTI_Session session = token.openSession();
		token.signInit(null, session, mechanism(token, "CKM_SHA1_RSA_PKCS"));
		// Chooses a six-digit code that cannot equal the issued one, so the signing below is sure
		// to be refused.
		String wrong = server.getLastSmsCode().equals("000000") ? "111111" : "000000";
		assertEquals(143369, code(assertThrows(CryptoTI_Exception.class, () -> session.login("User", "12ab".toCharArray()))));
		assertFalse(session.isLoggedIn());
		session.login("User", wrong.toCharArray());
		token.signUpdate(data, session);
		assertEquals(143373, code(assertThrows(CryptoTI_Exception.class, () -> token.signFinal(session))));
	}

	@Test
	void handlerCreatesAPkcs7SignatureThatVerifies() throws Exception
	{
		CSSignatureHandler3 handler = new CSSignatureHandler3(new Settings());
		assertEquals(ResultCodes.OK, handler.initialise().getResultCode());
		assertEquals(ResultCodes.OK, handler.logIn(CSSignatureHandlerInterface.AuthenticationType.SMS, "ALICE", "secret-password").getResultCode());
		assertEquals(ResultCodes.OK, handler.initialiseSigning().getResultCode());
		// logging out drops the pending signing job, so the next login can start its own
		assertEquals(ResultCodes.OK, handler.logOut().getResultCode());
		assertEquals(ResultCodes.OK, handler.logIn(CSSignatureHandlerInterface.AuthenticationType.SMS, "ALICE", "secret-password").getResultCode());
		assertEquals(ResultCodes.OK, handler.initialiseSigning().getResultCode());
		byte[] document = "A document to sign.".getBytes();
		SignatureResult result = handler.createSignature(server.getLastSmsCode(), document, true);
		assertEquals(ResultCodes.OK, result.getResultCode(), result.getErrorDescription());

		CMSSignedData signed = new CMSSignedData(result.getSignature());
		assertArrayEquals(document, (byte[]) signed.getSignedContent().getContent());
		SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
		Collection<X509CertificateHolder> certificates = signed.getCertificates().getMatches(signer.getSID());
		assertEquals(1, certificates.size());
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificates.iterator().next())));

		assertEquals(ResultCodes.ERROR_SIGNING_NOT_INITIALISED, handler.createSignature("123456", document, false).getResultCode());
		assertEquals(ResultCodes.ERROR_INCORRECT_AUTHENTICATION,
				handler.logIn(CSSignatureHandlerInterface.AuthenticationType.SMS, "ALICE", "nope").getResultCode());
	}

	@Test
	void protectedStateKeepsThePasswordAndTakesAFreshSaltOnEachStore() throws Exception
	{
		SignerCommandLayer cl = SignerCommandLayer.getInstance();
		cl.initialise(new ServletInputOutputStream(new Settings().getSignerURL()));
		cl.logOn("bob", "pässwort", 0);
		cl.getChallenge();
		cl.answerChallenge((String) null);
		assertEquals("pässwort", cl.getPassword(null));
		cl.protect("unlock");
		assertThrows(CustCommException.class, () -> cl.logOn("bob", "other", 0));
		assertEquals("pässwort", cl.getPassword("unlock"));

		byte[] before = cl.exportState();
		assertEquals(1, cl.getKeyPairs("unlock").length);
		byte[] after = cl.exportState();
		// the password field, a length int then 40 bytes, holds the same password under a new salt
		assertFalse(Arrays.equals(Arrays.copyOf(before, 44), Arrays.copyOf(after, 44)));
		cl.changeUnlockCode("unlock", "other-code");
		assertEquals("pässwort", cl.getPassword("other-code"));
		assertEquals(1, cl.getKeyPairs("other-code").length);
	}
}
