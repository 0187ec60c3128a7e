/*
 * Part of the stand-in for the remote signing server: the signing key it makes at start, an RSA
 * key pair with a self-signed certificate carrying a KeyUsage extension.
 */
package signerstub;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class SignerKey
{
	public final KeyPair keyPair;
	public final X509Certificate certificate;

	public SignerKey(String commonName) throws Exception
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keyPair = generator.generateKeyPair();
		certificate = selfSigned(keyPair, commonName);
	}

	/** @return a self-signed certificate for the key pair, with KeyUsage digitalSignature and nonRepudiation */
	public static X509Certificate selfSigned(KeyPair keyPair, String commonName) throws Exception
	{
		X500Name name = new X500Name("CN=" + commonName + ",O=Signer Stand-in,C=LU");
		long now = System.currentTimeMillis();
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 60000L),
				new Date(now + 365L * 86400000L), name, keyPair.getPublic());
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		return new JcaX509CertificateConverter().getCertificate(
				builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
	}
}
