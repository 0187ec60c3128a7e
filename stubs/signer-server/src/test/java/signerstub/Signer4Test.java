/*
 * Starts one server on a port chosen at start (0 is passed), with a temporary preferences file
 * that every client connection shares, and registers users; one more user is added inside a test
 * so that its password change touches no other test. Each test opens its own connection and logs
 * on. It then checks results locally: signatures and decryption against the key's public key, the
 * exported PKCS12 against the key's modulus, and the second factor against the SMS code the server
 * issued last.
 */
package signerstub;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.evvitec.signer.api.user.KeyEntry;
import com.evvitec.signer.api.user.PolicyEntry;
import com.evvitec.signer.api.user.errors.UserErrorCodes;
import com.evvitec.signer.sdk.user.SignerDecryption;
import com.evvitec.signer.sdk.user.SignerSignature;
import com.evvitec.signer.sdk.user.SignerUserConnection;
import com.evvitec.signer.sdk.user.SignerUserException;
import com.evvitec.signer.sdk.user.crypto.CryptoUtils;
import com.evvitec.signer.sdk.user.utils.AuthenticationToken;

/** The Signer 4 user SDK end to end against the stand-in on 127.0.0.1. */
class Signer4Test
{
	@TempDir
	static File dir;

	static Signer4Server server;
	static File prefs;

	@BeforeAll
	static void startServer() throws Exception
	{
		prefs = new File(dir, "signer.prefs");
		server = new Signer4Server("127.0.0.1", 0, prefs.toPath());
		server.addUser("alice", "secret-password");
		server.addUser("bob", "bobs-password");
		server.start();
	}

	@AfterAll
	static void stopServer() throws Exception
	{
		server.stop();
	}

	private static SignerUserConnection connection() throws Exception
	{
		SignerUserConnection connection = new SignerUserConnection("signer://127.0.0.1:" + server.getPort(), prefs, null);
		connection.connect();
		return connection;
	}

	private static SignerUserConnection logon(String user, String password) throws Exception
	{
		SignerUserConnection connection = connection();
		assertEquals(SignerUserConnection.LoginStatus.LOGGED_IN_AND_READY, connection.logon(user, password));
		return connection;
	}

	private static PublicKey publicKey(KeyEntry key) throws Exception
	{
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key.publicKey));
	}

	@Test
	void pingLogonAndLogoff() throws Exception
	{
		SignerUserConnection connection = connection();
		connection.ping();
		List<PolicyEntry> anonymous = connection.getPoliciesAnonymous("alice");
		assertEquals(1, anonymous.size());
		assertTrue(anonymous.get(0).canSign);
		assertEquals(1, anonymous.get(0).keys.size());

		connection.logon("alice", "secret-password");
		assertTrue(connection.isLoggedOn());
		connection.noop();
		assertEquals(SignerUserConnection.AuthLevel.PASSWORD_ONLY, connection.getCurrentAuthLevel());
		connection.logoff();
		assertFalse(connection.isLoggedOn());

		// a wrong password gives another SRP secret: the first command fails and ends the session
		connection.logon("alice", "wrong-password");
		SignerUserException e = assertThrows(SignerUserException.class, connection::noop);
		assertEquals(UserErrorCodes.AUTHENTICATION_FAILED_FORCED_LOGOFF, e.getErrorCode());
		assertFalse(connection.isLoggedOn());
		assertEquals(UserErrorCodes.UNKNOWN_USER,
				assertThrows(SignerUserException.class, () -> connection.logon("nobody", "whatever-pw")).getErrorCode());
		connection.disconnect();
	}

	@Test
	void policiesKeysNewKeyAndCertificate() throws Exception
	{
		SignerUserConnection connection = logon("bob", "bobs-password");
		List<PolicyEntry> policies = connection.getPolicies();
		assertEquals(1, policies.size());
		assertEquals(1, connection.getKeys().size());

		connection.createNewKey(policies.get(0), null);
		List<KeyEntry> keys = connection.getKeys();
		assertEquals(2, keys.size());
		KeyEntry created = keys.get(1);
		assertNull(created.certificateBytes);

		java.security.KeyPair pair = new java.security.KeyPair(publicKey(created), null);
		byte[] certificate = CertificateMaker.certificateFor(pair);
		connection.setCertificate(created, certificate, "Bob's signing certificate");
		KeyEntry updated = connection.getKeys().get(1);
		assertArrayEquals(certificate, updated.certificateBytes);
		assertEquals("Bob's signing certificate", updated.displayText);
		connection.logoff();
	}

	@Test
	void signsAndDecryptsWithBlinding() throws Exception
	{
		SignerUserConnection connection = logon("alice", "secret-password");
		KeyEntry key = connection.getKeys().get(0);
		byte[] document = "Document to sign".getBytes();
		byte[] signature = connection.sign(key, null, new SignerSignature(document));
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(publicKey(key));
		verifier.update(document);
		assertTrue(verifier.verify(signature));

		byte[] secret = "the secret message".getBytes();
		byte[] encrypted = CryptoUtils.rsaEncrypt(secret, (RSAPublicKey) publicKey(key));
		assertArrayEquals(secret, connection.decrypt(key, null, new SignerDecryption(encrypted)));
		connection.logoff();
	}

	@Test
	void changesPasswordAndExportsAKey() throws Exception
	{
		server.addUser("carol", "carols-password");
		SignerUserConnection connection = logon("carol", "carols-password");
		connection.changePassword("carols-password", "carols-new-password");
		connection.logoff();
		SignerUserConnection again = logon("carol", "carols-new-password");
		again.noop();

		KeyEntry key = again.getKeys().get(0);
		byte[] p12 = again.exportKey("export-password", key.keyId);
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new ByteArrayInputStream(p12), "export-password".toCharArray());
		java.security.interfaces.RSAPrivateKey privateKey = (java.security.interfaces.RSAPrivateKey) store.getKey("key", "export-password".toCharArray());
		assertEquals(((RSAPublicKey) publicKey(key)).getModulus(), privateKey.getModulus());
		again.logoff();

		SignerUserConnection old = logon("carol", "carols-password");
		assertThrows(SignerUserException.class, old::noop);
	}

	@Test
	void secondFactorRaisesTheSessionToTwoFactor() throws Exception
	{
		SignerUserConnection connection = logon("alice", "secret-password");
		assertTrue(connection.isAuthenticatorEnabled());
		List<AuthenticationToken> tokens = connection.getTokens();
		assertEquals(1, tokens.size());
		assertEquals("SMS", tokens.get(0).getTokenType());

		connection.getChallenge(tokens.get(0));
		String code = server.getLastSmsCode();
		// Chooses a code that cannot equal the issued one, so this escalation must fail.
		String wrong = code.equals("000000") ? "111111" : "000000";
		assertEquals(UserErrorCodes.AUTHENTICATION_FAILED,
				assertThrows(SignerUserException.class, () -> connection.escalate(wrong, tokens.get(0))).getErrorCode());
		assertEquals(SignerUserConnection.AuthLevel.PASSWORD_ONLY, connection.getCurrentAuthLevel());

		connection.getChallenge(tokens.get(0));
		connection.escalate(server.getLastSmsCode(), tokens.get(0));
		assertEquals(SignerUserConnection.AuthLevel.TWO_FACTOR, connection.getCurrentAuthLevel());
		connection.noop();
		connection.logoff();
	}
}
