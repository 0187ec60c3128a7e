package lu.sydaren.crypto.digest.exceptions;

/**
 * Exception raised by the crypto module; the error code is carried in the
 * message as "LTEC:code:text".
 */
public class Crypto_Exception extends Exception{

    private static final long serialVersionUID = 1L;

	/**
     * Constant defining a general error.
     */
    public static final int LTEC_CRYPTO_GENERAL_ERROR = 65536;
    
    /**
     * Constant text defining a general error.
     */
    private static final String LTEC_CRYPTO_GENERAL_ERROR_TEXT = "GENERAL_ERROR";

    /**
     * Constant defining a bad argument.
     */
    public static final int LTEC_CRYPTO_BAD_ARGUMENT = 65537;
    
    /**
     * Constant text defining a bad argument.
     */
    private static final String LTEC_CRYPTO_BAD_ARGUMENT_TEXT = "BAD_ARGUMENT";

    /**
     * Constant defining a non supported algorithm
     */
    public static final int LTEC_CRYPTO_NOT_SUPPORTED_ALGORITHM = 65538;
    
    /**
     * Constant text defining a non supported algorithm
     */
    private static final String LTEC_CRYPTO_NOT_SUPPORTED_ALGORITHM_TEXT = "NOT_SUPPORTED_ALGORITHM";

    /**
     * Constructs a new exception with <code>null</code> as its detail message.
     */
    public Crypto_Exception() {
        super();
    }


    /**
     * Constructs an exception with its message
     * @param message - The error message
     */
    public Crypto_Exception(String message) {
        super(message);
    }


    /**
     * Constructs an exception with its error code and its error message
     * @param errorCode - The error code
     * @param message - The error message
     */
    public Crypto_Exception(int errorCode, String message) {
    	// The code is embedded in the message as "LTEC:code:text", and getCode() reads it back
    	// from there. For example, (65537, "x") gives "LTEC:65537:x".
    	this("LTEC:"+errorCode+":"+message);
    }


    /**
     * Constructs an exception with its error code, its error message and its cause
     * @param errorCode - The error code
     * @param message - The error message
     * @param cause - The cause : the exception that raised an exceptional behavior
     */
    public Crypto_Exception(int errorCode, String message, Throwable cause) {
        super("LTEC:"+errorCode+":"+message, cause);
    }


    /**
     * Constructs an exception with its error code and its cause
     * @param errorCode - The error code
     * @param cause - The cause : the exception that raised an exceptional behavior
     */
    public Crypto_Exception(int errorCode, Throwable cause) {
        // The trailing ':' is kept even with no text, so getCode() still finds two separators and
        // reads the code from "LTEC:65538:".
        super("LTEC:"+errorCode+":"+"", cause);
    }

    /**
     * Return the name of the exception code.
     * @return
     * 		The name
     */
    public String getName(){
        int _code = getCode();
        // Codes of 0 or below, including messages that are null or empty, have no name. Unknown
        // positive codes also give null.
        if(_code>0){
            switch(_code){
                case LTEC_CRYPTO_GENERAL_ERROR:
                	return LTEC_CRYPTO_GENERAL_ERROR_TEXT;
                case LTEC_CRYPTO_BAD_ARGUMENT:
                	return LTEC_CRYPTO_BAD_ARGUMENT_TEXT;
                case LTEC_CRYPTO_NOT_SUPPORTED_ALGORITHM:
                	return LTEC_CRYPTO_NOT_SUPPORTED_ALGORITHM_TEXT;
                default:
                	return null;
            }
        }
        return null;
    }

    /**
     * Return the error code
     * @return
     * 		The code of the error
     */
    public int getCode(){
        // A null or empty message maps to code 0 rather than failing to parse.
        if(getMessage()==null || getMessage().equals("")){
            return 0;
        }
        final String message = getMessage();
		// The code is the span between the first and second ':'. "LTEC:65537:BAD" gives "65537",
		// even if the text itself contains ':'. A message without such a numeric code gives 0.
		final int first = message.indexOf(":");
		final int second = first < 0 ? -1 : message.indexOf(":", first+1);
		if(second < 0){
			return 0;
		}
		final String code = message.substring(first+1, second);
        try{
            final int _code = Integer.parseInt(code);
            return _code;
        }catch(NumberFormatException e){
            return 0;
        }
    }
}
