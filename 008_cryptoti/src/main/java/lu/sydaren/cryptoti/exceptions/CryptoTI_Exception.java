/*
 * Checked base exception for this library that carries a numeric error code inside its message
 * text, as LTEC:<code>:<text>. The int-taking constructors build that prefix in decimal, getCode
 * parses the number back out from between the first two colons, and getName maps it to a symbolic
 * text. No code field is stored, so the message is the only record of the code; changing its
 * layout changes what getCode and getName return.
 */
package lu.sydaren.cryptoti.exceptions;

public class CryptoTI_Exception extends Exception
{
    private static final long serialVersionUID = -2903190587310928967L;

    /* Library errors */
    public final static int LTEC_CTI_GENERAL_ERROR = 0x00020000;
    
    private static final String LTEC_CTI_GENERAL_ERROR_TEXT = "GENERAL_ERROR";
    
    public final static int LTEC_CTI_HOST_MEMORY = 0x00020001;
    
    private static final String LTEC_CTI_HOST_MEMORY_TEXT = "HOST_MEMORY";
    
    public final static int LTEC_CTI_FUNCTION_FAILED = 0x00020002;
    
    private static final String LTEC_CTI_FUNCTION_FAILED_TEXT = "FUNCTION_FAILED";
    
    public final static int LTEC_CTI_ARGUMENTS_BAD = 0x00020003;
    
    private static final String LTEC_CTI_ARGUMENTS_BAD_TEXT = "ARGUMENTS_BAD";

    /* Device Errors */
    
    
    public final static int LTEC_CTI_DEVICE_ERROR = 0x00020004;
    
    private static final String LTEC_CTI_DEVICE_ERROR_TEXT = "DEVICE_ERROR";
    
    public final static int LTEC_CTI_DEVICE_MEMORY = 0x00020005;
    
    private static final String LTEC_CTI_DEVICE_MEMORY_TEXT = "DEVICE_MEMORY";
    
    public final static int LTEC_CTI_DEVICE_REMOVED = 0x00020006;
    
    private static final String LTEC_CTI_DEVICE_REMOVED_TEXT = "DEVICE_REMOVED";
    
    /* Initialisation errors */

    public final static int LTEC_CTI_NOT_INITIALISED = 0x00020007;
    
    private static final String LTEC_CTI_NOT_INITIALISED_TEXT = "NOT_INITIALISED";
    
    public final static int LTEC_CTI_ALREADY_INITIALISED = 0x00020008;
    
    private static final String LTEC_CTI_ALREADY_INITIALISED_TEXT = "ALREADY_INITIALISED";
    
    public final static int LTEC_CTI_NOT_INSTALLED = 0x00020009;
    
    private static final String LTEC_CTI_NOT_INSTALLED_TEXT = "NOT_INSTALLED";

    /**
     * Highest base code; the eleven base codes run without gaps from 0x00020000 to 0x0002000A.
     */
    public final static int LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE = 0x0002000A;
    
    private static final String LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE_TEXT = "ATTRIBUTE_NOT_AVAILABLE";    
    
    public CryptoTI_Exception()
    {
        super();
    }

    public CryptoTI_Exception(String message)
    {
        super(message);
    }

    public CryptoTI_Exception(int code, String message)
    {
        // Prefixes the message and passes it to the String constructor; for example, code
        // 0x00020006 with "gone" gives "LTEC:131078:gone". Colons inside the message are harmless
        // because getCode reads only up to the second colon.
        this(new StringBuffer("LTEC:").append(code).append(":").append(
                message).toString());
    }

    /**
     * Builds the same prefix but calls Exception's (String, Throwable) constructor directly so
     * that t is kept as the cause.
     */
    public CryptoTI_Exception(int code, String message, Throwable t)
    {
        super(new StringBuffer("LTEC:").append(code).append(":").append(
                message).toString(), t);
    }

    public CryptoTI_Exception(int code, Throwable t)
    {
        // Nothing follows the second colon, yet getCode still parses the code; code 0 gives
        // "LTEC:0:", which parses to 0 and a null name.
        super(new StringBuffer("LTEC:").append(code).append(":").toString(), t);
    }

    /**
     * Derives the name from the parsed message rather than a stored field. Codes outside the
     * eleven values here return null, and CryptoTI_AlgorithmException replaces this method with
     * its own table.
     */
    public String getName()
    {
        int _code = getCode();
        
        if ((_code > 0))
        {
            switch (_code)
            {
                case LTEC_CTI_GENERAL_ERROR:
                    return LTEC_CTI_GENERAL_ERROR_TEXT;
                case LTEC_CTI_HOST_MEMORY:
                    return LTEC_CTI_HOST_MEMORY_TEXT;
                case LTEC_CTI_FUNCTION_FAILED:
                    return LTEC_CTI_FUNCTION_FAILED_TEXT;
                case LTEC_CTI_ARGUMENTS_BAD:
                    return LTEC_CTI_ARGUMENTS_BAD_TEXT;
                case LTEC_CTI_DEVICE_ERROR:
                    return LTEC_CTI_DEVICE_ERROR_TEXT;
                case LTEC_CTI_DEVICE_MEMORY:
                    return LTEC_CTI_DEVICE_MEMORY_TEXT;
                case LTEC_CTI_DEVICE_REMOVED:
                    return LTEC_CTI_DEVICE_REMOVED_TEXT;
                case LTEC_CTI_NOT_INITIALISED:
                    return LTEC_CTI_NOT_INITIALISED_TEXT;
                case LTEC_CTI_ALREADY_INITIALISED:
                    return LTEC_CTI_ALREADY_INITIALISED_TEXT;
                case LTEC_CTI_NOT_INSTALLED:
                    return LTEC_CTI_NOT_INSTALLED_TEXT;
                case LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE:
                    return LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE_TEXT;
            }
        }
        else
        {
            return null;
        }
        return null;
    }
    
    public int getCode()
    {
        // A null or empty message, as from the no-argument constructor, carries no code.
        if (getMessage() == null || getMessage().equals(""))
        {
            return 0;
        }
        String message = this.getMessage();
        
        // Format is LTEC:<code>:<message>
        int first = message.indexOf(":");
        // For "LTEC:131072:x", first is 4 and second is 11, so the code text is the six characters
        // between them.
        int second = message.indexOf(":", first + 1);
        if (first < 0 || second < 0)
        {
            return 0;
        }
        
        // parseInt accepts a leading minus sign but not spaces, so "LTEC: 5:x" yields 0 while
        // "LTEC:-5:x" yields -5.
        String code = message.substring(first + 1, second); 
        
        try
        {
            int _code = Integer.parseInt(code);
            
            return _code;
        }
        catch (NumberFormatException e)
        {
            // Non-numeric text between the colons, or a number outside the int range, counts as no
            // code instead of being thrown.
            return 0;
        }
    }
}
