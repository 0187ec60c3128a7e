/*
 * Describes a token's PIN policy (format, maximum and minimum length) as fixed values given at
 * construction, and answers every other token attribute either with a constant or by refusing it.
 * Attribute getters with no data behind them log a debug entry, then log a warning carrying
 * LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, then throw a CryptoTI_Exception with that same code. Callers
 * must therefore catch it for firmware, hardware, label, manufacturer, model, serial number,
 * initialisation and write-protection queries. Equality and hashing use the three PIN fields only,
 * and toString reports only the protected-authentication flag.
 */
package lu.sydaren.evvitec;

import lu.sydaren.cryptoti.CryptoTI_TokenInfo;
import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;
import lu.sydaren.logging.Log;
import lu.sydaren.logging.Logger;

public class CIC_CTI_TokenInfo implements CryptoTI_TokenInfo {

	/**
	 * Static, so one logger is shared by all instances; each method writes a debug line made of
	 * its own upper-case method name followed by " /".
	 */
	private static Log logger = Logger.getLogger(CIC_CTI_TokenInfo.class);

	/**
	 * The -1 defaults never survive construction, because the only constructor assigns all three
	 * fields.
	 */
	private long maximumPinLength = -1;
	private long minimumPinLength = -1;
	private String pinFormat = null;
	
	
	/**
	 * Parameter order is format, then maximum, then minimum, and both lengths are long, so
	 * swapping them still compiles. No check is made that the minimum is not above the maximum or
	 * that the format is non-null; values are kept and returned exactly as given.
	 */
	public CIC_CTI_TokenInfo(String pinFormat, long maximumPinLength, long minimumPinLength){
		super();
		this.maximumPinLength = maximumPinLength;
		this.minimumPinLength = minimumPinLength;
		this.pinFormat = pinFormat;
	}


	/**
	 * This attribute is not available for this token
	 */
	public String getFirmwareVersion() throws CryptoTI_Exception {
		final String methodName = "GET FIRMWARE VERSION";		
		logger.debug(methodName + " /");
		
		final String message = "Attribute \"Firmware Version\" is not available";
		logger.warn(message, CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);

		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Firmware Version is not available");			

	}

	
	/**
	 * This attribute is not available for this token
	 */
	public String getHardwareVersion() throws CryptoTI_Exception {
		final String methodName = "GET HARDWARE VERSION";		
		logger.debug(methodName + " /");
		
		final String message = "Attribute \"Hardware Version is not available";
		logger.warn(message, CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);

		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Hardware Version is not available");			
	}


	/**
	 * This attribute is not available for this token
	 */
	public String getLabel() throws CryptoTI_Exception {
		final String methodName = "GET LABEL";		
		logger.debug(methodName + " /");

		final String message = "Attribute \"Label\" is not available";
		logger.warn(message, CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);

		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Label is not available");			

	}


	/**
	 * This attribute is not available for this token
	 */
	public String getManufacturerID() throws CryptoTI_Exception {
		final String methodName = "GET MANUFACTURER ID";
		logger.debug(methodName + " /");
		
		final String message = "Attribute \"ManufacturerID\" is not available";
		logger.warn(message, CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);

		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "ManufacturerID is not available");
		
				
	}

	
	public long getMaximumPinLength() throws CryptoTI_Exception {
		final String methodName = "GET MAXIMUM PIN LENGTH";
		logger.debug(methodName + " /");
				
		// Returned as stored at construction, with no range check; the minimum and the format
		// behave the same way.
		return maximumPinLength;
	}

	
	public long getMinimumPinLength() throws CryptoTI_Exception {
		final String methodName = "GET MINIMUM PIN LENGTH"; 	
		logger.debug(methodName + " /");
				
		return minimumPinLength;
	}

	

	/**
	 * This attribute is not available for this token
	 */
	public String getModel() throws CryptoTI_Exception {
		final String methodName = "GET MODEL";
		logger.debug(methodName + " /");
		
		final String message = "Attribute \"Model\" is not available";
		logger.warn(message, CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);

		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Model is not available");
				
	}


	/**
	 * This attribute is not available for this token
	 */
	public String getSerialNumber() throws CryptoTI_Exception {
		final String methodName = "GET SERIAL NUMBER";
		logger.debug(methodName + " /");



		final String message = "Attribute \"SerialNumber\" is not available";
		logger.warn(message, CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);

		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "SerialNumber is not available");

	}



	/**
	 * This token never uses protected authentication
	 */
	public boolean hasProtectedAuthentication() throws CryptoTI_Exception {
		final String methodName = "HAS PROTECTED AUTHENTIFICATION";
		logger.debug(methodName + " /");

		// Constant, independent of anything passed to the constructor; isLoginRequired below is
		// likewise fixed at true.
		return false;
	}


	public boolean isLoginRequired() throws CryptoTI_Exception {
		final String methodName = "IS LOGIN REQUIRED";
		logger.debug(methodName + " /");
		return true;
	}

	

	/**
	 * This attribute is not available for this token
	 */
	public boolean isTokenInitialised() throws CryptoTI_Exception {
		final String methodName = "IS TOKEN INITIALISED";
		logger.debug(methodName + " /");



		final String message = "Attribute \"TokenInitialised\" is not available";
		logger.warn(message, CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);

		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "TokenInitialised is not available");

	}


	/**
	 * This attribute is not available for this token
	 */
	public boolean isWriteProtected() throws CryptoTI_Exception {
		final String methodName = "IS WRITE PROTECTED";
		logger.debug(methodName + " /");



		final String message = "Attribute \"WriteProtected\" is not available";
		logger.warn(message, CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);

		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "WriteProtected is not available");

	}
	
	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each long is folded into an int by XOR-ing its high and low 32-bit halves, as
		// Long.hashCode does. Example: maximum 8, minimum 4 and a null format give 31*1+8=39, then
		// 31*39+4=1213, then 31*1213+0=37603. A length of -1 folds to 0 because its two halves are
		// equal.
		result = prime * result
				+ (int) (this.maximumPinLength ^ (this.maximumPinLength >>> 32));
		result = prime * result
				+ (int) (this.minimumPinLength ^ (this.minimumPinLength >>> 32));
		result = prime * result
				+ ((this.pinFormat == null) ? 0 : this.pinFormat.hashCode());
		return result;
	}

	
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj){
			return true;
		}
		if (obj == null){
			return false;
		}
		if (getClass() != obj.getClass()){
			return false;
		}
		// Compares exactly the three fields hashCode uses, so equal objects hash equally; a
		// subclass instance never equals this class because getClass is compared rather than
		// instanceof.
		final CIC_CTI_TokenInfo other = (CIC_CTI_TokenInfo) obj;
		
		if (this.maximumPinLength != other.maximumPinLength){
			return false;
		}
		if (this.minimumPinLength != other.minimumPinLength){
			return false;
		}
			
		
		// A null format matches only another null format; otherwise String.equals decides, so the
		// comparison is case-sensitive.
		if (this.pinFormat == null) {
			if (other.pinFormat != null){
				return false;
			}
		} 
		else if (!this.pinFormat.equals(other.pinFormat)){
			return false;
		}
		
		return true;
		
	}

	
	@Override
	public String toString() {
		
		final String methodName = "TO STRING";
		logger.debug(methodName + " /");
		
		String result = null;
		
		try {
			// With the shown hasProtectedAuthentication the text is always
			// "hasProtectedAuthentication: false"; the PIN lengths and format are not included.
			result = new StringBuilder("hasProtectedAuthentication: ")
								.append(this.hasProtectedAuthentication())
								.toString();
		} 
		catch (CryptoTI_Exception e) {
			// If the call threw, the error is logged and result stays null, so toString returns
			// null instead of a string.
			logger.error(e, 0);
		}
		return result;
	}
	
	
	
	
	public String getPINFormat() throws CryptoTI_Exception {
		final String methodName = "GET OTP FORMAT";
		logger.debug(methodName + " /");

		// Returned as given to the constructor, which may be null.
		return pinFormat;

	}
	
}
