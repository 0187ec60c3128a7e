/*
 * Encodes a one-day certificate for the public key, signed by a fresh key.
 */
package signerstub;

/** Test helper: a certificate for a public key, signed by a throwaway key. */
final class CertificateMaker
{
	static byte[] certificateFor(java.security.KeyPair pair) throws Exception
	{
		java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		java.security.KeyPair issuer = generator.generateKeyPair();
		org.bouncycastle.asn1.x500.X500Name name = new org.bouncycastle.asn1.x500.X500Name("CN=Test");
		long now = System.currentTimeMillis();
		return new org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder(name, java.math.BigInteger.ONE, new java.util.Date(now),
				new java.util.Date(now + 86400000L), name, pair.getPublic())
				.build(new org.bouncycastle.operator.jcajce.JcaContentSignerBuilder("SHA256withRSA").build(issuer.getPrivate()))
				.getEncoded();
	}
}
