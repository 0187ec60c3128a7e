/*
 * Subtype of CryptoTI_Exception with its own code table for the KEY_, RANDOM_ and MECHANISM_
 * names, running from 0x00024000 to 0x0002401A. Every constructor delegates to the parent, which
 * writes the code into the message as LTEC:<code>:<text>. getName reads the code back through the
 * inherited getCode and returns the matching TEXT constant. This getName replaces the parent's, so
 * it knows only the codes declared here: a parent code such as LTEC_CTI_GENERAL_ERROR on an
 * instance of this class gives null.
 */
package lu.sydaren.cryptoti.exceptions;

public class CryptoTI_AlgorithmException extends CryptoTI_Exception
{
    /**
     * Fixed serialization version; changing it makes previously serialized instances fail to
     * deserialize into this class.
     */
    private static final long serialVersionUID = 647470028035253257L;
    
    /**
     * Each public code has a private _TEXT string declared right after it, and getName maps one to
     * the other. The codes are consecutive and sit apart from the parent's 0x0002000x range, so
     * the two tables never overlap. They must stay compile-time constants with unique values
     * because getName uses them as switch case labels.
     */
    public final static int LTEC_CTI_KEY_FUNCTION_NOT_PERMITTED = 0x00024000;
    
    /**
     * getName returns this exact string for the code above, so renaming it changes the name every
     * caller sees.
     */
    private static final String LTEC_CTI_KEY_FUNCTION_NOT_PERMITTED_TEXT = "KEY_FUNCTION_NOT_PERMITTED";
    
    public final static int LTEC_CTI_KEY_NOT_WRAPPABLE = 0x00024001;
    
    private static final String LTEC_CTI_KEY_NOT_WRAPPABLE_TEXT = "KEY_NOT_WRAPPABLE";
    
    public final static int LTEC_CTI_KEY_UNWRAPPING_HANDLE_INVALID = 0x00024002;
    
    private static final String LTEC_CTI_KEY_UNWRAPPING_HANDLE_INVALID_TEXT = "KEY_UNWRAPPING_HANDLE_INVALID";
    
    public final static int LTEC_CTI_KEY_UNWRAPPING_SIZE_RANGE = 0x00024003;
    
    private static final String LTEC_CTI_KEY_UNWRAPPING_SIZE_RANGE_TEXT = "KEY_UNWRAPPING_SIZE_RANGE";
    
    public final static int LTEC_CTI_KEY_UNWRAPPING_TYPE = 0x00024004;
    
    private static final String LTEC_CTI_KEY_UNWRAPPING_TYPE_TEXT = "KEY_UNWRAPPING_TYPE";
    
    public final static int LTEC_CTI_KEY_WRAPPED_INVALID = 0x00024005;
    
    private static final String LTEC_CTI_KEY_WRAPPED_INVALID_TEXT = "KEY_WRAPPED_INVALID";
    
    public final static int LTEC_CTI_KEY_WRAPPED_LEN_RANGE = 0x00024006;
    
    private static final String LTEC_CTI_KEY_WRAPPED_LEN_RANGE_TEXT = "KEY_WRAPPED_LEN_RANGE";
    
    public final static int LTEC_CTI_KEY_WRAPPED_HANDLE_INVALID = 0x00024007;
    
    private static final String LTEC_CTI_KEY_WRAPPED_HANDLE_INVALID_TEXT = "KEY_WRAPPED_HANDLE_INVALID";
    
    public final static int LTEC_CTI_KEY_WRAPPED_SIZE_RANGE = 0x00024008;
    
    private static final String LTEC_CTI_KEY_WRAPPED_SIZE_RANGE_TEXT = "KEY_WRAPPED_SIZE_RANGE";
    
    public final static int LTEC_CTI_KEY_WRAPPED_TYPE = 0x00024009;
    
    private static final String LTEC_CTI_KEY_WRAPPED_TYPE_TEXT = "KEY_WRAPPED_TYPE";
    
    /**
     * The two RANDOM_ codes follow the ten KEY_ codes, at 0x0002400A and 0x0002400B.
     */
    public final static int LTEC_CTI_RANDOM_NO_RNG = 0x0002400A;
    
    private static final String LTEC_CTI_RANDOM_NO_RNG_TEXT = "RANDOM_NO_RNG";
    
    public final static int LTEC_CTI_RANDOM_SEED_NOT_SUPPORTED = 0x0002400B;
    
    private static final String LTEC_CTI_RANDOM_SEED_NOT_SUPPORTED_TEXT = "RANDOM_SEED_NOT_SUPPORTED";
    
    /**
     * The MECHANISM_ codes start here at 0x0002400C and run to the end of the table; the first
     * three are the invalid, parameter-invalid and not-supported cases.
     */
    public final static int LTEC_CTI_MECHANISM_INVALID = 0x0002400C;
    
    private static final String LTEC_CTI_MECHANISM_INVALID_TEXT = "MECHANISM_INVALID";
    
    public final static int LTEC_CTI_MECHANISM_PARAM_INVALID = 0x0002400D;
    
    private static final String LTEC_CTI_MECHANISM_PARAM_INVALID_TEXT = "MECHANISM_PARAM_INVALID";
    
    public final static int LTEC_CTI_MECHANISM_NOT_SUPPORTED = 0x0002400E;
    
    private static final String LTEC_CTI_MECHANISM_NOT_SUPPORTED_TEXT = "MECHANISM_NOT_SUPPORTED";
    
    /**
     * From 0x0002400F each MECHANISM_NOT_ALLOWED_ code names one operation, from SIGN through
     * KEY_PAIR_GENERATION, twelve in all.
     */
    public final static int LTEC_CTI_MECHANISM_NOT_ALLOWED_SIGN = 0x0002400F;
    
    private static final String LTEC_CTI_MECHANISM_NOT_ALLOWED_SIGN_TEXT = "MECHANISM_NOT_ALLOWED_SIGN";
    
    public final static int  LTEC_CTI_MECHANISM_NOT_ALLOWED_VERIFY= 0x00024010;
    
    private static final String LTEC_CTI_MECHANISM_NOT_ALLOWED_VERIFY_TEXT = "MECHANISM_NOT_ALLOWED_VERIFY";
    
    public final static int  LTEC_CTI_MECHANISM_NOT_ALLOWED_SIGN_RECOVER= 0x00024011;
    
    private static final String LTEC_CTI_MECHANISM_NOT_ALLOWED_SIGN_RECOVER_TEXT = "MECHANISM_NOT_ALLOWED_SIGN_RECOVER";
    
    public final static int  LTEC_CTI_MECHANISM_NOT_ALLOWED_VERIFY_RECOVER= 0x00024012;
    
    private static final String LTEC_CTI_MECHANISM_NOT_ALLOWED_VERIFY_RECOVER_TEXT = "MECHANISM_NOT_ALLOWED_VERIFY_RECOVER";

    public final static int  LTEC_CTI_MECHANISM_NOT_ALLOWED_ENCRYPTION = 0x00024013;
    
    private static final String LTEC_CTI_MECHANISM_NOT_ALLOWED_ENCRYPTION_TEXT = "MECHANISM_NOT_ALLOWED_ENCRYPTION";
    
    public final static int  LTEC_CTI_MECHANISM_NOT_ALLOWED_DECRYPTION = 0x00024014;
    
    private static final String LTEC_CTI_MECHANISM_NOT_ALLOWED_DECRYPTION_TEXT = "MECHANISM_NOT_ALLOWED_DECRYPTION";
    
    public final static int  LTEC_CTI_MECHANISM_NOT_ALLOWED_WRAPPING = 0x00024015;
    
    private static final String LTEC_CTI_MECHANISM_NOT_ALLOWED_WRAPPING_TEXT = "MECHANISM_NOT_ALLOWED_WRAPPING";
    
    public final static int  LTEC_CTI_MECHANISM_NOT_ALLOWED_UNWRAPPING = 0x00024016;
    
    private static final String LTEC_CTI_MECHANISM_NOT_ALLOWED_UNWRAPPING_TEXT = "MECHANISM_NOT_ALLOWED_UNWRAPPING";
    
    public final static int  LTEC_CTI_MECHANISM_NOT_ALLOWED_DIGESTING = 0x00024017;
    
    private static final String LTEC_CTI_MECHANISM_NOT_ALLOWED_DIGESTING_TEXT = "MECHANISM_NOT_ALLOWED_DIGESTING";

    public final static int  LTEC_CTI_MECHANISM_NOT_ALLOWED_DERIVATION = 0x00024018;
    
    private static final String LTEC_CTI_MECHANISM_NOT_ALLOWED_DERIVATION_TEXT = "MECHANISM_NOT_ALLOWED_DERIVATION";
    
    public final static int  LTEC_CTI_MECHANISM_NOT_ALLOWED_KEY_GENERATION = 0x00024019;
    
    private static final String LTEC_CTI_MECHANISM_NOT_ALLOWED_KEY_GENERATION_TEXT = "MECHANISM_NOT_ALLOWED_KEY_GENERATION";
    
    /**
     * Highest code in the table. A new code added after it needs a public value, a private text
     * and a matching case in getName, or getName returns null for it.
     */
    public final static int  LTEC_CTI_MECHANISM_NOT_ALLOWED_KEY_PAIR_GENERATION = 0x0002401A;
    
    private static final String LTEC_CTI_MECHANISM_NOT_ALLOWED_KEY_PAIR_GENERATION_TEXT = "MECHANISM_NOT_ALLOWED_KEY_PAIR_GENERATION";
      
    /**
     * Leaves the message null, so getCode returns 0 and getName returns null.
     */
    public CryptoTI_AlgorithmException()
    {
        super();
    }

    /**
     * The message is stored as given, with no LTEC prefix added. getCode finds a code only if this
     * text has a number between its first two colons, so "Error: foo" has no second colon and
     * gives 0.
     */
    public CryptoTI_AlgorithmException(String message)
    {
        super(message);
    }

    /**
     * The parent writes the code in decimal. For example, LTEC_CTI_MECHANISM_INVALID (0x0002400C)
     * with message "bad" becomes "LTEC:147468:bad". getCode parses that back to 147468, and
     * getName turns it into MECHANISM_INVALID.
     */
    public CryptoTI_AlgorithmException(int code, String message)
    {
        super(code, message);
    }

    /**
     * Same message layout as the two-argument form, with t kept as the cause.
     */
    public CryptoTI_AlgorithmException(int code, String message, Throwable t)
    {
        super(code, message, t);
    }

    /**
     * The parent builds "LTEC:<code>:" with nothing after the second colon, which is still enough
     * for getCode to read the code.
     */
    public CryptoTI_AlgorithmException(int code, Throwable t)
    {
        super(code, t);
    }
    
    /**
     * Overrides the parent's getName without calling it, so only this class's 27 codes resolve.
     * Anything else yields null, including parent codes and messages without a parsable code.
     */
    public String getName()
    {
        int _code = getCode();
        
        // getCode returns zero when no code can be parsed, and the table holds no negatives, so
        // both skip the switch and reach the null return.
        if ((_code > 0))
        {
            switch (_code)
            {
                case LTEC_CTI_KEY_FUNCTION_NOT_PERMITTED:
                    return LTEC_CTI_KEY_FUNCTION_NOT_PERMITTED_TEXT;
                case LTEC_CTI_KEY_NOT_WRAPPABLE:
                    return LTEC_CTI_KEY_NOT_WRAPPABLE_TEXT;
                case LTEC_CTI_KEY_UNWRAPPING_HANDLE_INVALID:
                    return LTEC_CTI_KEY_UNWRAPPING_HANDLE_INVALID_TEXT;
                case LTEC_CTI_KEY_UNWRAPPING_SIZE_RANGE:
                    return LTEC_CTI_KEY_UNWRAPPING_SIZE_RANGE_TEXT;
                case LTEC_CTI_KEY_UNWRAPPING_TYPE:
                    return LTEC_CTI_KEY_UNWRAPPING_TYPE_TEXT;
                case LTEC_CTI_KEY_WRAPPED_INVALID:
                    return LTEC_CTI_KEY_WRAPPED_INVALID_TEXT;
                case LTEC_CTI_KEY_WRAPPED_LEN_RANGE:
                    return LTEC_CTI_KEY_WRAPPED_LEN_RANGE_TEXT;
                case LTEC_CTI_KEY_WRAPPED_HANDLE_INVALID:
                    return LTEC_CTI_KEY_WRAPPED_HANDLE_INVALID_TEXT;
                case LTEC_CTI_KEY_WRAPPED_SIZE_RANGE:
                    return LTEC_CTI_KEY_WRAPPED_SIZE_RANGE_TEXT;
                case LTEC_CTI_KEY_WRAPPED_TYPE:
                    return LTEC_CTI_KEY_WRAPPED_TYPE_TEXT;
                case LTEC_CTI_RANDOM_NO_RNG:
                    return LTEC_CTI_RANDOM_NO_RNG_TEXT;
                case LTEC_CTI_RANDOM_SEED_NOT_SUPPORTED:
                    return LTEC_CTI_RANDOM_SEED_NOT_SUPPORTED_TEXT;
                case LTEC_CTI_MECHANISM_INVALID:
                    return LTEC_CTI_MECHANISM_INVALID_TEXT;
                case LTEC_CTI_MECHANISM_PARAM_INVALID:
                    return LTEC_CTI_MECHANISM_PARAM_INVALID_TEXT;
                case LTEC_CTI_MECHANISM_NOT_SUPPORTED:
                    return LTEC_CTI_MECHANISM_NOT_SUPPORTED_TEXT;
                case LTEC_CTI_MECHANISM_NOT_ALLOWED_SIGN:
                    return LTEC_CTI_MECHANISM_NOT_ALLOWED_SIGN_TEXT;
                case LTEC_CTI_MECHANISM_NOT_ALLOWED_VERIFY:
                    return LTEC_CTI_MECHANISM_NOT_ALLOWED_VERIFY_TEXT;
                case LTEC_CTI_MECHANISM_NOT_ALLOWED_SIGN_RECOVER:
                    return LTEC_CTI_MECHANISM_NOT_ALLOWED_SIGN_RECOVER_TEXT;
                case LTEC_CTI_MECHANISM_NOT_ALLOWED_VERIFY_RECOVER:
                    return LTEC_CTI_MECHANISM_NOT_ALLOWED_VERIFY_RECOVER_TEXT;
                case LTEC_CTI_MECHANISM_NOT_ALLOWED_ENCRYPTION:
                    return LTEC_CTI_MECHANISM_NOT_ALLOWED_ENCRYPTION_TEXT;
                case LTEC_CTI_MECHANISM_NOT_ALLOWED_DECRYPTION:
                    return LTEC_CTI_MECHANISM_NOT_ALLOWED_DECRYPTION_TEXT;
                case LTEC_CTI_MECHANISM_NOT_ALLOWED_WRAPPING:
                    return LTEC_CTI_MECHANISM_NOT_ALLOWED_WRAPPING_TEXT;
                case LTEC_CTI_MECHANISM_NOT_ALLOWED_UNWRAPPING:
                    return LTEC_CTI_MECHANISM_NOT_ALLOWED_UNWRAPPING_TEXT;
                case LTEC_CTI_MECHANISM_NOT_ALLOWED_DIGESTING:
                    return LTEC_CTI_MECHANISM_NOT_ALLOWED_DIGESTING_TEXT;
                case LTEC_CTI_MECHANISM_NOT_ALLOWED_DERIVATION:
                    return LTEC_CTI_MECHANISM_NOT_ALLOWED_DERIVATION_TEXT;
                case LTEC_CTI_MECHANISM_NOT_ALLOWED_KEY_GENERATION:
                    return LTEC_CTI_MECHANISM_NOT_ALLOWED_KEY_GENERATION_TEXT;
                case LTEC_CTI_MECHANISM_NOT_ALLOWED_KEY_PAIR_GENERATION:
                    return LTEC_CTI_MECHANISM_NOT_ALLOWED_KEY_PAIR_GENERATION_TEXT;
            }
        }
        
        // Reached for non-positive codes and for positive codes outside the table, since the
        // switch has no default.
        return null;
    }
}
