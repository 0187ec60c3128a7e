/*
 * Wraps an IAIK PKCS#11 X509PublicKeyCertificate object so callers see it through the
 * CryptoTI_Certificate interface. Each accessor reads one PKCS#11 attribute from the wrapped
 * object on every call. A null attribute object raises a CryptoTI_Exception coded
 * LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE. When debugging is on, the attribute's present and sensitive
 * flags are logged before its value is used. The four category predicates share the same category
 * attribute and differ only in the number they compare it with. Equality, hashing and the text
 * form delegate to the wrapped certificate.
 */
package lu.sydaren.gemalto.classic.cryptoti;

import iaik.pkcs.pkcs11.objects.ByteArrayAttribute;
import iaik.pkcs.pkcs11.objects.CharArrayAttribute;
import iaik.pkcs.pkcs11.objects.LongAttribute;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;

import lu.sydaren.cryptoti.CryptoTI_Alias;
import lu.sydaren.cryptoti.CryptoTI_Certificate;
import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;
import lu.sydaren.logging.Log;
import lu.sydaren.logging.Logger;

public class GTO_CTI_Certificate implements CryptoTI_Certificate {

	/**
	 * Static, so every instance of this class shares one logger, unlike the per-instance loggers
	 * of the mechanism and private key wrappers.
	 */
	private static Log logger = Logger.getLogger(GTO_CTI_Certificate.class);

	/**
	 * Set once by the public constructor and only read afterwards. It stays null when the
	 * protected no-argument constructor is used, which is why hashCode, equals and toString test
	 * for null while the attribute accessors do not.
	 */
	private X509PublicKeyCertificate certificate = null;

	/**
	 * An instance built this way holds no certificate, so of its methods only hashCode, equals and
	 * toString handle that state.
	 */
	protected GTO_CTI_Certificate() {
	}

	/**
	 * A null argument is logged as an error and rejected with LTEC_CTI_ARGUMENTS_BAD, so every
	 * instance made through this constructor holds a certificate.
	 */
	public GTO_CTI_Certificate(X509PublicKeyCertificate certificate) throws CryptoTI_Exception {

		if (certificate != null) {
			this.certificate = certificate;

		} else {
			logger.error("Argument \"Certificate\" cannot be null",
					CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
					"Certificate cannot be null.");
		}
	}

	@Override
	public boolean isAuthority() throws CryptoTI_Exception {
		logger.debug("IS AUTHORITY /");

		// Fetched fresh on each call; none of the category predicates keeps it between calls.
		LongAttribute category = certificate.getCertificateCategory();

		if (category == null) {
			logger.warn("PKCS#11 attribute \"Category\" is not available",
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
					"Category is not available");
		} else if (logger.isDebuggingEnabled()) {
			logger.debug("PRESENT (Category) ? " + category.isPresent());
			logger.debug("SENSITIVE (Category) ? " + category.isSensitive());
		}

		// An attribute that exists but is not present yields false rather than an exception,
		// unlike getAlias and getEncoded. Example: a stored value of 2 gives true here, while 1 or
		// 3 give false.
		if (category.isPresent()) {
			return category.getLongValue().equals(
					new Long(2L));
		}
		return false;
	}

	@Override
	public boolean isCategorySpecified() throws CryptoTI_Exception {
		logger.debug("IS CATEGORY SPECIFIED /");

		LongAttribute category = certificate.getCertificateCategory();

		if (category == null) {
			logger.warn("PKCS#11 attribute \"Category\" is not available",
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
					"Category is not available");
		} else if (logger.isDebuggingEnabled()) {
			logger.debug("PRESENT (Category) ? " + category.isPresent());
			logger.debug("SENSITIVE (Category) ? " + category.isSensitive());
		}

		if (category.isPresent()) {
			// True for any present value other than 0. Values 1, 2 and 3, which make isUserToken,
			// isAuthority and isOtherEntity true, therefore also make this true.
			return !category.getLongValue().equals(
					new Long(0L));
		}
		return false;
	}

	@Override
	public boolean isOtherEntity() throws CryptoTI_Exception {
		logger.debug("IS OTHER ENTITY /");

		LongAttribute category = certificate.getCertificateCategory();

		if (category == null) {
			logger.warn("PKCS#11 attribute \"Category\" is not available",
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
					"Category is not available");
		} else if (logger.isDebuggingEnabled()) {
			logger.debug("PRESENT (Category) ? " + category.isPresent());
			logger.debug("SENSITIVE (Category) ? " + category.isSensitive());
		}

		if (category.isPresent()) {
			// Only a stored value of 3 gives true; an absent value gives false, as in the other
			// predicates.
			return category.getLongValue().equals(
					new Long(3L));
		}
		return false;
	}

	@Override
	public boolean isUserToken() throws CryptoTI_Exception {
		logger.debug("IS USER TOKEN /");

		LongAttribute category = certificate.getCertificateCategory();

		if (category == null) {
			logger.warn("PKCS#11 attribute \"Category\" is not available",
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
					"Category is not available");
		} else if (logger.isDebuggingEnabled()) {
			logger.debug("PRESENT (Category) ? " + category.isPresent());
			logger.debug("SENSITIVE (Category) ? " + category.isSensitive());
		}

		if (category.isPresent()) {
			// Only a stored value of 1 gives true.
			return category.getLongValue()
					.equals(new Long(1L));
		}
		return false;
	}

	@Override
	public CryptoTI_Alias getAlias() throws CryptoTI_Exception {
		logger.debug("GET ALIAS /");

		CharArrayAttribute label = certificate.getLabel();

		if (label == null) {
			logger.warn("PKCS#11 attribute \"Label\" is not available",
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
					"Label is not available");
		} else if (logger.isDebuggingEnabled()) {
			logger.debug("PRESENT (Token) ? " + label.isPresent());
			logger.debug("SENSITIVE (Token) ? " + label.isSensitive());
		}

		// Unlike the category checks, an absent label is an error here: a null attribute and a
		// non-present one both throw LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE. A present label's char
		// array becomes the alias text through new String.
		if (label.isPresent()) {
			return new GTO_CTI_Alias(new String(label.getCharArrayValue()));
		} else {
			logger.warn("PKCS#11 attribute \"Label\" is not available",
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
					"Label is not available");
		}
	}

	@Override
	public byte[] getEncoded() throws CryptoTI_Exception {
		logger.debug("GET ENCODED /");

		ByteArrayAttribute value = certificate.getValue();

		if (value == null) {
			logger.warn("PKCS#11 attribute \"Value\" is not available",
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
					"Value is not available");
		} else if (logger.isDebuggingEnabled()) {
			logger.debug("PRESENT (value) ? " + value.isPresent());
			logger.debug("SENSITIVE (value) ? " + value.isSensitive());
		}

		// The value attribute is read from the certificate a second time here. A value that is not
		// present throws instead of producing an empty array.
		if (certificate.getValue().isPresent()) {
			return value.getByteArrayValue();
		} else {
			logger.warn("PKCS#11 attribute \"Value\" is not available",
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
					"Value is not available");
		}
	}

	/**
	 * Returns the wrapped library object itself, so the caller and this wrapper share it.
	 */
	public X509PublicKeyCertificate getCertificate() {
		logger.debug("GET CERTIFICATE /");
		return certificate;
	}

	@Override
	public int hashCode() {
		logger.debug("HASHCODE /");
		final int prime = 31;
		int result = 1;
		// Uses the usual 31-based pattern over the single field, with 0 standing in for a null
		// certificate. This matches equals, so equal wrappers hash alike.
		result = prime * result
				+ ((certificate == null) ? 0 : certificate.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		logger.debug("EQUALS /");
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a subclass instance never equals a
		// GTO_CTI_Certificate, even when both wrap the same certificate.
		if (getClass() != obj.getClass())
			return false;
		GTO_CTI_Certificate other = (GTO_CTI_Certificate) obj;
		if (certificate == null) {
			if (other.certificate != null)
				return false;
		} else if (!certificate.equals(other.certificate))
			return false;
		return true;
	}

	@Override
	public String toString() {
		logger.debug("TO STRING /");
		// Gives an empty string for an instance built with the protected constructor.
		if (certificate == null)
			return "";

		if (logger.isDebuggingEnabled()) {
			logger.debug(certificate.toString());
		}

		return certificate.toString();
	}

}
