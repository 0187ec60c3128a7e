/*
 * Declares a session on a CryptoTI_Token. login takes a user name and a char array password and
 * returns a CryptoTI_User, getUser returns one too, and logOff ends the login. Boolean queries
 * report login state, session kind and read-only status, and getHandleID gives the handle as a
 * string.
 */
package lu.sydaren.cryptoti;

import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;

public interface CryptoTI_Session
{
	public	CryptoTI_User	login(String userName, char[] password) throws  CryptoTI_Exception;

	public	CryptoTI_User	getUser() throws  CryptoTI_Exception;
	
	public	void				logOff() throws  CryptoTI_Exception;
	
	public	boolean				isLoggedIn() throws  CryptoTI_Exception;

	public	boolean				isUserSession() throws  CryptoTI_Exception;

	public	boolean				isPublic() throws  CryptoTI_Exception;

	public	boolean				isSecurityOfficer() throws  CryptoTI_Exception;
	
	public	boolean 			isReadOnly() throws  CryptoTI_Exception;
	
	public	String				getHandleID() throws  CryptoTI_Exception;

	public	CryptoTI_Token			getToken() 	throws  CryptoTI_Exception;
}
