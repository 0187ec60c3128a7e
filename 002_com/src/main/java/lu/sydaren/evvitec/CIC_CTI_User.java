/*
 * Holds a user name and a one-time password supplied together at construction, exposing the name
 * publicly while the password is reachable only through the protected getUserOTP. The public
 * getPassword refuses with CryptoTI_NotSupportedException. Each password-state query (low count,
 * change required, final try, locked, initialised) logs an error and throws CryptoTI_Exception
 * with LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE. Equality and hashing cover both the name and the
 * password, while toString shows only the name.
 */
package lu.sydaren.evvitec;

import lu.sydaren.cryptoti.CryptoTI_User;
import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;
import lu.sydaren.cryptoti.exceptions.CryptoTI_NotSupportedException;
import lu.sydaren.logging.Log;
import lu.sydaren.logging.Logger;

public class CIC_CTI_User implements CryptoTI_User {
	
	/**
	 * Per-instance logger; each public method's debug line uses its upper-case method name.
	 */
	private Log logger = Logger.getLogger(CIC_CTI_User.class);

	private String userName = null;
	/**
	 * Receives the constructor's password argument; it is read back only by getUserOTP, toString's
	 * null test, equals and hashCode.
	 */
	private String otp = null;

	/**
	 * The user name is checked first, so when both arguments are null the reported error concerns
	 * the user name. Only null is rejected, with LTEC_CTI_ARGUMENTS_BAD; empty strings are
	 * accepted.
	 */
	public CIC_CTI_User(final String userName, final String password) throws CryptoTI_Exception{
		super();
		if(userName == null) {
			logger.error("Provided username cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Username cannot be null");
		}
		else if(password == null) {
			logger.error("Provided password cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Provided password cannot be null");
		}
		this.userName = userName;
		this.otp = password;
	}

	
	/**
	 * Not supported method
	 */
	public String getPassword() throws CryptoTI_Exception {
		final String methodName = "GET PASSWORD";
		logger.debug(methodName + " /");
		
		logger.error("Get Password is not supported", CryptoTI_NotSupportedException.LTEC_CTI_FCT_NOT_SUPPORTED);

		// Refused even though a password is held; code in this package or a subclass reads it
		// through getUserOTP instead.
		throw new CryptoTI_NotSupportedException(CryptoTI_NotSupportedException.LTEC_CTI_FCT_NOT_SUPPORTED, "Get Password is not supported");
	}
	
	
	/**
	 * Unlike the public getters, writes no debug line. Because the constructor rejects a null
	 * password, this normally returns the stored value; the exception branch covers a null field.
	 */
	protected String getUserOTP() throws CryptoTI_Exception{
		if(this.otp != null){
			return this.otp;
		}
		else
		{
			logger.error("Attribute \"One time password\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Attribute \"One time password\" is not available");	
		}
	}
	
	
	
	
	
	public String getUserName() throws CryptoTI_Exception {
		final String methodName = "GET USERNAME";
		logger.debug(methodName + " /");
		
		
		// The constructor rejects a null user name, so the exception branch is taken only if the
		// field is null.
		if(this.userName != null){
			return this.userName;
		}
		else
		{
			logger.error("Attribute \"Username\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Attribute \"Username\" is not available");
		}
	}

	
	
	public boolean isLowPasswordCount() throws CryptoTI_Exception {
		final String methodName = "IS LOW PASSWORDCOUNT";
		logger.debug(methodName + " /");

		logger.error("Attribute \"Is Low Password Count\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Attribute \"Is Low Password Count\" is not available");
	}

	

	public boolean isPasswordChangeRequired() throws CryptoTI_Exception {
		final String methodName = "IS PASSWORD CHANGE REQUIRED";
		logger.debug(methodName + " /");

		logger.error("Attribute \"Is Password Change Required\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Attribute \"Is Password Change Required\" is not available");
	}


	

	public boolean isPasswordFinalTry() throws CryptoTI_Exception {
		final String methodName = "IS PASSWORD FINAL TRY";
		logger.debug(methodName + " /");
		
		logger.error("Attribute \"Is Password final try\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Attribute \"Is Password final try\" is not available");
	}

	

	public boolean isPasswordLocked() throws CryptoTI_Exception {
		final String methodName = "IS PASSWORD LOCKED";
		logger.debug(methodName + " /");
		
		logger.error("Attribute \"Is Password Locked\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Attribute \"Is Password Locked\" is not available");
	}

	

	public boolean isUserPasswordInitialised() throws CryptoTI_Exception {
		final String methodName = "IS USER PASSWORD INITIALISED";
		logger.debug(methodName + " /");

		logger.error("Attribute \"Is Password Initialised\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Attribute \"Is Password Initialised\" is not available");
	}

	
	@Override
	public String toString() 
	{
		final String methodName = "TO STRING";
		logger.debug(methodName + " /");

		// The password is never put into the text; if either field is null the literal string
		// "null" is returned.
		if(userName != null && otp != null) {
			return new StringBuilder("User: ").append(userName).toString();
		}
		else {
			return "null";
		}
		
	}


	@Override
	public int hashCode() 
	{
		final String methodName = "HASH CODE";
		logger.debug(methodName + " /");
		
		final int prime = 31;
		int result = 1;
		// Example: password "b" (hash 98) and name "a" (hash 97) give 31*1+98=129, then
		// 31*129+97=4096.
		result = prime * result + ((this.otp == null) ? 0 : this.otp.hashCode());
		result = prime * result + ((this.userName == null) ? 0 : this.userName.hashCode());
		return result;
	}

	

	@Override
	public boolean equals(final Object obj) 
	{
		final String methodName = "EQUALS";
		logger.debug(methodName + " /");

		if (this == obj){
			return true;
		}
		if (obj == null){
			return false;
		}
		if (getClass() != obj.getClass()){
			return false;
		}
		// Two users with the same name but different passwords are unequal; both fields use
		// case-sensitive String.equals, and a subclass instance never equals a CIC_CTI_User
		// because getClass is compared.
		final CIC_CTI_User other = (CIC_CTI_User) obj;
		if (this.otp == null) {
			if (other.otp != null){
				return false;
			}
		} 
		else if (!this.otp.equals(other.otp)){
			return false;
		}
		
		if (this.userName == null) {
			if (other.userName != null){
				return false;
			}
		} 
		else if (!this.userName.equals(other.userName)){
			return false;
		}
		
		return true;
	}
	
	
}
