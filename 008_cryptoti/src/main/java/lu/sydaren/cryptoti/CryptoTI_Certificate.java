/*
 * Extends CryptoTI_Object for certificates with four boolean queries, named user token, authority,
 * category specified and other entity, each able to throw CryptoTI_Exception.
 */
package lu.sydaren.cryptoti;

import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;

public interface CryptoTI_Certificate extends CryptoTI_Object 
{
    public boolean						isUserToken() throws CryptoTI_Exception;
    
    public boolean						isAuthority() throws CryptoTI_Exception;
    
    public boolean						isCategorySpecified() throws CryptoTI_Exception;
    
    public boolean						isOtherEntity() throws CryptoTI_Exception;
}
