/*
 * Wraps one PKCS#11 token from the IAIK wrapper behind the CryptoTI_Token interface and turns each
 * wrapper TokenException into a CryptoTI exception chosen by the prefix of its message. The
 * constructor reads the token info once and keeps the PIN settings, which openSession later hands
 * to every GTO_CTI_Session it creates. The getPrivateKey overloads, listCertificates and
 * listPublicKeys run PKCS#11 object searches on a caller's session. Signing follows openSession,
 * login through the session, getPrivateKey, signInit, any number of signUpdate calls, then
 * signFinal. Shared state is the token, the list of sessions still open, which terminate closes,
 * and one running byte counter for signing.
 */
package lu.sydaren.gemalto.classic.cryptoti;

import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.TokenInfo;
import iaik.pkcs.pkcs11.objects.Certificate;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.pkcs.pkcs11.objects.RSAPublicKey;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lu.sydaren.cryptoti.CryptoTI_Certificate;
import lu.sydaren.cryptoti.CryptoTI_Mechanism;
import lu.sydaren.cryptoti.CryptoTI_PrivateKey;
import lu.sydaren.cryptoti.CryptoTI_PublicKey;
import lu.sydaren.cryptoti.CryptoTI_Session;
import lu.sydaren.cryptoti.CryptoTI_Token;
import lu.sydaren.cryptoti.CryptoTI_TokenInfo;
import lu.sydaren.cryptoti.exceptions.CryptoTI_AlgorithmException;
import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;
import lu.sydaren.cryptoti.exceptions.CryptoTI_SessionException;
import lu.sydaren.logging.Log;
import lu.sydaren.logging.Logger;
import lu.sydaren.utils.BinaryUtils;

/**
 * <code>CryptoToken</code> object representing a cryptographic token.
 * 
 */
public class GTO_CTI_Token implements CryptoTI_Token
{

  /** The logger. */
  private Log logger = Logger.getLogger(GTO_CTI_Token.class);

  /** The token. */
  private Token token = null;

  /** The info. */
  private GTO_CTI_TokenInfo _info = null;

  /** The multiple login activated */
  private boolean multipleLogin = false;

  /** The update counter. */
  private int signUpdateCounter = 0;

  /**
   * Only stored here and passed to each session opened by openSession; this class never checks a
   * password format itself.
   */
  private boolean checkPWDFormat = false;
  /**
   * Stays -1 when the constructor cannot read token info; otherwise it goes both into
   * GTO_CTI_TokenInfo and into every new session.
   */
  private long minPINLength = -1;
  /** The sessions this token opened and has not closed yet. */
  private List<Session> openedSessions = new ArrayList<Session>();
  /**
   * Same rule as minPINLength: -1 until the constructor assigns it, and then forwarded to the
   * token info and to each session.
   */
  private long maxPINLength = -1;
  /**
   * Stays null unless token info was read; it is passed unchanged to GTO_CTI_TokenInfo and to each
   * opened session.
   */
  private String sessionPINFormat = null;

  /**
   * The CryptoToken.
   * 
   * @param token
   *          The token.
   */
  public GTO_CTI_Token(Token token, boolean multipleLogin, boolean checkPWDFormat, long minPINLength,
      long maxPINLength, String sessionPINFormat) throws CryptoTI_Exception
  {
    // A null token only logs a warning and returns; the object still exists, with token and _info
    // null and the PIN settings left at their defaults.
    if (token == null)
    {
      logger.warn("Token cannot be null. The token will not be displayed.",
          CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
      return;
    }

    TokenInfo tokenInfo = null;

    try
    {
      // Reading the token info is what decides whether this object gets a usable token; a failure
      // here is sorted by its message in the catch below.
      tokenInfo = token.getTokenInfo();
    }
    catch (TokenException e)
    {
      try
      {
        // Sorts the failure into three cases: CKR_TOKEN_NOT_PRESENT while the slot still reports a
        // token means a token that cannot be used, the same code with an empty slot means removal,
        // and any other code is thrown. Querying the slot can itself throw TokenException, which
        // the inner catch handles.
        if (e.getMessage().startsWith("CKR_TOKEN_NOT_PRESENT")
            && token.getSlot().getSlotInfo().isTokenPresent())
        {
          // A compatibility error occurred.
          logger.warn("An uncompatible token has been detected. The token will not be displayed!",
              CryptoTI_Exception.LTEC_CTI_DEVICE_ERROR);
        }
        else if (e.getMessage().startsWith("CKR_TOKEN_NOT_PRESENT"))
        {
          // No token in the slot
          logger.warn("No token present in the slot!", CryptoTI_Exception.LTEC_CTI_DEVICE_REMOVED);
        }
        else
        {
          // Unknown error
          logger.error("An unexpected error occured.", e, CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
          // CryptoTI_SessionException is not a TokenException, so it leaves the constructor past
          // the catch below.
          throw new CryptoTI_SessionException(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR,
              "An unexpected error occured.");
        }

      }
      catch (TokenException e1)
      {
        // Reached only when asking the slot for its info fails; the failure is logged and
        // construction goes on with no token info.
        logger.warn("Not able to close the token session!",
            CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID);
      }
      
      // Clears only the parameter, so the later debug line is skipped; tokenInfo is still null, so
      // the else branch runs and no field is assigned.
      token = null;
    }

    // Fields are filled only when token info was read; in every failure case that does not throw,
    // the object keeps its defaults.
    if (tokenInfo != null)
    {
      // Guards the long run of getter calls so that none of them reaches the token when debug
      // output is off.
      if (logger.isDebuggingEnabled())
      {
        logger.debug("Token ID: " + token.getTokenID());
        logger.debug("Token Label: " + tokenInfo.getLabel());
        logger.debug("Serial number: " + tokenInfo.getSerialNumber());
        logger.debug("Firmware version: " + tokenInfo.getFirmwareVersion());
        logger.debug("Hardware version: " + tokenInfo.getHardwareVersion());
        logger.debug("Model: " + tokenInfo.getModel());
        logger.debug("Manufacturer ID: " + tokenInfo.getManufacturerID());
        logger.debug("Free Public Memory: " + tokenInfo.getFreePublicMemory());
        logger.debug("Total Public Memory: " + tokenInfo.getTotalPublicMemory());
        logger.debug("Free Private Memory: " + tokenInfo.getFreePrivateMemory());
        logger.debug("Total Private Memory: " + tokenInfo.getTotalPrivateMemory());
        logger.debug("Minimum PW length: " + tokenInfo.getMinPinLen());
        logger.debug("Maximum PW length: " + tokenInfo.getMaxPinLen());
        logger.debug("Session count: " + tokenInfo.getSessionCount());
        logger.debug("Maximum RW Session count: " + tokenInfo.getMaxRwSessionCount());
        logger.debug("Maximum session count: " + tokenInfo.getMaxSessionCount());

        logger.debug("User PIN Count Low? " + tokenInfo.isUserPinCountLow());
        logger.debug("User PIN Final Try? " + tokenInfo.isUserPinFinalTry());
        logger.debug("User PIN initialized? " + tokenInfo.isUserPinInitialized());
        logger.debug("User PIN locked? " + tokenInfo.isUserPinLocked());
        logger.debug("User PIN to be changed? " + tokenInfo.isUserPinToBeChanged());

        logger.debug("SO PIN Count Low? " + tokenInfo.isSoPinCountLow());
        logger.debug("SO PIN Final Try? " + tokenInfo.isSoPinFinalTry());
        logger.debug("SO PIN locked? " + tokenInfo.isSoPinLocked());
        logger.debug("SO PIN to be changed? " + tokenInfo.isSoPinToBeChanged());
      }

      this.token = token;
      // The info object combines what the token reports with the configured PIN bounds and format,
      // so callers get both from getInfo.
      this._info = new GTO_CTI_TokenInfo(tokenInfo, minPINLength, maxPINLength, sessionPINFormat);
      this.multipleLogin = multipleLogin;
      this.checkPWDFormat = checkPWDFormat;
      this.minPINLength = minPINLength;
      this.maxPINLength = maxPINLength;
      this.sessionPINFormat = sessionPINFormat;
    }
    else
    {
      // Reached after a failure that was only logged; the object stays without a token and without
      // info.
      logger.debug("TOKEN INFO not available!");
    }
  }

  /**
   * Close session.
   * 
   * @param session
   *          the session
   * @throws CryptoTI_Exception
   *           the crypto exception
   */
  public void closeSession(CryptoTI_Session session) throws CryptoTI_Exception
  {
    // A null session is rejected before any cast, so callers get an argument error instead of a
    // NullPointerException.
    if (session == null)
    {
      logger.error("Session cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Session cannot be null");
    }

    try
    {
      // The cast accepts only sessions created by this implementation; any other CryptoTI_Session
      // raises ClassCastException, which the TokenException catch does not handle.
      GTO_CTI_Session _session = (GTO_CTI_Session) session;
      _session.getSession().closeSession();
      // Removal from the tracked list happens only after the close succeeded, so a session whose
      // close throws remains in the list that terminate works through.
      openedSessions.remove(_session.getSession());
      // Clears only the local parameter; the caller's reference to the session is not affected.
      session = null;
    }
    catch (TokenException e)
    {
      // CKR_SESSION_HANDLE_INVALID becomes a session exception so callers can tell a dead session
      // apart from other token errors, which all map to the general error code.
      if (e.getMessage().startsWith("CKR_SESSION_HANDLE_INVALID"))
      {
        logger.error("Invalid Session Handling", e, CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID);
        throw new CryptoTI_SessionException(CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID,
            "Invalid Session Handling");
      }
      else
      {
        // TODO: what is the CKR error?
        logger.error("TokenException occurred", e, CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
        throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR, "TokenException occurred");
      }
    }
  }

  /**
   * Gets the token info.
   * 
   * @return the token info
   * 
   */
  public CryptoTI_TokenInfo getInfo() throws CryptoTI_Exception
  {
    logger.debug("GET INFO /");
    // Returns the object built in the constructor, or null when the token info could not be read
    // there.
    return _info;
  }

  /**
   * Gets the pRIVATE SIGNATURE KEY.
   * 
   * @param key
   *          the public key
   * @param session
   *          the session valid session
   * @return the private signature key
   * @throws CryptoTI_Exception
   *           the crypto exception
   */
  public CryptoTI_PrivateKey getPrivateKey(CryptoTI_PublicKey key, CryptoTI_Session session)
      throws CryptoTI_Exception
  {
    logger.debug("GET PRIVATE KEY /");

    /** Check for null parameters */
    if (session == null)
    {
      logger.error("Session cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Session cannot be null");
    }

    if (key == null)
    {
      logger.error("Public Key cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Public Key cannot be null");
    }

    try
    {
      GTO_CTI_PublicKey _ccPublicKey = (GTO_CTI_PublicKey) key;
      GTO_CTI_Session _ccSession = (GTO_CTI_Session) session;

      // The template sets only the sign flag, so the search returns every RSA private key that may
      // sign, whatever its other attributes are.
      RSAPrivateKey privateSignatureKeyTemplate = new RSAPrivateKey();

      privateSignatureKeyTemplate.getSign().setBooleanValue(new Boolean(true));
      // This starts the one search the session may run at a time; each normal return below calls
      // findObjectsFinal so that the session can start another search afterwards.
      _ccSession.getSession().findObjectsInit(privateSignatureKeyTemplate);

      // Identifiers are compared as hex strings, so equal byte arrays, for example the two bytes
      // 0x01 0xA2 on both keys, give equal strings and match.
      String publicKeyIdentifier = BinaryUtils.byte2Hex(_ccPublicKey.getKeyIdentifier());
      iaik.pkcs.pkcs11.objects.PKCS11Object[] privateSignatureKeys;
      RSAPrivateKey _privateKey;
      GTO_CTI_PrivateKey _ccPrivateKey;

      // Fetches one object per call and stops when the token returns an empty array, so the first
      // matching key ends the search early.
      while ((privateSignatureKeys = _ccSession.getSession().findObjects(1)).length > 0)
      {
        _privateKey = (RSAPrivateKey) privateSignatureKeys[0];
        _ccPrivateKey = new GTO_CTI_PrivateKey(_privateKey);

        // The key identifier takes priority; a private key without one is matched to the public
        // key by alias instead.
        if (_ccPrivateKey.getKeyIdentifier() != null)
        {
          String privateKeyIdentifier = BinaryUtils.byte2Hex(_ccPrivateKey.getKeyIdentifier());
          // Both strings are trimmed before the comparison, so any padding around either
          // identifier string is ignored.
          if (privateKeyIdentifier.trim().equals(publicKeyIdentifier.trim()))
          {
            // A private key has been found with the same key identifier
            _ccSession.getSession().findObjectsFinal();
            return _ccPrivateKey;
          }
        }
        else
        {
          // Fallback by alias for keys without an identifier; the first key whose alias string
          // equals the public key's alias is returned.
          if (_ccPrivateKey.getAlias().getAlias().equals(_ccPublicKey.getAlias().getAlias()))
          {
            // A private key has been found with the same alias
            _ccSession.getSession().findObjectsFinal();
            return _ccPrivateKey;
          }
        }

        _privateKey = null;
        _ccPrivateKey = null;
      }

      // No key matched: the search is closed and null is returned, so a missing key is not
      // reported as an exception.
      _ccSession.getSession().findObjectsFinal();
      return null;
    }
    catch (TokenException e)
    {
      // Same error mapping as the other session methods; the search started above is not finalized
      // on this path.
      if (e.getMessage().startsWith("CKR_SESSION_HANDLE_INVALID"))
      {
        logger.error("Invalid Session Handling", e, CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID);
        throw new CryptoTI_SessionException(CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID,
            "Invalid Session Handling");
      }
      else
      {
        // TODO: what is the CKR error?
        logger.error("TokenException occurred", e, CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
        throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR, "TokenException occurred");
      }
    }
  }

  /**
   * Gets the pRIVATE SIGNATURE KEY.
   * 
   * @param certificate
   *          the certificate
   * @param session
   *          the session valid session
   * @return the private signature key
   */
  public CryptoTI_PrivateKey getPrivateKey(CryptoTI_Certificate certificate,
      CryptoTI_Session session) throws CryptoTI_Exception
  {
    logger.debug("GET PRIVATE KEY /");

    /** Check for null parameters */
    if (session == null)
    {
      logger.error("Session cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Session cannot be null");
    }

    if (certificate == null)
    {
      logger.error("Certificate cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Certificate cannot be null");
    }

    try
    {
      GTO_CTI_Certificate _ccCertificate = (GTO_CTI_Certificate) certificate;
      GTO_CTI_Session _ccSession = (GTO_CTI_Session) session;

      // Uses the same signing-key template as the public-key overload, so only RSA private keys
      // with the sign flag are compared.
      RSAPrivateKey privateSignatureKeyTemplate = new RSAPrivateKey();

      privateSignatureKeyTemplate.getSign().setBooleanValue(new Boolean(true));
      _ccSession.getSession().findObjectsInit(privateSignatureKeyTemplate);

      iaik.pkcs.pkcs11.objects.PKCS11Object[] privateSignatureKeys;
      RSAPrivateKey _privateKey;
      GTO_CTI_PrivateKey _ccPrivateKey;

      while ((privateSignatureKeys = _ccSession.getSession().findObjects(1)).length > 0)
      {
        _privateKey = (RSAPrivateKey) privateSignatureKeys[0];
        _ccPrivateKey = new GTO_CTI_PrivateKey(_privateKey);

        // This overload matches by alias only and never compares key identifiers; the first key
        // with the certificate's alias wins.
        if (_ccPrivateKey.getAlias().getAlias().equals(_ccCertificate.getAlias().getAlias()))
        {
          // A private key has been found with the same alias
          _ccSession.getSession().findObjectsFinal();
          return _ccPrivateKey;
        }

        _privateKey = null;
        _ccPrivateKey = null;
      }

      _ccSession.getSession().findObjectsFinal();
      // Without an alias match the search is closed and null is returned rather than an exception.
      return null;
    }
    catch (TokenException e)
    {
      if (e.getMessage().startsWith("CKR_SESSION_HANDLE_INVALID"))
      {
        logger.error("Invalid Session Handling", e, CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID);
        throw new CryptoTI_SessionException(CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID,
            "Invalid Session Handling");
      }
      else
      {
        // TODO: what is the CKR error?
        logger.error("TokenException occurred", e, CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
        throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR, "TokenException occurred");
      }
    }
  }

  /**
   * Initialisation; nothing to do for this token.
   * 
   * @throws CryptoTI_Exception
   *           the crypto exception
   */
  public void initialise() throws CryptoTI_Exception
  {
    // Nothing to prepare: the constructor has already read everything this class needs.
    logger.debug("INIT /");
  }

  /**
   * The initialise.
   * 
   * @param configurationFile
   *          The configuration file.
   */
  public void initialise(InputStream configurationFile) throws CryptoTI_Exception
  {
    // The stream is not read, so any configuration it holds has no effect on this token.
    logger.debug("INIT / Configuration Inputstream");
  }

  /**
   * The initialise.
   * 
   * @param pathToConfigurationFile
   *          The pathToConfigurationFile.
   */
  public void initialise(String pathToConfigurationFile) throws CryptoTI_Exception
  {
    // The path is neither opened nor checked; the call only writes a debug line.
    logger.debug("INIT / Configuration Inputstream");
  }

  /**
   * LIST CERTIFICATES.
   * 
   * @param session
   *          the session valid session
   * @return the certificate[]
   * @throws CryptoTI_Exception
   *           the crypto exception
   */
  public CryptoTI_Certificate[] listCertificates(CryptoTI_Session session) throws CryptoTI_Exception
  {
    logger.debug("LIST CERTIFICATES /");

    /** Check for null parameters */
    if (session == null)
    {
      logger.error("Session cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Session cannot be null");
    }

    try
    {
      GTO_CTI_Session _ccsession = (GTO_CTI_Session) session;

      // A Certificate template with no attributes set matches every certificate object that the
      // session can see.
      Certificate certificateTemplate = new Certificate();
      _ccsession.getSession().findObjectsInit(certificateTemplate);

      Collection<GTO_CTI_Certificate> _certificates = new ArrayList<GTO_CTI_Certificate>();
      iaik.pkcs.pkcs11.objects.PKCS11Object[] certificates;
      X509PublicKeyCertificate _certificate;

      while ((certificates = _ccsession.getSession().findObjects(1)).length > 0)
      {
        // Each object found is treated as an X.509 public-key certificate before it is wrapped.
        _certificate = (X509PublicKeyCertificate) certificates[0];
        // Each certificate is wrapped twice, first as a GTO_CTI_Certificate and then inside
        // GTO_CTI_X509, which is the type stored in the list.
        _certificates.add(new GTO_CTI_X509(new GTO_CTI_Certificate(_certificate)));
      }
      _ccsession.getSession().findObjectsFinal();

      if (logger.isDebuggingEnabled())
      {
        if (_certificates.size() > 0)
          logger.debug("Number of certificates found: " + _certificates.size());
        else
          logger.debug("No certificates have been found.");
      }

      // The returned array has runtime type GTO_CTI_X509[]; when nothing is found it is empty,
      // never null.
      return (GTO_CTI_Certificate[]) _certificates.toArray(new GTO_CTI_X509[_certificates.size()]);
    }
    catch (TokenException e)
    {
      if (e.getMessage().startsWith("CKR_SESSION_HANDLE_INVALID"))
      {
        logger.error("Invalid Session Handling", e, CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID);
        throw new CryptoTI_SessionException(CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID,
            "Invalid Session Handling");
      }
      else
      {
        // TODO: what is the CKR error?
        logger.error("TokenException occurred", e, CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
        throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR, "TokenException occurred");
      }
    }
  }

  /**
   * LIST MECHANISMS.
   * 
   * @return the mechanism[]
   * @throws CryptoTI_Exception
   *           the crypto exception
   */
  public CryptoTI_Mechanism[] listMechanisms() throws CryptoTI_Exception
  {
    logger.debug("LIST MECHANISMS /");

    try
    {
      // Reads the list from the token itself rather than from a session, so no session or login is
      // needed, but the token field must be set.
      Mechanism[] mechanisms = token.getMechanismList();
      // Fixed layout: index 0 holds SHA1 with RSA PKCS, index 1 holds raw RSA PKCS and index 2
      // holds SHA256 with RSA PKCS when the token lists it.
      GTO_CTI_Mechanism[] _mechanisms = new GTO_CTI_Mechanism[2];

      if (mechanisms != null)
      {
        logger.debug("Number of mechanisms: " + mechanisms.length);

        for (int mechaIndex = 0; mechaIndex < mechanisms.length; mechaIndex++)
        {
          Mechanism _mechanism = mechanisms[mechaIndex];
          // The first pass only sizes the array: it grows to 3 when SHA256 with RSA PKCS appears
          // anywhere in the token's list, and stays at 2 otherwise.
          if (_mechanism.equals(Mechanism.get(PKCS11Constants.CKM_SHA256_RSA_PKCS)))
            _mechanisms = new GTO_CTI_Mechanism[3];
        }

        // The second pass places each recognised mechanism at its fixed index. For example, a
        // token listing only RSA PKCS and SHA256 with RSA PKCS gives an array of 3 with index 0
        // left null.
        for (int mechaIndex = 0; mechaIndex < mechanisms.length; mechaIndex++)
        {
          Mechanism _mechanism = mechanisms[mechaIndex];
          GTO_CTI_Mechanism _ccmechanism = new GTO_CTI_Mechanism(_mechanism);

          if (logger.isDebuggingEnabled())
            logger.debug("Mechanism: " + _ccmechanism.getName());

          // Mechanisms other than these three are logged but not returned, so callers only ever
          // see RSA signature mechanisms.
          if (_mechanism.equals(Mechanism.get(PKCS11Constants.CKM_SHA1_RSA_PKCS)))
          {
            _mechanisms[0] = _ccmechanism;
          }
          else if (_mechanism.equals(Mechanism.get(PKCS11Constants.CKM_RSA_PKCS)))
          {
            _mechanisms[1] = _ccmechanism;
          }
          else if (_mechanism.equals(Mechanism.get(PKCS11Constants.CKM_SHA256_RSA_PKCS)))
          {
            _mechanisms[2] = _ccmechanism;
          }
        }

        // The logged number is the array length, 2 or 3, which counts empty slots too.
        if (logger.isDebuggingEnabled())
        {
          if (_mechanisms.length > 0)
            logger.debug("Number of mechanisms found: " + _mechanisms.length);
          else
            logger.debug("No mechanisms have been found.");
        }
      }
      else
      {
        logger.debug("No mechanisms inlcuded.");
        // A null list from the token gives a null result, which isMechanismSupported treats as
        // nothing supported.
        _mechanisms = null;
      }

      return _mechanisms;
    }
    catch (TokenException e)
    {
      if (e.getMessage().startsWith("CKR_SESSION_HANDLE_INVALID"))
      {
        logger.error("Invalid Session Handling", e, CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID);
        throw new CryptoTI_SessionException(CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID,
            "Invalid Session Handling");
      }
      else
      {
        // TODO: what is the CKR error?
        logger.error("TokenException occurred", e, CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
        throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR, "TokenException occurred");
      }
    }
  }

  /**
   * LIST PUBLICKEYS.
   * 
   * @param session
   *          the session valid session
   * @return the public key[]
   * @throws CryptoTI_Exception
   *           the crypto exception
   */
  public CryptoTI_PublicKey[] listPublicKeys(CryptoTI_Session session) throws CryptoTI_Exception
  {
    logger.debug("LIST PUBLIC KEYS /");

    /** Check for null parameters */
    if (session == null)
    {
      logger.error("Session cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Session cannot be null");
    }

    try
    {
      GTO_CTI_Session _session = (GTO_CTI_Session) session;

      RSAPublicKey publicSignatureKeyTemplate = new RSAPublicKey();

      // The template selects RSA public keys whose verify attribute is true.
      publicSignatureKeyTemplate.getVerify().setBooleanValue(new Boolean(true));
      _session.getSession().findObjectsInit(publicSignatureKeyTemplate);

      Collection<GTO_CTI_PublicKey> _publicKeys = new ArrayList<GTO_CTI_PublicKey>();
      RSAPublicKey _publicKey;
      iaik.pkcs.pkcs11.objects.PKCS11Object[] publicSignatureKeys;

      // One object per call until the token returns an empty array; every key found is wrapped and
      // kept.
      while ((publicSignatureKeys = _session.getSession().findObjects(1)).length > 0)
      {
        _publicKey = (RSAPublicKey) publicSignatureKeys[0];
        _publicKeys.add(new GTO_CTI_PublicKey(_publicKey));
      }
      _session.getSession().findObjectsFinal();

      if (logger.isDebuggingEnabled())
      {
        if (_publicKeys.size() > 0)
          logger.debug("Number of public keys: " + _publicKeys.size());
        else
          logger.debug("No public keys have been found.");
      }

      // Returns an empty array, not null, when the token holds no matching public key.
      return _publicKeys.toArray(new GTO_CTI_PublicKey[_publicKeys.size()]);
    }
    catch (TokenException e)
    {
      if (e.getMessage().startsWith("CKR_SESSION_HANDLE_INVALID"))
      {
        logger.error("Invalid Session Handling", e, CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID);
        throw new CryptoTI_SessionException(CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID,
            "Invalid Session Handling");
      }
      else
      {
        // TODO: what is the CKR error?
        logger.error("TokenException occurred", e, CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
        throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR, "TokenException occurred");
      }
    }
  }

  /**
   * OPEN SESSION.
   * 
   * @return the session
   * @throws CryptoTI_Exception
   *           the crypto exception
   */
  public CryptoTI_Session openSession() throws CryptoTI_Exception
  {
    logger.debug("OPEN SESSION /");

    try
    {
      // Uses the IAIK arguments for a serial, read-only session with no application object and no
      // notify callback.
      Session _session = token.openSession(true, false, null, null);

      if (_session == null)
      {
        // A null session from the wrapper is passed on as null and is not tracked.
        return null;
      }
      else
      {
        // Tracking the raw session lets terminate close it later; the wrapper gets the token and
        // the PIN settings kept by the constructor.
        openedSessions.add(_session);
        return new GTO_CTI_Session(_session, this.token, this.multipleLogin, this.checkPWDFormat,
            this.minPINLength, this.maxPINLength, this.sessionPINFormat);
      }
    }
    catch (TokenException e)
    {
      if (e.getMessage().startsWith("CKR_SESSION_HANDLE_INVALID"))
      {
        logger.error("Invalid Session Handling", e, CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID);
        throw new CryptoTI_SessionException(CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID,
            "Invalid Session Handling");
      }
      else
      {
        // TODO: what is the CKR error?
        logger.error("TokenException occurred", e, CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
        throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR, "TokenException occurred");
      }
    }
  }

  /**
   * SIGN FINAL.
   * 
   * @param session
   *          the session
   * @return the byte[]
   * @throws CryptoTI_Exception
   *           the crypto exception
   */
  public byte[] signFinal(CryptoTI_Session session) throws CryptoTI_Exception
  {
    logger.debug("SIGN FINAL /");

    /** Check for null parameters */
    if (session == null)
    {
      logger.error("Session cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Session cannot be null");
    }

    /** Check if we are logged in */
    if (!session.isLoggedIn())
    {
      logger.error("Not Logged In", CryptoTI_SessionException.LTEC_CTI_NOT_LOGGED_IN);
      throw new CryptoTI_SessionException(CryptoTI_SessionException.LTEC_CTI_NOT_LOGGED_IN, "Not Logged In");
    }

    GTO_CTI_Session ccSession = (GTO_CTI_Session) session;
    // The counter is reset before signing finishes, so it is zero afterwards even when signFinal
    // throws.
    signUpdateCounter = 0;

    try
    {
      // Returns the signature the token computes over all data passed to signUpdate since
      // signInit.
      return ccSession.getSession().signFinal(0);
    }
    catch (TokenException e)
    {
      if (e.getMessage().startsWith("CKR_SESSION_HANDLE_INVALID"))
      {
        logger.error("Invalid Session Handling", e, CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID);
        throw new CryptoTI_SessionException(CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID,
            "Invalid Session Handling");
      }
      else if (e.getMessage().startsWith("CKR_FUNCTION_FAILED"))
      {
        logger.error("Function failed", e, CryptoTI_Exception.LTEC_CTI_FUNCTION_FAILED);
        throw new CryptoTI_SessionException(CryptoTI_Exception.LTEC_CTI_FUNCTION_FAILED,
            "Function failed");
      }
      else
      {
        // TODO: what is the CKR error?
        logger.error("TokenException occurred", e, CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
        throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR, "TokenException occurred");
      }
    }
  }

  /**
   * SIGN INIT.
   * 
   * @param privateKey
   *          the private signature key
   * @param session
   *          the session valid session
   * @param mechanism
   *          the mechanism supported mechanism
   * @return true, if successful
   * @throws CryptoTI_Exception
   *           the crypto exception
   */
  public boolean signInit(CryptoTI_PrivateKey privateKey, CryptoTI_Session session,
      CryptoTI_Mechanism mechanism) throws CryptoTI_Exception
  {
    logger.debug("SIGN INIT /");

    /** Check for null parameters */
    if (session == null)
    {
      logger.error("Session cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Session cannot be null");
    }

    if (privateKey == null)
    {
      logger.error("Private Key cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Private Key cannot be null");
    }

    if (mechanism == null)
    {
      logger.error("Mechanism cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Mechanism cannot be null");
    }

    /** Check if mechanism is supported */
    if (!isMechanismSupported(mechanism))
    {
      logger.error("Mechanism not supported", CryptoTI_AlgorithmException.LTEC_CTI_MECHANISM_NOT_ALLOWED_SIGN);
      throw new CryptoTI_Exception(CryptoTI_AlgorithmException.LTEC_CTI_MECHANISM_NOT_ALLOWED_SIGN,
          mechanism.getName());
    }

    /** Sign initialisation */
    GTO_CTI_Session ccSession = (GTO_CTI_Session) session;
    GTO_CTI_PrivateKey ccPrivateKey = (GTO_CTI_PrivateKey) privateKey;
    GTO_CTI_Mechanism ccMechanism = (GTO_CTI_Mechanism) mechanism;
    // The byte count starts again at zero for each new signing operation on this token.
    signUpdateCounter = 0;

    try
    {
      // Starts the token's signing operation with the chosen mechanism and key; signUpdate and
      // signFinal then work on this same session.
      ccSession.getSession().signInit(ccMechanism.getMechanism(), ccPrivateKey.getPrivateKey());
      ccSession = null;
      ccPrivateKey = null;
      return true;
    }
    catch (TokenException e)
    {
      if (e.getMessage().startsWith("CKR_SESSION_HANDLE_INVALID"))
      {
        logger.error("Invalid Session Handling", e, CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID);
        throw new CryptoTI_SessionException(CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID,
            "Invalid Session Handling");
      }
      else
      {
        /*
         * SIGN INIT can only be performed if the user is authenticated. Otherwise, an exception is
         * thrown.
         */
        if (session.isLoggedIn())
        {
          // TODO: what is the CKR error?
          logger.error("TokenException occurred", e, CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
          throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR, "TokenException occurred");
        }
        else
        {
          logger.error("Not Logged In", CryptoTI_SessionException.LTEC_CTI_NOT_LOGGED_IN);
          return false;
        }
      }
    }
  }

  /**
   * SIGN UPDATE.
   * 
   * @param data
   *          the data
   * @param session
   *          the session
   * @return the int
   * @throws CryptoTI_Exception
   *           the crypto exception
   */
  public int signUpdate(byte[] data, CryptoTI_Session session) throws CryptoTI_Exception
  {
    logger.debug("SIGN UPDATE /");

    /** Check for null parameters */
    if (session == null)
    {
      logger.error("Session cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Session cannot be null");
    }

    if (data == null)
    {
      logger.error("Data cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Data cannot be null");
    }

    /** Check if we are logged in */
    if (!session.isLoggedIn())
    {
      logger.error("Not Logged In", CryptoTI_SessionException.LTEC_CTI_NOT_LOGGED_IN);
      throw new CryptoTI_SessionException(CryptoTI_SessionException.LTEC_CTI_NOT_LOGGED_IN, "Not Logged In");
    }

    GTO_CTI_Session ccSession = (GTO_CTI_Session) session;

    try
    {
      // The whole array is sent; a zero-length array reaches the token and leaves the counter
      // unchanged.
      ccSession.getSession().signUpdate(data, 0, data.length);

      // Running total since signInit or signFinal. For example, updates of 100 and then 28 bytes
      // return 100 and then 128; the counter is one field shared by all sessions of this token.
      signUpdateCounter += data.length;

      return signUpdateCounter;
    }
    catch (TokenException e)
    {
      if (e.getMessage().startsWith("CKR_SESSION_HANDLE_INVALID"))
      {
        logger.error("Invalid Session Handling", e, CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID);
        throw new CryptoTI_SessionException(CryptoTI_SessionException.LTEC_CTI_SESSION_HANDLE_INVALID,
            "Invalid Session Handling");
      }
      else
      {
        // TODO: what is the CKR error?
        logger.error("TokenException occurred", e, CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
        throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR, "TokenException occurred");
      }
    }
  }

  /**
   * Closes all sessions of the token and releases it.
   * 
   * @throws CryptoTI_Exception
   *           the crypto exception
   */
  public void terminate() throws CryptoTI_Exception
  {
    logger.debug("TERMINATE /");

    if (token != null)
    {
      try
      {
        // Closes the tracked sessions in order; if one close throws, the loop stops, the list is
        // not cleared and token keeps its value.
        for (Session _session : openedSessions)
          _session.closeSession();
        openedSessions.clear();

        // With token null, any further terminate call throws.
        token = null;
      }
      catch (TokenException e)
      {
        logger.error(e, CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
        throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR, e);
      }
    }
    else
    {
      // Calling terminate on a token that was never set or was already terminated throws an
      // exception with no code or message.
      throw new CryptoTI_Exception();
    }
  }

  /**
   * Check whether token is available or not.
   * 
   * @return true, if is available
   * @throws CryptoTI_Exception
   *           the crypto exception
   */
  public boolean isAvailable() throws CryptoTI_Exception
  {
    logger.debug("IS AVAILABLE /");

    try
    {
      // Asks the slot for its current state, so the result follows later insertion or removal
      // rather than what the constructor saw.
      return token.getSlot().getSlotInfo().isTokenPresent();
    }
    catch (TokenException e)
    {
      logger.warn("PKCS#11 attribute \"Is Available\" is not available", e,
          CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
          "Is Available is not available");
    }
  }

  /**
   * Checks whether the mechanism is listed by the token and is one of the supported RSA signature
   * mechanisms.
   * 
   * @param mechanism
   *          the mechanism
   * @return true, if successful
   * @throws CryptoTI_Exception
   *           the crypto exception
   */
  private boolean isMechanismSupported(CryptoTI_Mechanism mechanism) throws CryptoTI_Exception
  {
    if (mechanism == null)
    {
      return false;
    }
    else
    {
      // Fetches the fixed-slot array from listMechanisms; mechanisms the token lacks are null
      // entries in it.
      GTO_CTI_Mechanism[] __mechanisms = (GTO_CTI_Mechanism[]) listMechanisms();

      if (__mechanisms == null)
      {
        return false;
      }
      else
      {
        GTO_CTI_Mechanism _mechanism;
        for (int mechaIndex = 0; mechaIndex < __mechanisms.length; mechaIndex++)
        {
          _mechanism = __mechanisms[mechaIndex];
          // Slots of mechanisms the token does not offer stay empty
          if (_mechanism != null && _mechanism.equals(mechanism))
          {
            // Equality is decided by GTO_CTI_Mechanism.equals; a match counts only if it is one of
            // the three RSA signature mechanisms that listMechanisms places.
            if (_mechanism.getMechanism().equals(Mechanism.get(PKCS11Constants.CKM_SHA1_RSA_PKCS))
                || _mechanism.getMechanism().equals(Mechanism.get(PKCS11Constants.CKM_RSA_PKCS))
                || _mechanism.getMechanism().equals(Mechanism.get(PKCS11Constants.CKM_SHA256_RSA_PKCS)))
              return true;
          }
        }
      }
    }

    // No entry matched, or the matching entry was not one of the three accepted mechanisms.
    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode()
  {
    logger.debug("HASHCODE /");

    final int prime = 31;
    int result = 1;
    // The usual 31-based combination of _info and token, where a null field adds 0, so equal
    // objects under equals below give the same value.
    result = prime * result + ((_info == null) ? 0 : _info.hashCode());
    result = prime * result + ((token == null) ? 0 : token.hashCode());
    return result;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj)
  {
    logger.debug("EQUALS /");

    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Requires the exact same class, so an instance of a subclass is never equal to a
    // GTO_CTI_Token.
    if (getClass() != obj.getClass())
      return false;

    GTO_CTI_Token other = (GTO_CTI_Token) obj;
    if (_info == null)
    {
      if (other._info != null)
        return false;
    }
    else if (!_info.equals(other._info))
      return false;

    // Two objects are equal only when both their info and their wrapped token are equal, or both
    // are null.
    if (token == null)
    {
      if (other.token != null)
        return false;
    }
    else if (!token.equals(other.token))
      return false;

    return true;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    logger.debug("TO STRING /");
    // The text comes from the wrapped IAIK token's own toString.
    return token.toString();
  }
}
