package examples;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import lu.sydaren.cryptoti.CryptoTI_Certificate;
import lu.sydaren.cryptoti.CryptoTI_Mechanism;
import lu.sydaren.cryptoti.CryptoTI_Session;
import lu.sydaren.cryptoti.CryptoTI_Token;
import lu.sydaren.cryptoti.CryptoTI_X509;
import lu.sydaren.gemalto.classic.cryptoti.GTO_CTI_Module;

/**
 * Example of the CryptoTI adapter over PKCS#11: logs in to the first token holding a certificate,
 * signs a file (SHA256 with RSA) with that certificate's key and prints the signature.
 * Arguments: pin file
 */
public class SignFile
{
	public static void main(String[] args) throws Exception
	{
		GTO_CTI_Module module = new GTO_CTI_Module();
		module.initialise((String) null);
		try
		{
			// Tokens are tried in order; the first that lists a certificate signs, and the method
			// returns. A login that throws ends the whole run.
			for (CryptoTI_Token token : module.listTokens())
			{
				CryptoTI_Session session = token.openSession();
				session.login("User", args[0].toCharArray());
				CryptoTI_Certificate[] certificates = token.listCertificates(session);
				// A token without certificates is logged off and its session closed before the
				// next one is tried.
				if (certificates.length == 0)
				{
					session.logOff();
					token.closeSession(session);
					continue;
				}
				CryptoTI_Mechanism sha256 = token.listMechanisms()[2];
				token.signInit(token.getPrivateKey(certificates[0], session), session, sha256);
				token.signUpdate(Files.readAllBytes(Paths.get(args[1])), session);
				byte[] signature = token.signFinal(session);
				System.out.println("Token: " + token.getInfo().getLabel().trim());
				// A certificate that is not a CryptoTI_X509 throws ClassCastException here.
				System.out.println("Signer: " + ((CryptoTI_X509) certificates[0]).getSubjectDN());
				System.out.println("Signature: " + Base64.getEncoder().encodeToString(signature));
				session.logOff();
				token.closeSession(session);
				return;
			}
			System.out.println("No token holds a certificate.");
		}
		finally
		{
			// Runs on every path: after signing, when no token qualifies, and on exceptions.
			module.terminate();
		}
	}
}
