/*
 * Reports the PIN state of one PKCS#11 token for either the security officer or the normal user by
 * reading flags from a TokenInfo object given at construction. The boolean userType chooses the
 * side: false selects the SO flags and the label "SO", true selects the user flags and the label
 * "User". Each query logs its name and then reads one flag of the stored TokenInfo. Password
 * retrieval is refused with a not-supported exception.
 */
package lu.sydaren.gemalto.classic.cryptoti;

import iaik.pkcs.pkcs11.TokenInfo;

import lu.sydaren.cryptoti.CryptoTI_User;
import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;
import lu.sydaren.cryptoti.exceptions.CryptoTI_NotSupportedException;
import lu.sydaren.logging.Log;
import lu.sydaren.logging.Logger;

/**
 * GTO implementation of the {@link CryptoTI_User} interface.
 * 
 * 
 */
public class GTO_CTI_User implements CryptoTI_User {

  /**
   * Labels returned by getUserType and therefore by getUserName; false maps to SECURITY_OFFICER,
   * true to USER.
   */
  private static final String SECURITY_OFFICER = "SO";
  private static final String USER = "User";
  private Log logger = Logger.getLogger(GTO_CTI_User.class);
  private TokenInfo tokenInfo = null;
  /**
   * Selects whose PIN flags are read: false means the security officer, true the normal user. It
   * is set once in the constructor and takes part in equals and hashCode.
   */
  private boolean userType;

  /**
   * Constructor for the {@code GTO_CTI_User} object.
   * @param tokenInfo
   * @param userType
   * 
   * @throws CryptoTI_Exception
   */
  public GTO_CTI_User(TokenInfo tokenInfo, boolean userType) throws CryptoTI_Exception {
    // A null TokenInfo is rejected here, which lets the flag queries below dereference tokenInfo
    // without their own checks.
    if(tokenInfo != null) {
      this.tokenInfo = tokenInfo;
      this.userType = userType;
    } else {
      logger.error("TokenInfo cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "TokenInfo cannot be null.");
    }
  }

  @Override
  public String getPassword() throws CryptoTI_Exception {
    // No PIN value is held by this object, so the request is logged and then always fails with the
    // not-supported code.
    logger.debug("GET PASSWORD /");
    logger.error("Get Password is not supported", CryptoTI_NotSupportedException.LTEC_CTI_FCT_NOT_SUPPORTED);
    throw new CryptoTI_NotSupportedException(CryptoTI_NotSupportedException.LTEC_CTI_FCT_NOT_SUPPORTED, "Get Password is not supported");
  }

  @Override
  public String getUserName() throws CryptoTI_Exception {
    logger.debug("GET USERNAME /");
    // Returns a role label, not a personal name: "SO" for userType false, "User" for true.
    return getUserType(this.userType);
  }

  @Override
  public boolean isLowPasswordCount() throws CryptoTI_Exception {
    logger.debug("IS PASSWORD COUNT LOW /");
    logger.debug("User Type: " + getUserType(this.userType));
    // False reads the SO flag and true the user flag; the three methods below use the same split.
    if(!this.userType) {
      return tokenInfo.isSoPinCountLow();
    } else if(this.userType == true) {
      return tokenInfo.isUserPinCountLow();
    } else {
      logger.error("Is Password Count is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Is Password Count is not available");
    }
  }

  @Override
  public boolean isPasswordChangeRequired() throws CryptoTI_Exception {
    logger.debug("IS PASSWORD CHANGE REQUIRED /");
    logger.debug("User Type: " + getUserType(this.userType));
    if(!this.userType) {
      return tokenInfo.isSoPinToBeChanged();
    } else if(this.userType == true) {
      return tokenInfo.isUserPinToBeChanged();
    } else {
      logger.error("Is Password Change Required is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Is Password Change Required is not available");
    }
  }

  @Override
  public boolean isPasswordFinalTry() throws CryptoTI_Exception {
    logger.debug("IS PASSWORD FINAL TRY /");
    logger.debug("User Type: " + getUserType(this.userType));
    if(!this.userType) {
      return tokenInfo.isSoPinFinalTry();
    } else if(this.userType == true) {
      return tokenInfo.isUserPinFinalTry();
    } else {
      logger.error("Is Password Final Try is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Is Password Final Try is not available");
    }
  }

  @Override
  public boolean isPasswordLocked() throws CryptoTI_Exception {
    logger.debug("IS PASSWORD LOCKED /");
    logger.debug("User Type: " + getUserType(this.userType));
    if(!this.userType) {
      return tokenInfo.isSoPinLocked();
    } else if(this.userType == true) {
      return tokenInfo.isUserPinLocked();
    } else {
      logger.error("Is Password Locked is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Is Password Locked is not available");
    }
  }

  @Override
  public boolean isUserPasswordInitialised() throws CryptoTI_Exception {
    logger.debug("IS USER PASSWORD INITIALISED /");
    logger.debug("User Type: " + getUserType(this.userType));
    // Reads the user PIN flag regardless of userType, so an SO instance also reports whether the
    // user PIN has been initialised.
    return tokenInfo.isUserPinInitialized();
  }
  
  /**
   * Returns the user type name/user name.
   * 
   * @param userType the boolean value to get the user type from.
   * 
   * @return the name of the user.
   */
  private String getUserType(boolean userType) {
    if(!userType) {
      return SECURITY_OFFICER;
    } else if(userType == true) {
      return USER;
    } else {
      return null;
    }
  }
  
  @Override
  public int hashCode() {
    logger.debug("HASHCODE /");
    final int prime = 31;
    int result = 1;
    // Standard 31-multiplier combination; 1231 and 1237 are the values Boolean.hashCode gives for
    // true and false. With a tokenInfo hash of 0 and userType true: 31*(31*1+0)+1231 = 961+1231 =
    // 2192.
    result = prime * result + ((tokenInfo == null) ? 0 : tokenInfo.hashCode());
    result = prime * result + (userType ? 1231 : 1237);
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    logger.debug("EQUALS /");
    if(this == obj) return true;
    if(obj == null) return false;
    // Exact class match, so a subclass instance never equals a GTO_CTI_User; equality then needs
    // equal tokenInfo and the same userType, the two inputs hashCode uses.
    if(getClass() != obj.getClass()) return false;
    GTO_CTI_User other = (GTO_CTI_User)obj;
    if(tokenInfo == null) {
      if(other.tokenInfo != null) return false;
    } else if(!tokenInfo.equals(other.tokenInfo)) return false;
    if(userType != other.userType) return false;
    return true;
  }
  
  @Override
  public String toString() {
    logger.debug("TO STRING /");
    // Prints the raw boolean, e.g. "User: false" for a security officer, not the "SO"/"User"
    // label.
    return "User: " + this.userType;
  }
  
}
