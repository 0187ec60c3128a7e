/*
 * Wraps an IAIK PKCS#11 Mechanism as a CryptoTI_Mechanism, exposing its name and string form.
 * Wrappers are compared through the wrapped mechanism. GTO_CTI_PrivateKey builds one of these for
 * each entry of a key's allowed-mechanism list.
 */
package lu.sydaren.gemalto.classic.cryptoti;

import iaik.pkcs.pkcs11.Mechanism;

import lu.sydaren.cryptoti.CryptoTI_Mechanism;
import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;
import lu.sydaren.logging.Log;
import lu.sydaren.logging.Logger;

public class GTO_CTI_Mechanism implements CryptoTI_Mechanism {

	private Log logger = Logger.getLogger(GTO_CTI_Mechanism.class);

	private Mechanism mechanism = null;

	/**
	 * Null is refused with LTEC_CTI_ARGUMENTS_BAD, so the methods below can use mechanism without
	 * a null check. The mechanism's text is logged only when debugging is on.
	 */
	public GTO_CTI_Mechanism(Mechanism mechanism) throws CryptoTI_Exception {

		if (mechanism != null) {
			this.mechanism = mechanism;
			if (logger.isDebuggingEnabled()) {
				logger.debug(mechanism.toString());
			}
		} else {
			logger.error("Mechanism cannot be null",
					CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
					"Mechanism cannot be null.");
		}
	}

	@Override
	public String getName() throws CryptoTI_Exception {
		logger.debug("GET MECHANISM NAME /");
		return mechanism.getName();
	}

	@Override
	public boolean isSigningEnabled() throws CryptoTI_Exception {
		logger.debug("IS SIGNING ENABLED /");
		// Answers true whatever the wrapped mechanism is; no attribute of the mechanism is
		// consulted.
		return true;
	}

	public Mechanism getMechanism() {
		logger.debug("GET MECHANISM /");
		return mechanism;
	}

	@Override
	public int hashCode() {
		logger.debug("HASHCODE /");
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((mechanism == null) ? 0 : mechanism.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		logger.debug("EQUALS /");
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class: two wrappers are equal only when both are
		// GTO_CTI_Mechanism and their mechanisms are equal.
		if (getClass() != obj.getClass())
			return false;
		GTO_CTI_Mechanism other = (GTO_CTI_Mechanism) obj;
		if (mechanism == null) {
			if (other.mechanism != null)
				return false;
		} else if (!mechanism.equals(other.mechanism))
			return false;
		return true;
	}

	@Override
	public String toString() {
		logger.debug("TO STRING /");
		if (logger.isDebuggingEnabled()) {
			logger.debug(mechanism.toString());
		}
		// Delegates to the mechanism's own text form, which the constructor guarantees is
		// non-null.
		return mechanism.toString();
	}
}
