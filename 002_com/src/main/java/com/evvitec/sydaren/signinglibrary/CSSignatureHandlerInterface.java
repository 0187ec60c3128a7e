package com.evvitec.sydaren.signinglibrary;

import com.evvitec.sydaren.signinglibrary.common.Result;
import com.evvitec.sydaren.signinglibrary.common.SignatureResult;

/**
 * Interface class to be used when communicating with the Customer Signer.
 * All protocol constants like HTTPS or HTTP are implementation dependent and thus not in the interface.
 *
 */
public interface CSSignatureHandlerInterface {

	// Enumerated Authentication type.
	public static enum AuthenticationType { VASCO, SMS, TOTP }


	/**
	 * Return the full version of the library.
	 * 
	 * @return The version of the library.
	 */
	public String getVersion();

	/**
	 * Logs on to signer with the specified authentication type, username and password.
	 * 
	 * @param authentication_spec The authentication used by the user.
	 * @param username The username of the logging on user.
	 * @param password The password of the user
	 * @return A Result object containing an indication of success or failure.
	 */
	public Result logIn(CSSignatureHandlerInterface.AuthenticationType authentication_spec, String username, String password);

	/**
	 * Log out.
	 * 
	 * @return A Result that contains whether logout was successful.
	 */
	public Result logOut();

	/**
	 * Initiate signing process.
	 * This method must be called before createSignature or createAuthenticationSignature.
	 * 
	 * @return Object with result and error code.
	 */
	public Result initialiseSigning();


	/**
	 * Create an authentication signature.
	 * 
	 * @param authentication_value
	 *            The answer to the authentication challenge.
	 * @param data The data on which the signature is created.
	 * @param embedcontent Whether to embed the data in the signature object.
	 * @return The result object containing the signature or an error.
	 * 
	 */
	public SignatureResult createAuthenticationSignature(String authentication_value, byte[] data, boolean embedcontent);

	/**
	 * Create a signature.
	 * 
	 * @param authentication_value
	 *            The answer to the authentication challenge.
	 * @param data The data on which the signature is created.
	 * @param embedcontent Whether to embed the data in the signature object.
	 * @return The result object with different payloads, depending on the implementation chosen.
	 * 
	 */
	public SignatureResult createSignature(String authentication_value, byte[] data, boolean embedcontent);


	/**
	 * Initialising communication with signer.
	 * This must be called before any signature methods are called.
	 * 
	 * @return Object with result and error code.
	 */
	public Result initialise();

	/**
	 * Terminate this instance.
	 */
	public Result terminate();
}
