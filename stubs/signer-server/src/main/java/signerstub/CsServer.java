/*
 * Stand-in for the remote signing server, CS protocol 3: a small HTTP server on 127.0.0.1 that
 * speaks the protocol of com.evvitec.ss.customer for real, with the client's own classes
 * (AuthUtils, Utils). Users log on with their password (and an SMS code printed by this server
 * when the logon asks for SMS); commands are decrypted and answered: the key list, the
 * certificate, PKCS#1 signing with the key made at start, password change, log-off and the
 * anonymous ping. GET .../version answers "4.0".
 * Usage: java signerstub.CsServer host port [user password]
 */
package signerstub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.evvitec.ss.customer.AuthUtils;
import com.evvitec.ss.customer.CustCommException;
import com.evvitec.ss.customer.Tags;
import com.evvitec.ss.customer.Utils;
import com.evvitec.sydaren.signinglibrary.CSSignatureHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CsServer
{
	/** Where the last SMS code is written, besides the server's output. */
	public static final Path SMS_FILE = Path.of(System.getProperty("java.io.tmpdir"), "signer-stub-sms.txt");

	private static final int KEY_ID = 1;

	/** The state of one HTTP session. */
	private static final class Session
	{
		AuthUtils auth;
		String user;
		boolean encryptResults;
	}

	private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
	private final Map<Integer, Session> sessions = new ConcurrentHashMap<Integer, Session>();
	private final SecureRandom random = new SecureRandom();
	private final SignerKey key;
	private final HttpServer http;
	private volatile String lastSmsCode;

	public CsServer(String host, int port) throws Exception
	{
		key = new SignerKey("CS Stand-in Signer");
		http = HttpServer.create(new InetSocketAddress(host, port), 0);
		http.createContext("/", this::handle);
	}

	/** User names are kept upper-cased, as the adapter sends them. */
	public void addUser(String user, String password)
	{
		passwords.put(user.toUpperCase(), password);
	}

	public void start()
	{
		http.start();
	}

	public void stop()
	{
		http.stop(0);
	}

	public int getPort()
	{
		return http.getAddress().getPort();
	}

	public java.security.cert.X509Certificate getCertificate()
	{
		return key.certificate;
	}

	/** @return the code of the last SMS "sent" */
	public String getLastSmsCode()
	{
		return lastSmsCode;
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			byte[] response;
			if ("GET".equals(exchange.getRequestMethod()))
			{
				response = "4.0".getBytes(StandardCharsets.US_ASCII);
				exchange.getResponseHeaders().set("Content-Type", "text/plain");
			}
			else
			{
				response = post(exchange.getRequestBody().readAllBytes());
				exchange.getResponseHeaders().set("Content-Type", "java-internal/bytearray");
			}
			exchange.sendResponseHeaders(200, response.length);
			exchange.getResponseBody().write(response);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		}
		finally
		{
			exchange.close();
		}
	}

	/** One exchange: the HTTP-session id, then one frame. */
	private byte[] post(byte[] request) throws Exception
	{
		InputStream in = new ByteArrayInputStream(request);
		int httpId = Utils.readInt(in);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (httpId == 0)
		{
			do
			{
				httpId = random.nextInt();
			}
			while (httpId == 0);
			Utils.writeInt(httpId, out);
		}
		Session session = sessions.computeIfAbsent(httpId, id -> new Session());
		int length = Utils.readInt(in);
		byte[] frame;
		if ((length & 0x80000000) != 0)
		{
			frame = anonymous(in.readNBytes(length & 0x7fffffff));
		}
		else
		{
			byte[] body = in.readNBytes(length);
			frame = body.length > 0 && body[0] == 0 ? command(session, body) : logon(session, Arrays.copyOfRange(request, 4, request.length), body);
		}
		Utils.writeInt(frame.length, out);
		out.write(frame);
		return out.toByteArray();
	}

	private static void expect(InputStream in, int tag) throws IOException
	{
		int read = in.read();
		if (read != tag)
			throw new IOException("Expected tag " + tag + " but read " + read);
	}

	private static void writeVersion(ByteArrayOutputStream out)
	{
		out.write(Tags.CustComm_Protocol_Tag_Version);
		out.write(3);
		out.write(0);
		out.write(0);
		out.write(0);
	}

	private byte[] logon(Session session, byte[] requestFrame, byte[] body) throws Exception
	{
		InputStream in = new ByteArrayInputStream(body);
		expect(in, Tags.CustComm_Protocol_Tag_Version);
		in.readNBytes(4);
		expect(in, Tags.CustComm_Protocol_Tag_UserName);
		String user = Utils.readString(in);
		expect(in, Tags.CustComm_Protocol_Tag_ClientNonce);
		byte[] cnonce = Utils.readByteArray(in);
		expect(in, Tags.CustComm_Protocol_Tag_POP);
		int pop = in.read();
		int tag = in.read();
		if (tag == Tags.CustComm_Protocol_Tag_OTP)
		{
			Utils.readString(in);
			tag = in.read();
		}
		if (tag != Tags.CustComm_Protocol_Tag_AuthSpec)
			throw new IOException("Missing authentication specification");
		int spec = Utils.readInt(in);

		String password = passwords.get(user.toUpperCase());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeVersion(out);
		out.write(Tags.CustComm_Protocol_Tag_Status);
		boolean secondFactorKnown = (spec & (0x20 | 0x100)) == 0;
		if (password == null || !secondFactorKnown || (byte) pop != proofOfPossession(user, password, cnonce))
		{
			Utils.writeInt(Tags.CustComm_Protocol_Status_FAIL, out);
			out.write(Tags.CustComm_Protocol_Tag_Parameter);
			Utils.writeInt(0, out);
			sessions.values().remove(session);
			return out.toByteArray();
		}
		Utils.writeInt(Tags.CustComm_Protocol_Status_OK, out);
		int sessionId = random.nextInt() & 0x7fffffff;
		out.write(Tags.CustComm_Protocol_Tag_ServerSessionID);
		Utils.writeInt(sessionId, out);
		out.write(Tags.CustComm_Protocol_Tag_ServerNonce);
		byte[] snonce = new byte[20];
		random.nextBytes(snonce);
		out.write(snonce);
		out.write(Tags.CustComm_Protocol_Tag_LastTransaction);
		Utils.writeString("", out);
		out.write(Tags.CustComm_Protocol_Tag_PasswordExpiration);
		Utils.writeInt(90, out);
		out.write(Tags.CustComm_Protocol_Tag_Role);
		Utils.writeInt(1, out);
		out.write(Tags.CustComm_Protocol_Tag_Challenge);
		Utils.writeInt(0, out);
		out.write(Tags.CustComm_Protocol_Tag_Parameter);
		Utils.writeInt(0, out);
		byte[] response = out.toByteArray();

		// the expected answer to the challenge: the SMS code, or nothing
		String answer = "";
		if ((spec & 0x10) != 0)
		{
			answer = String.format("%06d", random.nextInt(1000000));
			lastSmsCode = answer;
			System.out.println("SMS to " + user + ": " + answer);
			Files.writeString(SMS_FILE, answer);
		}

		// the same state as the client: from the request, the framed response and the answer
		AuthUtils auth = new AuthUtils();
		auth.setSessionID(sessionId);
		auth.init(AuthUtils.hash(AuthUtils.concat(Utils.toByteArray(user, false), Utils.toByteArray(password, false))), requestFrame);
		ByteArrayOutputStream framed = new ByteArrayOutputStream();
		Utils.writeInt(response.length, framed);
		framed.write(response);
		auth.perturb(framed.toByteArray());
		auth.perturb(Utils.toByteArray(answer, false));
		auth.PRF();
		session.auth = auth;
		session.user = user.toUpperCase();
		session.encryptResults = (spec & 0x80) != 0;
		return response;
	}

	private static byte proofOfPossession(String user, String password, byte[] cnonce) throws CustCommException
	{
		byte[] b0 = AuthUtils.hash(AuthUtils.concat(user.getBytes(), password.getBytes()));
		byte[] b1 = new byte[1 + cnonce.length];
		b1[0] = b0[0];
		System.arraycopy(cnonce, 0, b1, 1, cnonce.length);
		return AuthUtils.hash(b1)[0];
	}

	private byte[] command(Session session, byte[] body) throws Exception
	{
		InputStream in = new ByteArrayInputStream(body);
		in.read();
		Utils.readInt(in);
		int tag = in.read();
		if (tag == Tags.CustComm_Protocol_Tag_SessionKey)
			return refuse(session, 7, "Session keys are not supported");
		if (tag != Tags.CustComm_Protocol_Tag_Request)
			throw new IOException("Missing request");
		byte[] encrypted = Utils.readByteArray(in);
		if (session.auth == null)
			return refuse(session, 6, "Not logged on");
		byte[] command;
		try
		{
			command = session.auth.decrypt(encrypted);
		}
		catch (CustCommException e)
		{
			return refuse(session, 6, "Authentication failed");
		}
		byte[] result = execute(session, command);
		if (session.encryptResults)
			result = session.auth.encrypt(result);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Utils.writeByteArray(result, out);
		return out.toByteArray();
	}

	/** An unencrypted error that ends the logon: the length of the result has its top bit set. */
	private byte[] refuse(Session session, int code, String text) throws IOException
	{
		sessions.values().remove(session);
		byte[] result = result(code, text, new byte[] { 0 });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Utils.writeInt(result.length | 0x80000000, out);
		out.write(result);
		return out.toByteArray();
	}

	private byte[] anonymous(byte[] body) throws Exception
	{
		InputStream in = new ByteArrayInputStream(body);
		expect(in, Tags.CustComm_Protocol_Tag_Version);
		in.readNBytes(4);
		int tag = in.read();
		if (tag == Tags.CustComm_Protocol_Tag_UserName)
		{
			Utils.readString(in);
			tag = in.read();
		}
		if (tag != Tags.CustComm_Protocol_Tag_Anonymous)
			throw new IOException("Missing anonymous command");
		int number = Utils.readInt(in);
		readTags(in);
		byte[] result = number == Tags.CustComm_Command_PING ? result(0, null, new byte[] { 0 })
				: result(Tags.CustComm_ErrorCode_COMMANDERROR, "Command " + number + " needs a logon", new byte[] { 0 });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeVersion(out);
		Utils.writeByteArray(result, out);
		return out.toByteArray();
	}

	/** Reads a command's tag/value pairs up to the end tag. */
	private static Map<Integer, Object> readTags(InputStream in) throws IOException
	{
		Map<Integer, Object> values = new HashMap<Integer, Object>();
		int tag;
		while ((tag = in.read()) > 0)
		{
			switch (tag)
			{
			case Tags.CustComm_Attribute_DOPADOID:
			case Tags.CustComm_Attribute_ISHASH:
				values.put(tag, in.read() == 1);
				break;
			case Tags.CustComm_Attribute_KEYPAIR:
				values.put(tag, Utils.readInt(in));
				break;
			case Tags.CustComm_Attribute_HASH:
			case Tags.CustComm_Attribute_CERTIFICATE:
			case Tags.CustComm_Attribute_MESSAGE:
				values.put(tag, Utils.readByteArray(in));
				break;
			default:
				values.put(tag, Utils.readString(in));
			}
		}
		return values;
	}

	/** A result: 01 code [02 text] 00, then the body. */
	private static byte[] result(int code, String text, byte[] body) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(Tags.CustComm_Tag_ECTAG);
		Utils.writeInt(code, out);
		if (text != null)
		{
			out.write(Tags.CustComm_Tag_ERRORTAG);
			Utils.writeString(text, out);
		}
		out.write(Tags.CustComm_Tag_ENDTAG);
		out.write(body);
		return out.toByteArray();
	}

	private byte[] execute(Session session, byte[] command) throws Exception
	{
		InputStream in = new ByteArrayInputStream(command);
		int number = Utils.readInt(in);
		Map<Integer, Object> values = readTags(in);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		switch (number)
		{
		case Tags.CustComm_Command_REQPLIST:
			body.write(Tags.CustComm_Attribute_KEYPAIRID);
			Utils.writeInt(KEY_ID, body);
			body.write(Tags.CustComm_Attribute_EXPIRATIONDATE);
			Utils.writeDate(key.certificate.getNotAfter(), body);
			body.write(Tags.CustComm_Attribute_KEYPOLICY);
			Utils.writeInt(1, body);
			break;
		case Tags.CustComm_Command_GETCERTIFICATE:
			if (!Integer.valueOf(KEY_ID).equals(values.get(Tags.CustComm_Attribute_KEYPAIR)))
				return result(Tags.CustComm_ErrorCode_INPUTERROR, "Unknown key pair", new byte[] { 0 });
			body.write(Tags.CustComm_Attribute_CERTIFICATE);
			Utils.writeByteArray(key.certificate.getEncoded(), body);
			break;
		case Tags.CustComm_Command_HANDLEREQ_PKCS1:
			if (!passwords.get(session.user).equals(values.get(Tags.CustComm_Attribute_PASSWORD)))
				return result(Tags.CustComm_ErrorCode_AUTHENTICATIONERROR, "Bad password proof", new byte[] { 0 });
			byte[] hash = (byte[]) values.get(Tags.CustComm_Attribute_HASH);
			if (Boolean.TRUE.equals(values.get(Tags.CustComm_Attribute_DOPADOID)))
				hash = AuthUtils.concat(digestInfoPrefix((String) values.get(Tags.CustComm_Attribute_HASHALGO)), hash);
			Signature rsa = Signature.getInstance("NONEwithRSA");
			rsa.initSign(key.keyPair.getPrivate());
			rsa.update(hash);
			body.write(Tags.CustComm_Attribute_SIGNATURE);
			Utils.writeByteArray(rsa.sign(), body);
			break;
		case Tags.CustComm_Command_CHANGEPASSWORD:
			if (!passwords.get(session.user).equals(values.get(Tags.CustComm_Attribute_OLDPASSWORD)))
				return result(Tags.CustComm_ErrorCode_AUTHENTICATIONERROR, "Bad password", new byte[] { 0 });
			passwords.put(session.user, (String) values.get(Tags.CustComm_Attribute_NEWPASSWORD));
			break;
		case Tags.CustComm_Command_LOGOFF:
			sessions.values().remove(session);
			break;
		default:
			return result(Tags.CustComm_ErrorCode_COMMANDERROR, "Unsupported command " + number, new byte[] { 0 });
		}
		body.write(Tags.CustComm_Tag_ENDTAG);
		return result(0, null, body.toByteArray());
	}

	private static byte[] digestInfoPrefix(String hashAlgorithm)
	{
		if ("SHA256".equalsIgnoreCase(hashAlgorithm))
			return CSSignatureHandler.OID_SHA256;
		if ("MD5".equalsIgnoreCase(hashAlgorithm))
			return CSSignatureHandler.OID_MD5;
		return CSSignatureHandler.OID_SHA1;
	}

	public static void main(String[] args) throws Exception
	{
		CsServer server = new CsServer(args[0], Integer.parseInt(args[1]));
		String user = args.length > 3 ? args[2] : "ALICE";
		String password = args.length > 3 ? args[3] : "secret-password";
		server.addUser(user, password);
		server.start();
		System.out.println("CS signing server stand-in on http://" + args[0] + ":" + server.getPort() + "/signer, user " + user
				+ ", SMS codes in " + SMS_FILE);
	}
}
