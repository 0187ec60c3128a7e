/*
 * Exception for object-related failures. It declares three public int codes, numbered
 * consecutively from 0x00022000, and each constructor hands its arguments unchanged to the
 * CryptoTI_Exception constructor with the same parameters. It adds no state or methods of its own,
 * so it has no code-to-name lookup.
 */
package lu.sydaren.cryptoti.exceptions;

public class CryptoTI_ObjectException extends CryptoTI_Exception {

	private static final long serialVersionUID = -1225084222675899290L;

	public static final int LTEC_CTI_OBJ_SENSITIVE = 0x00022000;
	public static final int LTEC_CTI_OBJ_UNEXTRACTABLE = 0x00022001;
	public static final int LTEC_CTI_OBJ_HANDLE_INVALID = 0x00022002;

	/**
	 * Default Constructor.
	 */
	public CryptoTI_ObjectException() {
		super();

	}

	/**
	 * Constructor.
	 * 
	 */
	public CryptoTI_ObjectException(String msg) {
		super(msg);
	}

	/**
	 * Constructor.
	 * 
	 */
	public CryptoTI_ObjectException(int code, String msg) {
		super(code, msg);

	}

	/**
	 * Contructor
	 * 
	 * @param code
	 * @param msg
	 * @param e
	 */

	public CryptoTI_ObjectException(int code, String msg, Throwable e) {
		super(code, msg, e);
	}

	/**
	 * Constructor
	 * 
	 * @param code
	 * @param e
	 */
	public CryptoTI_ObjectException(int code, Throwable e) {
		super(code, e);

	}

}
