/*
 * Stand-in for the remote signing server, Signer 4 user protocol: a TCP server on 127.0.0.1
 * (signer://127.0.0.1:port) that speaks the protocol of com.evvitec.signer for real, with the
 * SDK's own classes (UserProtocol and its messages, ClientSrp's group arithmetic,
 * KeyStateHandler, the tags): SRP logon against the users it holds (salt and verifier), sessions,
 * the encrypted commands on RSA keys it makes at start (raw RSA for DO_OPERATION, PKCS#12 for
 * export), policies and keys, an SMS second factor whose one-time code it prints, and the
 * anonymous PING and GET_KEYS. It writes the prefs file (g, N) the client reads.
 * Usage: java signerstub.Signer4Server host port prefsFile [user password]
 */
package signerstub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

import com.evvitec.signer.api.common.types.AuthenticationLevel;
import com.evvitec.signer.api.common.types.KeyLevel;
import com.evvitec.signer.api.user.errors.UserErrorCodes;
import com.evvitec.signer.api.user.message.AnonCommand;
import com.evvitec.signer.api.user.message.AnonCommandType;
import com.evvitec.signer.api.user.message.AnonResponse;
import com.evvitec.signer.api.user.message.MainCommand;
import com.evvitec.signer.api.user.message.MainResponse;
import com.evvitec.signer.api.user.message.SRPCommand;
import com.evvitec.signer.api.user.message.SRPResponse;
import com.evvitec.signer.api.user.message.UserCommand;
import com.evvitec.signer.api.user.message.UserCommandType;
import com.evvitec.signer.api.user.message.UserResponse;
import com.evvitec.signer.api.user.protocol.UserProtocol;
import com.evvitec.signer.sdk.user.crypto.ClientSrp;
import com.evvitec.signer.sdk.user.crypto.DecryptFailedException;
import com.evvitec.signer.sdk.user.crypto.KeyStateHandler;
import com.evvitec.signer.sdk.user.crypto.UserProtocolCommandTag;
import com.evvitec.signer.sdk.user.crypto.UserProtocolResponseTag;
import com.evvitec.signer.sdk.user.utils.AuthenticatorUtils;

public class Signer4Server
{
	/** Where the last SMS code is written, besides the server's output. */
	public static final Path SMS_FILE = Path.of(System.getProperty("java.io.tmpdir"), "signer4-stub-sms.txt");

	private static final String TOKEN_TYPE = "SMS";
	private static final String TOKEN_SERIAL = "SMS-0001";

	private static final class Key
	{
		long id;
		KeyPair keyPair;
		byte[] certificate;
		String displayText;
		byte[] pin;
	}

	private static final class Policy
	{
		long id;
		String name;
		AuthenticationLevel authLevel;
		boolean canSign;
		boolean canDecrypt;
		final List<Key> keys = new ArrayList<Key>();
	}

	private static final class Account
	{
		byte[] salt;
		BigInteger verifier;
		final List<Policy> policies = new ArrayList<Policy>();
	}

	private static final class Session
	{
		Account account;
		KeyStateHandler ksh;
		byte level = 1;
		String smsCode;
	}

	private final SecureRandom random = new SecureRandom();
	private final ClientSrp group;
	private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	private final Map<Long, Session> sessions = new ConcurrentHashMap<Long, Session>();
	private final ServerSocket serverSocket;
	private final UserProtocol protocol = new UserProtocol();
	private long nextId = 1;
	private volatile String lastSmsCode;

	/** Listens on host:port and writes the prefs file with the SRP group. */
	public Signer4Server(String host, int port, Path prefsFile) throws Exception
	{
		KeyPairGenerator dh = KeyPairGenerator.getInstance("DH");
		dh.initialize(2048);
		DHParameterSpec params = ((DHPublicKey) dh.generateKeyPair().getPublic()).getParams();
		group = new ClientSrp(params.getP().toByteArray(), params.getG().toByteArray());
		java.util.HexFormat hex = java.util.HexFormat.of();
		Files.writeString(prefsFile, "N=" + hex.formatHex(group.pad(params.getP())) + "\ng=" + hex.formatHex(params.getG().toByteArray()) + "\n");
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName(host));
	}

	public int getPort()
	{
		return serverSocket.getLocalPort();
	}

	public String getLastSmsCode()
	{
		return lastSmsCode;
	}

	/** Adds a user with one policy that may sign and decrypt, holding one key made now. */
	public synchronized void addUser(String user, String password) throws Exception
	{
		Account account = new Account();
		account.salt = new byte[16];
		random.nextBytes(account.salt);
		account.verifier = verifier(account.salt, group.createPasswordHash(password.toCharArray()));
		Policy policy = new Policy();
		policy.id = nextId++;
		policy.name = "Signature and decryption";
		policy.authLevel = AuthenticationLevel.PASSWORD;
		policy.canSign = true;
		policy.canDecrypt = true;
		policy.keys.add(newKey(null));
		account.policies.add(policy);
		accounts.put(user, account);
	}

	private BigInteger verifier(byte[] salt, byte[] srpHash)
	{
		return group.getG().modPow(ClientSrp.exponent(salt, srpHash), group.getN());
	}

	private synchronized Key newKey(byte[] pin) throws Exception
	{
		KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
		rsa.initialize(2048);
		Key key = new Key();
		key.id = nextId++;
		key.keyPair = rsa.generateKeyPair();
		key.pin = pin;
		return key;
	}

	public void start()
	{
		Thread acceptor = new Thread(() -> {
			while (!serverSocket.isClosed())
			{
				try
				{
					Socket socket = serverSocket.accept();
					Thread connection = new Thread(() -> serve(socket), "signer4-connection");
					connection.setDaemon(true);
					connection.start();
				}
				catch (IOException e)
				{
					// closed
				}
			}
		}, "signer4-acceptor");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void stop() throws IOException
	{
		serverSocket.close();
	}

	private void serve(Socket socket)
	{
		try (Socket s = socket)
		{
			UserCommand command;
			while ((command = protocol.deserializeCommand(s.getInputStream())) != null)
			{
				protocol.serializeResponse(s.getOutputStream(), handle(command));
			}
		}
		catch (Exception e)
		{
			// the connection ends
		}
	}

	private UserResponse handle(UserCommand command) throws Exception
	{
		switch (command.getType())
		{
		case UserCommand.SRP:
			return logon(SRPCommand.fromUserCommand(command));
		case UserCommand.MAIN:
			return main(MainCommand.fromUserCommand(command));
		default:
			AnonCommand anon = AnonCommand.fromUserCommand(command);
			if (anon.getCommandType() == AnonCommandType.PING)
				return new AnonResponse(UserErrorCodes.OK, null);
			Account account = accounts.get(anon.getUsername());
			if (account == null)
				return new AnonResponse(UserErrorCodes.UNKNOWN_USER, null);
			Fields out = new Fields();
			writePolicies(account, out);
			return new AnonResponse(UserErrorCodes.OK, out.toByteArray());
		}
	}

	/** SRP-6a, the server side: B = k v + g^b, S = (A v^u)^b. */
	private UserResponse logon(SRPCommand command) throws Exception
	{
		Account account = accounts.get(command.getUser());
		BigInteger N = group.getN();
		BigInteger A = new BigInteger(1, command.getBigA());
		if (account == null || A.mod(N).signum() == 0)
			return new SRPResponse(UserErrorCodes.UNKNOWN_USER, 0, SRPResponse.SrpType.SHA256_PASSWORD, command.getVersion(), new byte[0],
					new byte[0], false, false, false);
		BigInteger b = new BigInteger(256, random).setBit(255);
		BigInteger B = group.multiplier().multiply(account.verifier).add(group.getG().modPow(b, N)).mod(N);
		byte[] bigB = group.pad(B);
		BigInteger u = group.scramble(command.getBigA(), bigB);
		BigInteger S = A.multiply(account.verifier.modPow(u, N)).modPow(b, N);
		Session session = new Session();
		session.account = account;
		session.ksh = new KeyStateHandler(group.sessionKey(S));
		long sessionId = random.nextLong() & Long.MAX_VALUE | 1;
		sessions.put(sessionId, session);
		return new SRPResponse(UserErrorCodes.OK, sessionId, SRPResponse.SrpType.SHA256_PASSWORD, command.getVersion(), bigB, account.salt,
				true, false, false);
	}

	private UserResponse main(MainCommand command) throws Exception
	{
		Session session = sessions.get(command.getSessionId());
		if (session == null)
			return new MainResponse(UserErrorCodes.NOT_LOGGED_IN, null);
		Map<Short, byte[]> fields;
		try
		{
			fields = readFields(session.ksh.getVerifiedCommand(command.getEncryptedContent()));
		}
		catch (DecryptFailedException e)
		{
			sessions.remove(command.getSessionId());
			return new MainResponse(UserErrorCodes.AUTHENTICATION_FAILED_FORCED_LOGOFF, null);
		}
		UserCommandType type = UserCommandType.fromByte(fields.get(UserProtocolCommandTag.COMMAND_ID.getValue())[0]);
		Fields out = new Fields();
		byte[] newSecret = null;
		UserErrorCodes code = UserErrorCodes.OK;
		Fields body = new Fields();
		synchronized (session.account)
		{
			switch (type == null ? UserCommandType.NOOP : type)
			{
			case LOGOFF:
				sessions.remove(command.getSessionId());
				session.level = 0;
				break;
			case NOOP:
				if (type == null)
					code = UserErrorCodes.UNKNOWN_COMMAND;
				break;
			case ACTIVATE_ACCOUNT:
				session.account.verifier = verifier(session.account.salt, bytes(fields, UserProtocolCommandTag.SHA256_PASSWORD_HASH));
				break;
			case CHANGE_PASSWORD:
				if (!verifier(session.account.salt, bytes(fields, UserProtocolCommandTag.PREVIOUS_SHA256_PASSWORD_HASH))
						.equals(session.account.verifier))
				{
					code = UserErrorCodes.AUTHENTICATION_FAILED;
					break;
				}
				session.account.verifier = verifier(session.account.salt, bytes(fields, UserProtocolCommandTag.SHA256_PASSWORD_HASH));
				break;
			case GET_KEYS:
				writePolicies(session.account, body);
				break;
			case CREATE_NEW_KEY:
				Policy policy = policy(session.account, number(fields, UserProtocolCommandTag.POLICY_ID));
				if (policy == null)
					code = UserErrorCodes.POLICY_NOT_FOUND;
				else
					policy.keys.add(newKey(fields.get(UserProtocolCommandTag.SHA256_PASSWORD_DERIVED_KEY.getValue())));
				break;
			case SET_CERTIFICATE:
				Key key = key(session.account, number(fields, UserProtocolCommandTag.KEY_ID));
				if (key == null)
				{
					code = UserErrorCodes.KEY_NOT_FOUND;
					break;
				}
				key.certificate = bytes(fields, UserProtocolCommandTag.CERTIFICATE);
				key.displayText = new String(bytes(fields, UserProtocolCommandTag.CERTIFICATE_DISPLAY_TEXT), StandardCharsets.UTF_8);
				break;
			case EXPORT_KEY:
				Key exported = key(session.account, number(fields, UserProtocolCommandTag.KEY_ID));
				if (exported == null)
				{
					code = UserErrorCodes.KEY_NOT_FOUND;
					break;
				}
				body.add(UserProtocolResponseTag.EXPORTED_KEY, pkcs12(exported,
						new String(bytes(fields, UserProtocolCommandTag.EXPORT_KEY_FILE_PASSWORD), StandardCharsets.UTF_8)));
				break;
			case DO_OPERATION:
				code = operation(session, fields, body);
				break;
			case LIST_TOKENS:
				body.add(UserProtocolResponseTag.TOKEN_TYPES_LIST, TOKEN_TYPE.getBytes(StandardCharsets.UTF_8));
				body.add(UserProtocolResponseTag.TOKEN_SERIAL_LIST, TOKEN_SERIAL.getBytes(StandardCharsets.UTF_8));
				break;
			case GET_CHALLENGE:
				session.smsCode = String.format("%06d", random.nextInt(1000000));
				lastSmsCode = session.smsCode;
				System.out.println("SMS: " + session.smsCode);
				Files.writeString(SMS_FILE, session.smsCode);
				body.add(UserProtocolResponseTag.AUTHENTICATION_CHALLENGE_ID, ("sms-" + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
				break;
			case ESCALATE:
				byte[] credentials = bytes(fields, UserProtocolCommandTag.TOKEN_CREDENTIALS);
				String otp = new String(credentials, 0, Math.max(0, credentials.length - 32), StandardCharsets.UTF_8);
				if (session.smsCode == null || !session.smsCode.equals(otp))
				{
					code = UserErrorCodes.AUTHENTICATION_FAILED;
					break;
				}
				session.smsCode = null;
				session.level = 2;
				newSecret = AuthenticatorUtils.getKeyMaterial(otp,
						java.util.Arrays.copyOfRange(credentials, credentials.length - 32, credentials.length));
				break;
			}
		}
		out.addInt(UserProtocolResponseTag.RETURN_CODE, code.getCode());
		out.addByte(UserProtocolResponseTag.SESSION_AUTH_LEVEL, session.level);
		out.append(body);
		byte[] encrypted = session.ksh.encryptResponse(out.toByteArray());
		if (newSecret != null)
			session.ksh.updateSrpSecret(newSecret);
		return new MainResponse(UserErrorCodes.OK, encrypted);
	}

	/** The raw private-key operation on blinded data. */
	private UserErrorCodes operation(Session session, Map<Short, byte[]> fields, Fields body)
	{
		long keyId = number(fields, UserProtocolCommandTag.KEY_ID);
		Key key = key(session.account, keyId);
		if (key == null)
			return UserErrorCodes.KEY_NOT_FOUND;
		Policy policy = policyOf(session.account, key);
		boolean isSignature = bytes(fields, UserProtocolCommandTag.IS_SIGNATURE)[0] != 0;
		if (isSignature ? !policy.canSign : !policy.canDecrypt)
			return UserErrorCodes.OPERATION_NOT_ALLOWED;
		if (policy.authLevel == AuthenticationLevel.TWO_FACTOR && session.level < 2)
			return UserErrorCodes.INSUFFICIENT_AUTHENTICATION;
		if (key.pin != null && !java.util.Arrays.equals(key.pin, fields.get(UserProtocolCommandTag.SHA256_PASSWORD_DERIVED_KEY.getValue())))
			return UserErrorCodes.AUTHENTICATION_FAILED;
		RSAPrivateKey privateKey = (RSAPrivateKey) key.keyPair.getPrivate();
		BigInteger result = new BigInteger(1, bytes(fields, UserProtocolCommandTag.SIGNATURE_DATA)).modPow(privateKey.getPrivateExponent(),
				privateKey.getModulus());
		body.add(UserProtocolResponseTag.SIGNATURE, result.toByteArray());
		return UserErrorCodes.OK;
	}

	private byte[] pkcs12(Key key, String password) throws Exception
	{
		Certificate certificate = key.certificate != null
				? CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(key.certificate))
				: SignerKey.selfSigned(key.keyPair, "Key " + key.id);
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		store.setKeyEntry("key", key.keyPair.getPrivate(), password.toCharArray(), new Certificate[] { certificate });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		store.store(out, password.toCharArray());
		return out.toByteArray();
	}

	private static Policy policy(Account account, long id)
	{
		for (Policy p : account.policies)
			if (p.id == id)
				return p;
		return null;
	}

	private static Key key(Account account, long id)
	{
		for (Policy p : account.policies)
			for (Key k : p.keys)
				if (k.id == id)
					return k;
		return null;
	}

	private static Policy policyOf(Account account, Key key)
	{
		for (Policy p : account.policies)
			if (p.keys.contains(key))
				return p;
		return null;
	}

	/** The policy list, the last field of a response. */
	private static void writePolicies(Account account, Fields out)
	{
		Fields list = new Fields();
		for (Policy p : account.policies)
		{
			list.addLong(UserProtocolResponseTag.POLICY_ID, p.id);
			list.add(UserProtocolResponseTag.POLICY_NAME, p.name.getBytes(StandardCharsets.UTF_8));
			list.addByte(UserProtocolResponseTag.POLICY_AUTH_LEVEL, p.authLevel.getNetworkByte());
			list.addByte(UserProtocolResponseTag.POLICY_KEY_LEVEL, KeyLevel.SOFTWARE.getNetworkByte());
			list.addByte(UserProtocolResponseTag.POLICY_CAN_SIGN, (byte) (p.canSign ? 1 : 0));
			list.addByte(UserProtocolResponseTag.POLICY_CAN_DECRYPT, (byte) (p.canDecrypt ? 1 : 0));
			list.addByte(UserProtocolResponseTag.POLICY_ENABLED, (byte) 1);
			Fields keys = new Fields();
			for (Key k : p.keys)
			{
				Fields entry = new Fields();
				entry.addLong(UserProtocolResponseTag.KEY_ID, k.id);
				entry.add(UserProtocolResponseTag.KEY_PUBLIC_KEY, k.keyPair.getPublic().getEncoded());
				if (k.certificate != null)
				{
					Fields certificate = new Fields();
					certificate.add(UserProtocolResponseTag.KEY_CERT_BYTES, k.certificate);
					certificate.add(UserProtocolResponseTag.KEY_CERT_DISPLAY_TEXT, k.displayText.getBytes(StandardCharsets.UTF_8));
					entry.container(UserProtocolResponseTag.KEY_CERTIFICATE, certificate);
				}
				keys.container(UserProtocolResponseTag.KEY_ENTRY, entry);
			}
			list.container(UserProtocolResponseTag.KEY_LIST, keys);
		}
		out.container(UserProtocolResponseTag.POLICY_LIST, list);
	}

	/** The tag-length-value fields of a response: a short tag, an int length, the value. */
	private static final class Fields
	{
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		private final DataOutputStream out = new DataOutputStream(bytes);

		void add(UserProtocolResponseTag tag, byte[] value)
		{
			header(tag, value.length);
			bytes.write(value, 0, value.length);
		}

		void addInt(UserProtocolResponseTag tag, int value)
		{
			add(tag, java.nio.ByteBuffer.allocate(4).putInt(value).array());
		}

		void addLong(UserProtocolResponseTag tag, long value)
		{
			add(tag, java.nio.ByteBuffer.allocate(8).putLong(value).array());
		}

		void addByte(UserProtocolResponseTag tag, byte value)
		{
			add(tag, new byte[] { value });
		}

		/** A tag and length that cover the fields that follow. */
		void container(UserProtocolResponseTag tag, Fields inner)
		{
			byte[] value = inner.toByteArray();
			header(tag, value.length);
			bytes.write(value, 0, value.length);
		}

		void append(Fields other)
		{
			byte[] value = other.toByteArray();
			bytes.write(value, 0, value.length);
		}

		private void header(UserProtocolResponseTag tag, int length)
		{
			try
			{
				out.writeShort(tag.getValue());
				out.writeInt(length);
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e);
			}
		}

		byte[] toByteArray()
		{
			return bytes.toByteArray();
		}
	}

	/** Reads a command's tag-length-value fields. */
	private static Map<Short, byte[]> readFields(byte[] command) throws IOException
	{
		Map<Short, byte[]> fields = new HashMap<Short, byte[]>();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(command));
		while (in.available() > 0)
		{
			short tag = in.readShort();
			byte[] value = new byte[in.readInt()];
			in.readFully(value);
			fields.put(tag, value);
		}
		return fields;
	}

	private static byte[] bytes(Map<Short, byte[]> fields, UserProtocolCommandTag tag)
	{
		byte[] value = fields.get(tag.getValue());
		return value == null ? new byte[0] : value;
	}

	private static long number(Map<Short, byte[]> fields, UserProtocolCommandTag tag)
	{
		byte[] value = bytes(fields, tag);
		return value.length == 8 ? java.nio.ByteBuffer.wrap(value).getLong() : -1;
	}

	public static void main(String[] args) throws Exception
	{
		Signer4Server server = new Signer4Server(args[0], Integer.parseInt(args[1]), Path.of(args[2]));
		String user = args.length > 4 ? args[3] : "alice";
		String password = args.length > 4 ? args[4] : "secret-password";
		server.addUser(user, password);
		server.start();
		System.out.println("Signer 4 stand-in on signer://" + args[0] + ":" + server.getPort() + ", prefs in " + args[2] + ", user " + user
				+ ", SMS codes in " + SMS_FILE);
		Thread.currentThread().join();
	}
}
