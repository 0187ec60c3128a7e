package examples;

import java.io.FileInputStream;
import java.io.InputStream;

import com.evvitec.PKCS12.PFX;
import com.evvitec.X509.X509Certificate;

/**
 * Example of the PKCS#12 reader: opens a PKCS#12 file (SHA-1 layout) with its password and prints
 * the key's algorithm and the certificates' subjects.
 * Arguments: file password
 */
public class Pkcs12Info
{
	public static void main(String[] args) throws Exception
	{
		PFX pfx = new PFX();
		// try-with-resources closes the file even when decode throws.
		try (InputStream in = new FileInputStream(args[0]))
		{
			pfx.decode(in);
		}
		pfx.decrypt(args[1]);
		System.out.println("Key: " + pfx.getPrivateKey().getAlgorithm());
		System.out.println("Certificate: " + pfx.getKeyCert().getCertificate().getSubjectX500Principal());
		for (X509Certificate other : pfx.getOtherCertificates())
		{
			System.out.println("Other certificate: " + other.getCertificate().getSubjectX500Principal());
		}
	}
}
