package com.evvitec.signer.sdk.user;

import com.evvitec.common.utils.FileUtils;
import com.evvitec.common.utils.Hex;
import com.evvitec.signer.api.common.authenticator.RSAKeyWithIdSimple;
import com.evvitec.signer.api.user.KeyEntry;
import com.evvitec.signer.api.user.PolicyEntry;
import com.evvitec.signer.api.user.errors.UserErrorCodes;
import com.evvitec.signer.api.user.message.AnonCommand;
import com.evvitec.signer.api.user.message.AnonCommandType;
import com.evvitec.signer.api.user.message.AnonResponse;
import com.evvitec.signer.api.user.message.MainCommand;
import com.evvitec.signer.api.user.message.MainResponse;
import com.evvitec.signer.api.user.message.SRPCommand;
import com.evvitec.signer.api.user.message.SRPResponse;
import com.evvitec.signer.api.user.message.UserCommand;
import com.evvitec.signer.api.user.message.UserCommandType;
import com.evvitec.signer.api.user.message.UserResponse;
import com.evvitec.signer.api.user.protocol.UserProtocol;
import com.evvitec.signer.common.exceptions.SignerException;
import com.evvitec.signer.common.protocol.Response;
import com.evvitec.signer.sdk.user.crypto.BlindSignatures;
import com.evvitec.signer.sdk.user.crypto.ClientSrp;
import com.evvitec.signer.sdk.user.crypto.DecryptFailedException;
import com.evvitec.signer.sdk.user.crypto.KeyStateHandler;
import com.evvitec.signer.sdk.user.crypto.UserProtocolResponseTag;
import com.evvitec.signer.sdk.user.utils.AuthenticationToken;
import com.evvitec.signer.sdk.user.utils.AuthenticatorUtils;
import com.evvitec.signer.sdk.user.utils.EncryptedCommand;
import com.evvitec.signer.sdk.user.utils.EncryptedResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import static com.evvitec.signer.sdk.user.crypto.UserProtocolCommandTag.AUTHENTICATOR_CTK_ID;
import static com.evvitec.signer.sdk.user.crypto.UserProtocolCommandTag.CERTIFICATE;
import static com.evvitec.signer.sdk.user.crypto.UserProtocolCommandTag.CERTIFICATE_DISPLAY_TEXT;
import static com.evvitec.signer.sdk.user.crypto.UserProtocolCommandTag.EXPORT_KEY_FILE_PASSWORD;
import static com.evvitec.signer.sdk.user.crypto.UserProtocolCommandTag.IS_SIGNATURE;
import static com.evvitec.signer.sdk.user.crypto.UserProtocolCommandTag.KEY_ID;
import static com.evvitec.signer.sdk.user.crypto.UserProtocolCommandTag.POLICY_ID;
import static com.evvitec.signer.sdk.user.crypto.UserProtocolCommandTag.PREVIOUS_SHA256_PASSWORD_DERIVED_KEY;
import static com.evvitec.signer.sdk.user.crypto.UserProtocolCommandTag.PREVIOUS_SHA256_PASSWORD_HASH;
import static com.evvitec.signer.sdk.user.crypto.UserProtocolCommandTag.SHA256_PASSWORD_DERIVED_KEY;
import static com.evvitec.signer.sdk.user.crypto.UserProtocolCommandTag.SHA256_PASSWORD_HASH;
import static com.evvitec.signer.sdk.user.crypto.UserProtocolCommandTag.SIGNATURE_DATA;
import static com.evvitec.signer.sdk.user.crypto.UserProtocolCommandTag.TOKEN_CREDENTIALS;
import static com.evvitec.signer.sdk.user.crypto.UserProtocolCommandTag.TOKEN_SERIAL;
import static com.evvitec.signer.sdk.user.crypto.UserProtocolCommandTag.TOKEN_TYPE;
import static com.evvitec.signer.sdk.user.crypto.UserProtocolResponseTag.AUTHENTICATION_CHALLENGE_ID;
import static com.evvitec.signer.sdk.user.crypto.UserProtocolResponseTag.POLICY_LIST;

/**
 * The class through which a user connects to the Signer server. An instance of this class
 * is used for all operations after creation.
 * The important methods provided are:
 * <ul>
 *  <li>logon()</li>
 *  <li>getKeys()</li>
 *  <li>decrypt()</li>
 *  <li>sign()</li>
 *  <li>escalate()</li>
 *
 *  For more details, see the doc for each method.
 * </ul>
 */
public class SignerUserConnection
{
    // The current protocol version implemented on the client
    private static final int PROTOCOL_VERSION = 1;

    private final String host;
    private final String url;
    private final int port;

    private boolean isConnected;
    private ClientSrp srp;
    private Socket socket;
    private UserProtocol protocol;
    private KeyStateHandler ksh;
    private AuthLevel currentAuthLevel;
    private long sessionId;
    private String userLoggedOn = "";
    private RSAPublicKey ctk;
    private long ctkId;
    private HttpsURLConnection httpsConnection;
    private boolean authenticatorEnabled;

    private void throwArgException(String arg, String desc)
            throws IllegalArgumentException
    {
        // This always throws. A null or empty argument name is reported as "<Unknown>".
        if (null == arg || arg.equals("")) {
            arg = "<Unknown>";
        }
        throw new IllegalArgumentException("Illegal value for argument '" + arg +
                "': " + desc);
    }

    /**
     * The public parameters consist of a N value and a g value used in the SRP protocol. These values are
     * exported from the server.
     * @param serverUrl      the URL for connecting to the front end server, e.g.
     *                       https://signer.example/signer/sign.
     *                       If the url is of the form signer://hostname:port then plain sockets are used
     *                       and no TLS layer.
     * @param prefFile       a properties file containing the public parameters g and N (hex encoded).
     * @param authCtkFile    an exported RSA public key of the Authenticator, or null.
     * @throws IllegalArgumentException if any of the required arguments are null
     * @throws FileNotFoundException    if the supplied files cannot be found
     * @throws IOException              if the files cannot be read properly
     */
    public SignerUserConnection(String serverUrl, File prefFile, File authCtkFile)
            throws FileNotFoundException,
                   IOException
    {
        // 1a: Check url argument
        if (null == serverUrl) {
            throwArgException("url", "cannot be null");
        }
        if ("".equals(serverUrl)) {
            throwArgException("url", "cannot be an empty string");
        }

        // 1b: Check prefFile argument
        if (null == prefFile) {
            throwArgException("propertyFile", "cannot be null");
        }

        // 2: Set parameters to default values
        Matcher m = Pattern.compile("^signer://(.*):(\\d+)").matcher(serverUrl);
        if (m.find()) {
            // Server is to be found on a TCP socket, first group is IP/host and second group is port
            this.url = "";
            this.host = m.group(1);
            this.port = Integer.valueOf(m.group(2));
        } else {
            this.url = serverUrl;
            this.host = "";
            this.port = 0;
        }
        this.isConnected = false;
        this.currentAuthLevel = AuthLevel.NONE;
        this.authenticatorEnabled = false;

        // 4: Create the client SRP and protocol objects
        Properties pf = new Properties();
        // The properties must hold hex-encoded N and g, which are the SRP group parameters shared
        // with the server.
        pf.load(new FileInputStream(prefFile));
        byte[] g = Hex.decode(pf.getProperty("g"));
        byte[] N = Hex.decode(pf.getProperty("N"));

        // 3: Set the ctk
        setCtk(authCtkFile);

        this.srp = new ClientSrp(N, g);
        this.protocol = new UserProtocol();
    }

    /**
     * The public parameters consist of a N value and a g value used in the SRP protocol. These values are
     * exported from the server.
     * @param serverUrl      the URL for connecting to the front end server, e.g.
     *                       https://signer.example/signer/sign.
     *                       If the url is of the form signer://hostname:port then plain sockets are used
     *                       and no TLS layer.
     * @param NVal           the N value used by SRP (you can get these N and g values from the Server)
     * @param gVal           the g value used by SRP
     * @throws IllegalArgumentException if any of the arguments are null
     */
    public SignerUserConnection(String serverUrl, byte[] NVal, byte[] gVal)
    throws MalformedURLException
    {
        // 1: Check the url, N and g arguments
        if (null == serverUrl) {
            throwArgException("url", "cannot be null");
        }
        if ("".equals(serverUrl)) {
            throwArgException("url", "cannot be an empty string");
        }
        if (null == NVal || NVal.length == 0) {
            throwArgException("NVal", "cannot be null or empty");
        }
        if (null == gVal || gVal.length == 0) {
            throwArgException("gVal", "cannot be null or empty");
        }

        // 2: Set parameters to default values
        Matcher m = Pattern.compile("^signer://(.*):(\\d+)").matcher(serverUrl);
        if (m.find()) {
            // Server is to be found on a TCP socket, first group is IP/host and second group is port
            this.url = "";
            this.host = m.group(1);
            this.port = Integer.valueOf(m.group(2));
        } else {
            this.url = serverUrl;
            this.host = "";
            this.port = 0;
        }
        this.authenticatorEnabled = false;
        this.isConnected = false;
        this.currentAuthLevel = AuthLevel.NONE;

        // 4: Create the client SRP and protocol objects
        this.srp = new ClientSrp(NVal, gVal);
        this.protocol = new UserProtocol();
    }

    public void setCtk(File authCtkFile)
            throws IOException
    {
        // 3: Read the contents of the file
        if (null == authCtkFile) {
            // A null file is silently ignored and leaves any previously set key in place.
            return;
        }
        FileInputStream ctkIn = new FileInputStream(authCtkFile);
        byte[] ctk = FileUtils.readStreamAsBytes(ctkIn);
        ctkIn.close();
        // 4: Set the ctk
        setCtk(ctk);
    }

    public void setCtk(byte[] keyBlob)
    {
        if (null == keyBlob || keyBlob.length == 0) {
            throwArgException("ctkData", "cannot be null or empty");
        }

        RSAPublicKey ctk;
        long ctkId;

        // The fields are assigned only after both the key and its id have parsed. On failure the
        // previous key and id remain unchanged, and a RuntimeException is thrown without the
        // original cause.
        try {
            RSAKeyWithIdSimple key = new RSAKeyWithIdSimple(keyBlob);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            ctk = (RSAPublicKey) kf.generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));
            ctkId = key.getId();
        }
        // Don't like the generic catch but there are a lot of different exceptions (generatePublic throws NoSuchAlgorithm and InvalidKeySpec
        // while the key creation throws a generic exception).
        catch (Exception ex) {
            throw new RuntimeException("Unable to set Credentials Transport Key - expecting a byte array" +
                    " containing the exported key data from Authenticator");
        }
        this.ctk = ctk;
        this.ctkId = ctkId;
    }

    private HostnameVerifier hv = new HostnameVerifier()
    {
        /*
         * (non-Javadoc)
         * @see javax.net.ssl.HostnameVerifier#verify(java.lang.String, javax.net.ssl.SSLSession)
         */
        @Override
        public boolean verify(String hostname, SSLSession session)
        {
            // Names matching the server certificate are accepted by the platform before this is called,
            // so any name reaching here does not match and is rejected
            return false;
        }
    };

    private void doHttpsConnectWorkAround()
    throws IOException, SignerUserException
    {
        // Work around for https connect sometimes causing a NPE
        boolean connected = false;
        NullPointerException lastEx = null;
        // It retries at most 10 times and only on NullPointerException. Any IOException from
        // connect() propagates at once without a retry.
        for (int i = 1; i <= 10; i++) {
            try {
                httpsConnection.connect();
                connected = true;
                // If we reach here the connect has succeeded OK
                break;
            } catch (NullPointerException ex) {
                // If we reach here the connect has failed so try again (max 10 times)
                lastEx = ex;
            }
        }
        // If we were unable to connect then throw exception
        if (!connected) {
            throw new SignerUserException(UserErrorCodes.COMMUNICATION_ERROR, 0,
                "NULL pointer exception in HTTPS connect() 10 times", lastEx);
        }
    }


    private UserResponse sendReceive(UserCommand cmd)
            throws IOException,
                   SignerUserException
    {
        if (null == cmd) {
            throwArgException("cmd", "cannot be null");
        }
        Response ret = null;

        // Both anonymous and encrypted commands need connect() or logon() first.
        if (!this.isConnected) {
            throw new SignerUserException(UserErrorCodes.COMMUNICATION_ERROR, 0,
                    "Not connected to server", null);
        }

        try {
            // Using https connection instead of socket
            if (null != httpsConnection) {
                // Recreate the connection for each command
                httpsConnection = (HttpsURLConnection) new URL(url).openConnection();
                httpsConnection.setDoInput(true);
                httpsConnection.setDoOutput(true);
                httpsConnection.setRequestMethod("POST");

                // Work around for https connect sometimes causing a NPE
                doHttpsConnectWorkAround();
                protocol.serializeCommand(httpsConnection.getOutputStream(), cmd);
                ret = protocol.deserializeResponse(httpsConnection.getInputStream());
            } else {
                protocol.serializeCommand(socket.getOutputStream(), cmd);
                ret = protocol.deserializeResponse(socket.getInputStream());
            }
        } catch (SignerException ex) {
            throw new SignerUserException(UserErrorCodes.COMMUNICATION_ERROR, 0,
                    UserErrorCodes.COMMUNICATION_ERROR.getDescription(), ex);
        }
        // The server is expected to answer a UserCommand with a UserResponse; any other Response
        // type fails this cast with ClassCastException.
        return (UserResponse) ret;
    }

    private AnonResponse sendReceiveAnon(AnonCommand cmd)
            throws IOException,
                   SignerUserException
    {
        return AnonResponse.fromUserResponse(sendReceive(cmd));
    }

    private EncryptedResponse sendReceiveEncryptedCommand(EncryptedCommand ec)
            throws IOException,
                   SignerUserException
    {
        if (null == ec) {
            throwArgException("ec", "cannot be null");
        }
        if (0 == sessionId || null == ksh) {
            // Can't send encrypted commands unless have session ID and ksh
            throw new SignerUserException(UserErrorCodes.NOT_LOGGED_IN, 0);
        }

        // Every command after logon goes inside a MainCommand, encrypted under the key state from
        // the SRP exchange and tagged with the session id the server issued at logon.
        UserCommand encryptedCmd = new MainCommand(sessionId, ksh.encryptCommand(ec.toByteArray()),
                PROTOCOL_VERSION);
        UserResponse ur = sendReceive(encryptedCmd);
        // A null response is treated as a lost session: local state is cleared before throwing, so
        // the caller must log on again.
        if (null == ur) {
            setAuthLevel(0);
            throw new SignerUserException(UserErrorCodes.COMMUNICATION_ERROR, sessionId,
                    "Response from the signer server was null", null);
        }
        MainResponse mr = MainResponse.fromUserResponse(ur);

        UserErrorCodes code = mr.getUserErrorCode();
        byte[] verifiedResponse;
        // Two layers of status. The outer MainResponse code says whether the envelope was
        // accepted, and the RETURN_CODE inside the decrypted content says whether the command
        // itself succeeded. Both must be OK before the session auth level is updated.
        if (code == UserErrorCodes.OK) {
            // Try and decrypt the contained encrypted command
            if (null == mr.getEncryptedContent() || mr.getEncryptedContent().length == 0) {
                // An OK response must carry encrypted content
                throw new SignerUserException(UserErrorCodes.COMMUNICATION_ERROR, sessionId);
            } else {
                try {
                    verifiedResponse = ksh.getVerifiedResponse((mr.getEncryptedContent()));
                } catch (DecryptFailedException ex) {
                    // Report a failed decryption as a deserialisation error
                    throw new SignerUserException(UserErrorCodes.DESERIALISATION_ERROR, sessionId);
                }

                EncryptedResponse enc_resp = new EncryptedResponse(sessionId, verifiedResponse);
                code = UserErrorCodes.valueOf(enc_resp.getInt(UserProtocolResponseTag.RETURN_CODE));
                if (code != UserErrorCodes.OK) {
                    // Only a forced logoff inside an otherwise valid reply clears the client
                    // session. Other command errors keep the session and leave the auth level
                    // unchanged.
                    if (code == UserErrorCodes.AUTHENTICATION_FAILED_FORCED_LOGOFF) {
                        setAuthLevel(0);
                    }
                    throw new SignerUserException(code, sessionId);
                }

                // Command succeeded, so update record of the server-side auth level
                setAuthLevel(enc_resp.getByte(UserProtocolResponseTag.SESSION_AUTH_LEVEL));
                return enc_resp;
            }
        } else if (code == UserErrorCodes.FORCED_LOGOFF) {
            if (null == mr.getEncryptedContent() || mr.getEncryptedContent().length == 0) {
                // Nothing to decrypt, just log off on the client side
                setAuthLevel(0);
                return null;
            } else {
                try {
                    verifiedResponse = ksh.getVerifiedResponse((mr.getEncryptedContent()));
                } catch (DecryptFailedException ex) {
                    // If it failed to complete, then set to logged out.
                    setAuthLevel(0);
                    throw new SignerUserException(UserErrorCodes.DESERIALISATION_ERROR, sessionId);
                }

                EncryptedResponse enc_resp = new EncryptedResponse(sessionId, verifiedResponse);
                code = UserErrorCodes.valueOf(enc_resp.getInt(UserProtocolResponseTag.RETURN_CODE));

                if (code == UserErrorCodes.OK) {
                    // Command succeeded, but the session has been logged off
                    enc_resp.getByte(UserProtocolResponseTag.SESSION_AUTH_LEVEL);
                    setAuthLevel(0);
                    setAuthLevel(0);
                    return enc_resp;
                } else {
                    setAuthLevel(0);
                    throw new SignerUserException(code, sessionId);
                }
            }
        } else {
            // setAuthLevel(0) zeroes sessionId, so the id is saved first; the exception then
            // carries the session the server rejected rather than 0.
            long tmpSessionId = this.sessionId;
            setAuthLevel(0);
            throw new SignerUserException(mr.getUserErrorCode(), tmpSessionId);
        }
    }

    /**
     * This method returns the current AuthLevel (two-factor authentication or just password only
     * authentication). Some operations will fail if the user has only authenticated using password only.
     *
     * @return the current authentication level
     */
    public AuthLevel getCurrentAuthLevel()
    {
        // NONE is reported whenever there is no transport or no key state, whatever the stored
        // level says; for example, after disconnect().
        if (!isConnected) {
            return AuthLevel.NONE;
        }
        if (null == ksh) {
            return AuthLevel.NONE;
        }
        return this.currentAuthLevel;
    }

    /**
     * Records the current AuthLevel from the value reported by the server. A value of 0 logs off on the
     * client side.
     *
     * @param auth the server-side auth level (0, 1 or 2)
     */
    private void setAuthLevel(int auth)
    {
        // Values outside 0..2 throw IllegalArgumentException and change no state. For example, a
        // server byte of 3 leaves the current level as it was.
        switch (auth) {
            case 0 :
                clientSideLogoff();
                break;
            case 1 :
                this.currentAuthLevel = AuthLevel.PASSWORD_ONLY;
                break;
            case 2 :
                this.currentAuthLevel = AuthLevel.TWO_FACTOR;
                break;
            default :
                throwArgException("v", auth + " is not a valid auth level");
        }
    }

    /**
     * This method causes a connection to the Signer Server without authenticating. The method
     * {@link #logon(String, String)} calls this method first if not already connected.
     * <p> The {@link #disconnect} is responsible for disconnecting.
     *
     * @throws UnknownHostException If the server cannot be found
     * @throws IOException          If a communication or protocol problem occurs
     * @see    #logon(String, String)
     */
    public void connect()
            throws UnknownHostException,
                   IOException,
                   SignerUserException
    {
        if (url == null || url.length() == 0) {
            // Connect over sockets, no SSL
            this.socket = new Socket(host, port);
        } else {
            try {
                // Set up trust using the platform default trust store, and connect over https
                SSLContext sslcontext = SSLContext.getInstance("TLS");
                sslcontext.init(null, null, null);
                // These setters are static, so the socket factory and the hostname verifier apply
                // to every HttpsURLConnection the JVM opens after this call, not just to this
                // object.
                HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());
                HttpsURLConnection.setDefaultHostnameVerifier(hv);
                this.httpsConnection = (HttpsURLConnection) new URL(url).openConnection();
                this.httpsConnection.setDoInput(true);
                this.httpsConnection.setDoOutput(true);
                // A HEAD request with getResponseCode forces a real round trip, so an unreachable
                // server or a failed handshake fails in connect() rather than on the first
                // command.
                this.httpsConnection.setRequestMethod("HEAD");

                // Work around for https connect sometimes causing a NPE
                doHttpsConnectWorkAround();
                // Send a dummy request
                this.httpsConnection.getResponseCode();
            } catch (NoSuchAlgorithmException ex) {
                throw new IOException("No such SSL algorithm: " + ex);
            } catch (KeyManagementException ex) {
                throw new IOException("Key management exception: " + ex);
            }
        }
        // This is set only after the transport is up. Any exception above leaves the object
        // disconnected.
        this.isConnected = true;
    }

    /**
     * This method disconnects from the Signer Server. It logs off on the client side and cleans up the
     * object before closing the connection (so the SRP authentication process is gone through again if the
     * same object connects again).
     *
     * @throws IOException If a problem occurs during socket disconnection
     */
    public void disconnect()
            throws IOException
    {
        // Note not sending logoff message here

        // Do some "client-side" logoff and cleanup (before closing sockets)
        clientSideLogoff();

        if (null != this.socket) {
            this.socket.close();
        }
        if (null != this.httpsConnection) {
            this.httpsConnection.disconnect();
        }
        this.isConnected = false;
    }

    /**
     * An enum used to represent three different types of logins
     * that can occur during the login process.
     */
    public static enum LoginStatus
    {
        LOGGED_IN_AND_READY,
        LOGGED_IN_WITH_INITIAL_PASSWORD,
        LOGGED_IN_MUST_CHANGE_PASSWORD
    }

    /**
     * A class used to represent three different authentication levels.
     * This class is used as the return code for the method
     * {SignerUserConnection#getCurrentAuthLevel()}.
     */
    public static enum AuthLevel
    {
        NONE,          // not logged in
        PASSWORD_ONLY, // logged in following password login (although might need to change password first).
        TWO_FACTOR     // logged in following password + Authenticator operation login
    }

    /**
     * Returns the username (specified during the call of logon method).
     * If the user has not logged on then an empty string is returned.
     * @return the username of the logged on user or an empty string
     */
    public String getUserLoggedOn()
    {
        return userLoggedOn;
    }

    /**
     * Logs on with the specified username and password using SRP, connecting to the server first if needed.
     *
     * @param  user     the username
     * @param  password the user password
     * @return one of the enum values (representing the state of the logged on user)
     * @throws IllegalArgumentException   if user or password are null or empty
     * @throws SignerUserException        if a logon protocol error occurs (either an error response send by the
     *                                    server or if the received data is illegal)
     * @throws ClientSrp.SrpException     if an SRP-related error occurs
     * @throws IOException                if an communication/IO error occurs
     * @throws UnknownHostException       if the host (server) cannot be found
     * @see    #logoff()
     */
    public LoginStatus logon(String user, String password)
            throws UnknownHostException,
                   IOException,
                   SignerUserException,
                   ClientSrp.SrpException
    {
        // 1: Check the username arguments
        if (null == user || "".equals(user)) {
            throwArgException("username", "cannot be null or empty");
        }
        if (null == password || "".equals(password)) {
            throwArgException("password", "cannot be null or empty");
        }

        // 2a: Generate some random value a and A wrt it.
        ClientSrp.SrpStep1Result step1 = srp.doClientSideSrp();

        // 2b: Connect to the server if not already connected
        if (!this.isConnected) {
            connect();
        }

        // 2c: Create an SRP command and send in to server
        UserCommand srpCmd = new SRPCommand(user, step1.getBigA(), PROTOCOL_VERSION);
        UserResponse ur = sendReceive(srpCmd);
        SRPResponse sr = SRPResponse.fromUserResponse(ur);

        if (sr.getUserErrorCode() != UserErrorCodes.OK) {
            throw new SignerUserException(sr.getUserErrorCode(), sr.getSessionId());
        }

        // This is recorded from the first SRP reply. It stays false until a logon gets that far,
        // so the Authenticator methods fail with AUTHENTICATOR_DISABLED before any logon.
        this.authenticatorEnabled = sr.getAuthenticatorEnabled();


        byte[] srpHash = null;
        try {
            // 3: At this point we need to calculate the hash of username/password or hash of password, depending on the
            //    type of SRP specified in the response.
            switch (sr.getSrpType()) {
                case SHA256_PASSWORD : {
                    srpHash = srp.createPasswordHash(password.toCharArray());
                    break;
                }
                case SHA1_USERNAME_PASSWORD : {
                    srpHash = srp.create33PasswordHash(user, password.toCharArray());
                    break;
                }
            }
        } catch (IllegalArgumentException ex) {
            // If unsupported protocol version specified
            throw new SignerUserException(UserErrorCodes.COMMUNICATION_ERROR, sr.getSessionId(),
                "Unsupported SRP protocol version: " + sr.getVersion(), null);
        }

        // 4: sr now contains the salt and B used to verify the password and create a common secret to be used
        //    as the key exchange key
        byte[] clientSRPSecret = srp.getClientSideSecret(user, step1.getLittleA(), step1.getBigA(), sr.getB(), sr.getSalt(), srpHash);

        // 5: Now we've created a common secret, create the key state handler used to encrypt commands.
        ksh = new KeyStateHandler(clientSRPSecret);

        sessionId = sr.getSessionId();

        // At this point we are now authenticated with password only
        this.currentAuthLevel = AuthLevel.PASSWORD_ONLY;
        this.userLoggedOn = user;

        // If both flags are set, the initial-password state takes precedence over
        // must-change-password.
        if (sr.getInitialPasswordState()) {
            return LoginStatus.LOGGED_IN_WITH_INITIAL_PASSWORD;
        }
        if (sr.getMustChangePassword()) {
            return LoginStatus.LOGGED_IN_MUST_CHANGE_PASSWORD;
        }
        return LoginStatus.LOGGED_IN_AND_READY;
    }

    /*
     * This method is called on disconnect() and logoff(), or when
     * an authentication error message is received from the server. This ensures
     * that the operations of disconnect() and logoff() are completed the same
     * way.
     */
    private void clientSideLogoff()
    {
        // The transport and isConnected are not touched, so the same object can log on again
        // without reconnecting.
        this.sessionId = 0;
        this.ksh = null;
        this.currentAuthLevel = AuthLevel.NONE;
    }

    /**
     * This method returns true if the user is logged on
     * (so that there is a security context in place) or false otherwise
     *
     * @return true if logged on
     */
    public boolean isLoggedOn()
    {
        // This checks only the local session state, not whether the server still holds the
        // session.
        return 0 != sessionId && null != ksh;
    }

    /**
     * Logs off the current user.
     * @see #logon(String, String)
     */
    public void logoff()
    {
        // Send the logoff message if logged on and connected, ignoring any errors
        if (0 == sessionId || !isConnected || null == ksh) {
            // Nothing to send to the server
        } else {
            // Send the logoff request
            try {
                sendReceiveEncryptedCommand(new EncryptedCommand(UserCommandType.LOGOFF));
            } catch (IOException | SignerUserException ex) {
                // If send command failed, just ignore
            }
        }
        clientSideLogoff();
    }

    /**
     * Activates a newly created account by setting the password.
     * The argument must not be null and must have at least 6 characters.
     * @param newPassword  the password
     * @throws IllegalArgumentException if any of the arguments are null or the password has less than 6 characters
     */
    public void activateAccount(String newPassword)
            throws IOException,
                   DecryptFailedException,
                   SignerUserException
    {
        // 1: Check arguments
        if (null == newPassword) {
            throwArgException("newPassword", "cannot be null");
        }
        // Six characters is the minimum; an empty string fails this check as well.
        if (newPassword.length() < 6) {
            throwArgException("newPassword", "password must be at least 6 characters");
        }

        // The sha256 hash of the password is sent to the server
        byte[] sha256Password = srp.createPasswordHash(newPassword.toCharArray());

        // Derive the password-derived key
        byte[] pkdj = srp.createPasswordDerivedKey(newPassword.toCharArray());

        // 3: Create a new "activate" command and add the password hash and derived key
        EncryptedCommand ec = new EncryptedCommand(UserCommandType.ACTIVATE_ACCOUNT)
            .add(SHA256_PASSWORD_HASH, sha256Password)
            .add(SHA256_PASSWORD_DERIVED_KEY, pkdj);

        sendReceiveEncryptedCommand(ec);
    }

    /**
     * Sends a no-operation command to the server, e.g. to keep the session alive.
     * @throws IOException                if an communication/IO error occurs (eg when want to send the encrypted command)
     * @throws DecryptFailedException     if there is an error either receiving or decrypting the response
     *                                    (i.e. this will happen too if there is an error sending the encrypted command).
     * @throws SignerUserException        if a protocol error occurs (either an error response send by the
     *                                    server or if the received data is illegal)
     */
    public void noop()
            throws IOException,
            DecryptFailedException,
            SignerUserException
    {
        // Create a new "noop" command
        EncryptedCommand ec = new EncryptedCommand(UserCommandType.NOOP);

        sendReceiveEncryptedCommand(ec);
    }

    /**
     * This method allows a user password to be changed. The arguments must not be null and the new Password
     * must have at least 6 characters.
     * @param  oldPassword         the old password
     * @param  newPassword         the new password
     * @throws IllegalArgumentException if any of the arguments are null or the password has less than 6 characters
     * @throws DecryptFailedException if there is an error either receiving or decrypting the response
     * @throws SignerUserException if a protocol error occurs, either an error response send by the
     *         server or if the received data is illegal
     * @throws IOException if an communication/IO error occurs
     */
    public void changePassword(String oldPassword, String newPassword)
            throws IOException,
                   DecryptFailedException,
                   SignerUserException
    {
        // The old password only has to be non-empty, while the new one needs at least 6
        // characters.
        if (null == oldPassword || "".equals(oldPassword)) {
            throwArgException("oldPassword", "old password cannot be null or empty");
        }
        if (null == newPassword) {
            throwArgException("newPassword", "cannot be null");
        }
        if (newPassword.length() < 6) {
            throwArgException("newPassword", "new password must be at least 6 characters");
        }

        // As this is a change password, we need to send the old, and the new hashes.
        byte[] previousSha256Password = srp.createPasswordHash(oldPassword.toCharArray());

        // Generate the old and new password-derived keys
        byte[] oldDerivedKey = srp.createPasswordDerivedKey(oldPassword.toCharArray());
        byte[] newDerivedKey = srp.createPasswordDerivedKey(newPassword.toCharArray());

        byte[] newPasswordHash = srp.createPasswordHash(newPassword.toCharArray());

        // 3: Create the change password command
        EncryptedCommand ec = new EncryptedCommand(UserCommandType.CHANGE_PASSWORD)
            .add(SHA256_PASSWORD_HASH, newPasswordHash)
            .add(SHA256_PASSWORD_DERIVED_KEY, newDerivedKey)
            .add(PREVIOUS_SHA256_PASSWORD_HASH, previousSha256Password)
            .add(PREVIOUS_SHA256_PASSWORD_DERIVED_KEY, oldDerivedKey);

        sendReceiveEncryptedCommand(ec);
    }


    /**
     * A method used to export a private key, protected by the given password.
     *
     * @param  newKeyPassword the password protecting the exported key (at least 6 characters)
     * @param  keyId          the key id of the exported private key
     * @return the exported key as a byte array, or null if no response was received
     * @throws IllegalArgumentException if the password is null or too short, or the key id is not positive
     * @throws DecryptFailedException if there is an error either receiving or decrypting the response (i.e.
     *         this will happen too if there is an error sending the encrypted command).
     * @throws SignerUserException if a protocol error occurs (either an error response send by the
     *        server or if the received data is illegal)
     * @throws IOException if an communication/IO error occurs
     */
    public byte[] exportKey(String newKeyPassword, long keyId)
            throws IOException,
                   DecryptFailedException,
                   SignerUserException
    {
        if (null == newKeyPassword) {
            throwArgException("containerPassword", "cannot be null");
        }
        if (newKeyPassword.length() < 6) {
            throwArgException("containerPassword", "password must be at least 6 characters");
        }
        // Key ids must be positive, so 0 and negative ids are rejected before anything is sent.
        if (keyId <= 0) {
            throwArgException("keyid", "key id must be positive");
        }

        // 1: Create the command and send
        EncryptedCommand ec = new EncryptedCommand(UserCommandType.EXPORT_KEY)
            .add(KEY_ID, keyId)
            .add(EXPORT_KEY_FILE_PASSWORD, newKeyPassword);

        EncryptedResponse er = sendReceiveEncryptedCommand(ec);
        // The result is null only when the server forced a logoff with no content.
        if (null != er) {
            return er.getBytes(UserProtocolResponseTag.EXPORTED_KEY);
        } else {
            return null;
        }
    }

    /**
     * The key is blinded before the data leaves the client and unblinded on return. Unblinding
     * needs the same BlindSignatures instance and the unblind data from this call, so both must
     * stay local to one operation.
     */
    private byte[] doOperation(KeyEntry kp, boolean isSignature, String pin, byte[] data)
    throws IOException, DecryptFailedException, SignerUserException
    {
        if (null == kp) {
            throwArgException("keyPair", "cannot be null");
        }
        if (null == data) {
            throwArgException("data", "cannot be null");
        }

        // Do blinding of data
        BlindSignatures bs = new BlindSignatures(kp.publicKey);
        BlindSignatures.BlindSignatureData bsd = bs.blindData(data);

        EncryptedCommand ec = new EncryptedCommand(UserCommandType.DO_OPERATION)
            .add(KEY_ID, kp.keyId)
            .add(IS_SIGNATURE, isSignature)
            .add(SIGNATURE_DATA, bsd.getData());
        // A null or empty pin adds no derived key, and the server then decides whether the key
        // needs one.
        if (null != pin && pin.length() > 0) {
            byte[] pkdj = srp.createPasswordDerivedKey(pin.toCharArray());

            // Add the key derived from the pin
            ec.add(SHA256_PASSWORD_DERIVED_KEY, pkdj);
        }

        // Send encrypted command and handle errors
        EncryptedResponse er = sendReceiveEncryptedCommand(ec);
        // null here means the server forced a logoff with no content.
        if (null == er) {
            throw new SignerUserException(UserErrorCodes.COMMUNICATION_ERROR, this.sessionId,
                "Failed to receive encrypted response from server", null);
        }

        // We have an encrypted response from the server and there was no error
        byte[] unblindedSignature = bs.unblindSignature(
            er.getBytes(UserProtocolResponseTag.SIGNATURE), bsd.getUnblindData());

        return unblindedSignature;
    }

    /**
     * This method does a signature operation. The user needs to be logged on before this method is called.
     *<p>
     * @param  kp the key to use (user must have access to the key)
     * @param  pin pin or null
     * @param  toBeSigned the data to be signed
     * @return the resulting signature
     * @throws IllegalArgumentException   if any of the arguments are null
     * @throws IOException                if an communication/IO error occurs (eg when want to send the encrypted command)
     * @throws DecryptFailedException     if there is an error either receiving or decrypting the response
     *                                    (i.e. this will happen too if there is an error sending the encrypted command).
     * @throws SignerUserException        if a protocol error occurs (either an error response send by the
     *                                    server or if the received data is illegal)
     * @see    #decrypt(KeyEntry, String, SignerDecryption)
     * @see    #isLoggedOn()
     */
    public byte[] sign(KeyEntry kp, String pin, SignerSignature toBeSigned)
            throws IOException,
                   DecryptFailedException,
                   SignerUserException
    {
        if (null == toBeSigned) {
            throwArgException("toBeSigned", "cannot be null");
        }

        // The signature data is encoded for the given key before blinding.
        return doOperation(kp, true, pin, toBeSigned.getEncodedSignatureData(kp));
    }


    /**
     * This method does a decryption operation. The user needs to be logged on before this method is called.
     * <p>
     * @param  kp the key to use (user must have access to the key)
     * @param  pin pin or null
     * @param  toBeDecrypted the data to be decrypted
     * @return the decrypted data
     * @throws SignerUserException        if a protocol error occurs (either an error response send by the
     *                                    server or if the received data is illegal)
     * @throws IOException                if an communication/IO error occurs (eg when want to send the encrypted command)
     * @throws DecryptFailedException     if there is an error either receiving or decrypting the response
     *                                    (i.e. this will happen too if there is an error sending the encrypted command).
     * @throws IllegalArgumentException   if any of the arguments are null
     * @see    #sign(KeyEntry, String, SignerSignature)
     * @see    #isLoggedOn()
     */
    public byte[] decrypt(KeyEntry kp, String pin, SignerDecryption toBeDecrypted)
            throws SignerUserException,
                   IOException,
                   DecryptFailedException
    {
        if (null == toBeDecrypted) {
            throwArgException("toBeDecrypted", "cannot be null");
        }

        // The raw result from the server still has to be decoded by toBeDecrypted. A parse failure
        // there is reported as DESERIALISATION_ERROR.
        byte[] rawDecryptedData = doOperation(kp, false, pin, toBeDecrypted.getEncryption());

        try {
            return toBeDecrypted.processDecryptedData(rawDecryptedData);
        } catch (SignerDecryption.ParsingFailedException ex) {
            // Even though this isn't an error from the server, we throw this exception type to make things easy.
            throw new SignerUserException(UserErrorCodes.DESERIALISATION_ERROR, this.sessionId,
                "Failed to parse the encoding inside the encryption", ex);
        }
    }

    /**
     * A method used to retrieve the list of Policies that the calling user
     * has access to.
     *
     * @return the list of policies of the current user (logged in)
     * @see #getKeys()
     * @throws IOException                if an communication/IO error occurs (eg when want to send the encrypted command)
     * @throws DecryptFailedException     if there is an error either receiving or decrypting the response
     *                                    (i.e. this will happen too if there is an error sending the encrypted command).
     * @throws SignerUserException        if a protocol error occurs (either an error response send by the
     *                                    server or if the received data is illegal)
     */
    public List<PolicyEntry> getPolicies()
            throws IOException,
            DecryptFailedException,
            SignerUserException
    {
        EncryptedCommand ec = new EncryptedCommand(UserCommandType.GET_KEYS);
        EncryptedResponse er = sendReceiveEncryptedCommand(ec);
        // A forced logoff with no content yields an empty list, not null.
        if (null != er) {
            return er.getPolicyList(POLICY_LIST);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * A method used to retrieve the keys that the calling user is allowed
     * to use for decryption and sign operations.
     * <p>
     * This method is a wrapper for <code>getPolicies()</code>. It basically
     * does this
     * <pre>
     * <b><code>List&lt;KeyEntry> getKeys()
     * {
     *    List&lt;PolicyEntry> policies = getPolicies();
     *    List&lt;KeyEntry> keys = new ArrayList&lt;KeyEntry>();
     *    for (PolicyEntry p : policies) {
     *       keys.addAll(p.keys);
     *    }
     *    return keys;
     * }
     * </code></b>
     * </pre>
     *
     * @return the keys of the current logged on user
     * @throws IOException                if an communication/IO error occurs (eg when want to send the encrypted command)
     * @throws DecryptFailedException     if there is an error either receiving or decrypting the response
     *                                    (i.e. this will happen too if there is an error sending the encrypted command).
     * @throws SignerUserException        if a protocol error occurs (either an error response send by the
     *                                    server or if the received data is illegal)
     * @see    #getPolicies()
     */
    public List<KeyEntry> getKeys()
            throws IOException,
            DecryptFailedException,
            SignerUserException
    {
        List<PolicyEntry> policies = getPolicies();
        List<KeyEntry> keys = new ArrayList<KeyEntry>();
        // Keys are collected in policy order with no de-duplication. A key listed under two
        // policies appears twice.
        for (PolicyEntry p : policies) {
            keys.addAll(p.keys);
        }
        return keys;
    }

    /**
     * This method is used to retrieve policies before logging into the server.
     * To use this method, one must be connected to the server.
     * <p> This method can be used to list the
     * policies of any user for which the server contains that username.
     * The return value does not contain any state information but simply tells
     * what policy names are associated with the specified username.
     *
     * @param  username the user to get policies for (anonymous call)
     * @return the list of policy entries
     * @throws IllegalArgumentException   if username is null or empty
     * @throws IOException                if an communication/IO error occurs
     * @throws SignerUserException        if a protocol error occurs (either an error response send by the
     *                                    server or if the received data is illegal)
     * @see    #getKeys()
     */
    public List<PolicyEntry> getPoliciesAnonymous(String username)
            throws IOException,
                   SignerUserException
    {
        if (null == username || username.equals("")) {
            throwArgException("username", "cannot be null or empty");
        }

        // This needs a connection but no logon, and is sent unencrypted.
        AnonCommand ac = new AnonCommand(AnonCommandType.GET_KEYS, PROTOCOL_VERSION, username);
        AnonResponse ar = sendReceiveAnon(ac);
        if (null != ar) {
            return ar.getPolicyEntries();
        }
        return Collections.emptyList();
    }

    /**
     * This method tells if the Authenticator module for this user has been enabled, as reported
     * by the server during the last password login.
     *
     * @return whether the Authenticator module has been enabled
     */
    public boolean isAuthenticatorEnabled()
    {
        return this.authenticatorEnabled;
    }

    /**
     * This method returns all the tokens that the server knows about for the currently logged on
     * user.
     * <p> Exceptions from the server response are rethrown as a SignerUserException.
     *
     * @throws IOException         if an communication/IO error occurs
     * @throws SignerUserException if a protocol error occurs (either an error response send by the
     *                             server or if the received data is illegal), or if the Authenticator is disabled
     * @return a list of tokens
     * @see    #isAuthenticatorEnabled()
     */
    public List<AuthenticationToken> getTokens()
            throws IOException,
                   SignerUserException
    {
        if (!this.authenticatorEnabled) {
            throw new SignerUserException(UserErrorCodes.AUTHENTICATOR_DISABLED, sessionId, "Authenticator is disabled", null);
        }

        EncryptedResponse er = sendReceiveEncryptedCommand(new EncryptedCommand(UserCommandType.LIST_TOKENS));
        // An empty list here means the session was forcibly logged off, not that the user has no
        // tokens.
        if (null == er) {
            return Collections.emptyList();
        }
        return AuthenticationToken.getList(
            er.getString(UserProtocolResponseTag.TOKEN_TYPES_LIST),
            er.getString(UserProtocolResponseTag.TOKEN_SERIAL_LIST));
    }

    /**
     * This method is used to ping the server to see if it is still running.
     *
     * @throws IOException         if an communication/IO error occurs
     * @throws SignerUserException if a protocol error occurs (either an error response send by the
     *                             server or if the received data is illegal)
     */
    public void ping()
            throws IOException,
                   SignerUserException
    {
        // Create ping anon command
        AnonCommand ac = new AnonCommand(AnonCommandType.PING, PROTOCOL_VERSION);
        // Send package and wait for answer
        sendReceiveAnon(ac);
    }

    /**
     * This method requests a challenge for the selected token.
     *
     * @throws IOException         if an communication/IO error occurs
     * @throws SignerUserException if a protocol error occurs (either an error response send by the
     *                             server or if the received data is illegal)
     */
    public AuthenticationChallenge getChallenge(AuthenticationToken t)
            throws IOException,
                   SignerUserException
    {
        if (!this.authenticatorEnabled) {
            throw new SignerUserException(UserErrorCodes.AUTHENTICATOR_DISABLED, sessionId, "Authenticator is disabled", null);
        }
        // A token with a null or empty serial is rejected before anything is sent.
        if (null == t || null == t.getTokenSerial() || t.getTokenSerial().equals("")) {
            throwArgException("token", "cannot be null or have empty serial");
        }

        EncryptedResponse er = sendReceiveEncryptedCommand(new EncryptedCommand(UserCommandType.GET_CHALLENGE)
            .add(TOKEN_TYPE, t.getTokenType())
            .add(TOKEN_SERIAL, t.getTokenSerial()));
        if (null == er) {
            throw new SignerUserException(UserErrorCodes.GENERAL_ERROR, sessionId);
        }
        // The reply carries only a challenge id, and it is always wrapped as an
        // AuthenticationSMSChallenge.
        String challengeId = er.getString(AUTHENTICATION_CHALLENGE_ID);
        return new AuthenticationSMSChallenge(challengeId);
    }

    /**
     * This method escalates the currently logged on user. If the OTP is correct, then the user will be escalated
     * from Password-level to 2FA-level.
     *
     * @param otp the one-time password (e.g. the response to the challenge)
     * @param t The token the OTP belongs to
     * @throws IOException                if an communication/IO error occurs
     * @throws SignerUserException        if a protocol error occurs (either an error response send by the
     *                                    server or if the received data is illegal)
     * @throws GeneralSecurityException   if a cryptographic operation fails
     * @throws IllegalArgumentException   if any of the arguments are null
     */
    public void escalate(String otp, AuthenticationToken t)
            throws IOException,
                   SignerUserException,
                   GeneralSecurityException
    {
        if (!this.authenticatorEnabled) {
            throw new SignerUserException(UserErrorCodes.AUTHENTICATOR_DISABLED, sessionId, "Authenticator is disabled", null);
        }
        if (null == otp) {
            throwArgException("otp", "cannot be null");
        }
        if (null == t || null == t.getTokenSerial() || t.getTokenSerial().equals("")) {
            throwArgException("token", "cannot be null or have empty serial");
        }

        String tokenType = t.getTokenType();
        // A new salt is drawn for every escalation attempt.
        byte[] saltForRemote = AuthenticatorUtils.getSalt(32);

        byte[] srpSecret = null;
        boolean isOATH;
        switch (tokenType) {
            case "OATH-TOTP":
            case "OATH-HOTP":
            isOATH=true;
                break;
            default:
                isOATH=false;
        }

        // The local secret and the credentials sent to the server come from the same OTP and the
        // same fresh salt. The salt must not be regenerated between these two steps, or the two
        // sides would derive different key material.
        srpSecret = AuthenticatorUtils.getKeyMaterial(otp,saltForRemote);
        byte[] credentials;
        // OATH tokens encrypt the OTP and salt under the Authenticator's transport key, so a key
        // must have been set through the constructor or setCtk. Vasco time tokens and SMS send
        // them without that layer, inside the encrypted command only.
        if (isOATH) {
            credentials = AuthenticatorUtils.getEncryptedOtpAndSalt(otp, saltForRemote, this.ctk);
        } else {
            switch (tokenType) {
                case "Vasco-OTP-Time":
                case "SMS":
                    credentials = AuthenticatorUtils.getOtpAndSalt(otp, saltForRemote);
                    break;
                default:
                    // An unknown token type fails here, before anything is sent to the server.
                    throw new RuntimeException("Illegal token type: " + tokenType);
            }
        }

        // Send the escalate command to the server. Errors in the response are rethrown as
        // SignerUserExceptions
        sendReceiveEncryptedCommand(new EncryptedCommand(UserCommandType.ESCALATE)
            .add(TOKEN_TYPE, t.getTokenType())
            .add(TOKEN_SERIAL, t.getTokenSerial())
            .add(AUTHENTICATOR_CTK_ID, this.ctkId)
            .add(TOKEN_CREDENTIALS, credentials));

        // If we are authenticated using 2FA (now), then we need to update the srp secret of the ksh
        if (getCurrentAuthLevel() == AuthLevel.TWO_FACTOR) {
            ksh.updateSrpSecret(srpSecret);
        }
    }


    /**
     * This method allows a key to have an associated certificate.
     *
     * @param kp                  the key-pair
     * @param x509encodedCert     the certificate in binary DER format
     * @param certDisplayText     the display text to be associate with this certificate
     * @throws DecryptFailedException if there is an error either receiving or decrypting the response
     *                                (i.e. this will happen too if there is an error sending the encrypted command).
     * @throws SignerUserException    if a protocol error occurs (either an error response send by the
     *                                server or if the received data is illegal)
     * @throws IOException            if an communication/IO error occurs
     * @throws IllegalArgumentException   if kp, x509encodedCert or certDisplayText are null
     */
    public void setCertificate(KeyEntry kp, byte[] x509encodedCert, String certDisplayText)
            throws IOException,
            DecryptFailedException,
            SignerUserException
    {
        if (null == kp) {
            throwArgException("keyPair", "cannot be null");
        }
        if (null == x509encodedCert) {
            throwArgException("certificate", "cannot be null");
        }
        if (null == certDisplayText) {
            throwArgException("displayText", "cannot be null");
        }

        // The certificate bytes and display text are sent as given; the only client-side check is
        // for null.
        EncryptedCommand ec = new EncryptedCommand(UserCommandType.SET_CERTIFICATE)
            .add(KEY_ID, kp.keyId)
            .add(CERTIFICATE, x509encodedCert)
            .add(CERTIFICATE_DISPLAY_TEXT, certDisplayText);

        EncryptedResponse er = sendReceiveEncryptedCommand(ec);
        if (null == er) {
            throw new SignerUserException(UserErrorCodes.COMMUNICATION_ERROR, this.sessionId,
                "Failed to receive encrypted response from server", null);
        }
    }

    /**
     * A method used to create a new key under the given policy.
     *
     * @param  pe  the policy entry under which to place the newly created key
     * @param  password password from which a key-derivation-key is derived, or null
     * @throws DecryptFailedException if there is an error either receiving or decrypting the response
     *                                (i.e. this will happen too if there is an error sending the encrypted command).
     * @throws SignerUserException    if a protocol error occurs (either an error response send by the
     *                                server or if the received data is illegal)
     * @throws IOException            if an communication/IO error occurs
     * @throws IllegalArgumentException   if pe is null
     */
    public void createNewKey(PolicyEntry pe, String password)
            throws IOException,
                   DecryptFailedException,
                   SignerUserException
    {
        if (null == pe) {
            throwArgException("policyEntry", "cannot be null");
        }

        EncryptedCommand ec = new EncryptedCommand(UserCommandType.CREATE_NEW_KEY)
            .add(POLICY_ID, pe.id);
        // A null or empty password sends no derived key.
        if (password != null && password.length() > 0) {
            ec.add(SHA256_PASSWORD_DERIVED_KEY, srp.createPasswordDerivedKey(password.toCharArray()));
        }

        EncryptedResponse er = sendReceiveEncryptedCommand(ec);
        if (null == er) {
            throw new SignerUserException(UserErrorCodes.COMMUNICATION_ERROR, this.sessionId,
                "Failed to receive encrypted response from server", null);
        }
    }

}
