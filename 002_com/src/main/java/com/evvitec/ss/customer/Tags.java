/*
 * Holds the numeric codes of the customer communication protocol as constants in an abstract class
 * that is never instantiated. The codes form separate groups: protocol tags and statuses as bytes,
 * parameter identifiers as boxed bytes, and stream tags, error codes, command codes and attribute
 * tags as ints. Groups reuse the same small numbers, so a value only has meaning within the group
 * the reader expects at that point. SignerSignature, for instance, opens a command with a command
 * code, writes attribute tags with their values, and reads response tags until the end tag.
 */
package com.evvitec.ss.customer;

public abstract class Tags
{
	
	/**
	 * Four byte-sized parts of the protocol version, read from major to build; as written they
	 * give 3.0.0.0.
	 */
	public final static byte CustComm_Version_Major = 3;
	public final static byte CustComm_Version_Minor = 0;
	public final static byte CustComm_Version_BugFix = 0;
	public final static byte CustComm_Version_Build = 0;
	
	/**
	 * Protocol tags run from 0 to 20 without gaps across the blocks below. They are typed as byte,
	 * so no tag can exceed 127.
	 */
	public final static byte CustComm_Protocol_Tag_ClientSessionID	= 0;
	public final static byte CustComm_Protocol_Tag_UserName					= 1;
	public final static byte CustComm_Protocol_Tag_ClientNonce		= 2;
	public final static byte CustComm_Protocol_Tag_AuthSpec					= 3;
	public final static byte CustComm_Protocol_Tag_ServerSessionID	= 4;
	public final static byte CustComm_Protocol_Tag_ServerNonce		= 5;
	public final static byte CustComm_Protocol_Tag_LastTransaction	= 6;
	public final static byte CustComm_Protocol_Tag_Challenge					= 7;
	public final static byte CustComm_Protocol_Tag_Request						= 8;
	public final static byte CustComm_Protocol_Tag_OTP							= 9;
	public final static byte CustComm_Protocol_Tag_ServerSequence			= 10;
	public final static byte CustComm_Protocol_Tag_ClientSequence			= 11;

	public final static byte CustComm_Protocol_Tag_SessionKey					= 12;
	public final static byte CustComm_Protocol_Tag_PasswordExpiration		= 13;

	public final static byte CustComm_Protocol_Tag_Role				= 14;
	public final static byte CustComm_Protocol_Tag_Anonymous			= 15;
	public final static byte CustComm_Protocol_Tag_Administrator	= 16;
	public final static byte CustComm_Protocol_Tag_Version				= 17;
	public final static byte CustComm_Protocol_Tag_Status					= 18;
	public final static byte CustComm_Protocol_Tag_POP				  = 19;
	public final static byte CustComm_Protocol_Tag_Parameter		  = 20;
	
	/**
	 * These three status bytes reuse the values 0 to 2 of the protocol tags above, so a reader
	 * must know from position whether a byte is a tag or a status.
	 */
	public final static byte CustComm_Protocol_Status_OK					= 0;
	public final static byte CustComm_Protocol_Status_FAIL				= 1;
	public final static byte CustComm_Protocol_Status_SUSPENDED	= 2;
	
	/**
	 * Type codes 0 to 4 name the value type of a parameter.
	 */
	public final static byte CustComm_Parameter_Type_Bool     = 0;
	public final static byte CustComm_Parameter_Type_Integer  = 1;
	public final static byte CustComm_Parameter_Type_String   = 2;
	public final static byte CustComm_Parameter_Type_Binary   = 3;
	public final static byte CustComm_Parameter_Type_DateTime = 4;
	/**
	 * NA uses -1, outside the 0 to 4 range of the real types, so it cannot collide with them; as a
	 * byte its bits are 0xFF.
	 */
	public final static byte CustComm_Parameter_Type_NA       = -1;

	/**
	 * Each parameter identifier is a separate Byte object made with new Byte, with values from 0
	 * to 10 without gaps. Compare them with equals or byteValue, since == against another Byte of
	 * the same value, such as one from Byte.valueOf, is false.
	 */
	public final static Byte CustComm_Parameter_MaxConsecFails   = 
    new Byte((byte)0);
	public final static Byte CustComm_Parameter_ConsecFailsForget =
    new Byte((byte)1);
	public final static Byte CustComm_Parameter_TempSuspendTime =
    new Byte((byte)2);
	public final static Byte CustComm_Parameter_AuthenticationTimeout =
    new Byte((byte)3);
	public final static Byte CustComm_Parameter_CommandTimeout =
    new Byte((byte)4);
	public final static Byte CustComm_Parameter_PreventUsernameSearch =
    new Byte((byte)5);
	public final static Byte CustComm_Parameter_ConnectionTimeout = 
    new Byte((byte)6);
	public final static Byte CustComm_Parameter_ConsecFails    =   
    new Byte((byte)7);
	public final static Byte CustComm_Parameter_SuspendedTo = 
    new Byte((byte)8);
	public final static Byte CustComm_Parameter_CurrentServerTime = 
    new Byte((byte)9);
	public final static Byte CustComm_Parameter_ClientIP = 
    new Byte((byte)10);

	/**
	 * unpackSignResponse in SignerSignature reads tags until it meets ENDTAG. ENDTAG is 0, and no
	 * attribute tag uses 0, so the end of a list cannot be taken for an attribute.
	 */
	public final static int CustComm_Tag_ENDTAG				= 0;
	public final static int CustComm_Tag_ECTAG				= 1;
	public final static int CustComm_Tag_ERRORTAG				= 2;


	/**
	 * Error codes start at 1, not 0, and run without gaps to 9 across the blank line below.
	 */
	public final static int CustComm_ErrorCode_UNKNOWN =	1;
	public final static int CustComm_ErrorCode_INTERNAL =  2;
	public final static int CustComm_ErrorCode_INPUTERROR = 3;
	public final static int CustComm_ErrorCode_CRYPTOERROR = 4;
	public final static int CustComm_ErrorCode_COMMANDERROR = 5;
	public final static int CustComm_ErrorCode_AUTHENTICATIONERROR = 6;
	public final static int CustComm_ErrorCode_INSUFFICIENTAUTHENTICATION = 7;
	
	public final static int CustComm_ErrorCode_TIMEOUTERROR = 8;
	public final static int CustComm_ErrorCode_NETFORBIDDEN = 9;
	
	/**
	 * Command codes run from 1 to 31 without gaps, and each number is used by one command only.
	 * Each is passed to CommandOutputStream to start a command.
	 */
	public final static int CustComm_Command_CHANGESIGNKEY = 1;
	public final static int CustComm_Command_REQPLIST       = 2;
	public final static int CustComm_Command_SUSPCUST      = 3;
	public final static int CustComm_Command_HANDLEREQ     = 4;
	public final static int CustComm_Command_CHANGEPASSWORD = 5;
	public final static int CustComm_Command_GETUSERINFO   = 6;
	public final static int CustComm_Command_SETUSERINFO   = 7;
	public final static int CustComm_Command_GETCERTIFICATE = 8;
	public final static int CustComm_Command_PING          = 9;
	public final static int CustComm_Command_GETPOLICIES   = 10;
	/**
	 * SignerSignature sends both its PKCS1 and PKCS1_RAW formats with command 11 and tells them
	 * apart only by DOPADOID: true for PKCS1, false for a raw digest. PKCS7 and ISO9796 each have
	 * their own command.
	 */
	public final static int CustComm_Command_HANDLEREQ_PKCS1       = 11;
	public final static int CustComm_Command_HANDLEREQ_PKCS7       = 12;
	public final static int CustComm_Command_HANDLEREQ_ISO9796       = 13;
	public final static int CustComm_Command_DECRYPT				= 14;
	public final static int CustComm_Command_LOGOFF				= 15;
	public final static int CustComm_Command_GETKEY				= 16;
	public final static int CustComm_Command_ASSIGN_OTP_CARD       = 17;
	public final static int CustComm_Command_CANCEL_OTP_CARDS      = 18;
	public final static int CustComm_Command_REQUEST_OTP_CARD      = 19;
	public final static int CustComm_Command_UPDATE_SMS_OTP        = 20;
	public final static int CustComm_Command_STARTSOSESSION        = 21;
	public final static int CustComm_Command_STARTCLERKSESSION     = 22;
	public final static int CustComm_Command_PUTCERTIFICATE		    = 23;
	public final static int CustComm_Command_UPLOADKEYPAIR         = 24;
    public final static int CustComm_Command_ENABLE_PWD_RECOVERY   = 25;
    public final static int CustComm_Command_UPLOADFPTEMPLATE			= 26;
    public final static int CustComm_Command_GETCACERT							= 27;
	public final static int CustComm_Command_CERTPREREGISTER				= 28;
	public final static int CustComm_Command_CERTGENREQ						= 29;
	public final static int CustComm_Command_CERTIFY								= 30;
	public final static int CustComm_Command_STARTASOSESSION				= 31;

	/**
	 * Attribute tags number the fields inside a command or response, from 1 to 66 without gaps.
	 * Tags 1 to 34 are in alphabetical order of name; from 35 on, the order is not alphabetical.
	 */
	public final static int CustComm_Attribute_ASSIGN           = 1;
	public final static int CustComm_Attribute_CAID  	       	 = 2;
    public final static int CustComm_Attribute_CARDID           = 3;
	public final static int CustComm_Attribute_CERTIFICATE      = 4;
	public final static int CustComm_Attribute_CIPHERTEXT		 = 5;
	public final static int CustComm_Attribute_DOPADOID         = 6;
	public final static int CustComm_Attribute_ENABLE       	 = 7;     
	public final static int CustComm_Attribute_FPTEMPLATE       = 8;
	/**
	 * HASH carries the digest for PKCS1, PKCS1_RAW and ISO9796. For PKCS7 without a digest it
	 * carries the message bytes instead, with ISHASH, tag 11, sent as false.
	 */
	public final static int CustComm_Attribute_HASH      		 = 9;
	public final static int CustComm_Attribute_HASHALGO        = 10;
	public final static int CustComm_Attribute_ISHASH           = 11;
	/**
	 * KEYPAIR is the tag under which SignerKeyPair.pack writes the key pair into every signing
	 * command.
	 */
	public final static int CustComm_Attribute_KEYPAIR          = 12;
	public final static int CustComm_Attribute_KEYSTORE         = 13;
	public final static int CustComm_Attribute_KEYSTOREPASSWORD = 14;
	public final static int CustComm_Attribute_KEYVECTOR        = 15;
	public final static int CustComm_Attribute_MESSAGE          = 16;
	public final static int CustComm_Attribute_NEWPASSWORD      = 17;
	public final static int CustComm_Attribute_OLDPASSWORD      = 18;
	/**
	 * PASSWORD carries the proof-of-possession string passed to each of SignerSignature's four
	 * pack methods.
	 */
	public final static int CustComm_Attribute_PASSWORD         = 19;
	public final static int CustComm_Attribute_PREREGISTRATION  = 20;
	public final static int CustComm_Attribute_PRIVATE          = 21;
	public final static int CustComm_Attribute_PRIVILEGE        = 22;
	public final static int CustComm_Attribute_PRIVILEGEVECTOR  = 23;
	public final static int CustComm_Attribute_PUBLIC           = 24;
	public final static int CustComm_Attribute_REQUEST          = 25;
	public final static int CustComm_Attribute_SESSIONID        = 26;
	public final static int CustComm_Attribute_SESSIONKEY       = 27;
	public final static int CustComm_Attribute_SHORTNAME        = 28;
	public final static int CustComm_Attribute_SIGNALGO         = 29;
	/**
	 * SIGNATURE is the only tag unpackSignResponse accepts before ENDTAG; any other tag makes it
	 * throw SignerException.
	 */
	public final static int CustComm_Attribute_SIGNATURE        = 30;
	public final static int CustComm_Attribute_SUMMARY          = 31;
	public final static int CustComm_Attribute_TBS              = 32;
	public final static int CustComm_Attribute_USERINFO         = 33;
	public final static int CustComm_Attribute_USESMS        	 = 34;
	public final static int CustComm_Attribute_KEYPAIRID        = 35;
	public final static int CustComm_Attribute_EXPIRATIONDATE   = 36;
	public final static int CustComm_Attribute_EXPIRESBY        = 37;
	public final static int CustComm_Attribute_DATEISSUED       = 38;
	public final static int CustComm_Attribute_KEYPOLICY        = 39;
	public final static int CustComm_Attribute_KEYPOLICYDESC    = 40;
	public final static int CustComm_Attribute_AUTHINFO         = 41;
	public final static int CustComm_Attribute_CUSTOMERID       = 42;
	public final static int CustComm_Attribute_POLICYID         = 43;
    /**
     * Tags 44 to 63 carry the same twenty names as the fields of UserInfo.
     */
    public final static int CustComm_Attribute_FIRSTNAME        = 44;
    public final static int CustComm_Attribute_MIDDLENAME       = 45;
    public final static int CustComm_Attribute_SURNAME          = 46;
    public final static int CustComm_Attribute_COMMONNAME       = 47;
    public final static int CustComm_Attribute_ORG              = 48;
    public final static int CustComm_Attribute_ORGUNIT          = 49;
    public final static int CustComm_Attribute_BUSINESSCATEGORY = 50;
    public final static int CustComm_Attribute_TITLE            = 51;
    public final static int CustComm_Attribute_COUNTRY          = 52;
    public final static int CustComm_Attribute_STATE            = 53;
    public final static int CustComm_Attribute_LOCALITY         = 54;
    public final static int CustComm_Attribute_POSTALCODE       = 55;
    public final static int CustComm_Attribute_STREET           = 56;
    public final static int CustComm_Attribute_STREETNO         = 57;
    public final static int CustComm_Attribute_FLOOR            = 58;
    public final static int CustComm_Attribute_MOBILEPHONE1     = 59;
    public final static int CustComm_Attribute_FIXEDPHONE1		 = 60;
    public final static int CustComm_Attribute_MOBILEPHONE2     = 61;
    public final static int CustComm_Attribute_FIXEDPHONE2      = 62;
    public final static int CustComm_Attribute_EMAIL            = 63;
	/**
	 * The last three tags, 64 to 66, describe a public key by algorithm, size and exponent; 66 is
	 * the highest attribute tag.
	 */
	public final static int CustComm_Attribute_PUBKEYALGO       = 64;
	public final static int CustComm_Attribute_PUBKEYSIZE       = 65;
	public final static int CustComm_Attribute_PUBKEYEXP        = 66;
}
