package lu.sydaren.cryptoti.exceptions;

public class CryptoTI_NotSupportedException extends CryptoTI_Exception {

	
	private static final long serialVersionUID = 5989137833823677773L;
	
	
	public static final int LTEC_CTI_FCT_NOT_SUPPORTED = 0x00021000;
	private static final String LTEC_CTI_FCT_NOT_SUPPORTED_TEXT="FCT_NOT_SUPPORTED";

	public static final int LTEC_CTI_FCT_NOT_IMPLEMENTED = 0x00021001;
	private static final String LTEC_CTI_FCT_NOT_IMPLEMENTED_TEXT="FCT_NOT_SUPPORTED";



	public CryptoTI_NotSupportedException() {
		// The message starts with "LTEC:", then the code in decimal, not hex, then a colon; 0x00021000 gives
		// "LTEC:135168:".
		super("LTEC:" + LTEC_CTI_FCT_NOT_SUPPORTED + ":");
	}
	
	public CryptoTI_NotSupportedException(String msg) {
		super("LTEC:" + LTEC_CTI_FCT_NOT_SUPPORTED + ":" + msg);

	}
	

	/**
	 * Constructs a CryptoTI_NotSupportedException with the specified code.
	 * 
	 * @param code
	 *            The code.
	 */
	
	public CryptoTI_NotSupportedException(int code) {
		// Coded constructors prefix "LTEC:" before the code, as the two constructors above do, so
		// messages share one form across constructors.
		super("LTEC:"+code + ":");
	}

	public CryptoTI_NotSupportedException(int code, String msg) {
		super("LTEC:"+code + ":" + msg);

	}
	
	public String getName() {
		int _code = getCode();
		// Zero or negative codes, and any code other than the two constants, have no name and
		// yield null.
		if (_code > 0) {
			switch (_code) {
			case LTEC_CTI_FCT_NOT_SUPPORTED:
				return LTEC_CTI_FCT_NOT_SUPPORTED_TEXT;
			case LTEC_CTI_FCT_NOT_IMPLEMENTED:
				return LTEC_CTI_FCT_NOT_IMPLEMENTED_TEXT;
			default:
				return null;
			}
		} else {
			return null;
		}

	}

}
