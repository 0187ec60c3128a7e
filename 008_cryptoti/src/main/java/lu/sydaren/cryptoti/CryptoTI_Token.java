package lu.sydaren.cryptoti;

import java.io.InputStream;

import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;

/**
 * A single token in a module, reached through sessions for listing keys and signing.
 */
public interface CryptoTI_Token
{	
	/**
	 * Has to be called if token was already removed from slot 
	 * and is now present again.
	 *
	 */
	public	void						initialise()	throws CryptoTI_Exception;

	/**
	 * @param input The token initialisation file as InputStream
	 */
	public	void						initialise(InputStream input)	throws CryptoTI_Exception;

	/**
	 * @param osIndependentPath The token initialisation file as  OS independent path
	 */
	public	void						initialise(String osIndependentPath)	throws CryptoTI_Exception;
	
	/**
	 * Releases all token specific resources.
	 */
	public	void						terminate()	throws CryptoTI_Exception;
	
	/**
	 * 
	 * @return An array of PublicKey's
	 */
	public	CryptoTI_PublicKey[]			listPublicKeys(CryptoTI_Session session) throws CryptoTI_Exception;

	/**
	 * Lists objects visible through the given session. What appears may depend on whether that
	 * session is logged in.
	 */
	public	CryptoTI_Certificate[]			listCertificates(CryptoTI_Session session) throws CryptoTI_Exception;
	
	/**
	 * Looks up the private key matching a public key. The overload below does the same from a
	 * certificate.
	 */
	public	CryptoTI_PrivateKey			getPrivateKey(CryptoTI_PublicKey key, CryptoTI_Session session) throws CryptoTI_Exception;
	
	public	CryptoTI_PrivateKey			getPrivateKey(CryptoTI_Certificate key, CryptoTI_Session session) throws CryptoTI_Exception;
	
	// Signing operations signInit - signUpdate - signFinal 
	// has to be synchronised
	public	boolean						signInit(CryptoTI_PrivateKey key, CryptoTI_Session session, CryptoTI_Mechanism mech) 
			throws CryptoTI_Exception;
	
	// Signing operations signInit - signUpdate - signFinal 
	// has to be synchronised
	public	int						signUpdate(byte[] toBeSigned, CryptoTI_Session session) throws CryptoTI_Exception;
	
	// Signing operations signInit - signUpdate - signFinal 
	// has to be synchronised
	public	byte[]						signFinal(CryptoTI_Session session) throws CryptoTI_Exception;
	
	public	CryptoTI_TokenInfo			getInfo() throws CryptoTI_Exception;
	
	public	CryptoTI_Mechanism[]			listMechanisms() throws CryptoTI_Exception;
	
	public  void						closeSession(CryptoTI_Session session) throws CryptoTI_Exception;
	
	/**
	 * Sessions opened here should be returned through closeSession.
	 */
	public CryptoTI_Session				openSession() throws CryptoTI_Exception;
	
	public	boolean						isAvailable() throws CryptoTI_Exception;
}
