/*
 * Adapts an AdvancedCSSignatureHandler to the CryptoTI token contract: it lists at most one
 * certificate and one public key, offers two or three mechanisms, and produces RSA PKCS#1
 * signatures. Signing runs in three steps. signInit clears the buffer and stores the mechanism
 * name, signUpdate calls append bytes, and signFinal hashes the buffer locally or passes it
 * through, has the session's handler sign it with the user's OTP, then clears the state. The
 * buffer, counter and mechanism live on the token, not on a session, so all sessions opened from
 * one token share them. Certificate and key lookups go through the session's handler.
 */
package lu.sydaren.evvitec;

import com.evvitec.sydaren.signinglibrary.AdvancedCSSignatureHandler;
import com.evvitec.sydaren.signinglibrary.AdvancedCSSignatureHandlerInterface;
import com.evvitec.sydaren.signinglibrary.common.Result;
import com.evvitec.sydaren.signinglibrary.common.ResultCodes;
import com.evvitec.sydaren.signinglibrary.common.SignatureResult;
import java.security.interfaces.RSAPublicKey;

import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import lu.sydaren.crypto.digest.DigestAlgorithm;
import lu.sydaren.crypto.digest.Digester;
import lu.sydaren.crypto.digest.exceptions.Crypto_Exception;
import lu.sydaren.cryptoti.CryptoTI_Certificate;
import lu.sydaren.cryptoti.CryptoTI_Mechanism;
import lu.sydaren.cryptoti.CryptoTI_PrivateKey;
import lu.sydaren.cryptoti.CryptoTI_PublicKey;
import lu.sydaren.cryptoti.CryptoTI_Session;
import lu.sydaren.cryptoti.CryptoTI_Token;
import lu.sydaren.cryptoti.CryptoTI_TokenInfo;
import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;
import lu.sydaren.cryptoti.exceptions.CryptoTI_SessionException;
import lu.sydaren.logging.Log;
import lu.sydaren.logging.Logger;

/**
 * CIC wrapper implementation of {@link lu.sydaren.cryptoti.CryptoTI_Token} interface to access one particular instance of CIC configuration (account)
 * @see {@link lu.sydaren.cryptoti.CryptoTI_Token}
 */
public class CIC_CTI_Token implements CryptoTI_Token {

	/** Logging facility */
	private Log logger = Logger.getLogger(CIC_CTI_Token.class);

	/** Token info */
	private CIC_CTI_TokenInfo _info = null;


	/** Whether the password format is checked when a session is opened */
	private boolean checkPWDFormat = false;

	/** Elements to sign */
	byte[] dataToSign = new byte[0];

	/** Signing mechanism */
	private String mechanism = null;

	/** Token */
	private AdvancedCSSignatureHandler token = null;
	/** Update counter */
	private int signUpdateCounter = 0;

	/** Whether the SHA-256 mechanism is offered */
	private boolean signer4 = false;

	
	/**
	 * Constructor
	 * @param token CIC token
	 * @param pinFormat CryptoTI token info for accessing the password format
	 * @param maximumPinLength CryptoTI token info for accessing the maximum PIN length
	 * @param minimumPinLength CryptoTI token info for accessing the minimum PIN length
	 * @param checkPWDFormat CryptoTI token info for accessing the password format verification toggle
	 * @throws CryptoTI_Exception can be thrown in case something wrong happens
	 */
	public CIC_CTI_Token(AdvancedCSSignatureHandler token, String pinFormat, long maximumPinLength, long minimumPinLength, boolean checkPWDFormat) throws CryptoTI_Exception {		
		// Both checks run before any field is set, so a rejected call leaves no partly built
		// token; a null handler or PIN format fails with LTEC_CTI_ARGUMENTS_BAD.
		if(null == token) {
			logger.error("Token cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Token cannot be null");
		}

		if(null == pinFormat) {
			logger.error("PinFormat cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "PinFormat cannot be null");
		}
	
		// The handler reference is assigned only in the constructors, so after construction it is
		// never null, which is why isAvailable returns true for every instance.
		this.token = token;
		this.checkPWDFormat = checkPWDFormat;
		// The PIN limits are passed through without any range check; this constructor leaves
		// signer4 false, so listMechanisms offers only the SHA-1 and raw RSA mechanisms.
		this._info = new CIC_CTI_TokenInfo(pinFormat, maximumPinLength, minimumPinLength);
	}

	
	/**
	 * Constructor including signer4
	 * @param token CIC token
	 * @param pinFormat CryptoTI token info for accessing the password format
	 * @param maximumPinLength CryptoTI token info for accessing the maximum PIN length
	 * @param minimumPinLength CryptoTI token info for accessing the minimum PIN length
	 * @param checkPWDFormat CryptoTI token info for accessing the password format verification toggle
	 * @param signer4Used whether signer4 is used (adds the SHA-256 mechanism)
	 * @throws CryptoTI_Exception can be thrown in case something wrong happens
	 */
	public CIC_CTI_Token(AdvancedCSSignatureHandler token, String pinFormat, long maximumPinLength, long minimumPinLength, boolean checkPWDFormat, boolean signer4Used) throws CryptoTI_Exception {		
		// Same validation as the shorter constructor; the only difference is the extra signer4
		// flag stored below.
		if(null == token) {
			logger.error("Token cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Token cannot be null");
		}

		if(null == pinFormat) {
			logger.error("PinFormat cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "PinFormat cannot be null");
		}
	
		this.token = token;
		this.checkPWDFormat = checkPWDFormat;
		// When true, listMechanisms returns three entries, appending CKM_SHA256_RSA_PKCS after the
		// SHA-1 and raw RSA ones.
		this.signer4 = signer4Used;
		this._info = new CIC_CTI_TokenInfo(pinFormat, maximumPinLength, minimumPinLength);
	}
	
	
	/**
	 * (non-Javadoc)
	 * @see lu.sydaren.cryptoti.CryptoTI_Token#closeSession(lu.sydaren.cryptoti.CryptoTI_Session)
	 */
	@Override
	public void closeSession(CryptoTI_Session session) throws CryptoTI_Exception {
		// Closing only validates the argument; no handler call or reset happens, so buffered
		// signing data survives a session close until signInit, signFinal or terminate clears it.
		logger.debug("CLOSE SESSION /");
		if(null == session) {
			logger.error("Session cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Session cannot be null");
		}
	}


	/**
	 * (non-Javadoc)
	 * @see lu.sydaren.cryptoti.CryptoTI_Token#getInfo()
	 */
	@Override
	public CryptoTI_TokenInfo getInfo() throws CryptoTI_Exception {
		logger.debug("GET INFO /");
		// Returns the info object built at construction; the same instance is handed out on every
		// call.
		return this._info;
	}

	/**
	 * (non-Javadoc)
	 * @see lu.sydaren.cryptoti.CryptoTI_Token#getPrivateKey(lu.sydaren.cryptoti.CryptoTI_PublicKey, lu.sydaren.cryptoti.CryptoTI_Session)
	 */
	@Override
	public CryptoTI_PrivateKey getPrivateKey(CryptoTI_PublicKey publicKey, CryptoTI_Session session) throws CryptoTI_Exception {
		// Both checks only validate; the returned key is built without any data from publicKey or
		// session, and signInit does not read the private key it receives.
		logger.debug("GET PRIVATE KEY /PUBLIC KEY");
		if(null == publicKey) {
			logger.error("PublicKey cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "PublicKey cannot be null");
		}
		
		if(null == session) {
			logger.error("Session cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Session cannot be null");
		}
		return new CIC_CTI_PrivateKey();
	}

	/**
	 * (non-Javadoc)
	 * @see lu.sydaren.cryptoti.CryptoTI_Token#getPrivateKey(lu.sydaren.cryptoti.CryptoTI_Certificate, lu.sydaren.cryptoti.CryptoTI_Session)
	 */
	@Override
	public CryptoTI_PrivateKey getPrivateKey(CryptoTI_Certificate certificate, CryptoTI_Session session) throws CryptoTI_Exception {
		// Same behaviour as the public-key overload: the certificate is only null-checked and a
		// fresh private key object with no arguments is returned.
		logger.debug("GET PRIVATE KEY /CERTIFICATE");
		if(null == certificate) {
			logger.error("Certificate cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Certificate cannot be null");
		}
		
		if(null == session) {
			logger.error("Session cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Session cannot be null");
		}
		return  new CIC_CTI_PrivateKey();
	}

	/**
	 * (non-Javadoc)
	 * @see lu.sydaren.cryptoti.CryptoTI_Token#initialise()
	 */
	@Override
	public void initialise() throws CryptoTI_Exception {
		// Only logs; nothing here has to run before openSession, because the handler is supplied
		// ready through the constructor.
		logger.debug("INITIALISE TOKEN /");
	}

	/**
	 * (non-Javadoc)
	 * @see lu.sydaren.cryptoti.CryptoTI_Token#initialise(java.io.InputStream)
	 */
	@Override
	public void initialise(InputStream configurationFile) throws CryptoTI_Exception {
		// Ignores the stream; like the other initialise overloads it only logs.
		logger.debug("INITIALISE TOKEN /INPUTSTREAM");
	}

	/**
	 * (non-Javadoc)
	 * @see lu.sydaren.cryptoti.CryptoTI_Token#initialise(java.lang.String)
	 */
	@Override
	public void initialise(String pathToConfigurationFile) throws CryptoTI_Exception {
		// Ignores the path; no configuration is read.
		logger.debug("INITIALISE TOKEN /CONFIGURATION FILE");
	}

	/**
	 * (non-Javadoc)
	 * @see lu.sydaren.cryptoti.CryptoTI_Token#listCertificates(lu.sydaren.cryptoti.CryptoTI_Session)
	 */
	@Override
	public CryptoTI_Certificate[] listCertificates(CryptoTI_Session session) throws CryptoTI_Exception {
		logger.debug("LIST CERTIFICATES /");
		if(null == session) {
			logger.error("Session cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Session cannot be null");
		}
		// The session must be a CIC_CTI_Session; any other implementation makes this cast throw
		// ClassCastException.
		CIC_CTI_Session _ccsession = (CIC_CTI_Session) session;
		
		CryptoTI_Certificate[] _certificates = null;
		X509Certificate x509Certificate = null;
		try {
			// The certificate comes from the handler behind the session, not from this token's
			// field; a CertificateException is logged with its text and rethrown as a general
			// error.
			x509Certificate = _ccsession.getSession().getCertificate();
		} catch (CertificateException e) {
			logger.error("Certificate could not be loaded: "+e.toString(), CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR, "Certificate could not be loaded");
		}
		
		// With no certificate the method returns null rather than an empty array, so callers must
		// check for null; otherwise it returns exactly one entry.
		if(x509Certificate != null) {
			_certificates = new CIC_CTI_Certificate[1]; 
			// The X509 certificate is wrapped twice, first in CIC_CTI_Certificate and then in
			// CIC_CTI_X509, and the outer object is what callers receive.
			_certificates[0] = new CIC_CTI_X509(new CIC_CTI_Certificate(x509Certificate));
		}

		if(_certificates != null) {
			logger.debug("Number of certificates found: "+_certificates.length);
		}
		else {
			logger.debug("No certificates have been found");
		}
		
		return _certificates;
	}

	/**
	 * (non-Javadoc)
	 * @see lu.sydaren.cryptoti.CryptoTI_Token#listMechanisms()
	 */
	@Override
	public CryptoTI_Mechanism[] listMechanisms() throws CryptoTI_Exception {
		logger.debug("LIST MECHANISMS /");

		CryptoTI_Mechanism[] _mechanisms = null;

		// signFinal picks its branch by comparing the stored name with these exact strings, so
		// renaming a mechanism here needs the matching change there.
		CIC_CTI_Mechanism sha1Mechanism = new CIC_CTI_Mechanism("CKM_SHA1_RSA_PKCS");
		if(null == sha1Mechanism) {
			logger.error("Mechanism could not be loaded", CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR, "Mechanism could not be loaded");
		}
		CIC_CTI_Mechanism rsaMechanism = new CIC_CTI_Mechanism("CKM_RSA_PKCS");
		if(null == rsaMechanism) {
			logger.error("Mechanism could not be loaded", CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR, "Mechanism could not be loaded");
		}
		CIC_CTI_Mechanism sha256Mechanism = new CIC_CTI_Mechanism("CKM_SHA256_RSA_PKCS");
		if(null == rsaMechanism) {
			logger.error("Mechanism could not be loaded", CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR, "Mechanism could not be loaded");
		}
		
		
		// Callers indexing the result get SHA-1 at 0 and raw RSA at 1, plus SHA-256 at 2 only when
		// signer4 is set; for example signer4=false gives length 2 and signer4=true gives length
		// 3.
		if (this.signer4) {
			_mechanisms = new CryptoTI_Mechanism[3];
			_mechanisms[0] = (CryptoTI_Mechanism) sha1Mechanism;
			_mechanisms[1] = (CryptoTI_Mechanism) rsaMechanism;
			_mechanisms[2] = (CryptoTI_Mechanism) sha256Mechanism;
			
		} else {
			_mechanisms = new CryptoTI_Mechanism[2];
			_mechanisms[0] = (CryptoTI_Mechanism) sha1Mechanism;
			_mechanisms[1] = (CryptoTI_Mechanism) rsaMechanism;
			

		}

		

		if(sha1Mechanism != null)
		{sha1Mechanism = null;}
		
		if(rsaMechanism != null)
		{rsaMechanism = null;}
		
		if(sha256Mechanism != null)sha256Mechanism = null;
		
		if(_mechanisms.length > 0) {
			logger.debug("Number of mechanisms found: "+_mechanisms.length);
		}
		else {
			logger.debug("No mechanisms have been found");
		}

		// A new array and new mechanism objects are built on each call, so changing the returned
		// array does not affect later calls.
		return _mechanisms;
	}

	/**
	 * (non-Javadoc)
	 * @see lu.sydaren.cryptoti.CryptoTI_Token#listPublicKeys(lu.sydaren.cryptoti.CryptoTI_Session)
	 */
	@Override
	public CryptoTI_PublicKey[] listPublicKeys(CryptoTI_Session session) throws CryptoTI_Exception {
		logger.debug("LIST PUBLICKEYS /");
		if(null == session) {
			logger.error("Session cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Session cannot be null");
		}
		// As in listCertificates, a session of any other implementation fails this cast with
		// ClassCastException.
		CIC_CTI_Session _ccsession = (CIC_CTI_Session) session;
		
		CryptoTI_PublicKey[] _publickeys = null;
		RSAPublicKey publicKey = null;
		
		X509Certificate x509Certificate = null;
		try {
			// A CertificateException from the session's handler becomes a general error; unlike
			// listCertificates, the exception text is not written to the log.
			x509Certificate = _ccsession.getSession().getCertificate();
		} catch (CertificateException e) {
			logger.error("Certificate could not be loaded", CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR, "Certificate could not be loaded");
		}
		
		// A null certificate, or a null key from it, leaves the result null instead of an empty
		// array.
		if(x509Certificate != null) {
			// The cast requires an RSA certificate key; any other key type throws
			// ClassCastException.
			publicKey = (RSAPublicKey)x509Certificate.getPublicKey();
			if(publicKey != null) {
				_publickeys = new CryptoTI_PublicKey[1];
				// Only the single key of the session's certificate is listed.
				_publickeys[0] = new CIC_CTI_PublicKey(publicKey);
			}
		}

		if(_publickeys != null) {
			logger.debug("Number of publicKeys found: "+_publickeys.length);
		}
		else {
			logger.debug("No certificates have been found");
		}

		return _publickeys;
	}

	/**
	 * (non-Javadoc)
	 * @see lu.sydaren.cryptoti.CryptoTI_Token#openSession()
	 */
	@Override
	public CryptoTI_Session openSession() throws CryptoTI_Exception {
		logger.debug("OPEN SESSION /");

		// Each call creates a new session bound to the same handler and to this token, passing the
		// PIN-format toggle given at construction; sessions are neither tracked nor reused here.
		return new CIC_CTI_Session(this.token, this, this.checkPWDFormat);
	}

	/**
	 * (non-Javadoc)
	 * @see lu.sydaren.cryptoti.CryptoTI_Token#signFinal(lu.sydaren.cryptoti.CryptoTI_Session)
	 */
	@Override
	public byte[] signFinal(CryptoTI_Session session) throws CryptoTI_Exception {
		logger.debug("SIGN FINAL /");


		// Validate objects
		if(null == session) {
			logger.error("Session cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Session cannot be null");
		}

		// The login check comes before the cast and the user lookup, so an unauthenticated session
		// fails with LTEC_CTI_NOT_LOGGED_IN whatever its class.
		if(!session.isLoggedIn()) {
			logger.error("Not Logged In", CryptoTI_SessionException.LTEC_CTI_NOT_LOGGED_IN);
			throw new CryptoTI_SessionException(CryptoTI_SessionException.LTEC_CTI_NOT_LOGGED_IN, "User is not logged in");
		}
		
		
		CIC_CTI_Session ccSession = (CIC_CTI_Session) session;
		
		
		SignatureResult sigRes = null;


		// The user's OTP authorises the signature requested below; the user must be a
		// CIC_CTI_User, or this cast throws ClassCastException.
		CIC_CTI_User user = (CIC_CTI_User)session.getUser();	

		// mechanism is null unless signInit ran since the last reset, so calling signFinal twice,
		// after terminate or without signInit fails here; the buffered data is not cleared on this
		// path.
		if((null == user)||(null == mechanism)) {
			logger.error("An error occurred during signFinal.", CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR, "An error occurred during signFinal.");
		}
		
		
		// Calculate hash of data to sign
		byte[] hashedData = null;
		Digester digester = new Digester();


		// For the hashing mechanisms the whole buffer is digested locally and only the digest goes
		// to the handler with a PKCS#1 envelope; for example, 5 buffered bytes under
		// CKM_SHA1_RSA_PKCS send a 20-byte SHA-1 digest.
		if(this.mechanism.equals("CKM_SHA1_RSA_PKCS")) {
			try {
				hashedData = digester.calculateHash(this.dataToSign, DigestAlgorithm.SHA1);
			}
			catch (Crypto_Exception e) {
				logger.error("Error creating hash value of data to sign", e, CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
				throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR, "Error creating hash value of data to sign");
			}
		
			sigRes = ccSession.getSession().createSignatureHash(user.getUserOTP(), hashedData, AdvancedCSSignatureHandlerInterface.HashAlgorithm.SHA1, AdvancedCSSignatureHandlerInterface.SignatureEnvelope.PKCS1);
		} else if (this.mechanism.equals("CKM_SHA256_RSA_PKCS")) {
			try {
				// Same flow as the SHA-1 branch, but it yields a 32-byte digest and tells the
				// handler the algorithm is SHA256.
				hashedData = digester.calculateHash(this.dataToSign, DigestAlgorithm.SHA256);
			}
			catch (Crypto_Exception e) {
				logger.error("Error creating hash value of data to sign", e, CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
				throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR, "Error creating hash value of data to sign");
			}
		
			sigRes = ccSession.getSession().createSignatureHash(user.getUserOTP(), hashedData, AdvancedCSSignatureHandlerInterface.HashAlgorithm.SHA256, AdvancedCSSignatureHandlerInterface.SignatureEnvelope.PKCS1);
		} else if(this.mechanism.equals("CKM_RSA_PKCS")) {
			// For raw RSA no local digest is computed: the buffered bytes go unchanged to the
			// authentication-signature call, declared as MD5SHA1, so whatever was passed to
			// signUpdate is exactly what the handler receives.
			sigRes = ccSession.getSession().createAuthenticationSignatureHash(user.getUserOTP(), this.dataToSign, AdvancedCSSignatureHandlerInterface.HashAlgorithm.MD5SHA1, AdvancedCSSignatureHandlerInterface.SignatureEnvelope.PKCS1);
		}

		if(null != digester) {
			digester = null;
		}
		if(null != hashedData) {
			hashedData = null;
		}


		// Buffer, counter and mechanism are reset on both success and failure, so each signFinal
		// that gets here ends the flow; a retry after an error needs a fresh signInit and
		// signUpdate.
		if(sigRes.getResultCode() == ResultCodes.OK){
			// before returning we reset the data to sign
			this.resetDataToSign();
			return sigRes.getSignature();
		}
		else {
			// before returning we reset the data to sign
			this.resetDataToSign();
			// Authentication failures map to session exceptions: an incorrect login gives
			// LTEC_CTI_NOT_LOGGED_IN and insufficient privileges give the session general error.
			// Connection and initialisation failures map to plain general errors.
			if(sigRes.getResultCode() == ResultCodes.ERROR_INCORRECT_AUTHENTICATION) {
				logger.error("The login was incorrect: "+ sigRes.getErrorDescription() +" ("+sigRes.getResultCode()+")", CryptoTI_SessionException.LTEC_CTI_NOT_LOGGED_IN);
				throw new CryptoTI_SessionException(CryptoTI_SessionException.LTEC_CTI_NOT_LOGGED_IN, "The login was incorrect");
			}
			else if(sigRes.getResultCode() == ResultCodes.ERROR_INSUFFICIENT_AUTHENTICATION) {
				logger.error("Authentication error. Insufficient privileges for key: "+ sigRes.getErrorDescription()+" ("+sigRes.getResultCode()+")", CryptoTI_SessionException.LTEC_CTI_SESSION_GENERAL_ERROR);
				throw new CryptoTI_SessionException(CryptoTI_SessionException.LTEC_CTI_SESSION_GENERAL_ERROR, "Authentication error. Insufficient privileges for key");
			}
			else if(sigRes.getResultCode() == ResultCodes.ERROR_SIGNER_CONNECTION_NOT_INITIALISED) {
				logger.error("Connection to Signer has not been initialised: "+ sigRes.getErrorDescription()+" ("+sigRes.getResultCode()+")", CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
				throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR, "Connection to Signer has not been initialised");
			}
			else if(sigRes.getResultCode() == ResultCodes.ERROR_CONNECTION) {
				logger.error("A problem connecting to the server occurred: "+sigRes.getErrorDescription()+" ("+sigRes.getResultCode()+")", CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
				throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR, "A problem connecting to the server occurred");
			}
			else if (sigRes.getResultCode() == ResultCodes.ERROR_SIGNING_NOT_INITIALISED){
				logger.error("Signing has not been initialised: "+sigRes.getErrorDescription()+" ("+sigRes.getResultCode()+")", CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
				throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR, "Signing has not been initialised");
			}
			else if (sigRes.getResultCode() == ResultCodes.ERROR_CREATING_PKCS7_SIGNATURE){
				logger.error("An error occurred while creating PKCS7 signature: "+sigRes.getErrorDescription()+" ("+sigRes.getResultCode()+")", CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
				throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR, "An error occurred while creating PKCS7 signature");
			}
		}
		
		// Any result code not matched above falls through to this generic failure; the handler's
		// description and code appear only in the log.
		logger.error("An error occurred during signFinal: "+sigRes.getErrorDescription()+" ("+sigRes.getResultCode()+")", CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR, "An error occurred during signFinal.");
	}

	/**
	 * (non-Javadoc)
	 * @see lu.sydaren.cryptoti.CryptoTI_Token#signInit(lu.sydaren.cryptoti.CryptoTI_PrivateKey, lu.sydaren.cryptoti.CryptoTI_Session, lu.sydaren.cryptoti.CryptoTI_Mechanism)
	 */
	@Override
	public boolean signInit(CryptoTI_PrivateKey privateKey, CryptoTI_Session session, CryptoTI_Mechanism mechanism) throws CryptoTI_Exception {
		logger.debug("SIGN INIT /");
		
		// Validate objects
		if(null == session) {
			logger.error("Session cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Session cannot be null");
		}

		if(null == mechanism) {
			logger.error("Mechanism cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Mechanism cannot be null");
		}
		
		// Resetting first discards data left from an earlier unfinished flow; it also nulls
		// mechanism, so the new name must be assigned after this call and not before.
		this.resetDataToSign();
		// Only the mechanism's name is kept, and signFinal matches it against the three names
		// listMechanisms produces; the privateKey argument is never read.
		this.mechanism = mechanism.getName();	
		
		// Initialise signing
		Result result = this.token.initialiseSigning();

		// Success returns false, and every failure path below throws, so a normal return means
		// initialisation succeeded.
		if(result.getResultCode() == ResultCodes.OK) {
			logger.debug("Signing Initialisation complete!");
			return false;
		}
		
		else {
			// The buffer reset and the new mechanism set above stay in place even when one of
			// these errors is thrown.
			if(result.getResultCode() == ResultCodes.ERROR_SIGNER_CONNECTION_NOT_INITIALISED) {
				logger.error("Connection to the signing server is not initilalsed: " + result.getErrorDescription()+" ("+result.getResultCode()+")", CryptoTI_Exception.LTEC_CTI_NOT_INITIALISED);
				throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_NOT_INITIALISED, "Connection to the signing server is not initilalsed");
			}
			else if(result.getResultCode() == ResultCodes.ERROR_CONNECTION) {
				logger.error("A problem connecting to the server occurred: " + result.getErrorDescription() + " ("+result.getResultCode()+")" , CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
				throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR, "A problem connecting to the server occurred");
			}
			else if(result.getResultCode() == ResultCodes.ERROR_NOT_LOGGED_IN) {
				logger.error("Not logged in: " + result.getErrorDescription()+" ("+result.getResultCode()+")", CryptoTI_SessionException.LTEC_CTI_NOT_LOGGED_IN);
				throw new CryptoTI_SessionException(CryptoTI_SessionException.LTEC_CTI_NOT_LOGGED_IN, "Not logged in");
			}
			else if(result.getResultCode() == ResultCodes.ERROR_SIGNING_IN_PROGRESS) {
				logger.error("A signing operation is already in progres: " + result.getErrorDescription()+" ("+result.getResultCode()+")", CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
				throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR, "A signing operation is already in progres");
			}
			else if(result.getResultCode() == ResultCodes.ERROR_SMS_NOTIFICATION_FAILED) {
				// An SMS notification failure is reported as a session exception rather than a
				// general one.
				logger.error(" The SMS notification failed: " + result.getErrorDescription()+" ("+result.getResultCode()+")", CryptoTI_SessionException.LTEC_CTI_SESSION_GENERAL_ERROR);
				throw new CryptoTI_SessionException(CryptoTI_SessionException.LTEC_CTI_SESSION_GENERAL_ERROR, " The SMS notification failed");
			}
		}
		
		// Any other non-OK code ends here as a general error carrying the handler's description in
		// the log.
		logger.error("An error occurred during signInit: "+result.getErrorDescription()+" ("+result.getResultCode()+")", CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
		throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR, "An error occurred during signInit.");
	}

	/**
	 * (non-Javadoc)
	 * @see lu.sydaren.cryptoti.CryptoTI_Token#signUpdate(byte[], lu.sydaren.cryptoti.CryptoTI_Session)
	 */
	@Override
	public int signUpdate(byte[] data, CryptoTI_Session session) throws CryptoTI_Exception {
		logger.debug("SIGN UPDATE /");

		// Validate objects
		if(null == session) {
			logger.error("Session cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Session cannot be null");
		}

		// An empty array is accepted; it leaves the buffered bytes and counter unchanged, although
		// a new buffer array is still allocated below.
		if(null == data) {
			logger.error("Data cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Data cannot be null");
		}

		// This method does not check that signInit ran; data buffered without it is later refused
		// by signFinal's mechanism check.
		if(!session.isLoggedIn()) {
			logger.error("Not Logged In", CryptoTI_SessionException.LTEC_CTI_NOT_LOGGED_IN);
			throw new CryptoTI_SessionException(CryptoTI_SessionException.LTEC_CTI_NOT_LOGGED_IN, "User is not logged In");
		}
		
		// create new array with length of current array + length of new data
		int newDataToSignLenght = this.dataToSign.length + data.length;
		byte[] lastDataToSign = this.dataToSign;
		
		// here is the new one
		this.dataToSign = new byte[newDataToSignLenght];
		
		// copy all data from old dataToSign array
		for(int i = 0; i < lastDataToSign.length; i++) {
			this.dataToSign[i] = lastDataToSign[i]; 
		}
		
		// add the new values to the new dataToSign array
		for(int j = lastDataToSign.length; j < newDataToSignLenght; j++)
		{
			this.dataToSign[j] = data[j-lastDataToSign.length];
		}

		// The counter grows by the same amount as the buffer and both are reset together, so the
		// value returned equals the bytes buffered since the last reset, 5 in the example above.
		this.signUpdateCounter = this.signUpdateCounter + data.length;

		return this.signUpdateCounter;
	}

	/**
	 * (non-Javadoc)
	 * @see lu.sydaren.cryptoti.CryptoTI_Token#terminate()
	 */
	@Override
	public void terminate() throws CryptoTI_Exception {
		logger.debug("TERMINATE /");
		// Termination only discards the buffer, counter and mechanism; the handler and any
		// sessions are left as they are.
		this.resetDataToSign();
	}

	/**
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		logger.debug("TO STRING /");

		// Delegates to the handler, so two tokens over the same handler give the same text.
		return this.token.toString();
	}

	/**
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		logger.debug("HASH CODE /");
		final int prime = 31;
		int result = 1;
		// The hash mixes the buffered bytes, the counter and the handler with the usual multiplier
		// of 31, so it changes as signUpdate adds data and again when a reset clears it;
		// mechanism, signer4 and the PIN settings are not included.
		result = prime * result + Arrays.hashCode(dataToSign);
		result = prime * result + signUpdateCounter;
		result = prime * result + ((token == null) ? 0 : token.hashCode());
		return result;
	}

	/**
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		logger.debug("EQUALS /");
		if(this == obj)
			return true;
		
		if(null == obj)
			return false;
		
		// Requires the exact same class, so a subclass instance never equals a CIC_CTI_Token.
		if(this.getClass() != obj.getClass())
			return false;
		
		CIC_CTI_Token other = (CIC_CTI_Token) obj;
		
		// Equality uses the same three fields as hashCode (buffered bytes, counter and handler),
		// which keeps the two methods consistent.
		if(!Arrays.equals(dataToSign, other.dataToSign)) {
			return false;
		}
		if(this.signUpdateCounter != other.signUpdateCounter)
			return false;
		
		if(this.token == null) {
			if (other.token != null)
			{
				return false;
			}
		}
		else if(!this.token.equals(other.token)){
			return false;
		}
		return true;
	}

	/**
	 * Check if this token is available
	 * @return <code>true</code> if token is available; <code>false</code> otherwise
	 */
	public boolean isAvailable() throws CryptoTI_Exception {
		logger.debug("IS AVAILABLE /");

		// Both constructors reject a null handler and nothing else assigns token, so this returns
		// true for every constructed token without contacting any server.
		if(this.token != null) {
			return true;
		}
		return false;
	}

	/**
	 * Reset the dataToSign, the update counter and the mechanism
	 */
	private void resetDataToSign(){
		this.dataToSign = null;
		// An empty array rather than null keeps signUpdate's length arithmetic valid on its next
		// call.
		this.dataToSign = new byte[0];
		this.signUpdateCounter = 0;
		// Clearing the mechanism is what forces a new signInit before the next signFinal can
		// succeed.
		this.mechanism = null;
	}


	
}
