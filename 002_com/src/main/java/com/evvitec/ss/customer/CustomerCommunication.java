package com.evvitec.ss.customer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

/**
 *
 * Serves as an interface for <code>CustomerCommand</code> classes.
 * <code>CustomerCommands</code> need an instance of this class so they can make use of the <code>send()</code> method
 * which communicates with the Signature Server. This class can be a convenient base class for an application
 * when the input and output streams are given.
 *
 *
 */
public class CustomerCommunication
{
	
	protected InputOutputStream inout;
	protected AuthUtils authUtils= new AuthUtils();
	protected int authStep=0;
	protected byte[] cnonce;
	protected byte[] snonce;
	protected byte[] challenge;
	protected boolean encResult;
	protected boolean isSessionKey;
	protected byte[] sessionKeys;
	protected int daysUntilPasswordExpires;
	protected int customerRole;
    protected boolean sendOTPCardID;
    protected String otpCardID;
    protected SecureRandom _random= new SecureRandom();

    public void seedRandomGenerator(byte[] seed) {
        _random.setSeed(seed);
    }
	
	/**
	* Returns the number of days until the password expires.
	* @return the number of days until the password expires.
	*/
	public int getDaysUntilPasswordExpires() {
		return daysUntilPasswordExpires;
	}
	
	/**
	* Parameters serialised with requests and deserialised from the server's responses.
    */
	public ParameterManager params;
	protected CustomerCommunication() {
		params= new ParameterManager();
	}
	
	public static final int MAX_PWD_LENGTH=40;
	private byte[] state_password= new byte[MAX_PWD_LENGTH];
	private byte[] state_prf= new byte[AuthUtils.getStateLength()];
	private boolean isProtected=false;
	private byte[] salt=null;
	private byte[] seed=null;

	/**
    This method protects all of the crypto state of the user logged on. After
    this method is called crypto state cannot be exported or accessed 
    without the <code>unLockCode</code>.  Crypto state includes password, pseudo random function state
    and session identification data. If already protected then this method throws an exception.
    */
	public void protect(String unLockCode) throws ProtectionException {
		// Only allowed while authStep is 3, that is after the challenge is answered and before the
		// first send(), which moves authStep to 4.
		if (authStep!=3) throw new ProtectionException("Logon must be complete before protecting the state");
		if (isProtected) throw new ProtectionException("Already protected");
		// The password is read with a null code because it is still plain here; both items are
		// then encrypted under the unlock code before the live PRF state is destroyed.
		setPassword(getPassword(null), unLockCode);
		setPrfState(authUtils.getState(), unLockCode);
		authUtils.destroyState();
		isProtected=true;
	}
	
	/**
    Changes the unlock code used to protect the crypto state. This method
    throws an exception if the crypto state is not protected.
    */
	public void changeUnlockCode(String oldUnlockCode, String newUnlockCode) throws ProtectionException {
		if (!isProtected) throw new ProtectionException("Not protected.");
		// Each item is decrypted with the old code and re-encrypted with the new one. A wrong old
		// code cannot be detected here and yields garbage. The PRF state is read first, as
		// setPassword re-stores it under a fresh salt.
		byte[] prf= getPrfState(oldUnlockCode);
		setPassword(getPassword(oldUnlockCode), newUnlockCode);
		setPrfState(prf, newUnlockCode);
	}
	
	/**
	* Returns the encrypted crypto state of this user. This method will throw
	* an exception if the crypto state is not already protected.
	 */
	public byte[] exportState() throws ProtectionException, IOException {
        return exportState(null);
	}
		
	/**
	* Returns the encrypted crypto state of this user.
	* This can be serialised and then re-instantiated for later use.
	* This  will throw an exception if the <code>unLockCode</code> is not supplied and the crypto 
	* state is not already protected.
     */
	public synchronized byte[] exportState(String unLockCode) throws ProtectionException, IOException {
		// An unprotected state is protected first, so the exported bytes never hold the plain
		// password or PRF state.
		if (!isProtected) {
			if (unLockCode==null) throw new ProtectionException("Not protected");
			protect(unLockCode);
		}
		// The field order here must match importState() exactly; each array is written with its
		// own length prefix.
		ByteArrayOutputStream byteOut= new ByteArrayOutputStream();
		Utils.writeByteArray(state_password, byteOut);
		Utils.writeByteArray(state_prf, byteOut);
		Utils.writeByteArray(salt, byteOut);
		Utils.writeInt(daysUntilPasswordExpires, byteOut);
		Utils.writeInt(encResult?1:0, byteOut);
		Utils.writeInt(authUtils.getSessionID(), byteOut);
		Utils.writeByteArray(inout.getSessionID(), byteOut);
		return byteOut.toByteArray();

	}
	

	
	/**
	This method imports a crypto state which was previously exported.
	*/
	public synchronized void importState(byte[] state) throws IOException {
		// The result is a logged-on but protected session: authStep is 3 and the PRF state stays
		// encrypted until send() is given the unlock code.
		authUtils=new AuthUtils();
		authStep=3;
		cnonce=null;snonce=null;
		isSessionKey=false;
		sessionKeys=null;
		ByteArrayInputStream byteIn= new ByteArrayInputStream(state);
		// Read in the same order exportState() writes.
		state_password= Utils.readByteArray(byteIn);
		state_prf= Utils.readByteArray(byteIn);
		salt= Utils.readByteArray(byteIn);
		daysUntilPasswordExpires= Utils.readInt(byteIn);
		encResult= (Utils.readInt(byteIn)==1);
		authUtils.setSessionID(Utils.readInt(byteIn));
		inout.setSessionID(Utils.readByteArray(byteIn));
		isProtected=true;
	}
	
	/**
	* Returns the password. If the state is protected then the <code>unLockCode</code> must be supplied.
	 */
	public String getPassword(String unLockCode) throws ProtectionException {
		byte[] password= new byte[state_password.length];
		System.arraycopy(state_password,0,password,0,state_password.length);
		if (unLockCode!=null) {
			// Encryption is an XOR keystream, so decrypting a copy leaves the stored bytes
			// unchanged.
			decrypt(password, unLockCode, 0);
		}
		for (int i=0;i<state_password.length;i++) {
			if (password[i]==0) return new String(password,0,i);
		}
		throw new ProtectionException("Password not initialised");
	}

	private void setPassword(String newPassword) {
        try {
            setPassword(newPassword, null);
        } catch (ProtectionException e) {
            e.printStackTrace();  
        }
    }
	
	protected void setPassword(String newPassword, String unLockCode) throws ProtectionException {

		// Clearing first leaves the zero terminator after a shorter password. A password longer
		// than MAX_PWD_LENGTH bytes makes arraycopy throw.
		clear(state_password);
		byte[] passwordBytes= newPassword.getBytes();
		System.arraycopy(passwordBytes,0, state_password,0,passwordBytes.length);
		if (unLockCode!=null) {
			encrypt(state_password, unLockCode, 0);
		}
		// The PRF state is re-stored under the same unlock code so both items stay encrypted with
		// one code.
		if (isProtected) {
			setPrfState(getPrfState(unLockCode), unLockCode);
		}
	}
	
	private byte[] getPrfState(String unLockCode) throws ProtectionException {
		if (unLockCode==null) throw new ProtectionException("An unlockcode must be provided to get the state");
		byte[] state= new byte[state_prf.length];
		System.arraycopy(state_prf, 0, state, 0, state_prf.length);
		// The keystream offset is the password buffer length, 40. The PRF state therefore uses
		// keystream bytes from 40 onward and never reuses the bytes that cover the password at
		// offset 0.
		decrypt(state, unLockCode, state_password.length);
		return state;
	}
	
	private void setPrfState(byte[] state, String unLockCode) throws ProtectionException {
		if (unLockCode==null) throw new ProtectionException("An unlockcode must be provided to store the state");
		if (state.length!=state_prf.length) throw new ProtectionException("Invalid state length");
		// Each store draws a fresh salt and re-encrypts the password under it, so no keystream
		// is used twice.
		decrypt(state_password, unLockCode, 0);
		_random.nextBytes(salt);
		encrypt(state_password, unLockCode, 0);
		System.arraycopy(state, 0, state_prf,0, state_prf.length);
		encrypt(state_prf, unLockCode, state_password.length);
	}

	/**
	 * The key is the hash of the unlock code; the salt is cnonce XOR snonce from logon until
	 * setPrfState draws a fresh one. The first start keystream bytes are discarded so different
	 * fields use disjoint keystream. Applying this twice with the same arguments restores the
	 * input, so decrypt is the same operation.
	 */
	private void encrypt(byte[] toEncrypt, String unlockCode, int start) throws ProtectionException {
		if (salt==null) throw new ProtectionException("Salt not initialised");
		try {
			byte[] key=AuthUtils.hash(unlockCode.getBytes());
			AuthUtils auth= new AuthUtils(key, salt);
			auth.PRF(start);
			AuthUtils.xor(toEncrypt, auth.PRF(toEncrypt.length),toEncrypt);
		}
		catch (CustCommException e) {
			throw new ProtectionException("Unable to encrypt: "+e.getMessage()); 
		}
	}
	
	private void decrypt(byte[] toDecrypt, String unlockCode, int start) throws ProtectionException {
		if (salt==null) throw new ProtectionException("Salt not initialised");
		try {
			byte[] key=AuthUtils.hash(unlockCode.getBytes());
			AuthUtils auth= new AuthUtils(key, salt);
			auth.PRF(start);
			AuthUtils.xor(toDecrypt, auth.PRF(toDecrypt.length),toDecrypt);
		}
		catch (CustCommException e) {
			throw new ProtectionException("Unable to encrypt: "+e.getMessage()); 
		}
	}
	
	
	private void clear(byte[] toPurge) {
		for (int i=0;i<toPurge.length;i++) toPurge[i]=0;
	}
	
	/**
	 * Reads <code>size</code> bytes of a server response into a new array, leaving <code>offset</code>
	 * zero bytes in front of them. The buffer grows as data arrives rather than being allocated
	 * from the announced length. Returns <code>null</code> if the stream ends early.
	 */
	private byte[] readResponse(int offset, int size) throws IOException {
		// A negative size can come from a length whose top bit is set.
		if (size<0) throw new IOException("Invalid response length: "+size);
		ByteArrayOutputStream buffer= new ByteArrayOutputStream(offset+Math.min(size, 8192));
		buffer.write(new byte[offset]);
		byte[] chunk= new byte[Math.min(size, 8192)];
		int remaining=size;
		while (remaining>0) {
			int n=Math.min(remaining, chunk.length);
			// A short read counts as end of stream, so the caller sees null, not a partial
			// response.
			if (inout.read(chunk,0,n)!=n) return null;
			buffer.write(chunk,0,n);
			remaining-=n;
		}
		return buffer.toByteArray();
	}
	
	
	
	/** Pass the <code>InputOutputStream</code> used to communicate with the server.
	 The <code>initiateProtocol</code> method will be called to prepare for logon.
	 */
	public synchronized void initialise(InputOutputStream io) {
		// Reconnecting discards any previous logon and crypto state.
		if (isInitialised()) reset();
		inout=io;
		initiateProtocol();
	}
		
	/**
     Creates a new <code>InputOutputStream</code> from the two specified <code>InputStream</code> and <code>OutputStream</code>
     objects.
     * @see com.evvitec.ss.customer.InputOutputStream
     */
	public synchronized void initialise(InputStream in, OutputStream out) {
		initialise(new InputOutputStream(in,out));
	}
	
	/**
    Indicates whether this <code>CustomerCommunication</code> is ready to 
    send a message.
    */
	public synchronized boolean isInitialised() {
		return inout!=null;
	}
	
	/**
    Indicates if this <code>CustomerCommunication</code> has completed the logon protocol 
    and is able to send authenticated commands to Signature Server.
    */
	public boolean isLoggedOn() {
		// Step 3 means the challenge is answered; step 4 means at least one command has been sent.
		return (authStep==4 || authStep==3);
	}
	
	/**
    Tells this <code>CustomerCommunication</code> to forget all state relating to the current logon
    and also to discard the current connection.
     */
	public synchronized void reset() {
		inout=null;
		initiateProtocol();
	}
	
	/**
    This method will be called to prepare for logon, and should reset
     the state for a new user.
     */
	public void initiateProtocol() {
		// authStep values: 0 idle, 1 logon request sent, 2 logon response processed, 3 challenge
		// answered, 4 commands sent.
		authStep=0;
		sessionKeys=new byte[0];
		isSessionKey=false;
        sendOTPCardID=false;
		authUtils.destroyState();
		clear(state_password);
		clear(state_prf);
		salt=null;
		isProtected=false;
	}

	protected synchronized void incAuthStep() {
		authStep++;
	}
	
	/**
	* Sends a command to the Signature Server.
	* This method will also update <code>params</code> if it receives parameters in the response.
	* This method should only be called once the user has completed logging on (<code>isLoggedOn()</code>
	* returns <code>true</code>).
	* @param command the bytes to send to the Signature Server
	* @return the bytes that Signature Server responded
	* @throws IOException if there was an error talking to the server
	* @throws ProtectionException if the unlock code does not match the protection of the state
	* @throws CustCommException if there was any other error
	 */
	public synchronized byte[] send(byte[] command, String unLockCode) throws IOException, ProtectionException, CustCommException {
		// The first command completes the protocol by moving from step 3 to 4.
		if (authStep==3) incAuthStep();
		if (authStep!=4) throw new CustCommException("Authentication protocol did not finish correctly");
		// An unlock code must be given exactly when the state is protected, and never otherwise.
		if (isProtected==(unLockCode==null)) throw new ProtectionException("The state is "+(isProtected?"":"NOT ")+"protected");
        // The PRF state is decrypted into authUtils only for the duration of this call.
        if (isProtected) authUtils.setState(getPrfState(unLockCode));
		if (isSessionKey) {
			// The seed derived when the challenge was answered is mixed in once, before the
			// session keys are sent.
			authUtils.perturb(seed);
		}
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		// Request layout: a 0 byte, the session ID, an optional tag 12 with the pending session
		// keys (sent only once), tag 8 with the encrypted command, and an optional tag 20 with
		// parameters.
		byteOut.write(0);
		Utils.writeInt(authUtils.getSessionID(),byteOut);
		if (isSessionKey) {
            byteOut.write((byte)12);
			byteOut.write(sessionKeys);
			sessionKeys=null;
			isSessionKey=false;
		}
        byteOut.write(8);
		Utils.writeByteArray(authUtils.encrypt(command),byteOut);
		if (params.hasRequest()) {
			byteOut.write(20);
			params.serialiseRequest(byteOut);
		}
		byteOut.close();
		// The frame is prefixed by its length as an int.
		inout.writeInt(byteOut.size());
		inout.write(byteOut.toByteArray());
		
		int size = inout.readInt();
		byte[] resultInput= readResponse(0, size);
		if (resultInput==null) throw new IOException("Reached end-of-stream");
		// A set high bit in the first response byte tells the client to drop its logon state. The
		// bit is cleared before parsing, and the result is then neither decrypted nor followed by
		// parameters.
		boolean updatePerturb=((resultInput[0]&128)!=0);
		if (updatePerturb) {
			resultInput[0] &= ~128;
			initiateProtocol();
		}
		InputStream byteIn= new ByteArrayInputStream(resultInput);
		byte[] result= Utils.readByteArray(byteIn);
		if (!updatePerturb) {
			if (encResult) {				
				result= authUtils.decrypt(result);
			}
			if (byteIn.available()>0) {
                if (byteIn.read()!=20) missingTag((byte)20);
				params.deserialiseParameters(byteIn);
			}
		}
		// initiateProtocol() clears isProtected, so after a reset no state is re-stored.
		if (isProtected) {
            // The advanced PRF state is re-encrypted so the next call continues from it.
            setPrfState(authUtils.getState(), unLockCode);
			authUtils.destroyState();
		}
		inout.commandDone();
		return result;
	}
	
	private void missingTag(byte tag) throws CustCommException {
		throw new CustCommException("Missing tag "+tag+" in server's response");
	}
	
	synchronized byte[] sendAnonymous(byte[] command, String securityDomain) throws IOException, CustCommException {
		ByteArrayOutputStream byteOut= new ByteArrayOutputStream();
        byteOut.write(17);
		byteOut.write(3);
		byteOut.write(0);
		byteOut.write(0);
		byteOut.write(0);
        // An empty security domain is treated like null, and tag 1 is omitted.
        if (securityDomain==null || securityDomain.length()==0) securityDomain= null;
		if (securityDomain!=null) {
            byteOut.write(1);
            Utils.writeString(securityDomain, byteOut);
		}
        byteOut.write(15);
		byteOut.write(command);
		if (params.hasRequest()) {
			byteOut.write(20);
			params.serialiseRequest(byteOut);
		}
		byteOut.close();
		int size = byteOut.size();
		// The top bit of the length marks the request as anonymous. It needs no session or PRF
		// state, so any authStep is accepted.
		size |= 0x80000000;	//set anonymous bit
		inout.writeInt(size);
		inout.write(byteOut.toByteArray());
		size= inout.readInt();
		byte[] resultInput= readResponse(0, size);
		if (resultInput==null) throw new CustCommException("Unexpected end of stream reached");
		InputStream byteIn= new ByteArrayInputStream(resultInput);
        if (byteIn.read()!=17) missingTag((byte)17);
		int[] expVersion= {3,0,0,0};
		int[] version= new int[expVersion.length];
		for (int i=0;i<expVersion.length;i++) {
			version[i]=byteIn.read();
		}
		// Only the major version is checked; the other three bytes appear only in the error text.
		if (version[0]!=3) {
			String ver_str="Unknown version: "+version[0];
			for (int i=1;i<expVersion.length;i++) {
				ver_str+="."+version[i];
			}
			throw new CustCommException(ver_str);
		}
		byte[] result= Utils.readByteArray(byteIn);
		if (byteIn.available()>0) {
            if (byteIn.read()!=20) missingTag((byte)20);
			params.deserialiseParameters(byteIn);
		}
		inout.commandDone();
		return result;
	}
	
	
	//Only guaranteed if all characters are from 7-bit ascii set, otherwise translation may break.
	String send(String command, String unLockCode) throws IOException, CustCommException, ProtectionException {
		byte[] inputBytes = Utils.toByteArray(command,false);
		byte[] outputBytes= send(inputBytes, unLockCode);
		char[] outputString= new char[outputBytes.length];
		for (int i=0;i<outputString.length;i++) {
			outputString[i]=(char)outputBytes[i];
			outputString[i]&=255;
		}
		return new String(outputString);
	}
	
    public void setOTPCard(String serialNumber) {
        otpCardID=serialNumber;
        sendOTPCardID=true;
    }
 
	
	/**
	 * Logs on the user with the given protocol.
	 * @param username a username
	 * @param password a password
	 * @param protocol the protocol to use
	 * @throws IOException if there was an error talking to the server
	 * @throws CustCommException if there was any other error
	 * @throws BadPasswordException if the password was incorrect
	 * @throws SuspendedException if the user is suspended
	 */

	
	public synchronized void logOn(String username, String password, int protocol) throws IOException, CustCommException, BadPasswordException, SuspendedException {
		logOn(username, password, Utils.toByteArray(protocol));
	}
	
	/**
	 * Logs on the user with the protocols specified as a 4 byte array.
	 * @param username a username
	 * @param password a password
	 * @param protocol the protocol to use
	 * @throws IOException if there was an error talking to the server
	 * @throws CustCommException if there was any other error
	 * @throws BadPasswordException if the password was incorrect
	 * @throws SuspendedException if the user is suspended
	 */

	public synchronized void logOn(String username, String password, byte[] protocol) throws IOException, CustCommException, BadPasswordException, SuspendedException {
		if (password==null) password="";
		if (authStep!=0) throw new CustCommException("A user was already logged on");
		setPassword(password);
		if (protocol.length!=4) throw new CustCommException("Protocol specification must be 4 bytes long.");
		if (!isInitialised()) throw new CustCommException("Not connected to Signature Server.");
		setState(protocol);
		
        byte [] pool = new byte[128] ;
        // 128 random bytes are hashed into the client nonce.
        _random.nextBytes(pool); 
        
        cnonce = AuthUtils.hash(pool);
        
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        
        byteOut.write(17); 
        byteOut.write(3); 
        byteOut.write(0);
        byteOut.write(0); 
        byteOut.write(0); 

        byteOut.write(1);
        Utils.writeString(username,byteOut);

        byteOut.write(2);
        Utils.writeByteArray(cnonce ,byteOut);

        byteOut.write(19);
        byteOut.write(CalculatePOP(username,password));
		
		if (sendOTPCardID) {
            byteOut.write(9);
            Utils.writeString(otpCardID,byteOut);
			// The card ID accompanies only the next logon.
			sendOTPCardID=false;
		}
		
		byteOut.write(3);
		byteOut.write(protocol);
		byteOut.close();
		
		byte[] outputStreamBytes= byteOut.toByteArray();
		//Send the packet prefixed with its length
		byteOut= new ByteArrayOutputStream();
		// The framed bytes, including the length prefix, are kept in output because they key
		// authUtils.init() below.
		Utils.writeByteArray(outputStreamBytes, byteOut);
		byteOut.close();
		byte[] output= byteOut.toByteArray();
		
		inout.write(output);
		
		incAuthStep();	//move to step 1
		
		int size = inout.readInt();
		
		byte[] resultInput= readResponse(4, size);
		if (resultInput==null) throw new CustCommException("Unexpected end of stream reached");
        // The length prefix is restored big-endian in front of the body so perturb() later covers
        // the response exactly as framed on the wire.
        resultInput[0] = (byte)((size >>> 24) & 0xFF);
        resultInput[1] = (byte)((size >>> 16) & 0xFF);
        resultInput[2] = (byte)((size >>>  8) & 0xFF);
        resultInput[3] = (byte)((size) & 0xFF);
			
		inout.commandDone();
		
		InputOutputStream byteIn= new InputOutputStream(new ByteArrayInputStream(resultInput), null);		
		byteIn.skip(4); //skip the length prefix
		if (byteIn.read()!=17) missingTag((byte)17);
		int[] expVersion= {3,0,0,0};
		int[] version= new int[expVersion.length];
		for (int i=0;i<expVersion.length;i++) {
			version[i]=byteIn.read();
		}
		if (version[0]!=3) {
			String ver_str="Unknown version: "+version[0];
			for (int i=1;i<expVersion.length;i++) {
				ver_str+="."+version[i];
			}
			throw new CustCommException(ver_str);
		}
        if (byteIn.read()!=18) missingTag((byte)18);
		int resultCode= byteIn.readInt();
		// On failure the server still sends tag 20 parameters. They are read first because result
		// code 9 takes the client IP from them.
		if (resultCode!=0) {
            if (byteIn.read()!=20) missingTag((byte)20);
			params.deserialiseParameters(byteIn.in);
		}
        if (resultCode==1) {
			// A failed logon returns to step 0 so logOn() may be retried.
			authStep=0;
			throw new BadPasswordException("Incorrect password");
		}
        else if (resultCode==2) {
			authStep=0;
			throw new SuspendedException("The user is suspended");
		}
        else if (resultCode==9) {
			authStep=0;
			int ip=0;
			Object o= params.get(Tags.CustComm_Parameter_ClientIP);
			if (o!=null && o instanceof Integer) {
				ip= ((Integer)o).intValue();
			}
			throw new IllegalHostException("The user cannot connect from that host", ip);
		}
		else if (resultCode!=0) {
			authStep=0;
			throw new CustCommException("Unexpected status code from server: "+resultCode);
		}
        if (byteIn.read()!=4) missingTag((byte)4);
		int returnedProtocol= byteIn.readInt();
		authUtils.setSessionID(returnedProtocol);
        if (byteIn.read()!=5) missingTag((byte)5);
		// The server nonce is always 20 bytes.
		snonce= new byte[20];
		if (byteIn.read(snonce)!=snonce.length) throw new CustCommException("Unexpected end of stream reached");
		// The first salt for state protection is cnonce XOR snonce, so it is unique to this logon.
		salt= new byte[cnonce.length];
		byte[] primarySalt= new byte[cnonce.length];
		System.arraycopy(cnonce,0,primarySalt, 0, cnonce.length);
		AuthUtils.xor(primarySalt,snonce,salt);
        if (byteIn.read()!=6) missingTag((byte)6);
		// The value in tag 6 is read only to advance the stream.
		byteIn.readString();
        if (byteIn.read()!=13) missingTag((byte)13);
		daysUntilPasswordExpires= byteIn.readInt();
        if (byteIn.read()!=14) missingTag((byte)14);
		customerRole= byteIn.readInt();
        if (byteIn.read()!=7) missingTag((byte)7);
		int challengeLength= byteIn.readInt();
		// The challenge cannot be longer than the whole response, which bounds the allocation.
		if (challengeLength<0 || challengeLength>resultInput.length) throw new CustCommException("Invalid challenge length: "+challengeLength);
		challenge= new byte[challengeLength];
		if (challengeLength>0) {
			if (byteIn.read(challenge)!=challenge.length) throw new CustCommException("Unexpected end of stream reached");
		}
        if (byteIn.read()!=20) missingTag((byte)20);
		params.deserialiseParameters(byteIn.in);
		// The session key is the hash of username followed by password. It is initialised with the
		// request frame, then perturbed with the response frame, so both sides of the exchange
		// affect it.
		byte[] hashed_arr= AuthUtils.concat(Utils.toByteArray(username,false),Utils.toByteArray(password,false));
		byte[] key=AuthUtils.hash(hashed_arr);
		authUtils.init(key, output);
		authUtils.perturb(resultInput);
        incAuthStep();
		
	}
	
    /**calculate the proof of possession byte, which depends on user name, password
    and cnonce.
     */
    private byte CalculatePOP(String name, String pass) throws CustCommException {
        byte[] b0=AuthUtils.hash(AuthUtils.concat(name.getBytes(),pass.getBytes()));  
        byte[] b1=new byte[1+cnonce.length];
        
        b1[0]=b0[0];
        System.arraycopy(cnonce,0,b1,1,cnonce.length); 
        
        byte[] b2=AuthUtils.hash(b1);
        return b2[0];
    }
    
	public byte[] getChallenge() throws CustCommException {
		// The challenge is available from step 2 onward, once the logon response has been parsed.
		if (authStep<2) throw new CustCommException("Challenge not received yet");
		return challenge;
	}
	
	public int getRole() {
		return customerRole;
	}
	
	protected void setState(byte[] state) {
		// The high bit of the fourth protocol byte selects encrypted responses. For example,
		// {0,0,0,0x80} sets encResult.
		encResult=((state[3]&128)!=0);
	}
	
	/**
	 * Answers the challenge received during logon.
	 * Throws an exception if it is called before a challenge is received.
	 * @param response the response to the challenge.
	 * @throws CustCommException if there was an error
	 */
	public void answerChallenge(byte[] response) throws CustCommException {
		if (authStep==2) incAuthStep();
		if (authStep!=3) throw new CustCommException("Challenge must be answered in accordance with protocol");
		authUtils.perturb(response);
		// The seed is used in send() only when a session-key answer set isSessionKey.
		seed=authUtils.PRF();
	}

	/**
	 * Answers the challenge received during logon with a Digipass response.
	 * Throws an exception if it is called before a challenge is received.
	 * @param challengeInput the response to the challenge.
	 * @throws CustCommException if there was an error
	 */
	public void answerDigipassChallenge(byte[] challengeInput) throws CustCommException, IOException {
		if (authStep==2) incAuthStep();
		if (authStep!=3) throw new CustCommException("Challenge must be answered in accordance with protocol");
		ByteArrayOutputStream byteOut= new ByteArrayOutputStream();
		seed=authUtils.getDigipassTarget(challengeInput,byteOut,authUtils.PRF());
		// Targets accumulate until the first send() transmits them under tag 12 and clears them.
		sessionKeys=AuthUtils.concat(sessionKeys,byteOut.toByteArray());
		isSessionKey=true;
		AuthUtils.printByteArray("target",byteOut.toByteArray());
	}

	/**
	 * Answers the challenge received during logon with a TOTP response.
	 * Throws an exception if it is called before a challenge is received.
	 * @param challengeInput the response to the challenge.
	 * @throws CustCommException if there was an error
	 */
	public void answerTotpChallenge(byte[] challengeInput) throws CustCommException, IOException {
		if (authStep==2) incAuthStep();
		if (authStep!=3) throw new CustCommException("Challenge must be answered in accordance with protocol");
		ByteArrayOutputStream byteOut= new ByteArrayOutputStream();
		seed=authUtils.getTotpTarget(challengeInput,byteOut,authUtils.PRF());
		sessionKeys=AuthUtils.concat(sessionKeys,byteOut.toByteArray());
		isSessionKey=true;
		AuthUtils.printByteArray("target",byteOut.toByteArray());
	}
	
	public void answerChallenge(String response) throws CustCommException {
		if (response==null) response="";
		answerChallenge(Utils.toByteArray(response,false));		
	}
	
	public void answerDigipassChallenge(String response) throws CustCommException, IOException {
		answerDigipassChallenge(Utils.toByteArray(response,false));		
	}

	public void answerTotpChallenge(String response) throws CustCommException, IOException {
		answerTotpChallenge(Utils.toByteArray(response,false));		
	}
	
	public void answerFingerPrintChallenge(byte[] userInput) throws CustCommException, IOException {
		if (authStep==2) incAuthStep();
		if (authStep!=3) throw new CustCommException("Challenge must be answered in accordance with protocol");
		ByteArrayOutputStream byteOut= new ByteArrayOutputStream();
		seed=authUtils.getFingerPrintTarget(userInput,byteOut,authUtils.PRF());
		sessionKeys=AuthUtils.concat(sessionKeys,byteOut.toByteArray());
		isSessionKey=true;
		AuthUtils.printByteArray("target",byteOut.toByteArray());
	}
	
	/**
     True if user credential (password and crypto state) is protected 
     False if the credential is not protected
    */    
    public boolean isProtected() {
    	return isProtected;
    }
    
    protected void errorHandle(ResponseInputStream clipin) throws ServerErrorException {
        int e=clipin.getErrorCode();
        if (e!=0) 
        	ServerErrorException.throwServerException(e,clipin.getErrorString());                    
    }

    public void changePassword(String newPassword, String unlockCode) 
        throws IOException, CustCommException, ProtectionException, ServerErrorException {
        
        CommandOutputStream clipout= new CommandOutputStream(5);

        // Tag 18 carries the current password and tag 17 the new one, in command 5.
        clipout.setTagValue(18,getPassword(unlockCode));
        clipout.setTagValue(17,newPassword);

        clipout.close();

        byte resp[]=send(clipout.toByteArray(),unlockCode);

        ResponseInputStream clipin= new ResponseInputStream(resp);
        errorHandle(clipin);
        
        // The local password changes only after errorHandle() finds no server error.
        setPassword(newPassword,unlockCode);      
    }

}
