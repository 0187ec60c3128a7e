package com.evvitec.ss.customer;

import java.io.IOException;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Holds one signing request: the message or a caller-supplied digest, the summary, format and hash
 * algorithm, and the signature once a response is unpacked. setKeyPair must be called before
 * packing, because every packCommand method uses _kp.
 */
public class SignerSignature 
{
	
	private byte _message[] = null;
	private String _summary = null;
	private byte _digest[] = null;
	private byte _signature[] = null;
	/**
	 * Digest mode is on by default. Only PKCS7 accepts it switched off; the other formats throw
	 * when packing.
	 */
	private boolean _isHash = true;
	private SIG_FORMAT _format = SIG_FORMAT.PKCS1;
	/**
	 * Default algorithm, kept whenever setHashAlgo receives a name outside its list.
	 */
	private String _hashAlgo = "SHA";
	private SignerKeyPair _kp = null;

	public void setKeyPair(SignerKeyPair kp) 
	{
		_kp = kp;
	}

	public SignerKeyPair getKeyPair()
	{
		return _kp;
	}

	public void setIsDigest(boolean isDigest)
	{
		_isHash = isDigest;
	}

	public void setFormat(SIG_FORMAT format)
	{
		_format = format;
	}

	/**
	 * Accepts the five listed names in any letter case and stores their canonical spelling. Any
	 * other name, including "", leaves the current value unchanged; null throws
	 * NullPointerException.
	 */
	public void setHashAlgo(String algoName)
	{
		if (algoName.equalsIgnoreCase("SHA")) {
			_hashAlgo = "SHA";
		}
		else if (algoName.equalsIgnoreCase("MD4")) {
			_hashAlgo = "MD4";
		}
		else if (algoName.equalsIgnoreCase("MD5")) {
			_hashAlgo = "MD5";
		}
		else if (algoName.equalsIgnoreCase("RIPEMD160")) {
			_hashAlgo = "RIPEMD160";
		}
		else if (algoName.equalsIgnoreCase("MDC2")) {
			_hashAlgo = "MDC2";
		}
	}

    /**
     * packSignCommand compares formats by reference with ==, so callers must pass one of the
     * constants below.
     */
    public static class SIG_FORMAT implements Serializable {
        private String name;
        private SIG_FORMAT(String name) { this.name = name; }
        @Override
        public String toString() { return name; }
        public static final SIG_FORMAT PKCS1 = new SIG_FORMAT("PKCS1");
        public static final SIG_FORMAT PKCS7 = new SIG_FORMAT("PKCS7");
        public static final SIG_FORMAT ISO9796 = new SIG_FORMAT("ISO9796");
        /**
         * The string form is "PKCS1Raw", not the constant name.
         */
        public static final SIG_FORMAT PKCS1_RAW = new SIG_FORMAT("PKCS1Raw");
    }

    /*
     * Creates a new signature request. The passed bytes are treated as a message,
     * except for PKCS1RAW, where they are treated as a message digest and the
     * hash algorithm is ignored.
     *
     * @param message a serialized message or digest
     * @param summary a summary describing the message
     * @param signFormat the signature format
     * @param hashAlgo the algorithm for calculating the message digest
     */
	public SignerSignature(byte[] message, String summary, SIG_FORMAT signFormat, String hashAlgo)
	{
		_summary = summary;
		// A raw digest goes straight to _digest and hashAlgo is not applied. getMessage then
		// returns null and getDigestAlgorithm still reports the default "SHA".
		if (SIG_FORMAT.PKCS1_RAW == signFormat) {
			_digest = message;
			message = null;
		}
		else {
			_message = message;
			setHashAlgo(hashAlgo);
		}

		setFormat(signFormat);
	}

    /*
     * Creates a new signature request. For an overview of the available
     * signature formats, see {@link #SignerSignature(byte[] message, String summary, SIG_FORMAT signFormat, String hashAlgo)}.
     *
     * @param message the message to be signed
     * @param summary a summary describing the message
     * @param signFormat the signature format
     * @param hashAlgo the algorithm for calculating the message digest
     */
    public SignerSignature(String message, String summary, SIG_FORMAT signFormat, String hashAlgo)
    {
        // getBytes uses the platform default charset, so the same string can give different bytes,
        // and therefore different digests, on differently configured machines.
        this(message.getBytes(), summary, signFormat, hashAlgo);
    }

    /*
     * Creates a new signature request, using PKCS#1 format, and SHA for calculating a message digest.
     *
     * @param message the message to be signed
     * @param summary a summary describing the message
     */
    public SignerSignature(String message, String summary)
    {
        // "" matches no algorithm name, so the digest algorithm stays at "SHA".
        this(message, summary, SIG_FORMAT.PKCS1, "");
    }

    /*
     * Creates a new PKCS#1 signature using the passed message digest.
     *
     * @param digest the message digest to be signed
     * @param summary the summary describing the message
     */
    public SignerSignature(byte[] digest, String summary)
    {
        // The raw format ignores the algorithm name, and the bytes are used unchanged as the
        // digest.
        this(digest, summary, SIG_FORMAT.PKCS1_RAW, "");
    }

	/**
	 * Fills _digest by hashing _message with _hashAlgo. It is skipped for PKCS1_RAW, whose digest
	 * came from the caller and must not be hashed again.
	 */
	public void	makeHash() throws SignerException
	{
		if (_format == SIG_FORMAT.PKCS1_RAW)
			return;

		try {
		    // Names such as "MD4" or "MDC2" need an installed provider that offers them. Without
		    // one, SignerException is thrown and _digest keeps its previous value.
		    MessageDigest mD = MessageDigest.getInstance(_hashAlgo); 
		    mD.reset();
		    mD.update(_message);
		    _digest = mD.digest();
		}
		catch (NoSuchAlgorithmException nsae) {
	        throw new SignerException("No provider for algorithm: " + _hashAlgo);
		}	
	}	

	/**
	 * Builds the request for the current format. The digest is computed lazily and only once, so a
	 * digest already present is reused.
	 */
	CommandOutputStream packSignCommand(String pop) throws SignerException
	{  
		if (_isHash && _digest == null) 
			makeHash();

		CommandOutputStream cmdOut;
		try { 
		    if (_format == SIG_FORMAT.PKCS1) 
	        	cmdOut = packCommand_pkcs1(pop);

		    else if (_format == SIG_FORMAT.PKCS1_RAW)
				cmdOut = packCommand_pkcs1raw(pop);

		    else if (_format == SIG_FORMAT.PKCS7) 
		    	cmdOut = packCommand_pkcs7(pop);

		    else if (_format == SIG_FORMAT.ISO9796) 
		    	cmdOut = packCommand_iso9796(pop);
	
		    else        
		    	throw new SignerException("Unknown signature format");
		}
		catch(IOException ioe) {
		    throw new SignerException("Could not create request: " + ioe.getMessage());
		}
		return cmdOut;			
	}

    /**
     * Packs the signer payload for a PKCS#1 signature into a command.
     *
     * @param pop proof of possession
     * @return the packed command
     * @throws SignerException if no message digest is used
     * @throws IOException if packing fails
     */
	CommandOutputStream packCommand_pkcs1(String pop) throws SignerException, IOException
	{
		// PKCS1 signs a digest only, so switching digest mode off makes this format unusable.
		if (!_isHash)
			throw new SignerException("No message digest!");

        CommandOutputStream cmdOut =
            new CommandOutputStream(Tags.CustComm_Command_HANDLEREQ_PKCS1);    
        
	    cmdOut.setTagValue(Tags.CustComm_Attribute_HASH, _digest);
	    // The raw variant uses the same command code. This flag set to true, plus the HASHALGO
	    // tag, is what tells the two apart.
	    cmdOut.setTagValue(Tags.CustComm_Attribute_DOPADOID, true);
	    cmdOut.setTagValue(Tags.CustComm_Attribute_SUMMARY, _summary);
	    // Throws NullPointerException if no key pair was set.
	    _kp.pack(Tags.CustComm_Attribute_KEYPAIR, cmdOut);
	    cmdOut.setTagValue(Tags.CustComm_Attribute_HASHALGO, _hashAlgo);
	    cmdOut.setTagValue(Tags.CustComm_Attribute_PASSWORD, pop);
	    return cmdOut;
	}

    /**
     * Packs the signer payload for an ISO9796 signature into a command.
     *
     * @param pop proof of possession
     * @return the packed command
     * @throws SignerException if no message digest is used
     * @throws IOException if packing fails
     */
	CommandOutputStream packCommand_iso9796(String pop) throws SignerException, IOException
	{
		if (!_isHash) 
			throw new SignerException("No message digest!");

        CommandOutputStream cmdOut =
            new CommandOutputStream(Tags.CustComm_Command_HANDLEREQ_ISO9796);    

	    cmdOut.setTagValue(Tags.CustComm_Attribute_HASH, _digest);
	    cmdOut.setTagValue(Tags.CustComm_Attribute_SUMMARY, _summary);
	    _kp.pack(Tags.CustComm_Attribute_KEYPAIR, cmdOut);
        cmdOut.setTagValue(Tags.CustComm_Attribute_PASSWORD, pop);
        return cmdOut;
	}

    /**
     * Packs the signer payload for a PKCS7 signature into a command.
     *
     * @param pop proof of possession
     * @return the packed command
     * @throws SignerException if a message digest is expected but missing
     * @throws IOException if packing fails
     */
	CommandOutputStream packCommand_pkcs7(String pop) throws SignerException, IOException 
	{    
		// packSignCommand hashes first, so this check only triggers on direct calls.
		if (_isHash && _digest == null)
			throw new SignerException("No message digest!");

		CommandOutputStream cmdOut;    
	    cmdOut = new CommandOutputStream(Tags.CustComm_Command_HANDLEREQ_PKCS7);
	    // With digest mode off, the whole message travels under the HASH tag, and ISHASH false
	    // tells the receiver so.
	    cmdOut.setTagValue(Tags.CustComm_Attribute_HASH, _isHash ? _digest : _message); 
	    cmdOut.setTagValue(Tags.CustComm_Attribute_ISHASH, _isHash);
	    cmdOut.setTagValue(Tags.CustComm_Attribute_SUMMARY, _summary);
	    _kp.pack(Tags.CustComm_Attribute_KEYPAIR, cmdOut);
	    cmdOut.setTagValue(Tags.CustComm_Attribute_HASHALGO, _hashAlgo);
	    cmdOut.setTagValue(Tags.CustComm_Attribute_PASSWORD, pop);
	    return cmdOut;
	}

    /**
     * Packs a PKCS#1 payload given as a message digest into a command. 
     *
     * @param pop proof of possession
     * @return the packed command
     * @throws SignerException if no message digest is used
     * @throws IOException if packing fails
     */
	CommandOutputStream packCommand_pkcs1raw(String pop) throws SignerException, IOException  
    {
		if (!_isHash) 
			throw new SignerException("No message digest!");

        CommandOutputStream cmdOut =
            new CommandOutputStream(Tags.CustComm_Command_HANDLEREQ_PKCS1);
	    cmdOut.setTagValue(Tags.CustComm_Attribute_HASH, _digest);
	    // The flag is false here and no HASHALGO tag is sent, because the algorithm behind a
	    // caller-supplied digest is not known to this class.
	    cmdOut.setTagValue(Tags.CustComm_Attribute_DOPADOID, false);
	    cmdOut.setTagValue(Tags.CustComm_Attribute_SUMMARY, _summary);
	    _kp.pack(Tags.CustComm_Attribute_KEYPAIR, cmdOut);
	    cmdOut.setTagValue(Tags.CustComm_Attribute_PASSWORD, pop);
	    return cmdOut;
	}

	/**
	 * Reads tags until ENDTAG. Only SIGNATURE is accepted, and a repeated one replaces the earlier
	 * value. Any other tag aborts with SignerException. The text of an IOException is not passed
	 * on.
	 */
	void unpackSignResponse(ResponseInputStream respIn) throws SignerException
	{
		try {
	        int tag = 0;
	        while (Tags.CustComm_Tag_ENDTAG != (tag = respIn.readTag())) {
                switch(tag) {
                    case Tags.CustComm_Attribute_SIGNATURE :
	    	            _signature = respIn.readByteArray();
	                    break;
        	        default:
                	    throw new SignerException("Unknown tag encountered when unpacking");
	            }
	        }
	    }
	    catch(IOException ioe) {
	        throw new SignerException("Could not unpack response");
	    }
	}

	/**
	 * Returns a copy of the signature, or null if none has been received
	 *
	 * @return the signature
	 */
	public byte[] getSignature()
	{
		// Returns a copy, so callers cannot alter the stored signature.
		byte retval[] = null;
		if (_signature != null) {
			retval = new byte[_signature.length];
			System.arraycopy(_signature, 0, retval, 0, _signature.length);
		}
		return retval;
	}

	public byte[] getMessage()
	{
		// Null for PKCS1_RAW requests, which never store the message.
		if (_message == null)
			return null;

		byte retval[] = new byte[_message.length];
		for (int i = 0; i < retval.length; i++)
			retval[i] = _message[i];
		
		return retval;
	}

	public String getSummary()
	{
		return _summary;
	}

	public SIG_FORMAT getFormat()
	{
		return _format;
	}
	
	public String getDigestAlgorithm()
	{
		return _hashAlgo;
	}

	/**
	 * Null until a digest exists, that is, before makeHash or packSignCommand has run. With digest
	 * mode off, outside the raw format, it stays null.
	 */
	public byte[] getHash()
	{
		byte[] retval = null;

		if (_digest != null) {
			retval = new byte[_digest.length];
			System.arraycopy(_digest, 0, retval, 0, _digest.length);
		}			

		return retval;
	}

	public boolean isMessageDigest()
	{
		return _isHash;
	}
}
