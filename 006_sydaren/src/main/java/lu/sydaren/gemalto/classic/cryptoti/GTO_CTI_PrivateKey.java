/*
 * Presents an IAIK PKCS#11 RSA private key object through the CryptoTI_PrivateKey interface,
 * reading each requested attribute from the wrapped object on every call. Most accessors share one
 * pattern: when debugging is on, they first log the present and sensitive flags. A null attribute
 * object and a non-present attribute both end in a logged warning and a CryptoTI_Exception coded
 * LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE. listMechanisms turns the key's allowed mechanisms into
 * GTO_CTI_Mechanism wrappers, and getAlias turns the label into a GTO_CTI_Alias. getEncoded
 * refuses with CryptoTI_NotSupportedException. Equality and hashing delegate to the wrapped key.
 */
package lu.sydaren.gemalto.classic.cryptoti;

import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.objects.BooleanAttribute;
import iaik.pkcs.pkcs11.objects.ByteArrayAttribute;
import iaik.pkcs.pkcs11.objects.CharArrayAttribute;
import iaik.pkcs.pkcs11.objects.DateAttribute;
import iaik.pkcs.pkcs11.objects.LongAttribute;
import iaik.pkcs.pkcs11.objects.MechanismArrayAttribute;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import lu.sydaren.cryptoti.CryptoTI_Alias;
import lu.sydaren.cryptoti.CryptoTI_Mechanism;
import lu.sydaren.cryptoti.CryptoTI_PrivateKey;
import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;
import lu.sydaren.cryptoti.exceptions.CryptoTI_NotSupportedException;
import lu.sydaren.logging.Log;
import lu.sydaren.logging.Logger;

public class GTO_CTI_PrivateKey implements CryptoTI_PrivateKey {

	private Log logger = Logger.getLogger(GTO_CTI_PrivateKey.class);

	/**
	 * Assigned only by the constructor, which rejects null, so the accessors use it unchecked;
	 * hashCode and equals still allow for null.
	 */
	private RSAPrivateKey privateKey = null;

	/**
	 * A null key is logged as an error and refused with LTEC_CTI_ARGUMENTS_BAD before any field is
	 * set.
	 */
	public GTO_CTI_PrivateKey(RSAPrivateKey privateKey) throws CryptoTI_Exception {

		if (privateKey != null) {
			this.privateKey = privateKey;
		} else {
			logger.error("Private Key cannot be null",
					CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
					"Private Key cannot be null.");
		}
	}

	@Override
	public byte[] getKeySubject() throws CryptoTI_Exception {
		logger.debug("GET KEY SUBJECT /");

		// The subject bytes come straight from the attribute; a subject that is not present throws
		// rather than giving an empty array.
		ByteArrayAttribute subject = privateKey.getSubject();

		if (subject == null) {
			logger.warn("PKCS#11 attribute \"Key Subject\" is not available",
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
					"Key Subject is not available");
		} else if (logger.isDebuggingEnabled()) {
			logger.debug("PRESENT (KeySubject) ?  " + subject.isPresent());
			logger.debug("SENSITIVE (KeySubject) ? " + subject.isSensitive());
		}

		if (subject.isPresent()) {
			return subject.getByteArrayValue();
		} else {
			logger.warn("PKCS#11 attribute \"Key Subject\" is not available",
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
					"Key Subject is not available");
		}
	}

	@Override
	public boolean isSigningEnabled() throws CryptoTI_Exception {
		logger.debug("IS SIGNING ENABLED /");

		// Read from the key's sign flag, so unlike GTO_CTI_Mechanism.isSigningEnabled this answer
		// can be false. An absent flag throws instead of defaulting to false.
		BooleanAttribute sign = privateKey.getSign();

		if (sign == null) {
			logger.warn(
					"PKCS#11 attribute \"Signing Enabled\" is not available",
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
					"Signing enabled is not available");
		} else if (logger.isDebuggingEnabled()) {
			logger.debug("PRESENT (Signing Enabled) ?  " + sign.isPresent());
			logger.debug("SENSITIVE (Signing Enabled) ? " + sign.isSensitive());
		}

		if (sign.isPresent()) {
			return sign.getBooleanValue();
		} else {
			logger.warn(
					"PKCS#11 attribute \"Signing Enabled\" is not available",
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
					"Signing Enabled is not available");
		}
	}

	@Override
	public Date getEndDate() throws CryptoTI_Exception {
		logger.debug("GET END DATE /");

		// An end date that is not present throws rather than returning null, so callers see a
		// missing date only through the exception code.
		DateAttribute date = privateKey.getEndDate();

		if (date == null) {
			logger.warn("PKCS#11 attribute \"End date\" is not available",
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
					"End date is not available");
		} else if (logger.isDebuggingEnabled()) {
			logger.debug("PRESENT (End date) ?  " + date.isPresent());
			logger.debug("SENSITIVE (End date) ? " + date.isSensitive());
		}

		// The Date comes from the library's conversion of the attribute.
		if (date.isPresent()) {
			return date.getDateValue();
		} else {
			logger.warn("PKCS#11 attribute \"End date\" is not available",
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
					"End date is not available");
		}
	}

	@Override
	public byte[] getKeyIdentifier() throws CryptoTI_Exception {
		logger.debug("GET KEY IDENTIFIER /");

		// Uses the PKCS#11 ID attribute of the key object; a missing ID throws like the other byte
		// accessors.
		ByteArrayAttribute identifier = privateKey.getId();

		if (identifier == null) {
			logger.warn("PKCS#11 attribute \"Key identifier\" is not available",
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
					"Key identifier is not available");
		} else if (logger.isDebuggingEnabled()) {
			logger.debug("PRESENT (Key identifier) ?  " + identifier.isPresent());
			logger.debug("SENSITIVE (Key identifier) ? " + identifier.isSensitive());
		}

		if (identifier.isPresent()) {
			return identifier.getByteArrayValue();
		} else {
			logger.warn("PKCS#11 attribute \"Key identifier\" is not available",
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
					"Key identifier is not available");
		}
	}

	@Override
	public Date getStartDate() throws CryptoTI_Exception {
		logger.debug("GET START DATE /");

		// Mirrors getEndDate: a start date that is not present throws instead of returning null.
		DateAttribute date = privateKey.getStartDate();

		if (date == null) {
			logger.warn("PKCS#11 attribute \"Start date\" is not available",
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
					"Start date is not available");
		} else if (logger.isDebuggingEnabled()) {
			logger.debug("PRESENT (Start date) ?  " + date.isPresent());
			logger.debug("SENSITIVE (Start date) ? " + date.isSensitive());
		}

		if (date.isPresent()) {
			return date.getDateValue();
		} else {
			logger.warn("PKCS#11 attribute \"Start date\" is not available",
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
					"Start date is not available");
		}
	}

	@Override
	public String getType() throws CryptoTI_Exception {
		logger.debug("GET TYPE /");

		LongAttribute keyType = privateKey.getKeyType();

		if (keyType == null) {
			logger.warn("PKCS#11 attribute \"Key Type\" is not available",
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
					"Key type is not available");
		} else if (logger.isDebuggingEnabled()) {
			logger.debug("PRESENT (Key type) ?  " + keyType.isPresent());
			logger.debug("SENSITIVE (Key type) ? " + keyType.isSensitive());
		}

		if (keyType.isPresent()) {
			// Returns the attribute's toString text, not the bare numeric key type, so the exact
			// format is whatever LongAttribute produces.
			return keyType.toString();
		} else {
			logger.warn("PKCS#11 attribute \"Key Type\" is not available",
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
					"Key type is not available");
		}
	}

	@Override
	public boolean isLocal() throws CryptoTI_Exception {
		logger.debug("IS LOCAL /");

		// Reports the key's local flag as stored on the token; an absent flag throws rather than
		// counting as false.
		BooleanAttribute local = privateKey.getLocal();

		if (local == null) {
			logger.warn("PKCS#11 attribute \"Local\" is not available",
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
					"Local is not available");
		} else if (logger.isDebuggingEnabled()) {
			logger.debug("PRESENT (Local) ?  " + local.isPresent());
			logger.debug("SENSITIVE (Local) ? " + local.isSensitive());
		}

		if (local.isPresent()) {
			return local.getBooleanValue();
		} else {
			logger.warn("PKCS#11 attribute \"Local\" is not available",
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
					"Local is not available");
		}
	}

	@Override
	public CryptoTI_Mechanism[] listMechanisms() throws CryptoTI_Exception {
		logger.debug("LIST MECHANISMS /");

		// The allowed-mechanisms attribute must exist and be present, or the listing fails with
		// LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE.
		MechanismArrayAttribute mechanisms = privateKey.getAllowedMechanisms();

		if (mechanisms == null) {
			logger.warn(
					"PKCS#11 list of allowed mechanisms is not available",
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
					"List of allowed mechanisms is not available");
		} else if (logger.isDebuggingEnabled()) {
			logger.debug("PRESENT (Mechanism List) ?  " + mechanisms.isPresent());
			logger.debug("SENSITIVE (Mechanism List) ? " + mechanisms.isSensitive());
		}

		if (!mechanisms.isPresent()) {
			logger.warn(
					"PKCS#11 list of allowed mechanisms is not available",
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
					"List of allowed mechanisms is not available");
		}

		// A present attribute can still hold no array; that case is handled below rather than
		// treated as an error.
		Mechanism[] _mechanisms = mechanisms.getMechanismAttributeArrayValue();

		Collection<GTO_CTI_Mechanism> __mechanisms = new ArrayList<GTO_CTI_Mechanism>();

		// A null array is handled like an empty list, so the method returns a zero-length array
		// instead of throwing.
		if (_mechanisms != null) {
			logger.debug("Number of mechanisms: "
					+ _mechanisms.length);

			for (int mechaIndex = 0; mechaIndex < _mechanisms.length; mechaIndex++) {
				// The wrapper constructor throws on a null entry, so a single null element aborts
				// the whole listing with LTEC_CTI_ARGUMENTS_BAD.
				GTO_CTI_Mechanism _mechanism =
					new GTO_CTI_Mechanism(_mechanisms[mechaIndex]);

				if (_mechanism != null) {
					logger.debug(_mechanism.toString());
					__mechanisms.add(_mechanism);
				} else {
					logger.debug("Mechanism "
							+ _mechanisms[mechaIndex].getName()
							+ " could not be added into list.");
				}
			}

			if (logger.isDebuggingEnabled()) {
				if (__mechanisms.size() > 0) {
					logger.debug("Number of mechanisms found: " + __mechanisms.size());
				} else {
					logger.debug("No mechanisms have been found.");
				}
			}
		} else {
			logger.debug("No mechanisms inlcuded by PKCS#11 implementation.");
		}

		// The array element type is GTO_CTI_Mechanism, which is valid as the declared
		// CryptoTI_Mechanism[] return. Entries keep the token's order; for example, three
		// mechanisms give a three-element array in that order.
		return __mechanisms.toArray(new GTO_CTI_Mechanism[__mechanisms.size()]);
	}

	@Override
	public CryptoTI_Alias getAlias() throws CryptoTI_Exception {
		logger.debug("GET ALIAS /");

		CharArrayAttribute alias = privateKey.getLabel();

		if (alias == null) {
			logger.warn("PKCS#11 attribute \"Alias\" is not available",
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
					"Alias is not available");
		} else if (logger.isDebuggingEnabled()) {
			logger.debug("PRESENT (Alias) ?  " + alias.isPresent());
			logger.debug("SENSITIVE (Alias) ? " + alias.isSensitive());
		}

		// The alias text comes from the attribute's toString form, whereas the certificate wrapper
		// builds its alias from the raw char array.
		if (alias.isPresent()) {
			logger.debug("Alias = " + alias.toString());
			return new GTO_CTI_Alias(alias.toString());
		} else {
			logger.warn("PKCS#11 attribute \"Alias\" is not available",
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
					"Alias is not available");
		}
	}

	@Override
	public byte[] getEncoded() throws CryptoTI_Exception {
		// Throws CryptoTI_NotSupportedException whatever the key's attributes are; this wrapper
		// never reads key material from the token.
		logger.debug("GET ENCODED /");
		logger.debug("FCT NOT SUPPORTED BY DEVICE");
		logger.warn("Private Key cannot be extracted",
				CryptoTI_NotSupportedException.LTEC_CTI_FCT_NOT_SUPPORTED);
		throw new CryptoTI_NotSupportedException(
				CryptoTI_NotSupportedException.LTEC_CTI_FCT_NOT_SUPPORTED,
				"Private Key cannot be extracted.");
	}

	/**
	 * Returns the wrapped library object itself, shared between the caller and this wrapper.
	 */
	public RSAPrivateKey getPrivateKey() {
		logger.debug("GET PRIVATE KEY /");
		return privateKey;
	}

	@Override
	public int hashCode() {
		logger.debug("HASHCODE /");
		final int prime = 31;
		int result = 1;
		// Uses the 31-based pattern over the single field, with 0 for null, consistent with
		// equals.
		result = prime * result
				+ ((privateKey == null) ? 0 : privateKey.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		logger.debug("EQUALS /");
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so subclass instances are never equal to this class's
		// instances.
		if (getClass() != obj.getClass())
			return false;
		GTO_CTI_PrivateKey other = (GTO_CTI_PrivateKey) obj;
		if (privateKey == null) {
			if (other.privateKey != null)
				return false;
		} else if (!privateKey.equals(other.privateKey))
			return false;
		return true;
	}

	@Override
	public String toString() {
		logger.debug("TO STRING /");
		// Shows the key by its alias. If getAlias throws, the exception is logged as a warning and
		// null is returned, so string concatenation with this object then prints "null".
		try {
			return getAlias().toString();
		} catch (CryptoTI_Exception e) {
			logger.warn(e, 0);
			return null;
		}
	}

}
