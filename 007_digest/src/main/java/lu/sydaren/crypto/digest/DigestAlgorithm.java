package lu.sydaren.crypto.digest;

/**
 * The hash algorithms the Digester supports; value() is the JCA name.
 */
public enum DigestAlgorithm {
	/**
	 * Each value must be a name MessageDigest.getInstance accepts, hyphen included.
	 */
	SHA1("SHA-1"),
	SHA256("SHA-256");

	private final String value;

	private DigestAlgorithm(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
