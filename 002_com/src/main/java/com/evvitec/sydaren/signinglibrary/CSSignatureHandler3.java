package com.evvitec.sydaren.signinglibrary;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.OctetString;
import com.evvitec.CMS.Content;
import com.evvitec.CMS.ContentInfo;
import com.evvitec.CMS.EncapsulatedContentInfo;
import com.evvitec.CMS.SignedData;
import com.evvitec.CMS.SignerInfo;
import com.evvitec.CMS.SignerInfos;
import com.evvitec.X509.X509Certificate;
import com.evvitec.sydaren.Version;
import com.evvitec.sydaren.signinglibrary.common.Result;
import com.evvitec.sydaren.signinglibrary.common.ResultCodes;
import com.evvitec.sydaren.signinglibrary.common.SignatureResult;
import com.evvitec.sydaren.signinglibrary.general.Settings;
import com.evvitec.sydaren.signinglibrary.general.SignerSignatureJob;
import com.evvitec.misc.AlgorithmIdentifier;
import com.evvitec.misc.AlgorithmIdentifiers;
import com.evvitec.ss.customer.AuthenticationErrorException;
import com.evvitec.ss.customer.BadPasswordException;
import com.evvitec.ss.customer.CustCommException;
import com.evvitec.ss.customer.InsufficientAuthenticationException;
import com.evvitec.ss.customer.ProtectionException;
import com.evvitec.ss.customer.ServletInputOutputStream;
import com.evvitec.ss.customer.SignerCommandLayer;
import com.evvitec.ss.customer.SignerException;
import com.evvitec.ss.customer.SignerKeyPair;
import com.evvitec.ss.customer.SignerSignature;
import com.evvitec.ss.customer.SuspendedException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.AccessControlException;

/**
 * Signature handler communicating with the customer Signer server.
 */
public class CSSignatureHandler3 implements CSSignatureHandlerInterface {

	/**
	 * Signing token type to be used, i.e. SMS.
	 */
	private static final int AUTHENTICATION_SMS = 0x10;

	/**
	 * Signing token type to be used, i.e. VASCO.
	 */
	private static final int AUTHENTICATION_VASCO = 0x100;

	/**
	 * Signing token type to be used, i.e. TOTP.
	 */
	private static final int AUTHENTICATION_TOTP = 0x20;

	/**
	 * Settings, containing the Signer URL.
	 */
	private Settings settings;

	/**
	 * User name to sign with.
	 */
	private transient String username;

	/**
	 * Password to sign with.
	 */
	private transient String password;

	/**
	 * The key pair to use when signing.
	 * It is set when the user logs in.
	 */
	protected transient SignerKeyPair key_pair;

	/**
	 * Container for authentication specification, i.e. token type.
	 */
	private CSSignatureHandlerInterface.AuthenticationType authentication_spec;

	/**
	 * Container for authentication bytes, which will be '|'ored with bits of information.
	 */
	private int protspec;


	/**
	 * Whether there is a connection to the CS.
	 */
	private boolean connection = false;


	/**
	 * The current signing job.
	 */
	private SignerSignatureJob current_job = null;

	/**
	 * The message of the most recent error.
	 */
	private String last_error = "";

	/**
	 * The most recent encoded PKCS#7 envelope. It stays empty until the first PKCS#7 signature
	 * succeeds.
	 */
	private byte last_p7signature[] = new byte[0];


	/**
	 * The only constructor, where the settings are passed in.
	 * 
	 * @param settings
	 *            The settings object. Mandatory. Contains URL for Signer.
	 */
	public CSSignatureHandler3(Settings settings) {
		this.settings = settings;
	}



	/**
	 * Return the version of the library.
	 * 
	 * @return The version of the library.
	 */
	public String getVersion() {
		return Version.getFullVersion();
	}

	/**
	 * Check whether logged on.
	 * @return <code>true</code>, if user is logged on, <code>false</code> otherwise.
	 * */
	private boolean verifyLogon() {
		// The logged-on state depends on username alone. It is set only at the end of a successful
		// logIn and cleared by logOut.
		return (this.username == null) ? false : true;
	}

	/**
	 * Log in to the signer with the given username and password and look up a
	 * non-expired signing key pair. Only SMS and VASCO authentication are accepted.
	 * 
	 * @param authentication_spec
	 *            The type of authentication to use when signing.
	 * @param username
	 *            The user name of the user signing.
	 * @param password
	 *            The password to login to the application.
	 * @return Result object to indicate success or failure.
	 */
	public Result logIn(CSSignatureHandlerInterface.AuthenticationType authentication_spec, String username, String password) {
		if (!this.connection) {
			this.last_error = "Signer connection not initialised.";
			return new SignatureResult(ResultCodes.ERROR_SIGNER_CONNECTION_NOT_INITIALISED, this.last_error);
		}
		// Logging in again first logs the previous user out, so a failed re-login leaves nobody
		// logged in.
		if (verifyLogon()) {
			logOut();
		}
		// An empty string is rejected the same way as null.
		if (username == null || username.length() == 0) {
			this.last_error = "Username is null";
			return new Result(ResultCodes.ERROR_BAD_PARAMETER, "Username is null");
		}
		if (password == null || password.length() == 0) {
			this.last_error = "Password is null";
			return new Result(ResultCodes.ERROR_BAD_PARAMETER, "Password is null");
		}
		// TOTP is rejected here even though the enum contains it.
		if (authentication_spec != CSSignatureHandlerInterface.AuthenticationType.SMS && authentication_spec != CSSignatureHandlerInterface.AuthenticationType.VASCO) {
			this.last_error = "Unknown authentication type: " + authentication_spec;
			return new Result(ResultCodes.ERROR_BAD_PARAMETER, "Unknown authentication type: " + authentication_spec);
		}

		SignerCommandLayer cl = null;
		SignerKeyPair kp = null;
		try {
			cl = SignerCommandLayer.getInstance();
			cl.initialise(new ServletInputOutputStream(this.settings.getSignerURL()));
			// 128 is the same value as the 0x80 bit later ORed into protspec. At logon only this
			// bit is sent and no token bit, because no signing challenge is answered here.
			cl.logOn(username, password, (this.settings.encryptResult()) ? 128 : 0);
			cl.getChallenge();
			cl.answerChallenge((String)null);
			if( cl.getDaysUntilPasswordExpires() == 0 ) {
				// Zero days left means the password must be renewed. Error code 1 is mapped to
				// ERROR_PASSWORD_MUST_BE_RENEWED in the catch below, and the finally block still
				// logs off.
				throw new InternalException(1);
			}

			// Get all key pairs
			SignerKeyPair[] kplist = cl.getKeyPairs(null);

			// Check whether the user has any non-expired key pairs which can sign
			boolean gotcert = false;
			// The first key pair that can sign and is not expired wins. An empty list leaves
			// gotcert false and returns ERROR_NO_CERTIFICATE_FOUND.
			for (int i = 0; !gotcert && i < kplist.length; i++) {
				kp = kplist[i];
				gotcert = kp.canSign() && !kp.isExpired();
				if (gotcert) {
					break;
				}
			}
			if (!gotcert) {
				this.last_error = "No signing certificate found";
				return new Result(ResultCodes.ERROR_NO_CERTIFICATE_FOUND, this.last_error);
			}

			// The PKCS#7 path later builds the signer identifier from key_pair.getCertificate() on
			// this same key pair.
			cl.getCertificate(kp, null);

		} catch (ProtectionException pe) {
			this.last_error = "Unrecognised internal state: " + pe.getMessage();
			return new Result(ResultCodes.ERROR_UNKNOWN_PROBLEM, this.last_error);
		} catch (BadPasswordException bpe) {
			this.last_error = "Authentication failed, either username or password is incorrect";
			return new Result(ResultCodes.ERROR_INCORRECT_AUTHENTICATION, this.last_error);
		} catch (SuspendedException bpe) {
			this.last_error = "Authentication failed, user \"" + username + "\"" + " is suspended";
			return new Result(ResultCodes.ERROR_USER_SUSPENDED, this.last_error);
		} catch (MalformedURLException ue) {
			this.last_error = "Could not parse the Signer URL: " + this.settings.getSignerURL();
			return new Result(ResultCodes.ERROR_INVALID_URL, this.last_error);
		} catch (CustCommException cce) {
			this.last_error = "Communication with server failed: " + cce.getMessage() + " URL = " + this.settings.getSignerURL();
			return new Result(ResultCodes.ERROR_CONNECTION, this.last_error);
		} catch (IOException cce) {
			this.last_error = "Communication with server failed: " + cce.getMessage() + " URL = " + this.settings.getSignerURL();
			return new Result(ResultCodes.ERROR_CONNECTION, this.last_error);
		} catch (InternalException ie) {
			switch (ie.geterr()) {
			case 1:
				this.last_error = "Password must be renewed";
				return new Result(ResultCodes.ERROR_PASSWORD_MUST_BE_RENEWED, this.last_error);
			default:
				return new Result(ResultCodes.ERROR_UNKNOWN_PROBLEM, this.last_error);
			}
		} finally {
			// The logon session is closed on every path, including success. logIn only validates
			// the credentials and picks the key pair, and each signing job opens its own session
			// in initialiseSigning.
			try {
				cl.logOff(null);
			} catch (Exception e) {
			}
		}
		// Save values after a successful logon
		this.username = username;
		this.password = password;
		this.key_pair = kp;
		this.authentication_spec = authentication_spec;


		// With encryption on, SMS gives 0x10 | 0x80 = 0x90 and VASCO gives 0x100 | 0x80 = 0x180.
		if (this.authentication_spec == CSSignatureHandlerInterface.AuthenticationType.SMS)
			this.protspec = AUTHENTICATION_SMS;
		else if (this.authentication_spec == CSSignatureHandlerInterface.AuthenticationType.VASCO)
			this.protspec = AUTHENTICATION_VASCO;
		else
			this.protspec = AUTHENTICATION_TOTP;

		if (this.settings.encryptResult())
			this.protspec |= 0x80;


		return new Result(ResultCodes.OK, "");
	}

	/**
	 * Logout from signer.
	 * 
	 * @return Result object to indicate success or failure.
	 */
	public Result logOut() {
		if (!this.connection) {
			this.last_error = "Signer connection not initialised.";
			return new SignatureResult(ResultCodes.ERROR_SIGNER_CONNECTION_NOT_INITIALISED, this.last_error);
		}
		if (!verifyLogon()) {
			this.last_error = "User not logged in.";
			return new Result(ResultCodes.ERROR_NOT_LOGGED_IN, "Not logged on");
		}
		if (this.current_job != null) {
			try {
				// A pending job still holds an open server session, so it is logged off before the
				// credentials are dropped.
				this.current_job.getSignerCommandLayer().logOff(null);
			} catch (Exception e) {
			}
			this.current_job = null;
		}
		this.username = null;
		this.password = null;
		this.key_pair = null;
		this.authentication_spec = null;

		return new Result(ResultCodes.OK, "");
	}



	/**
	 * Log on to the signer, request a challenge and keep the session as the current signing job.
	 * @return Object with result and error code.
	 * @see com.evvitec.sydaren.signinglibrary.CSSignatureHandlerInterface#initialiseSigning()
	 */
	public Result initialiseSigning() {

		if (!this.connection) {
			this.last_error = "Signer connection not initialised.";
			return new SignatureResult(ResultCodes.ERROR_SIGNER_CONNECTION_NOT_INITIALISED, this.last_error);
		}
		if (!verifyLogon()) {
			this.last_error = "User not logged in.";
			return new Result(ResultCodes.ERROR_NOT_LOGGED_IN, "Not logged on");
		}
		// Only one signing job may be pending at a time. It is consumed by createSignatureInternal
		// or discarded by logOut.
		if (this.current_job != null) {
			this.last_error = "Signing already in progress";
			return new Result(ResultCodes.ERROR_SIGNING_IN_PROGRESS, "Signing already in progress");
		}


		SignerCommandLayer cl = null;
		try {
			cl = SignerCommandLayer.getInstance();
			cl.initialise(new ServletInputOutputStream(this.settings.getSignerURL()));
			// Unlike logIn, this logon carries the token bits from protspec. The session is
			// deliberately left open: it is stored in the job and closed by
			// createSignatureInternal or logOut.
			cl.logOn(this.username, this.password, this.protspec);
			cl.getChallenge();
		} catch (MalformedURLException ue) {
			this.last_error = "Could not parse the Signer URL: " + this.settings.getSignerURL();
			return new Result(ResultCodes.ERROR_INVALID_URL, this.last_error);
		} catch (BadPasswordException bpe) {
			this.last_error = "SMS notification failed";
			return new Result(ResultCodes.ERROR_SMS_NOTIFICATION_FAILED, this.last_error);
		} catch (CustCommException cce) {
			this.last_error = "Communication with server failed: " + cce.getMessage() + " URL = " + this.settings.getSignerURL();
			return new Result(ResultCodes.ERROR_CONNECTION, this.last_error);
		} catch (IOException cce) {
			this.last_error = "Communication with server failed: " + cce.getMessage() + " URL = " + this.settings.getSignerURL();
			return new Result(ResultCodes.ERROR_CONNECTION, this.last_error);
		}

		byte[] nonce = new byte[0];
		// The job carries an empty nonce and an empty presentation string, and the presentation is
		// passed on to SignerSignature when signing.
		this.current_job = new SignerSignatureJob("", nonce, this.protspec, cl, "");

		return new Result(ResultCodes.OK, "");
	}



	/**
	 * Create a signature for the current signing job: answer the challenge with the given
	 * authentication value, sign the data and wrap the result in the requested envelope.
	 */
	protected SignatureResult createSignatureInternal(String auth_value, byte[] document, boolean rawFormat, boolean isAuthentication, boolean embedcontent,
			String algorithm, String envelope) {

		// valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
		// null. Neither is caught here, so both reach the caller.
		AdvancedCSSignatureHandlerInterface.SignatureEnvelope target_envelope = AdvancedCSSignatureHandlerInterface.SignatureEnvelope.valueOf(envelope);
		String algorithmName = "";
		String digestName = "";

		// algorithmName feeds the PKCS#7 signer and digest algorithm identifiers, and digestName
		// is passed to the server. MD5SHA1 leaves both empty.
		if (AdvancedCSSignatureHandlerInterface.HashAlgorithm.valueOf(algorithm) == AdvancedCSSignatureHandlerInterface.HashAlgorithm.SHA1) {
			algorithmName = "SHA1/RSA";
			digestName = "SHA";
		} else if (AdvancedCSSignatureHandlerInterface.HashAlgorithm.valueOf(algorithm) == AdvancedCSSignatureHandlerInterface.HashAlgorithm.SHA256) {
			algorithmName = "SHA256/RSA";
			digestName = "SHA256";
		} else if (AdvancedCSSignatureHandlerInterface.HashAlgorithm.valueOf(algorithm) == AdvancedCSSignatureHandlerInterface.HashAlgorithm.MD5) {
			algorithmName = "MD5/RSA";
			digestName = "MD5";
		} else if (AdvancedCSSignatureHandlerInterface.HashAlgorithm.valueOf(algorithm) == AdvancedCSSignatureHandlerInterface.HashAlgorithm.MD5SHA1) {
			digestName = "";
			algorithmName = "";
		} else {
			this.last_error = "Invalid algorithm.";
			return new SignatureResult(ResultCodes.ERROR_BAD_PARAMETER, this.last_error);
		}

		// These checks run after the algorithm check, so an invalid algorithm returns before the
		// current job is cleared, and that job stays usable.
		if (!this.connection) {
			this.last_error = "Signer connection not initialised.";
			return new SignatureResult(ResultCodes.ERROR_SIGNER_CONNECTION_NOT_INITIALISED, this.last_error);
		}
		if (!verifyLogon()) {
			this.last_error = "User not logged in.";
			return new SignatureResult(ResultCodes.ERROR_NOT_LOGGED_IN, this.last_error);
		}
		if (this.current_job == null) {
			this.last_error = "Signing has not been initialised";
			return new SignatureResult(ResultCodes.ERROR_SIGNING_NOT_INITIALISED, this.last_error);
		}

		// The job is taken and cleared before any server call, so every outcome below, including a
		// failed or wrong token answer, uses up the challenge, and the caller must run
		// initialiseSigning again before retrying. The finally block always logs this session off.
		SignerSignatureJob job = this.current_job;
		// Clear current job
		this.current_job = null;

		SignerCommandLayer cl = job.getSignerCommandLayer();
		try {			
			// The bits are tested in the order SMS (0x10), VASCO (0x100), TOTP (0x20). The
			// encryption bit 0x80 matches none of them, so 0x90 selects SMS and 0x180 selects
			// VASCO.
			if ((job.getAuthentication() & AUTHENTICATION_SMS) != 0) {
				cl.answerChallenge(auth_value);
			} else if ((job.getAuthentication() & AUTHENTICATION_VASCO) != 0) {
				cl.answerDigipassChallenge(auth_value);
			} else if ((job.getAuthentication() & AUTHENTICATION_TOTP) != 0) {
				cl.answerTotpChallenge(auth_value);
			} else {
				this.last_error = "Unknown or unsupported token type.";
				return new SignatureResult(ResultCodes.ERROR_BAD_PARAMETER, this.last_error);				
			}

			SignerSignature.SIG_FORMAT sig_format;

			// In raw mode, document must already be a hash. The digest prefix for the chosen
			// algorithm is put in front of it, giving prefix || hash, and PKCS1_RAW is requested
			// so the server signs these bytes as they are.
			if (rawFormat) {
				sig_format = SignerSignature.SIG_FORMAT.PKCS1_RAW;
				// Prepend the DER encoded hash algorithm identifier to the hash
				byte[] temp  = null;
				if (AdvancedCSSignatureHandlerInterface.HashAlgorithm.valueOf(algorithm) == AdvancedCSSignatureHandlerInterface.HashAlgorithm.MD5) {
					temp = new byte[CSSignatureHandler.OID_MD5.length + document.length];
					System.arraycopy(CSSignatureHandler.OID_MD5, 0, temp, 0, CSSignatureHandler.OID_MD5.length);
					System.arraycopy(document, 0, temp, CSSignatureHandler.OID_MD5.length, document.length);
					// document is reassigned, so every later use of it, including embedded PKCS#7
					// content, sees the prefixed bytes.
					document = temp;           	
				} else if (AdvancedCSSignatureHandlerInterface.HashAlgorithm.valueOf(algorithm) == AdvancedCSSignatureHandlerInterface.HashAlgorithm.SHA1) {
					temp = new byte[CSSignatureHandler.OID_SHA1.length + document.length];
					System.arraycopy(CSSignatureHandler.OID_SHA1, 0, temp, 0, CSSignatureHandler.OID_SHA1.length);
					System.arraycopy(document, 0, temp, CSSignatureHandler.OID_SHA1.length, document.length);
					document = temp;
				} else if (AdvancedCSSignatureHandlerInterface.HashAlgorithm.valueOf(algorithm) == AdvancedCSSignatureHandlerInterface.HashAlgorithm.SHA256) {
					temp = new byte[CSSignatureHandler.OID_SHA256.length + document.length];
					System.arraycopy(CSSignatureHandler.OID_SHA256, 0, temp, 0, CSSignatureHandler.OID_SHA256.length);
					System.arraycopy(document, 0, temp, CSSignatureHandler.OID_SHA256.length, document.length);
					document = temp;
				} else if (AdvancedCSSignatureHandlerInterface.HashAlgorithm.valueOf(algorithm) == AdvancedCSSignatureHandlerInterface.HashAlgorithm.MD5SHA1) {
					// No OID added for MD5+SHA1
				}
			} else {
				sig_format = SignerSignature.SIG_FORMAT.PKCS1;
			}

			SignerSignature sig = new SignerSignature(document,
					job.getPresentation(),
					sig_format,
					digestName);

			// In some cases, the user has several keys and then the correct one is needed
			sig.setKeyPair(this.key_pair);

			// Sign document
			cl.sign(sig, null);

			// The PKCS1 envelope returns the bare signature bytes and leaves last_p7signature
			// unchanged.
			if (target_envelope == AdvancedCSSignatureHandlerInterface.SignatureEnvelope.PKCS1) {
				return new SignatureResult(ResultCodes.OK, sig.getSignature());
			} else if (target_envelope == AdvancedCSSignatureHandlerInterface.SignatureEnvelope.PKCS7) {				
				byte[] cc = this.key_pair.getCertificate();
				X509Certificate mainCert = new X509Certificate();
				try {
					mainCert.decode(cc);
					byte[] signature = sig.getSignature();
					// Making PKCS7 signature from PKCS1

					//ContentInfo
					ContentInfo ci = new ContentInfo();
					ci.contentType = new ObjectIdentifier(OIDs.pkcs7_signedData);

					// Content
					ci.content = new Content();

					//SignedData
					SignedData signedData = new SignedData();

					// SignerInfos
					signedData.signerInfos = new SignerInfos();

					// SignerInfo
					SignerInfo signerInfo = new SignerInfo();

					//Version
					signerInfo.version = new ASN1Integer(0);

					// IssuerAndSerialNumber
					signerInfo.setSignerIdentifier(mainCert);

					// The same algorithmName string is used for the signer's algorithms and for
					// the SignedData digest algorithm list below.
					signerInfo.setAlgorithms(algorithmName);

					signerInfo.signatureValue = new OctetString();
					signerInfo.signatureValue.value = signature;

					signedData.signerInfos.add(signerInfo);

					// DigestAlgorithmIdentifiers
					signedData.digestAlgorithms = new AlgorithmIdentifiers();

					//AlgorithmIdentifier
					AlgorithmIdentifier algid = new AlgorithmIdentifier();
					algid.setDigestAlgorithm(algorithmName);

					signedData.digestAlgorithms.add(algid);

					signedData.addCertificate(mainCert);

					// SignedData
					signedData.version = new ASN1Integer(1);

					signedData.encapContentInfo = new EncapsulatedContentInfo();
					signedData.encapContentInfo.eContentType = new ObjectIdentifier(com.evvitec.ASN1.OIDs.pkcs7_data);

					// Without embedcontent the signature is detached: eContentType is still data,
					// but no content is stored, and the verifier must supply the data separately.
					if (embedcontent) {
						signedData.encapContentInfo.eContent = new OctetString(document);
					} 

					ci.content.value = signedData;

					// The encoded envelope is also kept in last_p7signature, overwriting the
					// previous one.
					last_p7signature = ci.encode();
				} catch (ASN1Exception ae) {
					throw ae;
				}

				return new SignatureResult(ResultCodes.OK, last_p7signature);
			}
			else {
				// This is reached only for an envelope constant other than PKCS1 and PKCS7, since
				// unknown names already failed in valueOf.
				return new SignatureResult(ResultCodes.ERROR_BAD_PARAMETER, "Invalid envelope type '" + envelope + "'.");
			}

		} catch (MalformedURLException ue) {
			this.last_error = "Could not parse the Signer URL: " + this.settings.getSignerURL();
			return new SignatureResult(ResultCodes.ERROR_INVALID_URL, this.last_error);
		} catch (AuthenticationErrorException bpe) {
			this.last_error = "Authentication failed";
			return new SignatureResult(ResultCodes.ERROR_INCORRECT_AUTHENTICATION, this.last_error);
		} catch (InsufficientAuthenticationException bpe) {
			this.last_error = "Insufficient authentication: " + bpe.getMessage();
			return new SignatureResult(ResultCodes.ERROR_INSUFFICIENT_AUTHENTICATION, this.last_error);
		} catch (CustCommException cce) {
			this.last_error = "Failed to communicate with Signer server: " + cce.getMessage();
			return new SignatureResult(ResultCodes.ERROR_CONNECTION, this.last_error);
		} catch (SignerException cce) {
			this.last_error = "Command failed on server: " + cce.getMessage();
			return new SignatureResult(ResultCodes.ERROR_CONNECTION, this.last_error);
		} catch (IOException cce) {
			this.last_error = "Failed to communicate with server: " + cce.getMessage();
			return new SignatureResult(ResultCodes.ERROR_CONNECTION, this.last_error);
		} catch (ProtectionException pe) {
			this.last_error = "Unrecognised internal state: " + pe.getMessage();
			return new SignatureResult(ResultCodes.ERROR_UNKNOWN_PROBLEM, this.last_error);
		} catch (AccessControlException pe) {
			this.last_error = "Unrecognised internal state: " + pe.getMessage();
			return new SignatureResult(ResultCodes.ERROR_UNKNOWN_PROBLEM, this.last_error);
		} catch (ASN1Exception e) {
			this.last_error = "Could not create PKCS7 envelope: " + e.getMessage();
			return new SignatureResult(ResultCodes.ERROR_CREATING_PKCS7_SIGNATURE, this.last_error);
		} finally {
			try {
				cl.logOff(null);
			} catch (Exception e) {
			}
		}
	}



	/**
	 * Create an authentication signature as a PKCS#7 envelope using SHA-1.
	 * 
	 * @param authentication_value
	 *            The answer to the authentication challenge.
	 * @param data
	 *            The data to create a signature for.
	 * @param embedcontent
	 *            Whether to embed the data in the signature object.
	 * @return The result object containing the signature or an error.
	 */
	public SignatureResult createAuthenticationSignature(String authentication_value, byte[] data, boolean embedcontent) {
		// Both public signing methods use SHA-1, non-raw input and a PKCS#7 envelope. They differ
		// only in the isAuthentication flag.
		return createSignatureInternal(authentication_value, data, false, true, embedcontent, AdvancedCSSignatureHandlerInterface.HashAlgorithm.SHA1.toString(),
				AdvancedCSSignatureHandlerInterface.SignatureEnvelope.PKCS7.toString());
	}

	/**
	 * Create a signature as a PKCS#7 envelope using SHA-1.
	 * The user must be logged in before this method is called.
	 * 
	 * @param authentication_value
	 *            The answer to the authentication challenge.
	 * @param data
	 *            The data to create a signature for.
	 * @param embedcontent
	 *            Whether to embed the data in the signature object.
	 * @return The result object containing the signature or an error.
	 */
	public SignatureResult createSignature(String authentication_value, byte[] data, boolean embedcontent) {
		return createSignatureInternal(authentication_value, data, false, false, embedcontent, AdvancedCSSignatureHandlerInterface.HashAlgorithm.SHA1.toString(),
				AdvancedCSSignatureHandlerInterface.SignatureEnvelope.PKCS7.toString());
	}


	/**
	 * Initialise, i.e. initiate connection to CS.
	 */
	public Result initialise() {
		return ping();
	}

	/**
	 * Nothing to release; always succeeds.
	 */
	public Result terminate() {
		return new Result(ResultCodes.OK);
	}

	/**
	 * Check whether connection to CS can be established.
	 */
	private Result ping() {
		// The flag is cleared first, so a failed re-initialise blocks every other operation until
		// a later ping succeeds. The failures here do not update last_error.
		this.connection = false;
		try {
			SignerCommandLayer cl = null;
			cl = SignerCommandLayer.getInstance();
			cl.initialise(new ServletInputOutputStream(this.settings.getSignerURL()));
			cl.pingAnonymous();
		} catch (CustCommException cce) {
			return new Result(ResultCodes.ERROR_CONNECTION, "Could not initialise connection to CS. URL: " + this.settings.getSignerURL() + "  " + cce.getMessage());
		} catch ( MalformedURLException e) {
			return new Result(ResultCodes.ERROR_INVALID_URL, "Could not initialise connection to CS. Invalid URL: " + this.settings.getSignerURL() + "  " + e.getMessage());
		} catch ( IOException e) {
			return new Result(ResultCodes.ERROR_CONNECTION, "Could not initialise connection to CS. URL: " + this.settings.getSignerURL() + "  " + e.getMessage());
		} catch ( ProtectionException e) {
			return new Result(ResultCodes.ERROR_CONNECTION, "Could not initialise connection to CS. URL: " + this.settings.getSignerURL() + "  " + e.getMessage());
		}
		this.connection = true;
		return new Result(ResultCodes.OK, "URL: " + this.settings.getSignerURL());
	}



	/**
	 * Carries a numeric code out of the logIn try block to its catch. Code 1 means the password
	 * must be renewed.
	 */
	private class InternalException extends Exception {
		private int errorcode;

		public InternalException(int error) {
			errorcode = error;
		}

		public int geterr() {
			return errorcode;
		}
	}

}
