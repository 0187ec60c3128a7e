package lu.sydaren.gemalto.classic.cryptoti;

import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.State;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;

import lu.sydaren.cryptoti.CryptoTI_Session;
import lu.sydaren.cryptoti.CryptoTI_Token;
import lu.sydaren.cryptoti.CryptoTI_User;
import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;
import lu.sydaren.cryptoti.exceptions.CryptoTI_SessionException;
import lu.sydaren.logging.Log;
import lu.sydaren.logging.Logger;
import lu.sydaren.utils.TextUtils;

public class GTO_CTI_Session implements CryptoTI_Session {
	
	private static final String SECURITY_OFFICER = "SO";
	private static final String USER = "User";

	private Log logger = Logger.getLogger(GTO_CTI_Session.class);

	private Session session = null;
	private GTO_CTI_User user = null;
	private boolean loggedIn, SO, multipleLogin;
	private Token token = null;
	private boolean checkPWDFormat;
	private long minPINLength;
	private long maxPINLength;
	private String sessionPINFormat;

	// CONSTRUCTOR FOR THE CLASS
	/**
	 * constructor for the class
	 * 
	 * @param session
	 *            The session for the PC/Smart Card connection
	 * @param token
	 *            The token to be connected to
	 * @param multipleLogin
	 *            whether a login that finds the user already logged in
	 *            logs out and retries
	 * @param checkPWDFormat
	 *            the boolean for whether we need to check the pin format
	 * @param minPINLength
	 *            the minimum length for pins
	 * @param maxPINLength
	 *            the maximum length for pins
	 * @param sessionPINFormat
	 *            the format of pins
	 * @throws CryptoTI_Exception
	 *             whenever a Exception can be thrown
	 */
	public GTO_CTI_Session(Session session, Token token, boolean multipleLogin,
			boolean checkPWDFormat, long minPINLength, long maxPINLength,
			String sessionPINFormat) throws CryptoTI_Exception {
		this.loggedIn = false;
		this.SO = false;
		this.multipleLogin = false;
		this.checkPWDFormat = false;
		this.minPINLength = -1;
		this.maxPINLength = -1;
		this.sessionPINFormat = null;
		if (session == null) {
			logger.error("Session cannot be null",
					CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_SessionException(
					CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
					"Session cannot be null");
		} else if (token == null) {
			logger.error("Token cannot be null",
					CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_SessionException(
					CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
					"Token cannot be null");
		} else {
			this.session = session;
			this.token = token;
			this.multipleLogin = multipleLogin;
			this.checkPWDFormat = checkPWDFormat;
			this.minPINLength = minPINLength;
			this.maxPINLength = maxPINLength;
			this.sessionPINFormat = sessionPINFormat;
		}
	}

	/**
	 * method to obtain the HandleID
	 * 
	 * @return the Handle ID
	 * @throws CryptoTI_Exception
	 *             when ever an exception occurs
	 */
	public String getHandleID() throws CryptoTI_Exception {
		logger.debug("GET HANDLE ID /");
		return String.valueOf(session.getSessionHandle());
	}

	/**
	 * gemalto specific method for obtaining the CTI user
	 * 
	 * @return the CTI User
	 * @throws CryptoTI_Exception
	 *             when ever an exception occurs
	 */
	public CryptoTI_User getUser() throws CryptoTI_Exception {
		logger.debug("GET USER /");
		if (user == null) {
			try {
				// While no login has succeeded, each call builds a fresh user object that is
				// always marked as a user and never as a security officer, and it is not cached in
				// the field.
				return new GTO_CTI_User(session.getToken().getTokenInfo(), true);
			} catch (TokenException e) {
				// PKCS#11 errors are told apart only by the prefix of the exception message, so a
				// wrapper that rewords messages would send every error to the generic branch.
				if (e.getMessage()
						.startsWith("CKR_SESSION_HANDLE_INVALID")) {
					logger.error("Invalid Session Handling", e,
							CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID);
					throw new CryptoTI_SessionException(
							CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID,
							"Invalid Session Handling");
				} else {
					logger
							.error("TokenException occurred", e,
									CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
					throw new CryptoTI_SessionException(
							CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR,
							"TokenException occurred");
				}
			}
		} else
			return user;
	}

	/**
	 * to check if the user is logged in or not
	 * 
	 * @return true if the user is logged in, otherwise false
	 * @throws CryptoTI_Exception
	 *             when ever an exception occurs
	 */
	public boolean isLoggedIn() throws CryptoTI_Exception {
		logger.debug("IS LOGGED IN /");
		return this.loggedIn;
	}

	/**
	 * to check if user is logged in on Public Session
	 * 
	 * @return true if logged on Public session otherwise false
	 * @throws CryptoTI_Exception
	 *             when ever an exception occurs
	 */
	public boolean isPublic() throws CryptoTI_Exception {
		logger.debug("IS PUBLIC /");
		try {
			if (session.getSessionInfo().getState().equals(
					State.RO_PUBLIC_SESSION))
				return true;
			else if (session.getSessionInfo().getState().equals(
					State.RW_PUBLIC_SESSION))
				return true;
			else
				return false;
		} catch (TokenException e) {
			if (e.getMessage().startsWith("CKR_SESSION_HANDLE_INVALID")) {
				logger.error("Invalid Session Handling", e,
						CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID);
				throw new CryptoTI_SessionException(
						CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID,
						"Invalid Session Handling");
			} else {
				logger.error("TokenException occurred", e,
						CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
				throw new CryptoTI_SessionException(
						CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR,
						"TokenException occurred");
			}
		}
	}

	/**
	 * to check if user is logged in on Read-only mode or not
	 * 
	 * @return true if we are on a Read-only session, otherwise false
	 * @throws CryptoTI_Exception
	 *             when ever an exception occurs
	 */
	public boolean isReadOnly() throws CryptoTI_Exception {
		logger.debug("IS READ ONLY /");
		try {
			if (session.getSessionInfo().isRwSession() == false)
				return true;
			else
				return false;

		} catch (TokenException e) {
			if (e.getMessage().startsWith("CKR_SESSION_HANDLE_INVALID")) {
				logger.error("Invalid Session Handling", e,
						CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID);
				throw new CryptoTI_SessionException(
						CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID,
						"Invalid Session Handling");
			} else {
				logger.error("TokenException occurred", e,
						CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
				throw new CryptoTI_SessionException(
						CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR,
						"TokenException occurred");
			}
		}
	}

	/**
	 * to check if the session, if we are logged in as a Security Officer
	 * 
	 * @return true if it is a security officer user else false
	 * @throws CryptoTI_Exception
	 *             when ever an exception occurs
	 */
	public boolean isSecurityOfficer() throws CryptoTI_Exception {
		logger.debug("IS SECURITY OFFICER /");
		if (this.isLoggedIn())
			return this.SO;
		logger.error("Not Logged In",
				CryptoTI_SessionException.LTEC_CTI_NOT_LOGGED_IN);
		throw new CryptoTI_SessionException(
				CryptoTI_SessionException.LTEC_CTI_NOT_LOGGED_IN, "Not logged In");
	}

	/**
	 * to check if we are logged in as a User or not
	 * 
	 * @return true if we are logged in as a user else otherwise
	 * @throws CryptoTI_Exception
	 *             when ever an exception occurs
	 */
	public boolean isUserSession() throws CryptoTI_Exception {
		logger.debug("IS USER SESSION /");
		if (this.isLoggedIn()) {
			return !this.SO;
		}
		logger.error("Not Logged In",
				CryptoTI_SessionException.LTEC_CTI_NOT_LOGGED_IN);
		throw new CryptoTI_SessionException(
				CryptoTI_SessionException.LTEC_CTI_NOT_LOGGED_IN, "Not logged In");
	}

	/**
	 * to logout the session
	 * 
	 * @throws CryptoTI_Exception
	 *             when ever an exception occurs
	 */
	public void logOff() throws CryptoTI_Exception {
		logger.debug("LOGOFF /");
		if (session != null) {
			try {
				session.logout();
				this.loggedIn = false;
			} catch (TokenException e) {
				if (e.getMessage().startsWith("CKR_SESSION_HANDLE_INVALID")) {
					logger.error("Invalid Session Handling", e,
							CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID);
					throw new CryptoTI_SessionException(
							CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID,
							"Invalid Session Handling");
				} else {
					logger.error("TokenException occurred", e,
							CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
					throw new CryptoTI_SessionException(
							CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR,
							"TokenException occurred");
				}
			}
		} else {
			logger.error("Session cannot be null",
					CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
			throw new CryptoTI_SessionException(
					CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR,
					"Session cannot be null");
		}
	}

	/**
	 * function to log on as a user with a user name and password
	 * 
	 * @param userName
	 *            the name of the user to log on as
	 * @param password
	 *            the password for that user to log in as
	 * @return the CTI user we got logged in as
	 * @throws CryptoTI_Exception
	 *             when ever an exception occurs
	 */
	@Override
	public CryptoTI_User login(String userName, char[] password)
			throws CryptoTI_Exception {
		logger.debug("LOGIN /");
		if (userName == null || userName.equals("")) {
			logger.error("UserName cannot be null",
					CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_SessionException(
					CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
					"UserName cannot be null");
		} else {
			// A second login on the same object is refused from the local flag alone, before the
			// token is asked, so the multiple-login retry below never runs for this case.
			if (this.loggedIn == true) {
				logger.warn("User Already logged in for this session",
						CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
				throw new CryptoTI_SessionException(
						CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR,
						"User Already logged in for this session");
			}

			else {
				// A null password skips the format check and is left to the protected
				// authentication path branch further down.
				if (password != null) {
					// The format check runs only when enabled, and the minimum and maximum PIN
					// lengths are never checked here, only the regular expression.
					if (checkPWDFormat == true) {
						logger
								.debug("Password needs to checked!");
						// we need to check the Password
						String _password = String.valueOf(password);
						logger.debug("Regular Expression: "
										+ this.sessionPINFormat);
						if (!TextUtils.matchRegEx(
								_password, this.sessionPINFormat)) {
							logger
									.warn(
											"Password does not match required PWD format: "
													+ this.sessionPINFormat,
											CryptoTI_SessionException.LTEC_CTI_PW_INVALID);
							throw new CryptoTI_SessionException(
									CryptoTI_SessionException.LTEC_CTI_PW_INVALID,
									"Password does not match required PWD format");
						}
						logger.debug("Password is OK");
					}
				}

				boolean userType = true;

				// TO LOGIN AS USER OR SO
				if (userName.equals(SECURITY_OFFICER)) {
					userType = false;
					// SO is set before the login is attempted; a later login as "User" clears it.
					this.SO = true;
				} else if (userName.equals(USER)) {
					// true selects the normal user and false selects the security officer in the
					// token login call.
					userType = true;
					this.SO = false;
				} else {
					logger.error("Invalid UserName",
							CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
					throw new CryptoTI_SessionException(
							CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
							"Invalid UserName");
				}

				// Session is never null after the constructor, so this branch always runs, and the
				// null return at the end is reached only if that ever changes.
				if (session != null) {
					// With multipleLogin, a token that reports the user as already logged in is
					// logged out and a single retry is made. Without it, the same error is passed
					// to the caller.
					if (this.multipleLogin == true)
						try {
							// With no password and no protected authentication path, no login call
							// can be made, so the login is refused.
							if (password == null) {
								if (session.getToken().getTokenInfo()
										.isProtectedAuthenticationPath()) {
									session.login(userType, null);
								} else {
									logger.error("Password cannot be null",
											CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
									throw new CryptoTI_SessionException(
											CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
											"Password cannot be null");
								}
							} else {
								session.login(userType, password);
							}
							// loggedIn and the cached user are set only after the token login
							// returns, so a failed login leaves the previous state in place.
							this.loggedIn = true;
							user = new GTO_CTI_User(session.getToken()
									.getTokenInfo(), userType);

							return user;
						} catch (TokenException e) {
							if (e.getMessage().startsWith(
									"CKR_PIN_INCORRECT")) {
								logger
										.error(
												"PIN Incorrect",
												e,
												CryptoTI_SessionException.LTEC_CTI_PW_INCORRECT);
								throw new CryptoTI_SessionException(
										CryptoTI_SessionException.LTEC_CTI_PW_INCORRECT,
										"PIN Incorrect");
							} else if (e.getMessage()
									.startsWith("CKR_PIN_LOCKED")) {
								logger
										.error(
												"PIN Locked",
												e,
												CryptoTI_SessionException.LTEC_CTI_PW_LOCKED);
								throw new CryptoTI_SessionException(
										CryptoTI_SessionException.LTEC_CTI_PW_LOCKED,
										"PIN Locked");
							} else if (e.getMessage().startsWith(
									"CKR_TOKEN_NOT_PRESENT")) {
								logger
										.error(
												"Token Not Present",
												e,
												CryptoTI_Exception.LTEC_CTI_DEVICE_REMOVED);
								throw new CryptoTI_SessionException(
										CryptoTI_Exception.LTEC_CTI_DEVICE_REMOVED,
										"Token Not Present");
							} else if (e.getMessage().startsWith(
									"CKR_SESSION_HANDLE_INVALID")) {
								logger.error("Invalid Session Handling",
												e,
												CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID);
								throw new CryptoTI_SessionException(
										CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID,
										"Invalid Session Handling");
							} else if (e
											.getMessage()
											.startsWith(
													"CKR_USER_ALREADY_LOGGED_IN")) {
								// Logging out first clears the token's login state, whether this
								// session or another one on the token created it, so the retry
								// below can succeed.
								try {
									session.logout();
									this.loggedIn = false;
								} catch (TokenException e0) {
									logger.error("Logout failed", e0,
											CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
									throw new CryptoTI_SessionException(
											CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR, e0);
								}

								// This retry repeats the first attempt exactly. If it fails again
								// with "already logged in", that is reported and no further retry
								// is made.
								try {
									if (password == null) {
										if (session.getToken()
												.getTokenInfo()
												.isProtectedAuthenticationPath()) {
											session.login(userType, null);
										}
									} else {
										session.login(userType, password);
									}
									this.loggedIn = true;
									user = new GTO_CTI_User(session
											.getToken().getTokenInfo(),
											userType);
									return user;
								} catch (TokenException e1) {
									if (e1.getMessage().startsWith(
											"CKR_PIN_INCORRECT")) {
										logger.error(
													"PIN Incorrect",
													e1,
													CryptoTI_SessionException.LTEC_CTI_PW_INCORRECT);
										throw new CryptoTI_SessionException(
												CryptoTI_SessionException.LTEC_CTI_PW_INCORRECT,
												"PIN Incorrect");
									} else if (e1
													.getMessage()
													.startsWith(
															"CKR_PIN_LOCKED")) {
										logger
												.error(
														"PIN Locked",
														e1,
														CryptoTI_SessionException.LTEC_CTI_PW_LOCKED);
										throw new CryptoTI_SessionException(
												CryptoTI_SessionException.LTEC_CTI_PW_LOCKED,
												"PIN Locked");
									} else if (e1
													.getMessage()
													.startsWith(
															"CKR_TOKEN_NOT_PRESENT")) {
										logger
												.error(
														"Token Not Present",
														e1,
														CryptoTI_Exception.LTEC_CTI_DEVICE_REMOVED);
										throw new CryptoTI_SessionException(
												CryptoTI_Exception.LTEC_CTI_DEVICE_REMOVED,
												"Token Not Present");
									} else if (e1
													.getMessage()
													.startsWith(
															"CKR_SESSION_HANDLE_INVALID")) {
										logger
												.error(
														"Invalid Session Handling",
														e1,
														CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID);
										throw new CryptoTI_SessionException(
												CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID,
												"Invalid Session Handling");
									} else if (e1
													.getMessage()
													.startsWith(
															"CKR_USER_ALREADY_LOGGED_IN")) {
										logger
												.warn(
														"ML : User already logged in",
														e1,
														CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
										throw new CryptoTI_SessionException(
												CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR,
												"User already logged in");
									} else {
										logger
												.error(
														"TokenException occurred",
														e1,
														CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
										throw new CryptoTI_SessionException(
												CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR,
												"TokenException occurred");
									}
								}
							} else {
								logger.error("TokenException occurred",
										e, CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
								throw new CryptoTI_SessionException(
										CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR,
										"TokenException occurred");
							}
						}
					else
						try {
							if (password == null) {
								if (session.getToken().getTokenInfo()
										.isProtectedAuthenticationPath()) {
									session.login(userType, null);
								} else {
									logger.error("Password cannot be null",
											CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
									throw new CryptoTI_SessionException(
											CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
											"Password cannot be null");
								}
							} else {
								session.login(userType, password);
							}
							this.loggedIn = true;
							user = new GTO_CTI_User(session.getToken()
									.getTokenInfo(), userType);
							return user;
						} catch (TokenException e) {
							if (e.getMessage().startsWith(
									"CKR_PIN_INCORRECT")) {
								logger
										.error(
												"PIN Incorrect",
												e,
												CryptoTI_SessionException.LTEC_CTI_PW_INCORRECT);
								throw new CryptoTI_SessionException(
										CryptoTI_SessionException.LTEC_CTI_PW_INCORRECT,
										"PIN Incorrect");
							} else if (e.getMessage()
									.startsWith("CKR_PIN_LOCKED")) {
								logger
										.error(
												"PIN Locked",
												e,
												CryptoTI_SessionException.LTEC_CTI_PW_LOCKED);
								throw new CryptoTI_SessionException(
										CryptoTI_SessionException.LTEC_CTI_PW_LOCKED,
										"PIN Locked");
							} else if (e.getMessage().startsWith(
									"CKR_TOKEN_NOT_PRESENT")) {
								logger
										.error(
												"Token Not Present",
												e,
												CryptoTI_Exception.LTEC_CTI_DEVICE_REMOVED);
								throw new CryptoTI_SessionException(
										CryptoTI_Exception.LTEC_CTI_DEVICE_REMOVED,
										"Token Not Present");
							} else if (e.getMessage().startsWith(
									"CKR_SESSION_HANDLE_INVALID")) {
								logger.error("Invalid Session Handling",
												e,
												CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID);
								throw new CryptoTI_SessionException(
										CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID,
										"Invalid Session Handling");
							} else if (e
											.getMessage()
											.startsWith(
													"CKR_USER_ALREADY_LOGGED_IN")) {
								logger.warn(
												"NML : User already logged in",
												CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
								throw new CryptoTI_SessionException(
										CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR,
										"User already logged in");
							} else {
								logger.error("TokenException occurred",
										e, CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
								throw new CryptoTI_SessionException(
										CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR,
										"TokenException occurred");
							}
						}

				}
			}
		}
		// This is reached only if session is null.
		return null;
	}

	/**
	 * to get the GTO token
	 * 
	 * @return the token tied to the session
	 * @throws CryptoTI_Exception
	 *             when ever an exception occurs
	 */
	public CryptoTI_Token getToken() throws CryptoTI_Exception {
		logger.debug("GET TOKEN /");
		// Every call returns a new wrapper, so identity comparison of the results never holds.
		if (session != null)
			return new GTO_CTI_Token(token, this.multipleLogin,
					this.checkPWDFormat, this.minPINLength, this.maxPINLength,
					this.sessionPINFormat);
		else
			return null;
	}

	/**
	 * to get the session tied to the CTI session
	 * 
	 * @return the session
	 */
	public Session getSession() {
		logger.debug("GET SESSION /");
		return session;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		logger.debug("HASHCODE /");
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the usual hash values for true and false, the same ones
		// Boolean.hashCode uses.
		result = prime * result + (multipleLogin ? 1231 : 1237);
		result = prime * result
				+ ((session == null) ? 0 : session.hashCode());
		// user changes when a login succeeds, so this hash changes too. Do not keep these objects
		// in hash-based collections across a login.
		result = prime * result + ((user == null) ? 0 : user.hashCode());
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
		GTO_CTI_Session other = (GTO_CTI_Session) obj;
		// Equality uses the same three fields as hashCode: multipleLogin, session and user. Login
		// state, token and PIN settings are ignored.
		if (multipleLogin != other.multipleLogin) {
			return false;
		}
		if (session == null) {
			if (other.session != null) {
				return false;
			}
		} else if (!session.equals(other.session)) {
			return false;
		}
		if (user == null) {
			if (other.user != null) {
				return false;
			}
		} else if (!user.equals(other.user)) {
			return false;
		}
		return true;
	}

	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		logger.debug("TO STRING /");
		// session is never null after construction, so this cannot throw a NullPointerException.
		return session.toString();
	}
}
