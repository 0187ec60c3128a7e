package lu.sydaren.gemalto.classic.cryptoti;

import iaik.pkcs.pkcs11.TokenInfo;

import lu.sydaren.cryptoti.CryptoTI_TokenInfo;
import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;
import lu.sydaren.logging.Log;
import lu.sydaren.logging.Logger;

/**
 * This is a read-only view of the PKCS#11 token information plus the configured PIN limits and PIN
 * format. The limits are stored as given, with no check that the minimum is at most the maximum.
 */
public class GTO_CTI_TokenInfo implements CryptoTI_TokenInfo {
	
	private Log logger = Logger.getLogger(GTO_CTI_TokenInfo.class);
	
	private TokenInfo tokenInfo = null;
	private long minPINLength;
	private long maxPINLength;
	private String sessionPINFormat;
	
	//CONSTRUCTOR FOR THE CLASS
	/**
	 * constructor for the class
	 * @param info the GTO TokenInfo hooked to the GTO_CTI object
	 * @param minPINLength the minimum length of PINs accepted
	 * @param maxPINLength the maximum length of PINs accepted
	 * @param sessionPINFormat the format of the PIN for the PIN verification when people log in
	 * @throws CryptoTI_Exception whenever a CryptoTI Exception occurs
	 */
	public GTO_CTI_TokenInfo(TokenInfo info, long minPINLength, long maxPINLength, String sessionPINFormat) throws CryptoTI_Exception{
		// These defaults are only visible if a check below throws, and then the object is never
		// returned.
		this.minPINLength = -1;
		this.maxPINLength = -1;
		this.sessionPINFormat = null;
		if(info == null){
			logger.error("TokenInfo cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
					"TokenInfo cannot be null."
			);
		}
		else if (sessionPINFormat == null) {
			logger.error("PIN Format cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
					"PIN Format cannot be null"
			);
		}
		else{
			tokenInfo = info;
			this.minPINLength = minPINLength;
			this.maxPINLength = maxPINLength;
			this.sessionPINFormat = sessionPINFormat;
		}
	}

	// METHOD IMPLEMENTATIONS
	/**
	 * to obtain the Firmware version
	 * @return returns the firmware version of the token
	 * @throws CryptoTI_Exception whenever a CryptoTI Exception occurs
	 */
	public String getFirmwareVersion() throws CryptoTI_Exception {
		logger.debug("GET FIRMWARE VERSION /");
		// tokenInfo is never null after the constructor, so the null branches in the getters are
		// unreachable. They return null or false rather than throwing.
		if (tokenInfo != null)
			return tokenInfo.getFirmwareVersion().toString();
		else
			return null;
	}


	/**
	 * to obtain the Hardware version
	 * @return returns the hardware version of the token
	 * @throws CryptoTI_Exception whenever a CryptoTI Exception occurs
	 */
	public String getHardwareVersion() throws CryptoTI_Exception {
		logger.debug("GET HARDWARE VERSION /");
		if (tokenInfo != null)
			return tokenInfo.getHardwareVersion().toString();
		else
			return null;
	}


	/**
	 * to obtain the label on the token
	 * @return returns the label of the token
	 * @throws CryptoTI_Exception whenever a CryptoTI Exception occurs.
	 */
	public String getLabel() throws CryptoTI_Exception {
		logger.debug("GET LABEL /");
		if (tokenInfo != null)
			return tokenInfo.getLabel();
		else
			return null;
	}


	/**
	 * to obtain the ManufacturerID
	 * @return returns the Manufacturer ID of the token
	 * @throws CryptoTI_Exception whenever a CryptoTI Exception occurs.
	 */
	public String getManufacturerID() throws CryptoTI_Exception {
		logger.debug("GET MANUFACTURER ID /");
		if (tokenInfo != null)
			return tokenInfo.getManufacturerID();
		else
			return null;
	}


	/**
	 * to obtain the maximum PIN length that can be passed to this Token
	 * @return returns the MAXIMUM PIN length configuration of the token
	 */
	public long getMaximumPinLength() {
		// A value of -1 would only come from the caller. The constructor stores whatever it
		// receives.
		logger.debug("GET MAXIMUM PIN LENGTH /");
		return this.maxPINLength;
	}


	/**
	 * to obtain the minimum PIN length that can be passed to this Token
	 * @return returns the MINIMUM PIN length configuration of the token
	 */
	public long getMinimumPinLength() {
		logger.debug("GET MINIMUM PIN LENGTH /");
		return this.minPINLength;
	}


	/**
	 * to obtain the Model of the token
	 * @return returns the model of the token
	 */
	public String getModel() {
		logger.debug("GET MODEL /");
		if (tokenInfo != null)
			return tokenInfo.getModel();
		else
			return null;
	}


	/**
	 * to obtain the Serial Number of the token
	 * @return returns the serial number of the token
	 * @throws CryptoTI_Exception whenever a CryptoTI Exception occurs.
	 */
	public String getSerialNumber() throws CryptoTI_Exception {
		logger.debug("GET SERIAL NUMBER /");
		if (tokenInfo != null)
			return tokenInfo.getSerialNumber();
		else
			return null;
	}


	/**
	 * 
	 * @return <b>TRUE</b> The reader has a PIN Pad or a secure path otherwise false is returned
	 * @throws CryptoTI_Exception whenever a CryptoTI Exception occurs.
	 */
	public boolean hasProtectedAuthentication() throws CryptoTI_Exception {
		logger.debug("HAS PROTECTED AUTHENTICATION /");
		if (tokenInfo != null)
			return tokenInfo.isProtectedAuthenticationPath();
		else
			return false;
	}


	/**
	 * This method will be <b>TRUE</b> if a log in is needed for session, if not the method will be <b>FALSE</b>
	 * @return <b>TRUE</b> or <b>FALSE</b>
	 * @throws CryptoTI_Exception whenever a CryptoTI Exception occurs.
	 */
	public boolean isLoginRequired() throws CryptoTI_Exception {
		logger.debug("IS LOGIN REQUIRED /");
		if (tokenInfo != null)
			return tokenInfo.isLoginRequired();
		else
			return false;
	}


	/**
	 * This method will be <b>TRUE</b> if the token is initialised, if not the method will be <b>FALSE</b>
	 * @return <b>TRUE</b> or <b>FALSE</b>
	 * @throws CryptoTI_Exception whenever a CryptoTI Exception occurs.
	 */
	public boolean isTokenInitialised() throws CryptoTI_Exception {
		logger.debug("IS TOKEN INITIALIZED /");
		if (tokenInfo != null)
			return tokenInfo.isTokenInitialized();
		else
			return false;
	}


	/**
	 * 
	 * @return <b>TRUE</b> if the token is write protected, otherwise <b>FALSE</b>
	 * @throws CryptoTI_Exception whenever a CryptoTI Exception occurs.
	 */
	public boolean isWriteProtected() throws CryptoTI_Exception {
		logger.debug("IS WRITE PROTECTED /");
		if (tokenInfo != null)
			return tokenInfo.isWriteProtected();
		else
			return false;
	}


	/**
	 * Gemalto specific method
	 * to obtain the pin format for the request token
	 * @return returns the required PIN format
	 * @throws CryptoTI_Exception
	 */
	public String getPINFormat() throws CryptoTI_Exception {
		// This never returns null because the constructor rejects a null format, so the null test
		// in toString never matches.
		return this.sessionPINFormat;
	}
	
	/**
	 * to get the String for the token info
	 * @return a string for the required token
	 */
	public String toString()
	{
		logger.debug("TO STRING /");
		// A failure in any getter replaces the whole text with "NOT AVAILABLE", not just the field
		// that failed.
		try {
			StringBuilder sb = new StringBuilder();
			// Each getter is called twice, once for the null test and once for the value, so each
			// call is logged twice.
			sb.append("\nFirmWare Version: ").append((getFirmwareVersion() == null) ? "" : getFirmwareVersion().trim()).append("\n");
			sb.append("HardWare Version: ").append((getHardwareVersion() == null) ? "" : getHardwareVersion().trim()).append("\n");
			sb.append("Label: ").append((getLabel() == null) ? "" : getLabel().trim()).append("\n");
			// The manufacturer ID is the only text field that is not trimmed, so any padding from
			// the token stays in the output.
			sb.append("Manufacturer Identifier: ").append((getManufacturerID() == null) ? "" : getManufacturerID()).append("\n");
			sb.append("Maximum PIN Length: ").append(getMaximumPinLength()).append("\n");
			sb.append("Minimum PIN Length: ").append(getMinimumPinLength()).append("\n");
			sb.append("Model: ").append((getModel() == null) ? "" : getModel().trim()).append("\n");
			sb.append("PIN Format: ").append((getPINFormat() == null) ? "" : getPINFormat().trim()).append("\n");
			sb.append("Serial Number: ").append((getSerialNumber() == null) ? "" : getSerialNumber().trim()).append("\n");
			sb.append("Has Protected Authentication: ").append(hasProtectedAuthentication()).append("\n");
			sb.append("Is Login Required? ").append(isLoginRequired()).append("\n");
			sb.append("Is Token Initialised? ").append(isTokenInitialised()).append("\n");
			sb.append("Is Write Protected? ").append(isWriteProtected());
			return sb.toString();
		} catch (CryptoTI_Exception e) {
			return "NOT AVAILABLE";
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		logger.debug("HASHCODE /");
		final int prime = 31;
		int result = 1;
		// Only tokenInfo counts toward the hash and equality; two instances with different PIN
		// limits or formats still compare equal.
		result = prime * result
				+ ((tokenInfo == null) ? 0 : tokenInfo.hashCode());
		return result;
	}

	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		logger.debug("EQUALS /");
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		GTO_CTI_TokenInfo other = (GTO_CTI_TokenInfo) obj;
		if (tokenInfo == null) {
			if (other.tokenInfo != null) {
				return false;
			}
		} else if (!tokenInfo.equals(other.tokenInfo)) {
			return false;
		}
		return true;
	}

}
