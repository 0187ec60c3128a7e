package examples;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import com.evvitec.signer.api.user.KeyEntry;
import com.evvitec.signer.sdk.user.SignerSignature;
import com.evvitec.signer.sdk.user.SignerUserConnection;

/**
 * Example of the Signer 4 user SDK: logs on, lists the keys and signs a file (SHA-256 with RSA,
 * blinded) with the first one.
 * Arguments: serverUrl prefsFile user password file
 */
public class Signer4Sign
{
	public static void main(String[] args) throws Exception
	{
		SignerUserConnection connection = new SignerUserConnection(args[0], new File(args[1]), null);
		connection.connect();
		System.out.println("Logon: " + connection.logon(args[2], args[3]));
		for (KeyEntry key : connection.getKeys())
		{
			// displayText may be null; then only the key id is printed.
			System.out.println("Key " + key.keyId + (key.displayText == null ? "" : " (" + key.displayText + ")"));
		}
		// get(0) fails when no key is listed; the first listed key signs.
		KeyEntry key = connection.getKeys().get(0);
		byte[] signature = connection.sign(key, null, new SignerSignature(Files.readAllBytes(Paths.get(args[4]))));
		System.out.println("Signature with key " + key.keyId + ": " + Base64.getEncoder().encodeToString(signature));
		connection.logoff();
		connection.disconnect();
	}
}
