package examples;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import lu.sydaren.cryptoti.CryptoTI_Mechanism;
import lu.sydaren.cryptoti.CryptoTI_Session;
import lu.sydaren.cryptoti.CryptoTI_Token;
import lu.sydaren.evvitec.CIC_CTI_Module;

/**
 * Example of the CryptoTI adapter for the remote signing server: logs in, signs a file with
 * SHA-256 and RSA after the SMS code, and prints the signature. The server is the one of
 * settings.signer.selector.properties (the stand-in of stubs/signer-server by default).
 * Arguments: user password file [file holding the SMS code; else it is asked on the console]
 */
public class CsSign
{
	public static void main(String[] args) throws Exception
	{
		CIC_CTI_Module module = new CIC_CTI_Module();
		module.initialise((String) null);
		module.login(args[0], args[1].toCharArray());
		// Only the first token is used; an empty list throws ArrayIndexOutOfBoundsException.
		CryptoTI_Token token = module.listTokens()[0];
		CryptoTI_Session session = token.openSession();
		CryptoTI_Mechanism sha256 = null;
		// Null entries are skipped, and the last mechanism with this name wins.
		for (CryptoTI_Mechanism mechanism : token.listMechanisms())
			if (mechanism != null && mechanism.getName().equals("CKM_SHA256_RSA_PKCS"))
				sha256 = mechanism;

		// The signature is set up before the SMS code is asked, and the login with that code comes
		// before signUpdate.
		token.signInit(null, session, sha256);
		String code;
		// The code file argument is optional: with only three arguments the code is read from the
		// console.
		if (args.length > 3)
		{
			// trim drops a trailing newline written with the code in the file.
			code = Files.readString(Paths.get(args[3])).trim();
		}
		else
		{
			System.out.print("SMS code: ");
			code = new BufferedReader(new InputStreamReader(System.in)).readLine().trim();
		}
		session.login("User", code.toCharArray());
		token.signUpdate(Files.readAllBytes(Paths.get(args[2])), session);
		System.out.println("Signature (SHA256withRSA): " + Base64.getEncoder().encodeToString(token.signFinal(session)));
		module.logoff();
	}
}
