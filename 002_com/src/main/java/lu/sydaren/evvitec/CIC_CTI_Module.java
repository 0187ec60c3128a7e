/*
 * Adapts a signing library's handler to the CryptoTI_Module contract, so a caller can configure
 * it, log a user in, obtain a single token and shut it down. initialise reads a properties stream
 * and checks the PIN-length, PIN-format, authentication-type and OS settings into fields. It then
 * creates and starts an AdvancedCSSignatureHandler, asks a remote version service whether Signer
 * 4.0 is running, and can add a certificate to the JRE trust store. The handler field serves as
 * the initialised marker: listTokens requires it, login uses it without a check, and a second
 * initialise refuses once it is set. login and logoff keep the isLoggedIn flag, and listTokens
 * passes the handler and the session PIN settings to each new CIC_CTI_Token.
 */
package lu.sydaren.evvitec;

import com.evvitec.sydaren.signinglibrary.AdvancedCSSignatureHandler;
import com.evvitec.sydaren.signinglibrary.CSSignatureHandlerInterface;
import com.evvitec.sydaren.signinglibrary.common.Result;
import com.evvitec.sydaren.signinglibrary.common.ResultCodes;
import com.evvitec.sydaren.signinglibrary.general.VersionWebServiceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Properties;

import lu.sydaren.cryptoti.CryptoTI_Module;
import lu.sydaren.cryptoti.CryptoTI_Token;
import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;
import lu.sydaren.cryptoti.exceptions.CryptoTI_SessionException;
import lu.sydaren.logging.Log;
import lu.sydaren.logging.Logger;
import lu.sydaren.utils.TextUtils;

/**
 * CIC implementation of the CryptoTI_Module interface.
 */
public class CIC_CTI_Module implements CryptoTI_Module
{

    /**
     * The SydaRen version of the Evvitec CTI.
     */
    private final String LUXTRUSTVERSION = "1.5.0 //";

    /**
     * String indicating the Java Version.
     */
    private final String JAVAVERSION = "// Java 1.5";

    /**
     * Separator used when composing the version and description strings.
     */
    private final String VERSION = " ";

    /**
     * Description of this implementation.
     */
    private final String DESCRIPTION = "SydaRen CryptoTI Adapter for the Evvitec supporting SydaRen Signing Server Token and SMS.";

    /**
     * Literal indicating the vendor information of this implementation.
     */
    private final String VENDOR = "SydaRen S.A. // Evvitec";

    /**
     * String indicating all supported operating systems in the properties
     * configuration.
     */
    private static final String SUPPORTED_OS_ALL = "ALL";

    /**
     * Key name of the 'supported operating systems' property in the properties
     * configuration.
     */
    private static final String PROPERTY_SUPPORTED_OS = "SUPPORTED_OS";

    /**
     * Key name of the 'authentication type' property in the properties
     * configuration.
     */
    private static final String PROPERTY_AUTH_TYPE = "AUTH_TYPE";

    /**
     * Key name of the 'check password format' property in the properties
     * configuration.
     */
    private static final String PROPERTY_CHECK_PWD_FORMAT = "CHECK_PWD_FORMAT";

    /**
     * Key name of the minimum length property in the properties configuration.
     */
    private static final String PROPERTY_MIN_PIN_LENGTH = "MIN_PIN_LENGTH";

    /**
     * Key name of the maximum length property in the properties configuration.
     */
    private static final String PROPERTY_MAX_PIN_LENGTH = "MAX_PIN_LENGTH";

    /**
     * Key name of module pin format regular expression in the properties
     * configuration.
     */
    private static final String PROPERTY_PIN_FORMAT_MODULE = "PIN_FORMAT_MODULE";

    /**
     * Key name of the session pin format regular expression in the properties
     * configuration.
     */
    private static final String PROPERTY_PIN_FORMAT_SESSION = "PIN_FORMAT_SESSION";

    /**
     * Key name of the import local certificate authority property in the
     * properties configuration.
     */
    private static final String PROPERTY_IMPORT_LTGR = "IMPORT_LTGR";

    /**
     * The String value used to select the SMS authentication in the properties
     * configuration.
     */
    private static final String PROPERTY_AUTH_TYPE_SMS = "SMS";

    /**
     * The String value used to select the VASCO authentication in the
     * properties configuration.
     */
    private static final String PROPERTY_AUTH_TYPE_VASCO = "VASCO";

    /**
     * The String value used to select the TOTP authentication in the properties
     * configuration.
     */
    private static final String PROPERTY_AUTH_TYPE_TOTP = "TOTP";

    /**
     * Path to the default configuration file for the CIC adapter.
     */
    private static final String PATH_TO_CONFIG_FILE = "/adapterCIC.conf";

    /**
     * The local certificate file path.
     */
    private String PATH_LTGR_CERTIFICATE = "/LTGBRT.crt";

    /**
     * Logger for this class.
     */
    private Log logger = Logger.getLogger(CIC_CTI_Module.class);

    /**
     * The selected type (VASCO, SMS, or TOTP) for the authentication.
     */
    private static CSSignatureHandlerInterface.AuthenticationType authType = null;

    /**
     * The Evvitec signature handler used by this module.
     */
    private AdvancedCSSignatureHandler cssh = null;

    /**
     * Reference to the access control to operating systems of this module.
     */
    private String supportedOS = null;

    /**
     * Variable indicating, if the user has already been logged in.
     */
    private boolean isLoggedIn = false;

    /**
     * The maximum pin length allowed.
     */
    private long maximumPinLength = -1;

    /**
     * The minimum pin length allowed.
     */
    private long minimumPinLength = -1;

    /**
     * The formatting or standard of Pin length for Session.
     */
    private String pinFormatSession = null;

    /**
     * The formatting or standard of Pin length for Module.
     */
    private String pinFormatModule = null;

    /**
     * The variable enabling the pin format.
     */
    private boolean checkPWDFormat = false;

    /**
     * The variable enabling the import local CA.
     */
    private boolean importLTGR = false;

    /**
     * The variable indicating the signer version.
     */
    private final static String VERSION_SIGNER4 = "4.0";

    /**
     * The variable indicating if used signer is the version 3.0 or 4.0.
     */
    private boolean signer4 = false;

    /**
     * Loads and checks the configuration, then starts the handler; a null stream selects the
     * bundled PATH_TO_CONFIG_FILE resource, and the finally block closes the stream whether
     * checking passes or throws. cssh is assigned only after every setting has passed, so a
     * rejected configuration leaves the module uninitialised and initialise may be called again.
     * Once the handler exists, a later failure in its start-up or in isSigner4 still leaves cssh
     * set, so any further initialise call fails as already initialised.
     */
    @Override
    public void initialise(InputStream configurationFile)
        throws CryptoTI_Exception
    {

        logger.debug("INITIALISE / INPUTSTREAM");

        // cssh is the only marker of a completed start-up; no other field is consulted to decide
        // this.
        if (this.cssh != null)
        {
            logger.error("CryptoTI Module already initialised", CryptoTI_Exception.LTEC_CTI_ALREADY_INITIALISED);
            throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ALREADY_INITIALISED,
                "CryptoTI Module already initialised");
        }

        // Load the default configuration file if the parameter is null
        if (configurationFile == null)
        {
            logger.debug("Loading Default CIC Adapter Configuration File: "
                + PATH_TO_CONFIG_FILE);
            // getResourceAsStream returns null when the resource is not on the class path, and
            // that null is what reaches properties.load below.
            configurationFile =
                CIC_CTI_Module.class.getResourceAsStream(PATH_TO_CONFIG_FILE);
        }

        logger.debug("Loading Configuration File...");
        Properties properties = new Properties();
        try
        {
            // Only an IOException from reading is turned into a CryptoTI_Exception by the catch at
            // the bottom; runtime exceptions raised inside this try leave initialise unchanged.
            properties.load(configurationFile);

            this.supportedOS = properties.getProperty(PROPERTY_SUPPORTED_OS);

            this.pinFormatSession =
                properties.getProperty(PROPERTY_PIN_FORMAT_SESSION);
            this.pinFormatModule =
                properties.getProperty(PROPERTY_PIN_FORMAT_MODULE);

            // The maximum is read and checked before the minimum, so a file that is wrong in both
            // reports only the maximum.
            if (properties.getProperty(PROPERTY_MAX_PIN_LENGTH) == null)
            {
                logger.error(PROPERTY_MAX_PIN_LENGTH + " cannot be null",
                    CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
                throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
                    PROPERTY_MAX_PIN_LENGTH + " cannot be null");
            }

            // The pattern is an optional minus sign followed by one to ten digits, so a negative
            // value can get through here; the range check further down rejects it. If a ten-digit
            // value above Integer.MAX_VALUE, such as 9999999999, reaches parseInt, it throws
            // NumberFormatException, which the IOException catch does not handle.
            if (!TextUtils.matchRegEx(
                properties.getProperty(PROPERTY_MAX_PIN_LENGTH),
                "[-]?[0-9]{1,10}"))
            {
                logger.error(PROPERTY_MAX_PIN_LENGTH + " is not a valid number",
                    CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
                throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
                    PROPERTY_MAX_PIN_LENGTH + " is not a valid number");
            }

            // parseInt yields an int that widens into the long field, so the stored value stays
            // within the int range.
            this.maximumPinLength =
                Integer.parseInt(properties.getProperty(PROPERTY_MAX_PIN_LENGTH));

            if (properties.getProperty(PROPERTY_MIN_PIN_LENGTH) == null)
            {
                logger.error(PROPERTY_MIN_PIN_LENGTH + " cannot be null",
                    CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
                throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
                    PROPERTY_MIN_PIN_LENGTH + " cannot be null");
            }

            if (!TextUtils.matchRegEx(
                properties.getProperty(PROPERTY_MIN_PIN_LENGTH),
                "[-]?[0-9]{1,10}"))
            {
                logger.error(PROPERTY_MIN_PIN_LENGTH + " is not a valid number",
                    CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
                throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
                    PROPERTY_MIN_PIN_LENGTH + " is not a valid number");
            }

            this.minimumPinLength =
                Integer.parseInt(properties.getProperty(PROPERTY_MIN_PIN_LENGTH));

            // The flag is optional and stays false when absent. When present it must read true or
            // false, ignoring case and surrounding spaces, so a value such as yes is rejected
            // rather than taken as false.
            if (properties.get(PROPERTY_CHECK_PWD_FORMAT) != null)
            {
                if (!properties.get(PROPERTY_CHECK_PWD_FORMAT).toString()
                    .toLowerCase().trim().equals("true")
                    && !properties.get(PROPERTY_CHECK_PWD_FORMAT).toString()
                        .toLowerCase().trim().equals("false"))
                {
                    logger.error(PROPERTY_CHECK_PWD_FORMAT + " is not valid",
                        CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
                    throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
                        PROPERTY_CHECK_PWD_FORMAT + " is not valid");
                }

                this.checkPWDFormat = Boolean.parseBoolean(
                    properties.get(PROPERTY_CHECK_PWD_FORMAT).toString());
            }

            // Follows the same optional true or false rule as CHECK_PWD_FORMAT; this flag alone
            // decides whether the certificate import after the finally block runs.
            if (properties.get(PROPERTY_IMPORT_LTGR) != null)
            {
                if (!properties.get(PROPERTY_IMPORT_LTGR).toString()
                    .toLowerCase().trim().equals("true")
                    && !properties.get(PROPERTY_IMPORT_LTGR).toString()
                        .toLowerCase().trim().equals("false"))
                {
                    logger.error(PROPERTY_IMPORT_LTGR + " is not valid",
                        CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
                    throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
                        PROPERTY_IMPORT_LTGR + " is not valid");
                }

                this.importLTGR = Boolean
                    .parseBoolean(properties.get(PROPERTY_IMPORT_LTGR).toString());
            }

            // Both lengths must be at least 1; a negative value that the number pattern let
            // through, such as -4, stops here.
            if (this.minimumPinLength <= 0 || this.maximumPinLength <= 0)
            {
                logger.error(
                    "Minimum and maximum pin length must be > 0: minimumPinLength="
                        + this.minimumPinLength + ",maximumPinLength="
                        + this.maximumPinLength,
                    CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
                throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
                    "Minimum and maximum pin length must be > 0");
            }

            // Equal lengths are allowed: MIN_PIN_LENGTH=6 with MAX_PIN_LENGTH=6 passes, while a
            // minimum of 8 with a maximum of 6 fails.
            if (this.minimumPinLength > this.maximumPinLength)
            {
                logger.error(
                    "Minimum pin length must be < then maximum pin length",
                    CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
                throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
                    "Minimum pin length must be < then maximum pin length");
            }

            // The session format must be present before isConfigValid runs, because that method
            // reads it directly. It is trimmed so that trailing spaces do not shift the final
            // character that isConfigValid drops.
            if (this.pinFormatSession == null)
            {
                logger.error("Session pin format cannot be null", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
                throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
                    "Session pin format cannot be null");
            }
            else
            {
                this.pinFormatSession = this.pinFormatSession.trim();
            }

            // The module format is the one login matches passwords against and the one
            // getPINFormat returns.
            if (this.pinFormatModule == null)
            {
                logger.error("Module pin format cannot be null", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
                throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
                    "Module pin format cannot be null");
            }
            else
            {
                this.pinFormatModule = this.pinFormatModule.trim();
            }

            // Validate configuration file PIN parameters
            if (!isConfigValid(this.pinFormatSession, this.minimumPinLength,
                this.maximumPinLength))
            {
                // Example: a session format of [0-9]{6,8} with lengths 6 and 8 passes, while the
                // same format with lengths 4 and 8 ends here.
                logger.error(
                    "Configuration file PIN length attributes " +
                        "don't match regular expression",
                    CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);

                throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
                    "Configuration file PIN length attributes " +
                        "don't match regular expression");
            }

            // After trimming, the value must equal SMS, VASCO or TOTP exactly, with case counting;
            // anything else, including sms, leaves authType as it was.
            String authTypeStr = properties.getProperty(PROPERTY_AUTH_TYPE);
            if (authTypeStr != null)
            {
                authTypeStr = authTypeStr.trim();
                if (authTypeStr.length() > 0)
                {
                    if (authTypeStr.equals(PROPERTY_AUTH_TYPE_SMS))
                    {
                        authType = CSSignatureHandlerInterface.AuthenticationType.SMS;
                    }
                    if (authTypeStr.equals(PROPERTY_AUTH_TYPE_VASCO))
                    {
                        authType = CSSignatureHandlerInterface.AuthenticationType.VASCO;
                    }

                    if (authTypeStr.equals(PROPERTY_AUTH_TYPE_TOTP))
                    {
                        authType = CSSignatureHandlerInterface.AuthenticationType.TOTP;
                    }
                }
            }
            // authType is static, so this check also passes on a value left by an earlier
            // initialise of any instance in the same class loader, not only on one set by this
            // call.
            if (authType == null)
            {
                logger.error("No authentication type could be selected",
                    CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
                throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
                    "No authentication type could be selected");
            }

            // After trimming, only the exact value ALL is accepted; an empty value and any named
            // system are both rejected below, with different messages.
            if (this.supportedOS == null)
            {
                logger.error(
                    "No supported OS information provided in configuration file",
                    CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
                throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
                    "No supported OS information provided in configuration file");
            }
            else
            {
                this.supportedOS = this.supportedOS.trim();
            }
            // The settings are logged before the OS check, so they appear in the log even when the
            // OS value is then rejected.
            logger.debug("Supported Operating System: " + this.supportedOS);
            logger.debug("Authentication type: " + authType);
            logger.debug("Maximum Pin length: " + this.maximumPinLength);
            logger.debug("Minimum Pin length: " + this.minimumPinLength);
            logger.debug("Pin format session: " + this.pinFormatSession);
            logger.debug("Pin format module: " + this.pinFormatModule);
            logger.debug("Is format to check: " + this.checkPWDFormat);
            if (!this.supportedOS.equals(SUPPORTED_OS_ALL))
            {
                if (this.supportedOS.equals(""))
                {
                    logger.error("Supported Operating System value is missing",
                        CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
                    throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
                        "Supported Operating System value is missing");
                }
                else
                {
                    logger.error("Operating System \"" + this.supportedOS
                        + "\"is not supported. Use \"ALL\" as value",
                        CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
                    throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
                        "Operating System \"" + this.supportedOS
                            + "\" is not supported");
                }
            }

            // All steps above only read the configuration. From here on the module holds a
            // handler, and that alone marks it as initialised, even if the steps below throw.
            this.cssh = new AdvancedCSSignatureHandler();

            if (cssh != null)
            {
                // The library's own start-up. Any non-OK result code aborts initialise with
                // NOT_INITIALISED, and the library's description appears only in the log.
                Result result = cssh.initialise();
                // Check the result
                if (result.getResultCode() != ResultCodes.OK)
                {
                    logger.error("Library could not be initialised: "
                        + result.getErrorDescription() + " ("
                        + result.getResultCode() + ")",
                        CryptoTI_Exception.LTEC_CTI_NOT_INITIALISED);
                    throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_NOT_INITIALISED,
                        "Library could not be initialised");
                }
                else
                {
                    // Get the Version and Check if is Signer 3.0 or Signer 4.0
                    logger.debug("Initialize of Evvitec library completed.");

                    logger.debug("Evvitec library version: "
                        + cssh.getVersion());

                    logger.debug("Result Code: " + result.getResultCode());
                    logger.debug(
                        "Result Description: " + result.getErrorDescription());

                    // isSigner4 contacts a remote version service. Its CryptoTI_Exception is not
                    // an IOException, so it passes straight out of initialise after the finally
                    // block closes the stream, leaving cssh set and signer4 false. The flag is
                    // handed to every token that listTokens creates.
                    this.signer4 = isSigner4();
                    logger.debug("Is Signer 4 Used ?: " + this.signer4);

                }
            }
            else
            {
                logger.debug("Evvitec module is null");
            }
        }
        catch (IOException e)
        {
            // Reached when reading the properties fails; the original IOException appears only in
            // the log text, not in the thrown exception.
            logger.error(
                "An error occured while loading the properties file" + e,
                CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
            throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR,
                "An error occured while loading the properties file");
        }
        finally
        {
            // Runs on success and on every throw above. If close fails, the CryptoTI_Exception
            // thrown here replaces any exception already leaving the try block.
            if (configurationFile != null)
            {
                try
                {
                    configurationFile.close();
                }
                catch (IOException e)
                {
                    logger.error(
                        "An error occured while closing the configuration file stream"
                            + e,
                        CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
                    throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR,
                        "An error occured while closing the configuration file stream");
                }
            }
        }

        // Import the SydaRen Global Root certificate into the JRE cacerts
        // keystore if it is not already present
        if (this.importLTGR)
        {
            // Every exception in this block is caught and dropped. A missing certificate resource,
            // an unreadable keystore or a failed write therefore never makes initialise fail, and
            // none of them is logged.
            try
            {
                KeyStore keystore;
                // The trust store path is built from the running JRE's java.home property, with
                // the separators changed to the platform's own.
                String pathCaCerts = System.getProperty("java.home") +
                    "/lib/security/cacerts".replace('/', File.separatorChar);
                File fileCaCerts = new File(pathCaCerts);

                // The import is skipped without notice when the JRE trust store is not a regular
                // file that this process can both read and write.
                if (fileCaCerts.isFile() && fileCaCerts.canRead() &&
                    fileCaCerts.canWrite())
                {

                    String aliasLTGR = "sydaren global root";
                    // The certificate comes from the PATH_LTGR_CERTIFICATE class-path resource and
                    // is parsed as X.509 before the keystore is opened.
                    InputStream certificateFile =
                        CIC_CTI_Module.class
                            .getResourceAsStream(PATH_LTGR_CERTIFICATE);
                    CertificateFactory factory =
                        CertificateFactory.getInstance("X.509");
                    X509Certificate certificateLTGR =
                        (X509Certificate) factory
                            .generateCertificate(certificateFile);
                    certificateFile.close();

                    FileInputStream fisCaCerts = new FileInputStream(fileCaCerts);
                    keystore = KeyStore.getInstance(KeyStore.getDefaultType());
                    String password = "changeit";
                    // The keystore uses the default keystore type and the password held in the
                    // code; the same password is used again when the store is written back.
                    keystore.load(fisCaCerts, password.toCharArray());
                    // Friendly, no need to wait for GC to release the stream
                    fisCaCerts.close();
                    fisCaCerts = null;
                    // Check if the certificate is already present
                    PKIXParameters params = new PKIXParameters(keystore);
                    // PKIXParameters built from the keystore exposes each trusted-certificate
                    // entry as a trust anchor, so the loop compares the parsed certificate with
                    // every one by equals, which compares their encoded forms.
                    boolean found = false;
                    Iterator<TrustAnchor> it = params.getTrustAnchors().iterator();
                    while (it.hasNext())
                    {
                        TrustAnchor ta = it.next();
                        if (ta.getTrustedCert().equals(certificateLTGR))
                        {
                            found = true;
                            break;
                        }
                    }
                    params = null;
                    it = null;
                    // Only an absent certificate causes a write, so repeated initialise calls do
                    // not rewrite the trust store. The entry goes under the fixed alias, and the
                    // whole keystore is written back over the file.
                    if (!found)
                    {
                        // not found so create entry
                        keystore.setCertificateEntry(aliasLTGR, certificateLTGR);
                        // Write the new keystore contents back to disk
                        FileOutputStream os = new FileOutputStream(pathCaCerts);
                        keystore.store(os, password.toCharArray());
                        os.close();
                        os = null;
                    }
                    // These assignments only drop references; nothing after them reads the
                    // variables.
                    certificateLTGR = null;
                    certificateFile = null;
                    keystore = null;
                    params = null;
                }
            }
            catch (Exception e)
            {
                // Do nothing
            }

        }

    }

    /**
     * Opens a configuration stream from a path and passes it to initialise(InputStream), which
     * closes it. A null path selects the bundled default resource, an empty path is rejected, and
     * a path that cannot be opened fails with a general error.
     */
    @Override
    public void initialise(String pathToConfigurationFile)
        throws CryptoTI_Exception
    {

        logger.debug("INIT  / CONFIGURATION FILE PATH");

        // Checked here as well, so that no file is opened when the module is already initialised.
        if (this.cssh != null)
        {
            logger.error("CryptoTI Module already initialised", CryptoTI_Exception.LTEC_CTI_ALREADY_INITIALISED);
            throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ALREADY_INITIALISED,
                "CryptoTI Module already initialised");
        }

        InputStream is = null;

        if (pathToConfigurationFile == null)
        {
            // Load the default configuration file
            is = CIC_CTI_Module.class.getResourceAsStream(PATH_TO_CONFIG_FILE);
        }
        else if (pathToConfigurationFile.equals(""))
        {
            logger.error("Path to configuration cannot be blank.", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
            throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
                "Path to configuration cannot be blank.");
        }
        else
        {
            try
            {
                is = new FileInputStream(
                    new File((pathToConfigurationFile)));
            }
            catch (FileNotFoundException e)
            {
                logger.error("Configuration File could not be found!", e,
                    CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
                throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR,
                    "Configuration File could not be found");
            }
        }
        // Only the default-resource branch can leave the stream null, when PATH_TO_CONFIG_FILE is
        // not on the class path.
        if (is == null)
        {
            logger.error("Inputstream cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
            throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
                "Inputstream cannot be null");
        }
        initialise(is);
    }

    @Override
    public String getDescription()
        throws CryptoTI_Exception
    {
        logger.debug("GET DESCRIPTION /");
        logger.debug(DESCRIPTION);
        return DESCRIPTION;
    }

    @Override
    public String getVendor()
        throws CryptoTI_Exception
    {
        logger.debug("GET VENDOR /");
        logger.debug(VENDOR);
        return VENDOR;
    }

    /**
     * Before initialise, the result is the three constants joined by single spaces, giving 1.5.0
     * // // Java 1.5. Once cssh exists, the handler's own version is inserted after the first
     * constant.
     */
    @Override
    public String getVersion()
        throws CryptoTI_Exception
    {
        logger.debug("GET VERSION /");
        if (cssh != null)
        {
            return LUXTRUSTVERSION + " Evvitec " + cssh.getVersion()
                + VERSION + JAVAVERSION;
        }
        return LUXTRUSTVERSION + VERSION + JAVAVERSION;
    }

    /**
     * Returns the flag kept by login and logoff; it is not read from the handler.
     */
    @Override
    public boolean isLoggedIn()
        throws CryptoTI_Exception
    {
        logger.debug("IS LOGGED IN /");
        return isLoggedIn;
    }

    /**
     * Requires a completed initialise. Each call builds a new CIC_CTI_Token over the shared
     * handler, with the session PIN format, both lengths, the format-check flag and the signer4
     * result, and returns it as the only element of a one-element array.
     */
    @Override
    public CryptoTI_Token[] listTokens()
        throws CryptoTI_Exception
    {
        logger.debug("LIST TOKENS /ONLY ONE TOKEN AVAILABLE");

        if (cssh == null)
        {
            logger.error("CryptoTI Module not initialised", CryptoTI_Exception.LTEC_CTI_NOT_INITIALISED);
            throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_NOT_INITIALISED,
                "CryptoTI Module not initialised");
        }
        CIC_CTI_Token[] _tokens = null;
        CIC_CTI_Token token =
            new CIC_CTI_Token(cssh, this.pinFormatSession, this.maximumPinLength,
                this.minimumPinLength, this.checkPWDFormat, this.signer4);
        if (token != null)
        {
            _tokens = new CIC_CTI_Token[1];
            _tokens[0] = token;
            return _tokens;
        }
        logger.error("CryptoTI Token could not be created", CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
        throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR,
            "CryptoTI Token could not be created");
    }

    /**
     * Needs a successful initialise, since cssh is used here without a null check. With
     * CHECK_PWD_FORMAT true, the password is first matched against the module PIN format, and a
     * mismatch throws before the server is contacted. The user name is upper-cased and sent
     * together with the static authType.
     */
    @Override
    public void login(final String userName, final char[] password)
        throws CryptoTI_Exception
    {
        logger.debug("LOGIN /");

        boolean isPasswordConform = true;

        if (userName == null)
        {
            logger.error("Username cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
            throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
                "Username cannot be null");
        }
        if (password == null)
        {
            logger.error("Password cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
            throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
                "Password cannot be null");
        }

        // Only the module format applies here; the session format goes to the tokens instead.
        if (this.checkPWDFormat)
        {
            isPasswordConform =
                TextUtils.matchRegEx(String.valueOf(password), pinFormatModule);
        }
        if (isPasswordConform)
        {
            // The char array is turned into a String for the library call.
            Result result =
                cssh.logIn(authType, userName.toUpperCase(),
                    String.valueOf(password));
            // isLoggedIn becomes true only on an OK result; every other code clears it before the
            // matching exception is thrown.
            if (result.getResultCode() == ResultCodes.OK)
            {
                this.isLoggedIn = true;
                logger.debug("Successfully logged in: "
                    + result.getErrorDescription() + " ("
                    + result.getResultCode() + ")");

            }
            else
            {
                this.isLoggedIn = false;

                // Session-related failures raise CryptoTI_SessionException, and the rest raise
                // CryptoTI_Exception. Any result code not listed here is reported as an unknown
                // error.
                if (result.getResultCode() == ResultCodes.ERROR_INCORRECT_AUTHENTICATION)
                {
                    // A wrong password maps to PW_INCORRECT, the same code thrown for a format
                    // mismatch at the end of this method, so callers cannot tell the two apart by
                    // code alone.
                    logger.error("The login was incorrect: "
                        + result.getErrorDescription() + " ("
                        + result.getResultCode() + ")",
                        CryptoTI_SessionException.LTEC_CTI_PW_INCORRECT);
                    throw new CryptoTI_SessionException(CryptoTI_SessionException.LTEC_CTI_PW_INCORRECT,
                        "The login was incorrect");
                }
                else if (result.getResultCode() == ResultCodes.ERROR_USER_SUSPENDED)
                {
                    // A suspended user is reported to callers as a locked password.
                    logger.error("The user was suspended: "
                        + result.getErrorDescription() + " ("
                        + result.getResultCode() + ")",
                        CryptoTI_SessionException.LTEC_CTI_PW_LOCKED);
                    throw new CryptoTI_SessionException(CryptoTI_SessionException.LTEC_CTI_PW_LOCKED,
                        "The user was suspended");
                }
                else if (result.getResultCode() == ResultCodes.ERROR_CONNECTION)
                {
                    logger.error("A problem connecting to the server occurred: "
                        + result.getErrorDescription() + " ("
                        + result.getResultCode() + ")",
                        CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
                    throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR,
                        "A problem connecting to the server occurred");
                }
                else if (result.getResultCode() == ResultCodes.ERROR_PASSWORD_MUST_BE_RENEWED)
                {
                    logger.error(
                        "Password has expired or initial password must be changed: "
                            + result.getErrorDescription() + " ("
                            + result.getResultCode() + ")",
                        CryptoTI_SessionException.LTEC_CTI_PW_EXPIRED);
                    throw new CryptoTI_SessionException(CryptoTI_SessionException.LTEC_CTI_PW_EXPIRED,
                        "Password has expired or initial password must be changed");
                }
                else if (result.getResultCode() == ResultCodes.ERROR_SIGNER_CONNECTION_NOT_INITIALISED)
                {
                    logger.error(
                        "Connection to the signing server is not initilalsed: "
                            + result.getErrorDescription() + " ("
                            + result.getResultCode() + ")",
                        CryptoTI_Exception.LTEC_CTI_NOT_INITIALISED);
                    throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_NOT_INITIALISED,
                        "Connection to the signing server is not initilalsed");
                }
                else if (result.getResultCode() == ResultCodes.ERROR_BAD_PARAMETER)
                {
                    logger.error(
                        "A wrong parameter has been passed to the method: "
                            + result.getErrorDescription() + " ("
                            + result.getResultCode() + ")",
                        CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
                    throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
                        "A wrong parameter has been passed to the method");
                }
                else if (result
                    .getResultCode() == ResultCodes.ERROR_NO_CERTIFICATE_FOUND)
                {
                    logger.error("Signer certificate has not been found: "
                        + result.getErrorDescription() + " ("
                        + result.getResultCode() + ")",
                        CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
                    throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
                        "Signer certificate has not been found");
                }
                else
                {
                    logger.error("An unknown error occured: "
                        + result.getErrorDescription() + " ("
                        + result.getResultCode() + ")",
                        CryptoTI_Exception.LTEC_CTI_FUNCTION_FAILED);
                    throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_FUNCTION_FAILED,
                        "An unknown error occured");
                }
            }
        }
        else
        {
            // Reached only when format checking is on and the password fails the module pattern.
            // isLoggedIn keeps its previous value here, unlike on the server-failure paths above.
            logger.warn("Password does not match required PWD format: "
                + pinFormatModule,
                CryptoTI_SessionException.LTEC_CTI_PW_INCORRECT);
            throw new CryptoTI_SessionException(CryptoTI_SessionException.LTEC_CTI_PW_INCORRECT,
                "Password does not match PWD format");

        }
    }

    /**
     * Always ends with isLoggedIn false. A failed logout is only logged, never thrown, and without
     * a handler no call is made.
     */
    @Override
    public void logoff()
        throws CryptoTI_Exception
    {
        logger.debug("LOGOFF /");
        Result result = null;
        if (cssh != null)
        {
            // The result is read only for logging; both outcomes clear the flag.
            result = cssh.logOut();
            if (result.getResultCode() == ResultCodes.OK)
            {
                logger.debug("Successfully logged off: "
                    + result.getErrorDescription() + " ("
                    + result.getResultCode() + ")");
                this.isLoggedIn = false;
            }
            else
            {
                this.isLoggedIn = false;
                logger.error("Not successfully logged off: "
                    + result.getErrorDescription() + " ("
                    + result.getResultCode() + ")",
                    CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
            }
        }
        else
        {
            this.isLoggedIn = false;
            logger.debug("Successfully logged off - module was already null");
        }
    }

    /**
     * Always true for this module, whatever its configuration.
     */
    @Override
    public boolean requiresPreAuthentication()
        throws CryptoTI_Exception
    {
        logger.debug("REQUIRES PRE AUTHENTICATION /");
        return true;
    }

    /**
     * Asks the handler to close its connections. Only ERROR_CONNECTION and
     * ERROR_LIBRARY_NOT_INITIALISED throw; any other non-OK code passes silently. cssh keeps its
     * value and isLoggedIn is not reset, so after terminate, initialise still refuses as already
     * initialised.
     */
    @Override
    public void terminate()
        throws CryptoTI_Exception
    {
        logger.debug("TERMINATE /");
        if (cssh != null)
        {
            Result result = cssh.terminate();
            if (result.getResultCode() == ResultCodes.OK)
            {
                logger.debug("Successfully closed connections: "
                    + result.getErrorDescription() + " ("
                    + result.getResultCode() + ")");
            }
            else if (result.getResultCode() == ResultCodes.ERROR_CONNECTION)
            {
                logger.error("Terminate has failed: "
                    + result.getErrorDescription() + " ("
                    + result.getResultCode() + ")",
                    CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
                throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR,
                    "Terminate has failed");
            }
            else if (result.getResultCode() == ResultCodes.ERROR_LIBRARY_NOT_INITIALISED)
            {
                logger.error(
                    "Connection to the signing server is not initilalsed: "
                        + result.getErrorDescription() + " ("
                        + result.getResultCode() + ")",
                    CryptoTI_Exception.LTEC_CTI_NOT_INITIALISED);
                throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_NOT_INITIALISED,
                    "Connection to the signing server is not initilalsed");
            }
        }
    }

    /**
     * Joins the description, the pre-initialise version string and the vendor with single spaces;
     * unlike getVersion, it never includes the handler's version.
     */
    @Override
    public String toString()
    {
        logger.debug("TO STRING /");
        StringBuffer sb = new StringBuffer();
        sb.append(DESCRIPTION);
        sb.append(VERSION);
        sb.append(LUXTRUSTVERSION + VERSION + JAVAVERSION);
        sb.append(VERSION);
        sb.append(VENDOR);
        return sb.toString();
    }

    /**
     * Uses the same two fields as equals, so equal modules share a hash. 1231 and 1237 are the
     * values Boolean.hashCode gives for true and false; a logged-out module with no supportedOS
     * hashes to 31 * (31 * 1 + 1237) + 0 = 39308.
     */
    @Override
    public int hashCode()
    {
        logger.debug("HASH CODE /");
        final int prime = 31;
        int result = 1;
        result = prime * result + (isLoggedIn ? 1231 : 1237);
        result =
            prime * result + ((supportedOS == null) ? 0 : supportedOS.hashCode());
        return result;
    }

    /**
     * Two modules are equal when they have the exact same class, the same login flag and equal
     * supportedOS strings, with two nulls counting as equal; the handler and the PIN settings are
     * ignored.
     */
    @Override
    public boolean equals(Object obj)
    {
        logger.debug("EQUALS /");
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }

        // Compares classes with getClass rather than instanceof, so an instance of a subclass
        // never equals a CIC_CTI_Module.
        if (getClass() != obj.getClass())
        {
            return false;
        }

        CIC_CTI_Module other = (CIC_CTI_Module) obj;
        if (isLoggedIn != other.isLoggedIn)
        {
            return false;
        }
        if (supportedOS == null)
        {
            if (other.supportedOS != null)
            {
                return false;
            }
        }
        else if (!supportedOS.equals(other.supportedOS))
        {
            return false;
        }
        return true;
    }

    /**
     * Returns the module PIN format that login checks against, or null before a successful
     * initialise.
     */
    @Override
    public String getPINFormat()
        throws CryptoTI_Exception
    {
        logger.debug("GET MODULE PIN FORMAT /");
        return pinFormatModule;
    }

    /**
     * Validates if the pinFormatSession regex is consistent with pinLengthMin,
     * pinLengthMax.
     * 
     * @param regex
     *            The regex that represents the pin length format.
     * @param minPinLength
     *            The minimum pin length
     * @param maxPinLength
     *            The maximum pin length
     */
    private boolean isConfigValid(final String regex, final long minPinLength,
        final long maxPinLength)
    {
        // Takes the text between the last opening brace and the final character of the regex and
        // compares it with min,max. For [0-9]{6,8}, of length 10, the only brace is at index 5, so
        // the substring runs from 6 to 9 and yields 6,8, which matches lengths 6 and 8.
        int endIndex = regex.length();
        int startIndex = regex.indexOf("{");
        boolean hasMore = true;
        // The loop moves startIndex to the last brace, so in [A-Z]{2}[0-9]{6,8} the {2} is passed
        // over and 6,8 is compared. A brace at index 0 skips the loop, and that brace is used.
        if (startIndex > 0)
        {
            while (hasMore)
            {
                int tempIndex = regex.indexOf("{", startIndex + 1);

                if (tempIndex < 0)
                {
                    hasMore = false;
                    continue;
                }
                startIndex = tempIndex;

            }

        }
        // With no brace, indexOf gave -1, so startIndex becomes 0 and the compared text is the
        // whole regex without its final character. That final character, normally the closing
        // brace, is always dropped.
        startIndex++;
        endIndex--;

        return regex.substring(startIndex, endIndex)
            .equals(minPinLength + "," + maxPinLength);
    }

    /**
     * Asks the signing server for its version and tells whether it is
     * Signer 4.0.
     */
    private boolean isSigner4()
        throws CryptoTI_Exception
    {
        // Any exception from loading the resource, calling the web service or reading a null
        // version becomes a general CryptoTI_Exception, and the cause is left out of the log.
        try
        {
            boolean result = false;
            // The service address is the signer.versionUrl entry of this class-path properties
            // file.
            InputStream is =
                CIC_CTI_Module.class
                    .getResourceAsStream("/settings.signer.selector.properties");
            Properties prop = new Properties();
            prop.load(is);
            String version = VersionWebServiceUtil.getVersionFromWebService(
                prop.getProperty("signer.versionUrl"));
            logger.debug("Running Signer Version: " + version);
            // Only the exact string 4.0 counts; a reply such as 4.0.1 or 3.0 leaves the result
            // false.
            if (version.equals(VERSION_SIGNER4))
            {
                result = true;
            }
            // These steps close the resource stream and release references; they run only on the
            // success path.
            if (version != null)
            {
                version = null;
            }
            if (is != null)
            {
                is.close();
                is = null;
            }
            if (prop != null)
            {
                prop.clear();
                prop = null;
            }
            return result;

        }
        catch (Exception e)
        {
            logger.error("A problem connecting to the server occurred.",
                CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
            throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR,
                "A problem connecting to the server occurred");
        }
    }
}
