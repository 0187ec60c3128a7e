package lu.sydaren.crypto.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import lu.sydaren.crypto.digest.exceptions.Crypto_Exception;
import lu.sydaren.logging.Log;
import lu.sydaren.logging.Logger;

/**
 * This class provides a generic way to calculate a cryptographic hash value
 * based on the provided data and algorithm.
 */
public class Digester {
	/**
	 * Log utility
	 */
	private Log logger = Logger.getLogger(Digester.class);

	/**
	 * Hashes the provided data with the given algorithm.
	 *
	 * @param data
	 * 		The data to hash
	 * @param algorithm
	 * 		The hash algorithm to use
	 *
	 * @return
	 * 		The result of the hashing operation
	 *
	 * @throws Crypto_Exception
	 * 		if the data or the algorithm is null, or the algorithm is not supported
	 */
	public byte[] calculateHash(byte[] data, DigestAlgorithm algorithm) throws Crypto_Exception {
		// Both arguments are checked before any digest work, so a null never reaches
		// MessageDigest. An empty array is accepted and yields the hash of empty input.
		if(data==null){
			logger.error("The data to hash cannot be null", Crypto_Exception.LTEC_CRYPTO_BAD_ARGUMENT);
			throw new Crypto_Exception(Crypto_Exception.LTEC_CRYPTO_BAD_ARGUMENT, "The data to hash cannot be null");
		}
		if(algorithm==null){
			logger.error("The hash alorithm cannot be null", Crypto_Exception.LTEC_CRYPTO_BAD_ARGUMENT);
			throw new Crypto_Exception(Crypto_Exception.LTEC_CRYPTO_BAD_ARGUMENT, "The hash alorithm cannot be null");
		}

		MessageDigest messageDigest = null;
		byte[] newHashValue = (byte[]) null;

		try {
			// A new MessageDigest is obtained on every call, so no digest state is shared between
			// calls or threads. The algorithm's value() must be a name the installed providers
			// recognise.
			messageDigest = MessageDigest.getInstance(algorithm.value());
			newHashValue = messageDigest.digest(data);
		} catch (NoSuchAlgorithmException e) {
			// The provider error is logged with its cause, but the thrown exception carries only
			// the code and the text.
			logger.error("The provided digest algortihm is not supported: " + algorithm.value(),e,Crypto_Exception.LTEC_CRYPTO_NOT_SUPPORTED_ALGORITHM);
			throw new Crypto_Exception(Crypto_Exception.LTEC_CRYPTO_NOT_SUPPORTED_ALGORITHM,
					"The provided digest algortihm is not supported");
		}
		return newHashValue;
	}
}
