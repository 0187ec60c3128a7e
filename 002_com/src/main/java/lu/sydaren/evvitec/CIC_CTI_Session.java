/*
 * Models a user session on an AdvancedCSSignatureHandler. The constructor binds the handler, the
 * owning token and a flag that turns on password-format checking; login then records the user.
 * login succeeds only while no user is logged in, and logOff clears that state so login can run
 * again. The session reports fixed properties (read-only, user session, not public, not security
 * officer), and its handle always throws. Classes in the package reach the wrapped handler through
 * getSession. When checking is on, login reads the PIN format from the token's info.
 */
package lu.sydaren.evvitec;

import com.evvitec.sydaren.signinglibrary.AdvancedCSSignatureHandler;

import lu.sydaren.cryptoti.CryptoTI_Session;
import lu.sydaren.cryptoti.CryptoTI_Token;
import lu.sydaren.cryptoti.CryptoTI_User;
import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;
import lu.sydaren.cryptoti.exceptions.CryptoTI_SessionException;
import lu.sydaren.logging.Log;
import lu.sydaren.logging.Logger;
import lu.sydaren.utils.TextUtils;

public class CIC_CTI_Session implements CryptoTI_Session {
	
	private Log logger = Logger.getLogger(CIC_CTI_Session.class);
	/**
	 * Never null once the constructor returns.
	 */
	private AdvancedCSSignatureHandler session = null; 
	private CIC_CTI_User user = null;
	/**
	 * loggedIn, otp and userName are set by login; logOff resets only loggedIn, so user, otp and
	 * userName keep their last values until the next login replaces them.
	 */
	private boolean loggedIn = false;
	private String otp = null;
	private String userName = null;
	/**
	 * When true, login matches the password against the token's PIN format pattern before
	 * accepting it.
	 */
	private boolean checkPWDFormat = false;
	
	/**
	 * Keep a reference to the token from this session 
	 */
	private CryptoTI_Token token = null;
	
	/**
	 * Checks the handler first, then the token. A null handler fails with
	 * CryptoTI_SessionException and a null token with a plain CryptoTI_Exception, both with the
	 * bad-arguments code.
	 */
	public CIC_CTI_Session(AdvancedCSSignatureHandler session,CryptoTI_Token token,boolean checkPWDFormat) throws CryptoTI_Exception{
		if (session == null){
			logger.error("Session cannot be null",CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_SessionException(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,"Session cannot be null");
		}
		if (token == null) {
			logger.error("Token cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Token cannot be null");
		}
		this.token = token;
		
		this.session = session;
		this.checkPWDFormat = checkPWDFormat;
	}
	
	public String getHandleID() throws CryptoTI_Exception {
		logger.debug("GET HANDLE ID /");
		logger.error("Attribute \"Handle\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
		throw new CryptoTI_SessionException(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,"Attribute is not available");
	}

	/**
	 * Throws until a successful login has created the user; after logOff it still returns the last
	 * user.
	 */
	public CryptoTI_User getUser() throws CryptoTI_Exception {
		logger.debug("GET USER /");
		if(user == null){
			logger.error("User object is not instantiated", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_SessionException(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,"User object is not instantiated");
		}
		return user;
			
	}

	public boolean isLoggedIn() throws CryptoTI_Exception {
		logger.debug("IS LOGGED IN /");
		return loggedIn;
	}

	public boolean isPublic() throws CryptoTI_Exception {
		logger.debug("IS PUBLIC /");
		return false;
	}

	public boolean isReadOnly() throws CryptoTI_Exception {
		logger.debug("IS READONLY /");
		// Fixed at true whatever the handler or token support.
		return true;
	}

	public boolean isSecurityOfficer() throws CryptoTI_Exception {
		logger.debug("IS SECURITYOFFICER /");
		return false;
	}

	public boolean isUserSession() throws CryptoTI_Exception {
		logger.debug("IS USER SESSION /");
		return true;
	}

	public void logOff() throws CryptoTI_Exception {
		logger.debug("LOGOFF /");
		loggedIn = false;
	}

	/**
	 * If a user is already logged in, this throws already-initialised. Otherwise it stores the
	 * name and optionally checks the format. On success it sets loggedIn, keeps the password as a
	 * String in otp and builds a CIC_CTI_User from the name and password. The password is checked
	 * only against the format, not against the token or handler. userName is stored even when the
	 * format check then fails.
	 */
	public CryptoTI_User login(String userName, char[] password)
			throws CryptoTI_Exception {
		logger.debug("LOGIN /");
		// Starts true so that, with format checking off, any password, an empty one included, is
		// accepted.
		boolean isPasswordConform = true;
		
		if(!loggedIn){
			this.userName = userName;
			//Check the password against the token's PIN format
			if (checkPWDFormat)
				isPasswordConform = TextUtils.matchRegEx(String.valueOf(password), getToken().getInfo().getPINFormat());
			
			if (isPasswordConform){
				loggedIn = true;
				otp = String.valueOf(password);
				user = new CIC_CTI_User(userName,String.valueOf(otp));
				return user;
			}else{
				// Calls getToken().getInfo() again to put the expected pattern into the warning
				// text.
				logger.warn("Password does not match required PWD format: "+getToken().getInfo().getPINFormat(),CryptoTI_SessionException.LTEC_CTI_PW_INVALID);
				throw new CryptoTI_SessionException(CryptoTI_SessionException.LTEC_CTI_PW_INVALID, "Password does not match required PWD format");
			}
		}else{
			logger.error("User is already logged in",CryptoTI_Exception.LTEC_CTI_ALREADY_INITIALISED);
			throw new CryptoTI_SessionException(CryptoTI_Exception.LTEC_CTI_ALREADY_INITIALISED, "User is already logged in");
		}
	}
	
	/**
	 * Protected so other classes in this package can reach the underlying handler.
	 */
	protected AdvancedCSSignatureHandler getSession(){
		logger.debug("GET SESSION/");
		return session;
	}
	
	/**
	 * Returns token object from this session
	 */
	public CryptoTI_Token getToken() throws CryptoTI_Exception {
		logger.debug("GET TOKEN /");
		return token;
	}
	
	@Override
	public int hashCode() {
		logger.debug("HASHCODE /");
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false. Every field goes
		// into the hash, including otp and loggedIn, so a session's hash changes after login and
		// logOff.
		result = prime * result + (loggedIn ? 1231 : 1237);
		result = prime * result + ((otp == null) ? 0 : otp.hashCode());
		result = prime * result + ((session == null) ? 0 : session.hashCode());
		result = prime * result + ((token == null) ? 0 : token.hashCode());
		result = prime * result + ((user == null) ? 0 : user.hashCode());
		result = prime * result
				+ ((userName == null) ? 0 : userName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		logger.debug("EQUALS /");
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CIC_CTI_Session other = (CIC_CTI_Session) obj;
		// Compares the same six fields hashCode uses, one after another, with null equal only to
		// null, so equal sessions always hash alike.
		if (loggedIn != other.loggedIn)
			return false;
		if (otp == null) {
			if (other.otp != null)
				return false;
		} else if (!otp.equals(other.otp))
			return false;
		if (session == null) {
			if (other.session != null)
				return false;
		} else if (!session.equals(other.session))
			return false;
		if (token == null) {
			if (other.token != null)
				return false;
		} else if (!token.equals(other.token))
			return false;
		if (user == null) {
			if (other.user != null)
				return false;
		} else if (!user.equals(other.user))
			return false;
		if (userName == null) {
			if (other.userName != null)
				return false;
		} else if (!userName.equals(other.userName))
			return false;
		return true;
	}	
	@Override
	public String toString() {
		logger.debug("TO STRING /");
		String str = null;
		
		try {
			// Lists loggedIn and the four fixed flags only; userName, otp and the user object are
			// left out of the text.
			str = "isLoggedIn: "+loggedIn+"\n"
			+"isPublic: "+isPublic()+"\n"
			+"isReadOnly: "+isReadOnly()+"\n"
			+"isSecurityOfficer: "+isSecurityOfficer()+"\n"
			+"isUserSession: "+isUserSession();
		} catch (CryptoTI_Exception e) {
			logger.error(e, 0);
		}
		
		return str;
	}
}
