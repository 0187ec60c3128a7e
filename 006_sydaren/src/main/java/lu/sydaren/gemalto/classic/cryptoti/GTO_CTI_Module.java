/*
 * Adapts a native PKCS#11 middleware to the CryptoTI_Module interface. initialise reads and checks
 * a properties configuration, picks a wrapper resource and a middleware library path for the
 * configured OS, copies the wrapper into a temporary file, then loads and initialises the PKCS#11
 * module. It may also add a bundled root certificate to the JVM's cacerts keystore. The checked
 * settings (multi-login, PIN length bounds, session PIN regex, format-check flag) stay in fields
 * and go into each GTO_CTI_Token that listTokens builds. initialise must succeed before
 * listTokens, and terminate finalises and clears the module so initialise can run again.
 */
package lu.sydaren.gemalto.classic.cryptoti;

import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.TokenException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Scanner;

import lu.sydaren.cryptoti.CryptoTI_Module;
import lu.sydaren.cryptoti.CryptoTI_Token;
import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;
import lu.sydaren.cryptoti.exceptions.CryptoTI_NotSupportedException;
import lu.sydaren.cryptoti.exceptions.CryptoTI_SessionException;
import lu.sydaren.logging.Log;
import lu.sydaren.logging.Logger;
import lu.sydaren.utils.TextUtils;

/**
 * CryptoTI adapter for the Gemalto Classic Client PKCS#11 middleware.
 */
public class GTO_CTI_Module implements CryptoTI_Module {
	// ------------------------------------------------------------------------
	// Adapter common definitions
	// ------------------------------------------------------------------------
	/**
	 * Adapter version, formatted as: adapter version // Gemalto Classic
	 * Client Middleware version // Java version.
	 */
	private String VERSION = "1.4.2 // // Java 1.5";

	/** Default version on Linux when the middleware version is unknown. */
	private final String VERSION_DEFAULT_LINUX = "1.4.2 // 5.1 // Java 1.5";

	/** SydaRen CryptoTI Adapter Description. */
	private final String DESCRIPTION = "SydaRen CryptoTI Adapter for the Gemalto Classic Client supporting SydaRen Smartcards and Signing Sticks.";

	/** SydaRen Vendor Name. */
	private final String VENDOR = "SydaRen S.A. // Gemalto";

	// ------------------------------------------------------------------------
	// Configuration Properties Definitions
	// ------------------------------------------------------------------------
	/** Supported OS Attribute. */
	private static final String PROPERTY_SUPPORTED_OS = "SUPPORTED_OS";

	/** Multi Login Attribute. */
	private static final String PROPERTY_MULTI_LOGIN = "MULTI_LOGIN";

	/** Min/max PIN format Attribute. */
	private static final String PROPERTY_CHECK_PWD_FORMAT = "CHECK_PWD_FORMAT";

	/** Min PIN Length Attribute. */
	private static final String PROPERTY_MIN_PIN_LENGTH = "MIN_PIN_LENGTH";

	/** Max PIN Length Attribute. */
	private static final String PROPERTY_MAX_PIN_LENGTH = "MAX_PIN_LENGTH";

	/** PIN Format Session Attribute. */
	private static final String PROPERTY_PIN_FORMAT_SESSION = "PIN_FORMAT_SESSION";

	/** Lookup level for Windows OS Gemalto Lib path. */
	private static final String PROPERTY_LOOKUP_WIN_GCC = "LOOKUP_WIN_GCC";

	/** Import SYDAREN GLOBAL ROOT in Java keystore. */
	private static final String PROPERTY_IMPORT_LTGR = "IMPORT_LTGR";

	// ------------------------------------------------------------------------
	// OS Supported Definitions
	// ------------------------------------------------------------------------
	/** Windows 32 OS configuration value. */
	private static final String SUPPORTED_OS_WINDOWS32 = "Windows32";

	/** Windows 64 OS configuration value. */
	private static final String SUPPORTED_OS_WINDOWS64 = "Windows64";

	/** Linux 32 OS configuration value. */
	private static final String SUPPORTED_OS_LINUX32 = "Linux32";

	/** Linux 64 OS configuration value. */
	private static final String SUPPORTED_OS_LINUX64 = "Linux64";

	/** MAC OS X OS configuration value. */
	private static final String SUPPORTED_OS_MAC = "MAC";

	// ------------------------------------------------------------------------
	// Names of Specific PKCS#11 Wrappers for the OS Supported
	// ------------------------------------------------------------------------
	/** PKCS#11 Wrapper file name in WINDOWS 32bit. */
	private String NAME_PKCS11_WRAPPER_WINDOWS_32 = "pkcs11wrapperWin32.dll";

	/** PKCS#11 Wrapper file name in WINDOWS 64bit. */
	private String NAME_PKCS11_WRAPPER_WINDOWS_64 = "pkcs11wrapperWin64.dll";

	/** PKCS#11 Wrapper file name in LINUX 32bit. */
	private String NAME_PKCS11_WRAPPER_LINUX_32 = "libpkcs11wrapperLin32.so";

	/** PKCS#11 Wrapper file name in LINUX 64bit. */
	private String NAME_PKCS11_WRAPPER_LINUX_64 = "libpkcs11wrapperLin64.so";

	/** PKCS#11 Wrapper file name in MAXOSX. */
	private String NAME_PKCS11_WRAPPER_MAXOSX = "libpkcs11wrapper.jnilib";

	// ------------------------------------------------------------------------
	// Configuration file properties, patches and related to SydaRen Adapter
	// ------------------------------------------------------------------------
	/** Section of the Gemalto version file holding the version info. */
	private String PARAM_INI_FILE_GEMALTO_VERSION = "[gsl_info]";

	// ------------------------------------------------------------------------
	// Install Dir Configuration
	// ------------------------------------------------------------------------
	/** Windows Gemalto Version. */
	private String PATH_GEMALTO_VERSION_WINDOWS = "Gemalto/Common/Diagnostic/GSLibsDiag.ini";

	/** MAC OS X Gemalto Version. */
	private String PATH_GEMALTO_VERSION_MAC = "/etc/ClassicClient/GSLibsDiag";

	/** LINUX Gemalto Version. */
	private String PATH_FOLDER_GEMALTO_VERSION_LINUX = "/usr/lib/ClassicClient/";

	// ------------------------------------------------------------------------

	/** Adapter Config File Properties Path. */
	private String PATH_CONFIG_FILE = "/adapterGTO.conf";

	// ------------------------------------------------------------------------
	// Gemalto Middleware Configuration
	// ------------------------------------------------------------------------
	/** Windows Gemalto Library. */
	private String PATH_GEMALTO_LIBRARY_WINDOWS = "BIN/gclib.dll";

	/** LINUX Gemalto Library. */
	private String PATH_GEMALTO_LIBRARY_LINUX = "/usr/lib/pkcs11/libgclib.so";

	/** MAC OS X Gemalto Library. */
	private final String PATH_GEMALTO_LIBRARY_MACOSX = "/usr/lib/pkcs11/libgclib.dylib";

	/** Windows Gemalto Default Library Name. */
	private final String GEMALTO_LIBRARY_NAME_WIN = "gclib.dll";

	// ------------------------------------------------------------------------
	// JAVA Library Path Configuration
	// ------------------------------------------------------------------------
	// PATHS TO GEMALTO MIDDLEWARE
	/** Gemalto Middleware path supported string. */
	private final String NAME_GEMALTO_MIDDLEWARE_PATH_1 = "GEMALTO";

	/** SydaRen Middleware path supported string. */
	private static final String NAME_GEMALTO_MIDDLEWARE_PATH_2 = "SYDAREN";

	/** Classic Client Middleware path supported string. */
	private static final String NAME_GEMALTO_MIDDLEWARE_PATH_3 = "CLASSIC CLIENT";

	/** Classic Client Middleware path supported string, without space. */
	private static final String NAME_GEMALTO_MIDDLEWARE_PATH_4 = "CLASSICCLIENT";

	// ------------------------------------------------------------------------
	// Temporary library file prefix and suffix Definitions
	// ------------------------------------------------------------------------
	/** Temporary library file prefix. */
	private static final String NAME_PREFIX_PKCS11_LIBRARY = "LT_CTI_CC_GEM_";

	/** Gemalto Lib prefix for LINUX lookup. */
	private static final String NAME_PREFIX_LINUX_CLASSIC_CLIENT = "libgclib-";

	// ------------------------------------------------------------------------
	// Gemalto Lookup
	// ------------------------------------------------------------------------
	/** LOOKUP OPTIMISTIC level. */
	private final String LOOKUP_LEVEL_OPTIMISTIC = "Optimistic";

	/** LOOKUP PESSIMISTIC level. */
	private final String LOOKUP_LEVEL_PESSIMISTIC = "Pessimistic";

	// ------------------------------------------------------------------------
	// SydaRen certificate
	// ------------------------------------------------------------------------
	/** SydaRen Root Certificate path. */
	private String PATH_LTGR_CERTIFICATE = "/LTGBRT.crt";

	// ------------------------------------------------------------------------
	/** PKCS#11 module instance. */
	private Module pkcs11Module = null;

	/** Supported OS. */
	private String supportedOS = null;

	/** Multi Login. */
	private boolean multiLogin = false;

	/** Check PIN Format. */
	private boolean checkPWDFormat = false;

	/** Minimum PIN length. */
	private long minimumPinLength = -1;

	/** Maximum PIN length. */
	private long maximumPinLength = -1;

	/** Session PIN format. */
	private String pinFormatSession = null;

	/** Lookup level for the Gemalto middleware lookup in the Java library path. */
	private String lookupWinGcc = null;

	/** Whether the PKCS#11 module has been initialised. */
	private boolean isInitialised = false;

	/** Temporary library file. */
	private File tmpLibraryFile = null;

	/** Import SYDAREN GLOBAL ROOT in Java keystore. */
	private boolean importLTGR = true;

	// ------------------------------------------------------------------------
	// Logger
	// ------------------------------------------------------------------------
	private Log logger = Logger.getLogger(GTO_CTI_Module.class);

	// ------------------------------------------------------------------------
	// [INHERITDOC] - CryptoTI_Module INTERFACES IMPLEMENTATION
	// ------------------------------------------------------------------------

	@Override
	public String getDescription() throws CryptoTI_Exception {
		// Returns the fixed description string, so the result is the same before and after
		// initialise.
		logger.debug("GET DESCRIPTION /");
		logger.debug(DESCRIPTION);
		return DESCRIPTION;
	}

	@Override
	public String getVendor() throws CryptoTI_Exception {
		// Returns the fixed vendor string, so it can be called before initialise.
		logger.debug("GET VENDOR /");
		logger.debug(VENDOR);
		return VENDOR;
	}

	/**
	 * Before initialise succeeds this returns VERSION as declared, whose middle part is empty.
	 * After that, the middle part comes from an OS-specific source. On Windows, initialise has
	 * already rewritten VERSION from the ini file. On MAC and Linux, the version sources on disk
	 * are read again on every call and the rewritten string is returned without being stored.
	 */
	@Override
	public String getVersion() throws CryptoTI_Exception {
		logger.debug("GET VERSION /");
		logger.debug(VERSION);
		
		/* Before to set the right version we need to check the operating system
		 * in order to provide the right middleware version
		 */
		
		if (isInitialised) {
			// On Windows, VERSION holds the middleware version that initialise found in the ini
			// file, or the declared value when no ini information was found.
			if (supportedOS.equals(SUPPORTED_OS_WINDOWS32)
					|| supportedOS.equals(SUPPORTED_OS_WINDOWS64)) {
				
				return VERSION;
				
			} else if (supportedOS.equals(SUPPORTED_OS_MAC)) {
				
				// When the MAC version file gives nothing, control falls past the Linux test,
				// which cannot match, and the declared VERSION is returned at the end.
				String _version = getGemaltoVersionMACOSX();
				if (_version != null) {
					return setVersion(_version);
				}
				
			}
			
			// On Linux, several cases give null here: an unreadable folder, zero or several
			// matching library files, or a library version with no mapping. In each of them the
			// fixed default Linux string is returned instead.
			if (supportedOS.equals(SUPPORTED_OS_LINUX32)
					|| supportedOS.equals(SUPPORTED_OS_LINUX64)) {
				String _version = getGemaltoVersionLinux();

				if (_version != null) {
					return setVersion(_version);
				}
				
				return VERSION_DEFAULT_LINUX;
			}
			
		} 

		return VERSION;
	}

	/**
	 * Checks the configuration in a fixed order and throws CryptoTI_Exception at the first bad or
	 * missing value, so no native library is touched until all settings pass. MAX_PIN_LENGTH,
	 * MIN_PIN_LENGTH, PIN_FORMAT_SESSION and SUPPORTED_OS are required. CHECK_PWD_FORMAT,
	 * MULTI_LOGIN, LOOKUP_WIN_GCC and IMPORT_LTGR are optional, though Windows also needs
	 * LOOKUP_WIN_GCC. Fields set before a failing check keep the values they were given.
	 */
	@Override
	public void initialise(final InputStream configurationFile)
			throws CryptoTI_Exception {
		
		logger.debug("INIT / Configuration Stream");

		// A non-null module marks a finished load. Only terminate sets it back to null, and that
		// is what lets initialise run a second time.
		if (this.pkcs11Module != null) {
			logger.error("CryptoTI Module already initialised.",
					CryptoTI_Exception.LTEC_CTI_ALREADY_INITIALISED);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ALREADY_INITIALISED,
					"CryptoTI Module already initialised.");
		}

		// A null stream falls back to the configuration resource bundled next to this class on the
		// classpath.
		InputStream is = configurationFile;
		if (configurationFile == null) {
			logger.debug("Loading Default GTO Adapter Configuration File: "
					+ PATH_CONFIG_FILE);
			is = GTO_CTI_Module.class.getResourceAsStream(PATH_CONFIG_FILE);
		}

		logger.debug("Loading Configuration File...");
		// Properties.load reads key=value lines. A key that is missing later yields null from
		// getProperty, which the required-key checks below test for.
		final Properties properties = new Properties();

		try {
			properties.load(is);
		} catch (final IOException e) {
			logger.error("Configuration File could not be loaded!", e,
					CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR,
					"Configuration File could not be loaded!");
		}

		logger.debug("Configuration File loaded correctly!");

		// Both length values must be present and must match an optional minus sign followed by one
		// to ten digits. A value such as -3 passes this pattern and is then rejected by the
		// greater-than-zero test further down.
		if (properties.getProperty(PROPERTY_MAX_PIN_LENGTH) != null) {
			if (TextUtils.matchRegEx(
					properties.getProperty(PROPERTY_MAX_PIN_LENGTH),
					"[-]?[0-9]{1,10}")) {
				maximumPinLength = Integer.parseInt(properties
						.getProperty(PROPERTY_MAX_PIN_LENGTH));
			} else {
				logger.error("MAX_PIN_LENGTH is not a valid number",
						CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
				throw new CryptoTI_Exception(
						CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
						"MAX_PIN_LENGTH is not a valid number");
			}
		} else {
			logger.error("MAX_PIN_LENGTH cannot be null",
					CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
					"MAX_PIN_LENGTH cannot be null");
		}

		// Same parsing rules as the maximum length above.
		if (properties.getProperty(PROPERTY_MIN_PIN_LENGTH) != null) {
			if (TextUtils.matchRegEx(
					properties.getProperty(PROPERTY_MIN_PIN_LENGTH),
					"[-]?[0-9]{1,10}")) {
				minimumPinLength = Integer.parseInt(properties
						.getProperty(PROPERTY_MIN_PIN_LENGTH));
			} else {
				logger.error("MIN_PIN_LENGTH is not a valid number",
						CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
				throw new CryptoTI_Exception(
						CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
						"MIN_PIN_LENGTH is not a valid number");
			}
		} else {
			logger.error("MIN_PIN_LENGTH cannot be null",
					CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
					"MIN_PIN_LENGTH cannot be null");
		}

		// Read here but checked only after both length bounds are known, because the regex test
		// compares against those bounds.
		pinFormatSession = properties.getProperty(PROPERTY_PIN_FORMAT_SESSION);

		// Only true or false, in any letter case, are accepted. Anything else throws instead of
		// quietly reading as false.
		if (properties.get(PROPERTY_CHECK_PWD_FORMAT) != null) {
			if (properties.get(PROPERTY_CHECK_PWD_FORMAT).toString()
					.toLowerCase().trim().equals("true")
					|| properties.get(PROPERTY_CHECK_PWD_FORMAT).toString()
							.toLowerCase().trim().equals("false")) {
				checkPWDFormat = Boolean.parseBoolean(properties.get(
						PROPERTY_CHECK_PWD_FORMAT).toString());
			} else {
				logger.error("CHECK_PWD_FORMAT is not valid",
						CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
				throw new CryptoTI_Exception(
						CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
						"CHECK_PWD_FORMAT is not valid");
			}
		}

		// Example: MIN_PIN_LENGTH=4 and MAX_PIN_LENGTH=8 pass this test and the strict ordering
		// below, while 4 and 4 pass here but fail the ordering.
		if (minimumPinLength <= 0 || maximumPinLength <= 0) {
			logger.error("Minimum and maximum pin length must be > 0: minimumPinLength="
					+ minimumPinLength
					+ ",maximumPinLength="
					+ maximumPinLength,
					CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
					"Minimum and maximum pin length must be > 0");
		}

		if (minimumPinLength >= maximumPinLength) {
			logger.error("Minimum pin length must be < then maximum pin length",
					CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
					"Minimum pin length must be < then maximum pin length");
		}

		// Trimmed before the bound test so that trailing spaces do not become the last character
		// that isConfigValid drops.
		if (pinFormatSession == null) {
			logger.error("Session PIN format cannot be null",
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
					"Session pin format cannot be null");
		} else {
			pinFormatSession = pinFormatSession.trim();
		}

		// The session PIN regex must end with a {min,max} quantifier that repeats the two length
		// settings exactly. With bounds 4 and 8, [0-9]{4,8} passes and [0-9]{4,12} is rejected.
		if (!isConfigValid(pinFormatSession, minimumPinLength, maximumPinLength)) {
			logger.error(
					"Configuration file PIN length attributes don't match regular expression",
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
					"Configuration file PIN length attributes don't match regular expression");
		}

		// The OS comes from the configuration, not from detecting the running system. It must be
		// non-empty and, after trimming, equal one of the five values checked further down.
		if (properties.getProperty(PROPERTY_SUPPORTED_OS) == null
				|| properties.getProperty(PROPERTY_SUPPORTED_OS).equals("")) {
			logger.error(
					"No supported OS information provided in configuration file",
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE,
					"No supported OS information provided in configuration file");
		}

		supportedOS = properties.getProperty(PROPERTY_SUPPORTED_OS).trim();

		// Same true/false rule as CHECK_PWD_FORMAT. Without the key, multiLogin keeps its default
		// of false.
		if (properties.get(PROPERTY_MULTI_LOGIN) != null) {
			if (properties.get(PROPERTY_MULTI_LOGIN).toString().toLowerCase()
					.trim().equals("true")
					|| properties.get(PROPERTY_MULTI_LOGIN).toString()
							.toLowerCase().trim().equals("false")) {
				multiLogin = Boolean.parseBoolean(properties.get(
						PROPERTY_MULTI_LOGIN).toString());
			} else {
				logger.error("MULTI_LOGIN is not valid",
						CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
				throw new CryptoTI_Exception(
						CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
						"MULTI_LOGIN is not valid");
			}
		}

		// Matching ignores case, but the stored value is always one of the two constants, so later
		// code can compare it with plain equals.
		if (properties.get(PROPERTY_LOOKUP_WIN_GCC) != null) {
			if (properties.get(PROPERTY_LOOKUP_WIN_GCC).toString()
					.toUpperCase().trim()
					.equals(LOOKUP_LEVEL_OPTIMISTIC.toUpperCase())) {
				lookupWinGcc = LOOKUP_LEVEL_OPTIMISTIC;
				
			} else if (properties.get(PROPERTY_LOOKUP_WIN_GCC).toString()
					.toUpperCase().trim()
					.equals(LOOKUP_LEVEL_PESSIMISTIC.toUpperCase())) {
				lookupWinGcc = LOOKUP_LEVEL_PESSIMISTIC;
				
			} else {
				logger.error("LOOKUP_WIN_GCC is not valid",
						CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
				throw new CryptoTI_Exception(
						CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
						"LOOKUP_WIN_GCC is not valid");
			}
		}

		// Same true/false rule as above. Without the key, the certificate import stays enabled by
		// its default of true.
		if (properties.get(PROPERTY_IMPORT_LTGR) != null) {
			if (properties.get(PROPERTY_IMPORT_LTGR).toString().toLowerCase()
					.trim().equals("true")
					|| properties.get(PROPERTY_IMPORT_LTGR).toString()
							.toLowerCase().trim().equals("false")) {
				importLTGR = Boolean.parseBoolean(properties.get(
						PROPERTY_IMPORT_LTGR).toString());
			} else {
				logger.error("IMPORT_LTGR is not valid",
						CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
				throw new CryptoTI_Exception(
						CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
						"IMPORT_LTGR is not valid");
			}
		}

		// The OS name is checked only after all properties are parsed, so property format errors
		// are reported before an unknown OS.
		if (!supportedOS.equals(SUPPORTED_OS_LINUX32)
				&& !supportedOS.equals(SUPPORTED_OS_LINUX64)
				&& !supportedOS.equals(SUPPORTED_OS_WINDOWS32)
				&& !supportedOS.equals(SUPPORTED_OS_WINDOWS64)
				&& !supportedOS.equals(SUPPORTED_OS_MAC)) {

			logger.error("Operating System is not supported!",
					CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
					"Operating System is not supported!");
		}

		logger.debug("OS: " + supportedOS);

		// Exactly one of the OS branches below fills these three values, since the five OS values
		// exclude each other.
		String namePkcs11WrapperFile = null;
		String pathGemaltoLibraryFile = null;
		File middlewareFile = null;

		if (supportedOS.equals(SUPPORTED_OS_WINDOWS32)
				|| supportedOS.equals(SUPPORTED_OS_WINDOWS64)) {
			// Windows cannot go on without a lookup level, because the level decides where the
			// library is searched when the ini information is missing.
			if (lookupWinGcc == null) {
				logger.error("LOOKUP_WIN_GCC is not valid",
						CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
				throw new CryptoTI_Exception(
						CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
						"LOOKUP_WIN_GCC is not valid");
			}

			// The wrapper resource name depends only on the Windows bitness, whatever the lookup
			// level.
			if (supportedOS.equals(SUPPORTED_OS_WINDOWS32)) {
				namePkcs11WrapperFile = NAME_PKCS11_WRAPPER_WINDOWS_32;
			} else if (supportedOS.equals(SUPPORTED_OS_WINDOWS64)) {
				namePkcs11WrapperFile = NAME_PKCS11_WRAPPER_WINDOWS_64;
			}

			String _gccVersion;
			String _installDir;

			// Index 0 is the middleware version and index 1 its install directory. Null means the
			// Program Files variable, the ini file or one of the two entries was missing.
			String[] gccInfo = getGemaltoInfoWin();

			if (gccInfo != null) {
				_gccVersion = gccInfo[0];
				_installDir = gccInfo[1];

				// Example: with install directory C:\X the path becomes C:\X\BIN/gclib.dll. This
				// file must exist, or initialise stops with a not-installed error.
				pathGemaltoLibraryFile = _installDir + File.separator
						+ PATH_GEMALTO_LIBRARY_WINDOWS;

				// VERSION is overwritten here, so getVersion, toString, hashCode and equals use
				// the version found in the ini file from now on.
				VERSION = setVersion(_gccVersion);

				middlewareFile = new File(pathGemaltoLibraryFile);

				if (!middlewareFile.exists()) {
					logger.error("Gemalto Middleware does not exist: "
							+ pathGemaltoLibraryFile,
							CryptoTI_Exception.LTEC_CTI_NOT_INSTALLED);
					throw new CryptoTI_Exception(
							CryptoTI_Exception.LTEC_CTI_NOT_INSTALLED,
							"Gemalto Middleware does not exist!");
				}
			} else {
				// Without ini information no existence check is made. Optimistic passes only the
				// library file name to Module.getInstance. Pessimistic first searches
				// java.library.path and, failing that, uses the same bare name.
				if (lookupWinGcc.equals(LOOKUP_LEVEL_OPTIMISTIC)) {
					pathGemaltoLibraryFile = GEMALTO_LIBRARY_NAME_WIN;
				} else if (lookupWinGcc.equals(LOOKUP_LEVEL_PESSIMISTIC)) {
					pathGemaltoLibraryFile = getGemaltoLibPathWin();

					if (pathGemaltoLibraryFile == null) {
						pathGemaltoLibraryFile = GEMALTO_LIBRARY_NAME_WIN;
					}
				}
			}

		}

		// The Linux and MAC branches use fixed absolute library paths and fail with a
		// not-installed error when that file is missing.
		if (supportedOS.equals(SUPPORTED_OS_LINUX32)) {
			logger.debug("Linux 32 Wrapper File Name: "
					+ NAME_PKCS11_WRAPPER_LINUX_32);
			namePkcs11WrapperFile = NAME_PKCS11_WRAPPER_LINUX_32;
			pathGemaltoLibraryFile = PATH_GEMALTO_LIBRARY_LINUX;
			logger.debug("Path to Gemalto Library Linux: "
					+ pathGemaltoLibraryFile);

			middlewareFile = new File(pathGemaltoLibraryFile);

			if (!middlewareFile.exists()) {
				logger.error("Gemalto Middleware is not installed!",
						CryptoTI_Exception.LTEC_CTI_NOT_INSTALLED);
				throw new CryptoTI_Exception(
						CryptoTI_Exception.LTEC_CTI_NOT_INSTALLED,
						"Middleware is not installed!");
			}
		}

		if (supportedOS.equals(SUPPORTED_OS_LINUX64)) {
			logger.debug("Linux 64 Wrapper File Name: "
					+ NAME_PKCS11_WRAPPER_LINUX_64);
			namePkcs11WrapperFile = NAME_PKCS11_WRAPPER_LINUX_64;
			pathGemaltoLibraryFile = PATH_GEMALTO_LIBRARY_LINUX;
			logger.debug("Path to Gemalto Library Linux: "
					+ pathGemaltoLibraryFile);

			middlewareFile = new File(pathGemaltoLibraryFile);

			if (!middlewareFile.exists()) {
				logger.error("Gemalto Middleware is not installed!",
						CryptoTI_Exception.LTEC_CTI_NOT_INSTALLED);
				throw new CryptoTI_Exception(
						CryptoTI_Exception.LTEC_CTI_NOT_INSTALLED,
						"Middleware is not installed!");
			}
		}

		// MAC uses its own wrapper resource and library path but the same existence check as
		// Linux.
		if (supportedOS.equals(SUPPORTED_OS_MAC)) {
			logger.debug("MAC OS X Wrapper File Name: "
					+ NAME_PKCS11_WRAPPER_MAXOSX);
			namePkcs11WrapperFile = NAME_PKCS11_WRAPPER_MAXOSX;
			pathGemaltoLibraryFile = PATH_GEMALTO_LIBRARY_MACOSX;
			logger.debug("Path to Gemalto Library MAC OS X: "
					+ pathGemaltoLibraryFile);

			middlewareFile = new File(pathGemaltoLibraryFile);

			if (!middlewareFile.exists()) {
				logger.error("Gemalto Middleware is not installed!",
						CryptoTI_Exception.LTEC_CTI_NOT_INSTALLED);
				throw new CryptoTI_Exception(
						CryptoTI_Exception.LTEC_CTI_NOT_INSTALLED,
						"Middleware is not installed!");
			}
		}

		if (middlewareFile != null) {
			middlewareFile = null;
		}

		// Copies left in the temp folder by earlier runs are deleted before the new temporary file
		// is created, so the file made below is never among the deleted ones.
		deleteUnusedTmpFiles();

		try {
			// A null suffix makes createTempFile use .tmp and place the file in java.io.tmpdir,
			// the folder that deleteUnusedTmpFiles scans.
			tmpLibraryFile = File.createTempFile(NAME_PREFIX_PKCS11_LIBRARY,
					null);
		} catch (IOException e) {
			logger.error("Temporary File could not be created!", e,
					CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR,
					"Temporary File could not be created!");
		}

		// deleteOnExit removes this copy when the JVM exits normally. A copy left by an abnormal
		// exit is removed by the next initialise through the prefix cleanup.
		tmpLibraryFile.deleteOnExit();

		// The wrapper is looked up as a root classpath resource, for example
		// /pkcs11wrapperWin64.dll for Windows64.
		final String _path = "/" + namePkcs11WrapperFile;
		logger.debug("Path P11 lib: " + _path);

		is = GTO_CTI_Module.class.getResourceAsStream(_path);

		// The wrapper for the configured OS must be bundled as a resource. Without it, the empty
		// temporary file is kept and initialise stops here.
		if (is == null) {
			logger.error("No PKCS#11 Wrapper file has been found",
					CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
					"No PKCS#11 Wrapper file has been found");
		}

		OutputStream out = null;

		try {
			out = new FileOutputStream(tmpLibraryFile);
			final byte[] buf = new byte[1024];

			int len = 0;

			// Copies the resource in chunks of up to 1024 bytes until read signals end of stream.
			// Any failure in the copy is reported as a general error.
			while ((len = is.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

			out.flush();
			out.close();
			is.close();
		} catch (final Exception e) {
			logger.error("Configuration File could not be loaded!", e,
					CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR,
					"Configuration File could not be loaded!");
		}

		out = null;
		is = null;

		logger.debug("Path: " + tmpLibraryFile.getAbsolutePath());

		// The copy must exist and be readable, otherwise a not-installed error is raised before
		// any native library is loaded.
		if (!tmpLibraryFile.exists() || !tmpLibraryFile.canRead()) {
			logger.error(
					"The PKCS#11 library "
							+ tmpLibraryFile.getAbsolutePath()
							+ " does not exist or cannot be accessed.",
					CryptoTI_Exception.LTEC_CTI_NOT_INSTALLED);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_NOT_INSTALLED,
					"CryptoTi Library cannot be found or accessed.");
		}

		try {
			logger.debug("Temp Library Path: "
					+ tmpLibraryFile.getCanonicalPath());
		} catch (IOException e1) {
			logger.debug("Error: " + e1.getMessage());
		}

		try {
			logger.debug("Path to Gemalto Library: "
					+ pathGemaltoLibraryFile);
			// Module.getInstance loads the middleware from the chosen path. That is an absolute
			// path on Linux and MAC and on Windows with ini data; otherwise it is a Windows
			// library name or a path found on java.library.path.
			pkcs11Module = Module.getInstance(pathGemaltoLibraryFile);
		} catch (final IOException e) {
			// An IOException whose message names the Windows library anywhere after its first
			// character is reported as middleware not installed. Every other load failure is
			// reported as a function failure.
			if (e.getMessage().indexOf("gclib.dll") > 0) {
				logger.error("Gemalto Middleware Not Installed",
						CryptoTI_Exception.LTEC_CTI_NOT_INSTALLED);
				throw new CryptoTI_Exception(
						CryptoTI_Exception.LTEC_CTI_NOT_INSTALLED,
						"Gemalto Middleware Not Installed");
			} else {
				logger.error("PKCS#11 module could not be instantiated", e,
						CryptoTI_Exception.LTEC_CTI_FUNCTION_FAILED);
				throw new CryptoTI_Exception(
						CryptoTI_Exception.LTEC_CTI_FUNCTION_FAILED,
						"PKCS#11 module could not be instantiated");
			}
		}

		if (pkcs11Module != null) {
			logger.debug("PKCS#11 Module loaded successfully.");
		}

		if (pkcs11Module != null) {
			try {
				// Passing null initialises the library with default arguments. The module info
				// below is queried only when debug logging is on.
				pkcs11Module.initialize(null);

				if (logger.isDebuggingEnabled()) {
					logger.debug("Initialize of PKCS11 Module completed.");
					logger.debug("Library Description: "
							+ pkcs11Module.getInfo().getLibraryDescription());
					logger.debug("CryptoKI version: "
							+ pkcs11Module.getInfo().getCryptokiVersion());
					logger.debug("Library version: "
							+ pkcs11Module.getInfo().getLibraryVersion());
					logger.debug("Manufacturer ID: "
							+ pkcs11Module.getInfo().getManufacturerID());
				}

				isInitialised = true;
			} catch (final TokenException ex) {
				// CKR_CRYPTOKI_ALREADY_INITIALIZED means the library was already initialised in
				// this process, and it is treated as success. Any other token error makes
				// initialise throw.
				if (!ex.getMessage().equals("CKR_CRYPTOKI_ALREADY_INITIALIZED")) {
					logger.error("TokenException occurred", ex,
							CryptoTI_Exception.LTEC_CTI_FUNCTION_FAILED);
					throw new CryptoTI_Exception(
							CryptoTI_Exception.LTEC_CTI_FUNCTION_FAILED,
							"TokenException occurred");
				} else {
					isInitialised = true;
				}
			}
		} else {
			logger.debug("PKCS#11 module is null.");
		}

		// When enabled, the bundled root certificate is added to the JVM's cacerts keystore unless
		// an equal trusted certificate is already there. The step runs only if that file is
		// readable and writable; otherwise it is skipped without an error.
		if (importLTGR) {
			try {

				// JVM's keystore full path.
				String pathCaCerts = System.getProperty("java.home")
						+ "/lib/security/cacerts".replace('/',
								File.separatorChar);

				// Only the literal suffix has its slashes converted, because replace applies to
				// the string literal before concatenation. On Windows this gives java.home
				// followed by \lib\security\cacerts.
				File fileCaCerts = new File(pathCaCerts);

				if (fileCaCerts.isFile() && fileCaCerts.canRead()
						&& fileCaCerts.canWrite()) {

					String aliasLTGR = "sydaren global root";

					InputStream certificateFile = GTO_CTI_Module.class
							.getResourceAsStream(PATH_LTGR_CERTIFICATE);

					CertificateFactory factory = CertificateFactory
							.getInstance("X.509");

					// Parses the bundled resource as X.509. A missing resource or a bad encoding
					// throws, and the catch below ends the import.
					X509Certificate certificateLTGR = (X509Certificate) factory
							.generateCertificate(certificateFile);

					certificateFile.close();

					FileInputStream fisCaCerts = new FileInputStream(fileCaCerts);

					KeyStore keystore = KeyStore.getInstance(KeyStore
							.getDefaultType());

					// Default password of the JVM keystore
					String password = "changeit";

					keystore.load(fisCaCerts, password.toCharArray());

					fisCaCerts.close();
					fisCaCerts = null;

					// Check whether SYDAREN GLOBAL ROOT is already
					// into the JVM keystore (cacerts)

					PKIXParameters params = new PKIXParameters(keystore);
					// Trust anchors are built from the keystore's trusted-certificate entries. The
					// loop compares whole certificates, so the same certificate under another
					// alias counts as present.
					Iterator<TrustAnchor> it = params.getTrustAnchors()
							.iterator();
					boolean found = false;

					while (it.hasNext()) {
						TrustAnchor ta = it.next();

						if (ta.getTrustedCert().equals(certificateLTGR)) {
							found = true;
							break;
						}
					}

					params = null;
					it = null;

					// The keystore is written back to the same path only when the certificate was
					// added, so an already complete store is left untouched.
					if (!found) {
						keystore.setCertificateEntry(aliasLTGR, certificateLTGR);

						FileOutputStream os = new FileOutputStream(pathCaCerts);
						keystore.store(os, password.toCharArray());

						os.close();
						os = null;
					}

					certificateLTGR = null;
					certificateFile = null;
					keystore = null;
					params = null;
				}

			} catch (Exception e) {
				// Importing the root certificate is best effort
			}
		}
	}

	/**
	 * Opens the configuration from a file path and hands it to the stream variant. A null path
	 * uses the bundled resource, an empty string is rejected, and a missing file is reported as a
	 * general error. The already-initialised test is repeated here so that no file is opened in
	 * that case.
	 */
	@Override
	public void initialise(final String pathToConfigurationFile)
			throws CryptoTI_Exception {
		
		logger.debug("INIT / Configuration Path");

		if (pkcs11Module != null) {
			logger.error("CryptoTI Module already initialised.",
					CryptoTI_Exception.LTEC_CTI_ALREADY_INITIALISED);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_ALREADY_INITIALISED,
					"CryptoTI Module already initialised.");
		}

		InputStream is = null;

		if (pathToConfigurationFile == null) {
			is = GTO_CTI_Module.class.getResourceAsStream(PATH_CONFIG_FILE);
		} else if (pathToConfigurationFile.equals("")) {
			logger.error("Path to configuration cannot be blank.",
					CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD,
					"Path to configuration cannot be blank.");
		} else {
			try {
				is = new FileInputStream(new File(pathToConfigurationFile));
			} catch (final FileNotFoundException e) {
				logger.error("Configuration File could not be found!", e,
						CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
				throw new CryptoTI_Exception(
						CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR,
						"Configuration File could not be found");
			}
		}

		// The stream variant repeats the initialised test and does all parsing, checking and
		// loading.
		initialise(is);
		is = null;
	}

	/**
	 * Always false; this module keeps no login state, since login and logoff are not supported.
	 */
	@Override
	public boolean isLoggedIn() throws CryptoTI_Exception {
		logger.debug("IS LOGGED IN /");
		return false;
	}

	/**
	 * Requires a successful initialise. Each slot holding a token is wrapped in a GTO_CTI_Token
	 * that carries the checked configuration. Only tokens whose getInfo is non-null are returned,
	 * so the array can be shorter than the slot list. It is null when the library gives no slot
	 * list.
	 */
	@Override
	public CryptoTI_Token[] listTokens() throws CryptoTI_Exception {
		logger.debug("LIST TOKENS /");

		if (pkcs11Module == null) {
			logger.error("CryptoTI Module not initialised.",
					CryptoTI_Exception.LTEC_CTI_NOT_INITIALISED);
			throw new CryptoTI_Exception(
					CryptoTI_Exception.LTEC_CTI_NOT_INITIALISED,
					"CryptoTI Module not initialised.");
		}

		final Collection<GTO_CTI_Token> _cards = new ArrayList<GTO_CTI_Token>();

		try {
			Slot _slot;
			// Passing true restricts the list to slots that currently hold a token.
			final Slot[] _slots = pkcs11Module.getSlotList(true);

			if (_slots == null) {
				return null;
			}

			logger.debug("Number of available slots: " + _slots.length);
			GTO_CTI_Token card = null;

			for (int slotIndex = 0; slotIndex < _slots.length; slotIndex++) {
				_slot = _slots[slotIndex];

				// The extra getSlotInfo calls into the library happen only when debug logging is
				// on.
				if (logger.isDebuggingEnabled()) {
					logger.debug("Slot ID: " + _slot.getSlotID());

					if (_slot.getSlotInfo() != null) {
						logger.debug("Firmware Version: "
								+ _slot.getSlotInfo().getFirmwareVersion());
						logger.debug("Hardware Version: "
								+ _slot.getSlotInfo().getHardwareVersion());
						logger.debug("Manufacturer ID: "
								+ _slot.getSlotInfo().getManufacturerID());
						logger.debug("Slot Description: "
								+ _slot.getSlotInfo().getSlotDescription());
					} else {
						logger.debug("SLOT INFO not available!");
					}
				}

				logger.debug("Creating new Token");
				// Every token gets the same multi-login flag, format-check flag, length bounds and
				// session PIN regex taken from the configuration.
				card = new GTO_CTI_Token(_slot.getToken(), multiLogin,
						checkPWDFormat, minimumPinLength, maximumPinLength,
						pinFormatSession);

				// A token whose getInfo returns null is skipped instead of failing the whole list.
				if (card != null && card.getInfo() != null) {
					_cards.add(card);
				}
			}

			return _cards.toArray(new GTO_CTI_Token[_cards.size()]);
		} catch (final TokenException e) {
			// A CKR_DEVICE_ERROR message is mapped to a session exception carrying the device
			// error code. Every other token error becomes a general error.
			if (e.getMessage().equals("CKR_DEVICE_ERROR")) {
				logger.error("Device Error occurred", e,
						CryptoTI_Exception.LTEC_CTI_DEVICE_ERROR);
				throw new CryptoTI_SessionException(
						CryptoTI_Exception.LTEC_CTI_DEVICE_ERROR,
						"Device Error occurred");
			}

			logger.error("Token Exception occurred", e,
					CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
			throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR,
					"Token Exception occurred");
		}
	}

	/**
	 * Not supported: always logs a warning and throws CryptoTI_NotSupportedException.
	 */
	@Override
	public void logoff() throws CryptoTI_Exception {
		logger.debug("LOGOFF /");
		final int errCode = CryptoTI_NotSupportedException.LTEC_CTI_FCT_NOT_SUPPORTED;
		logger.warn("Logoff not supported!", errCode);
		throw new CryptoTI_NotSupportedException(errCode,
				"Logoff not supported");
	}

	/**
	 * Always false; callers need no extra step before using the tokens from listTokens.
	 */
	@Override
	public boolean requiresPreAuthentication() throws CryptoTI_Exception {
		logger.debug("REQUIRES PRE AUTHENTICATION /");
		return false;
	}

	/**
	 * Finalises the PKCS#11 library and clears the module, which lets initialise run again.
	 * Without a module it does nothing. If finalize throws, the reference is kept and a
	 * CryptoTI_Exception without details is thrown.
	 */
	@Override
	public void terminate() throws CryptoTI_Exception {
		logger.debug("TERMINATE /");

		if (pkcs11Module != null) {
			try {
				pkcs11Module.finalize(null);
				logger.debug("PKCS#11 module has been finalized!");
				pkcs11Module = null;
			} catch (final Throwable e) {
				logger.warn(e, 0);
				throw new CryptoTI_Exception();
			}
		}
	}

	/**
	 * Not supported: always logs a warning and throws CryptoTI_NotSupportedException, whatever the
	 * arguments.
	 */
	@Override
	public void login(final String userName, final char[] password)
			throws CryptoTI_Exception {
		logger.debug("LOGIN /");
		final int errCode = CryptoTI_NotSupportedException.LTEC_CTI_FCT_NOT_SUPPORTED;
		logger.warn("Login not supported!", errCode);
		throw new CryptoTI_NotSupportedException(errCode, "Login not supported");
	}

	/**
	 * Always null at module level. The configured session PIN format is passed to each token in
	 * listTokens instead.
	 */
	@Override
	public String getPINFormat() throws CryptoTI_Exception {
		logger.debug("GET PIN FORMAT /");
		return null;
	}

	/**
	 * Combines description, vendor, VERSION and the module with the usual 31-multiplier scheme,
	 * using the same fields that equals compares. The result changes when initialise rewrites
	 * VERSION or sets the module, and when terminate clears it.
	 */
	@Override
	public int hashCode() {
		logger.debug("HASHCODE /");
		final int prime = 31;
		int result = 1;

		result = prime
				* result
				+ ((DESCRIPTION == null) ? 0 : DESCRIPTION.hashCode());
		result = prime * result + ((VENDOR == null) ? 0 : VENDOR.hashCode());
		result = prime * result + ((VERSION == null) ? 0 : VERSION.hashCode());
		result = prime * result
				+ ((pkcs11Module == null) ? 0 : pkcs11Module.hashCode());

		return result;
	}

	/**
	 * Two instances are equal when description, vendor, VERSION and module all match, with null
	 * equal only to null. Two uninitialised instances with the same VERSION are therefore equal.
	 */
	@Override
	public boolean equals(final Object obj) {
		logger.debug("EQUALS /");

		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		final GTO_CTI_Module other = (GTO_CTI_Module) obj;

		if (DESCRIPTION == null) {
			if (other.DESCRIPTION != null) {
				return false;
			}
		} else if (!DESCRIPTION.equals(other.DESCRIPTION)) {
			return false;
		}

		if (VENDOR == null) {
			if (other.VENDOR != null) {
				return false;
			}
		} else if (!VENDOR.equals(other.VENDOR)) {
			return false;
		}

		if (VERSION == null) {
			if (other.VERSION != null) {
				return false;
			}
		} else if (!VERSION.equals(other.VERSION)) {
			return false;
		}

		if (pkcs11Module == null) {
			if (other.pkcs11Module != null) {
				return false;
			}
		} else if (!pkcs11Module.equals(other.pkcs11Module)) {
			return false;
		}

		return true;
	}

	/**
	 * Joins description, VERSION and vendor with single spaces. VERSION may already hold the
	 * middleware version written by initialise.
	 */
	@Override
	public String toString() {
		logger.debug("TO STRING /");
		final StringBuffer sb = new StringBuffer();

		sb.append(DESCRIPTION);
		sb.append(" ");
		sb.append(VERSION);
		sb.append(" ");
		sb.append(VENDOR);

		return sb.toString();
	}

	/**
	 * Gets the Gemalto Middleware information (version and install path) on
	 * Windows OS.
	 * 
	 * @return Middleware information as array of strings, <code>null</code>
	 *         otherwise.
	 */
	private String[] getGemaltoInfoWin() {
		String version = null;
		String installDir = null;
		String programFilesPath = null;
		File iniFile = null;

		// On Windows32, ProgramFiles(x86) is tried first, then ProgramW6432, then ProgramFiles,
		// taking the first non-empty variable. Windows64 reads only ProgramFiles. No usable
		// variable, or no ini file under it, gives null.
		if (supportedOS.equals(SUPPORTED_OS_WINDOWS32)) {
			programFilesPath = System.getenv("ProgramFiles(x86)");
			if (programFilesPath == null || programFilesPath.equals("")) {
				programFilesPath = System.getenv("ProgramW6432");
				if (programFilesPath == null || programFilesPath.equals("")) {
					programFilesPath = System.getenv("ProgramFiles");
					if (programFilesPath == null
							|| programFilesPath.equals("")) {
						return null;
					}
				}
			}

			String gemaltoIniPath = programFilesPath + File.separator
					+ PATH_GEMALTO_VERSION_WINDOWS;

			iniFile = new File(gemaltoIniPath);

			if (!iniFile.exists()) {
				return null;
			}

		} else if (supportedOS.equals(SUPPORTED_OS_WINDOWS64)) {
			programFilesPath = System.getenv("ProgramFiles");
			if (programFilesPath == null || programFilesPath.equals("")) {
				return null;
			}

			String gemaltoIniPath = programFilesPath + File.separator
					+ PATH_GEMALTO_VERSION_WINDOWS;

			iniFile = new File(gemaltoIniPath);

			if (!iniFile.exists()) {
				return null;
			}
		}

		// Both entries are read from the same section. The array is returned only when both are
		// found, in the order version then install directory that initialise relies on.
		version = getGemaltoVersion(iniFile, "version");
		installDir = getGemaltoVersion(iniFile, "installdir");

		if (version != null && installDir != null) {
			iniFile = null;

			return new String[] { version, installDir };
		}

		return null;
	}

	/**
	 * Gets the Gemalto Middleware version on MAC OS X.
	 * 
	 * @return the string that contains Middleware version
	 */
	private String getGemaltoVersionMACOSX() {
		// The MAC file is read with the same section parser as the Windows ini file, taking its
		// version entry.
		return getGemaltoVersion(new File(PATH_GEMALTO_VERSION_MAC), "version");
	}

	/**
	 * Gets the Gemalto Middleware version on Linux.
	 * 
	 * @return the string that contains Middleware version
	 */
	private String getGemaltoVersionLinux() {
		File folder = new File(PATH_FOLDER_GEMALTO_VERSION_LINUX);
		String _version = null;

		// Here the version comes from a library file name, not from file contents. It is taken
		// only when exactly one file in the folder starts with the prefix; zero or several matches
		// give null.
		if (folder.isDirectory() && folder.canRead()) {
			File[] files = folder
					.listFiles(new PrefixFileFilter(
							NAME_PREFIX_LINUX_CLASSIC_CLIENT));

			if (files.length == 1) {
				String fileName = files[0].getName();
				// Example: libgclib-1.8.0.so has the prefix ending at index 9 and .so starting at
				// 14, giving 1.8.0.
				_version = fileName.substring(
						NAME_PREFIX_LINUX_CLASSIC_CLIENT.length(),
						fileName.indexOf(".so"));
			}

			files = null;
			folder = null;
		}

		// The raw library version is then mapped to a middleware version. With the one known pair,
		// 1.8.0 becomes 6.1 - 007; any other version gives null.
		if (_version != null) {
			return LinuxDefinitions.gcLib2CC(_version);
		}

		return _version;
	}

	/**
	 * Gets the Gemalto Middleware search info in the specified file.
	 * 
	 * @param gemaltoVersionFile
	 *            - file to search
	 * 
	 * @param search
	 *            - version info string to retrieve in the specified file
	 * 
	 * @return the Gemalto Middleware search info.
	 */
	private String getGemaltoVersion(final File gemaltoVersionFile,
			final String search) {
		String _result = null;

		// A null, missing or unreadable file and an empty search key each return null before the
		// file is opened.
		if (gemaltoVersionFile == null) {
			logger.debug("Version File cannot be null");
			return _result;
		}

		if (!gemaltoVersionFile.exists()) {
			logger.debug("Gemalto Version File does not exist!");
			return _result;
		}

		if (!gemaltoVersionFile.canRead()) {
			logger.debug("Gemalto Version File cannot be read!");
			return _result;
		}

		if (search == null || search.equals("")) {
			logger.debug("Search cannot be null");
			return _result;
		}

		Scanner scanner = null;

		try {
			scanner = new Scanner(gemaltoVersionFile);
		} catch (FileNotFoundException e) {
			logger.debug(e.getMessage());
			return _result;
		}

		// Lines are skipped until one equals the section header exactly. The first later line that
		// starts with search supplies the text after its first =, so version=6.1 gives 6.1.
		// Running out of lines after the header returns null, and a file without the header also
		// returns null.
		while (scanner.hasNext()) {
			String text;
			boolean searchFound = false;

			text = scanner.nextLine();

			if (text.equals(PARAM_INI_FILE_GEMALTO_VERSION)) {
				while (!searchFound) {

					if (scanner.hasNext()) {
						text = scanner.nextLine();

						if (text.startsWith(search)) {
							// If the line has no =, indexOf gives -1 and the whole line is
							// returned.
							_result = text.substring(text.indexOf("=") + 1);
							searchFound = true;
						}
					} else {
						return null;
					}
				}

				// Only the first matching section header is used; the rest of the file is not
				// read.
				break;
			}
		}

		scanner = null;

		return _result;
	}

	/**
	 * Gets the Gemalto Middleware library path (on Windows OS).
	 * 
	 * @return the string that contains Middleware library path.
	 */
	private String getGemaltoLibPathWin() {
		final Properties p = System.getProperties();
		final String _javaLibPaths = p.getProperty("java.library.path");
		// java.library.path is split on semicolons, the Windows path separator.
		final String[] classPath = _javaLibPaths.split(";");
		String binFilePath = null;

		for (String cp : classPath) {
			File checkFile = null;
			final String _path = cp.toUpperCase();

			// Each upper-cased entry is tested against the four middleware markers in turn. Only
			// the first marker found after position 0 decides the branch, and the entry is
			// returned when it holds gclib.dll. If no entry qualifies the result is null, and
			// initialise then falls back to the bare library name.
			if (_path.indexOf(NAME_GEMALTO_MIDDLEWARE_PATH_1) > 0) {
				binFilePath = cp + File.separator + GEMALTO_LIBRARY_NAME_WIN;
				checkFile = new File(binFilePath);

				if (checkFile.exists()) {
					checkFile = null;
					return binFilePath;
				}
			} else if (_path.indexOf(NAME_GEMALTO_MIDDLEWARE_PATH_2) > 0) {
				binFilePath = cp + File.separator + GEMALTO_LIBRARY_NAME_WIN;
				checkFile = new File(binFilePath);

				if (checkFile.exists()) {
					checkFile = null;
					return binFilePath;
				}
			} else if (_path.indexOf(NAME_GEMALTO_MIDDLEWARE_PATH_3) > 0) {
				binFilePath = cp + File.separator + GEMALTO_LIBRARY_NAME_WIN;
				checkFile = new File(binFilePath);

				if (checkFile.exists()) {
					checkFile = null;
					return binFilePath;
				}
			} else if (_path.indexOf(NAME_GEMALTO_MIDDLEWARE_PATH_4) > 0) {
				binFilePath = cp + File.separator + GEMALTO_LIBRARY_NAME_WIN;
				checkFile = new File(binFilePath);

				if (checkFile.exists()) {
					checkFile = null;
					return binFilePath;
				}
			}

			// Resetting here ensures an entry whose library file is missing does not leave its
			// path as the final result.
			binFilePath = null;
			checkFile = null;
		}

		return binFilePath;
	}

	/**
	 * Defines the adapter VERSION.
	 * 
	 * @param adapterVersion
	 *            the Gemalto Middleware version.
	 * 
	 * @return the string that contains version information.
	 */
	private String setVersion(String adapterVersion) {
		// Keeps VERSION up to and including the space after its first //, plus everything from the
		// space before its last //, and puts the argument in between. Example: 1.4.2 // // Java
		// 1.5 with 6.1 - 007 gives 1.4.2 // 6.1 - 007 // Java 1.5. VERSION itself is not changed
		// here; initialise assigns the result.
		String version = null;

		String firstPart = VERSION.substring(0,
				VERSION.indexOf("//") + 3);
		String thirdPart = VERSION.substring(VERSION.lastIndexOf("//") - 1);

		version = firstPart + adapterVersion + thirdPart;

		return version;
	}

	/**
	 * Returns true if regular expression and lone pin length attributes are
	 * compatible, false otherwise.
	 * 
	 * @param regex
	 *            - Regular expression string.
	 * @param minPinLength
	 *            - Lone PIN minimum length.
	 * @param maxPinLength
	 *            - Lone PIN maximum length.
	 * @return true if compatible, false otherwise.
	 */
	private boolean isConfigValid(String regex, long minPinLength,
			long maxPinLength) {
		// Finds the last { and compares the text between it and the final character of the regex
		// with min,max. Example: [0-9]{4,8} with bounds 4 and 8 gives 4,8, so the result is true.
		// The final character is taken to be the closing brace, so the quantifier must end the
		// regex.
		int endIndex = regex.length();
		int startIndex = regex.indexOf("{");

		/* Move to the last curly bracket */
		if (startIndex > 0) {
			while (true) {

				int tempIndex = regex.indexOf("{", startIndex + 1);

				if (tempIndex < 0) {
					break;
				}

				startIndex = tempIndex;
			}
		}

		// Steps past the { itself. With no { at all, indexOf gave -1, so the compared text starts
		// at index 0.
		startIndex = startIndex + 1;
		endIndex = endIndex - 1;

		return regex.substring(startIndex, endIndex).equals(
				minPinLength + "," + maxPinLength);
	}

	/**
	 * The Class PrefixFileFilter.
	 */
	private static class PrefixFileFilter implements FilenameFilter {
		private String prefix = null;

		/**
		 * Constructs a file filter accepting names that start with the given
		 * prefix.
		 * 
		 * @param prefix
		 *            filename prefix to search
		 */
		public PrefixFileFilter(final String prefix) {
			this.prefix = prefix;
		}

		@Override
		public boolean accept(final File dir, final String name) {
			// Case-sensitive prefix test on the bare name; the folder argument is not used. The
			// same filter serves the temp-file cleanup and the Linux library lookup.
			return name.startsWith(prefix);
		}
	}

	/**
	 * Deletes unused temporary library files created by this adapter.
	 */
	private void deleteUnusedTmpFiles() {
		// Scans java.io.tmpdir, the folder createTempFile uses by default, for names starting with
		// the temporary library prefix. It tries to delete each one; files that cannot be deleted
		// are only logged.
		final String _pathTmpFolder = System.getProperty("java.io.tmpdir");
		final File folder = new File(_pathTmpFolder);
		final File[] files = folder.listFiles(new PrefixFileFilter(
				NAME_PREFIX_PKCS11_LIBRARY));

		for (final File _file : files) {
			if (_file.delete()) {
				logger.debug("File Deleted");
			} else {
				logger.debug("File Not Deleted: " + _file.getName());
			}
		}
	}

	/**
	 * The Class LinuxDefinitions.
	 */
	private static class LinuxDefinitions {
		/**
		 * Maps libgclib file versions to middleware release names; the map holds a single pair.
		 */
		private static final String CC_61_007 = "6.1 - 007";
		private static final String GCLIB_1_8_0 = "1.8.0";

		private static final HashMap<String, String> mapping = new HashMap<String, String>();

		/** @return the ClassicClient version corresponding to the libgclib-x.x.build.so file. */
		public static String gcLib2CC(final String gcLibVersion) {
			// The pair is put again on every call, which leaves the map content unchanged after
			// the first call.
			mapping.put(GCLIB_1_8_0, CC_61_007);

			// Unknown versions give null, which getVersion turns into the default Linux string.
			if (mapping.get(gcLibVersion) == null) {
				return null;
			}

			return mapping.get(gcLibVersion);
		}
	}
}
