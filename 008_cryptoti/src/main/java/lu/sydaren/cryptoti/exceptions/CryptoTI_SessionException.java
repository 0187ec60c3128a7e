/*
 * Exception for session, login and password failures. It pairs fourteen public int codes,
 * 0x00023000 to 0x0002300D, with private short names, and each constructor hands its arguments
 * unchanged to CryptoTI_Exception. getName reads the code back through getCode and maps it to its
 * name, returning null for any code it does not list.
 */
package lu.sydaren.cryptoti.exceptions;

public class CryptoTI_SessionException extends CryptoTI_Exception {

	private static final long serialVersionUID = 6763423548302786268L;

	/**
	 * Codes run consecutively from 0x00023000, and each _TEXT constant is what getName returns for
	 * the code above it. A new code therefore needs a text constant and a switch case, or its name
	 * comes back null.
	 */
	public static final int LTEC_CTI_SESSION_GENERAL_ERROR = 0x00023000;
	private static final String LTEC_CTI_SESSION_GENERAL_ERROR_TEXT = "SESSION_GENERAL_ERROR";

	
	public static final int LTEC_CTI_SESSION_CLOSED = 0x00023001;
	private static final String LTEC_CTI_SESSION_CLOSED_TEXT = "SESSION_CLOSED";

	
	public static final int LTEC_CTI_SESSION_COUNT = 0x00023002;
	private static final String LTEC_CTI_SESSION_COUNT_TEXT = "SESSION_COUNT";

	
	public static final int LTEC_CTI_SESSION_HANDLE_INVALID = 0x00023003;
	private static final String LTEC_CTI_SESSION_HANDLE_INVALID_TEXT = "SESSION_HANDLE_INVALID";

	
	public static final int LTEC_CTI_SESSION_READ_ONLY = 0x00023004;
	private static final String LTEC_CTI_SESSION_READ_ONLY_TEXT = "SESSION_READ_ONLY";
	
	public static final int LTEC_CTI_SESSION_EXISTS = 0x00023005;
	private static final String LTEC_CTI_SESSION_EXISTS_TEXT = "SESSION_EXISTS";
	
	public static final int LTEC_CTI_SESSION_RO_EXISTS = 0x00023006;
	private static final String LTEC_CTI_SESSION_RO_EXISTS_TEXT = "SESSION_RO_EXISTS";

	
	public static final int LTEC_CTI_SESSION_RW_SO_EXISTS = 0x00023007;
	private static final String LTEC_CTI_SESSION_RW_SO_EXISTS_TEXT = "SESSION_RW_SO_EXISTS";

	public static final int LTEC_CTI_PW_INCORRECT = 0x00023008;
	private static final String LTEC_CTI_PW_INCORRECT_TEXT = "PW_INCORRECT";

	public static final int LTEC_CTI_PW_INVALID = 0x00023009;
	private static final String LTEC_CTI_PW_INVALID_TEXT = "PW_INVALID";

	public static final int LTEC_CTI_PW_LEN_RANGE = 0x0002300A;
	private static final String LTEC_CTI_PW_LEN_RANGE_TEXT = "PW_LEN_RANGE";

	public static final int LTEC_CTI_PW_EXPIRED = 0x0002300B;
	private static final String LTEC_CTI_PW_EXPIRED_TEXT = "PW_EXPIRED";

	public static final int LTEC_CTI_PW_LOCKED = 0x0002300C;
	private static final String LTEC_CTI_PW_LOCKED_TEXT = "PW_LOCKED";

	public static final int LTEC_CTI_NOT_LOGGED_IN = 0x0002300D;
	private static final String LTEC_CTI_NOT_LOGGED_IN_TEXT = "NOT_LOGGED_IN";


	/**
	 * Default Constructor.
	 */
	public CryptoTI_SessionException() {
		super();

	}

	/**
	 * Constructor.
	 * 
	 */
	public CryptoTI_SessionException(String msg) {
		super(msg);
	}

	/**
	 * Constructor.
	 * 
	 */
	public CryptoTI_SessionException(int code, String msg) {
		// The code is stored as given, with no check that it is one of this class's constants, so
		// getName on such an exception may return null.
		super(code, msg);

	}

	/**
	 * Contructor
	 * 
	 * @param code
	 * @param msg
	 * @param e
	 */

	public CryptoTI_SessionException(int code, String msg, Throwable e) {
		super(code, msg, e);
	}

	/**
	 * Constructor
	 * 
	 * @param code
	 * @param e
	 */
	public CryptoTI_SessionException(int code, Throwable e) {
		super(code, e);

	}
	

	/**
	 * For example, a code of 0x0002300A (143370 in decimal) matches LTEC_CTI_PW_LEN_RANGE and
	 * returns "PW_LEN_RANGE".
	 */
	public String getName() {
		int _code = getCode();
		// Zero and negative codes return null before the switch is reached. No listed code is
		// non-positive, so this guard changes no result for the listed codes.
		if (_code > 0) {
			switch (_code) {
			case LTEC_CTI_SESSION_GENERAL_ERROR:
				return LTEC_CTI_SESSION_GENERAL_ERROR_TEXT;
			case LTEC_CTI_SESSION_CLOSED:
				return LTEC_CTI_SESSION_CLOSED_TEXT;
			case LTEC_CTI_SESSION_COUNT:
				return LTEC_CTI_SESSION_COUNT_TEXT;
			case LTEC_CTI_SESSION_HANDLE_INVALID:
				return LTEC_CTI_SESSION_HANDLE_INVALID_TEXT;
			case LTEC_CTI_SESSION_READ_ONLY:
				return LTEC_CTI_SESSION_READ_ONLY_TEXT;
			case LTEC_CTI_SESSION_EXISTS:
				return LTEC_CTI_SESSION_EXISTS_TEXT;
			case LTEC_CTI_SESSION_RO_EXISTS:
				return LTEC_CTI_SESSION_RO_EXISTS_TEXT;
			case LTEC_CTI_SESSION_RW_SO_EXISTS:
				return LTEC_CTI_SESSION_RW_SO_EXISTS_TEXT;
			case LTEC_CTI_PW_INCORRECT:
				return LTEC_CTI_PW_INCORRECT_TEXT;
			case LTEC_CTI_PW_INVALID:
				return LTEC_CTI_PW_INVALID_TEXT;
			case LTEC_CTI_PW_LEN_RANGE:
				return LTEC_CTI_PW_LEN_RANGE_TEXT;
			case LTEC_CTI_PW_EXPIRED:
				return LTEC_CTI_PW_EXPIRED_TEXT;
			case LTEC_CTI_PW_LOCKED:
				return LTEC_CTI_PW_LOCKED_TEXT;
			case LTEC_CTI_NOT_LOGGED_IN:
				return LTEC_CTI_NOT_LOGGED_IN_TEXT;
				
			// Codes from other families, such as the 0x00022000 object codes, land here and give
			// null, so callers must handle a null name.
			default:
				return null;
			}
		} else {
			return null;
		}

	}

}
