package lu.sydaren.cryptoti;

import java.io.InputStream;

import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;

/**
 * Entry point: initialise, list tokens, then terminate. Both initialise overloads take a
 * configuration source, given either as a stream or as a path.
 */
public interface CryptoTI_Module
{	
	public		void	initialise(InputStream input) throws CryptoTI_Exception;
	
	public		void	initialise(String osIndependentPath) throws CryptoTI_Exception;
	
	public		CryptoTI_Token[]	listTokens() throws CryptoTI_Exception;
	
	public 		void	terminate() throws CryptoTI_Exception;
	
	public 		void	login(String userName, char[] password) throws CryptoTI_Exception;
	
	public 		void	logoff() throws CryptoTI_Exception;
		
	public 		String	getVendor() throws CryptoTI_Exception;

	public 		String	getDescription() throws CryptoTI_Exception;
	
	public 		String	getVersion() throws CryptoTI_Exception;
	
	public 		boolean isLoggedIn() throws CryptoTI_Exception;
	
	/**
	 * Tells whether login must happen before token operations are used.
	 */
	public 		boolean requiresPreAuthentication() throws CryptoTI_Exception;
	
	/**
	 * @return String
	 * 
	 * This function describes the structure of PIN of token in ASCII format. 
	 * An open specification exists on how such PIN formats should be 
	 * specified for a variety of situations in daily life. For this reason the 
	 * report of the PIN structure will be a string according to the 
	 * URL format for PIN structure (WIM/2.6-104). Pin format of non-existent 
	 * tokens will return only the type of PIN but not a formal description of the PIN .
	 *  
	 * ex: isocode/time/pinlength/format/separator/separator_url
	 * ex: wim/date/4///
	 * 
	 * 'wim' defines this structure as wim (=wireless id module)
	 * Note: the empty positions in the structure can be returning as zero
	 * pinlength: specifies the maximum length of the pin code, 
	 * if this field is not applied then this field specified by 0
	 * format: Specifies the numbers and characters used in the pin code. 
	 * The structure is built according to grouping and separators may be used 
	 * to separate groups. The following format symbols is defined:
	 * 	# alphanumeric character
	 * 	0 digit
	 * The groups defines characters as allowed within the group, a minimum of groups may be specified. 
	 * Empty indicates an open or unspecified length; except for the last group, 
	 * it is assumed that the number of allowed characters in the group is 1 
	 * ex: 00##:0::000:0:
	 * separator: The separator is used to separate groups in the format. separator can occur multiple
	 * times. Multiple use of a separator is equivalent to using this separator at that position once
	 * ex: 0;;;0
	 * separator_url: The separator_url is used to separate groups in the structure. Separator_url can be used
	 * allways as long there is requested a section of the structure. Multiple use of a separator is
	 * equivalent to using this separator at that position once.
	 */
	public 		String 	getPINFormat() throws CryptoTI_Exception;
}
