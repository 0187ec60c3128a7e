package examples;

import java.nio.file.Files;
import java.nio.file.Paths;

import lu.sydaren.crypto.digest.DigestAlgorithm;
import lu.sydaren.crypto.digest.Digester;
import lu.sydaren.logging.Log;
import lu.sydaren.logging.Logger;

/**
 * Example of the logging and digest libraries: hashes the file named on the command line with
 * SHA-256 and logs the hex digest.
 */
public class HashFile
{
	public static void main(String[] args) throws Exception
	{
		Log log = Logger.getLogger(HashFile.class);
		byte[] hash = new Digester().calculateHash(Files.readAllBytes(Paths.get(args[0])), DigestAlgorithm.SHA256);
		StringBuilder hex = new StringBuilder();
		for (byte b : hash)
		{
			// %02x keeps the leading zero, e.g. 0x0a gives "0a", and a negative byte gives two
			// digits, e.g. -1 gives "ff".
			hex.append(String.format("%02x", b));
		}
		log.info("SHA-256 of " + args[0] + ": " + hex);
	}
}
