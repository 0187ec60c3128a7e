/*
 * Groups a CryptoTI_PublicKey and a CryptoTI_PrivateKey behind two getters, each able to throw
 * CryptoTI_Exception.
 */
package lu.sydaren.cryptoti;

import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;

public interface CryptoTI_KeyPair
{
    public  CryptoTI_PublicKey  getPublicKey() throws CryptoTI_Exception;
    
    public  CryptoTI_PrivateKey getPrivateKey() throws CryptoTI_Exception;
}
