package com.evvitec.ss.customer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * The implementation of an InputOutputStream object that is intended to be used for communication with Servlets.
 * This class implements the functionality for accessing servlets, i.e. including setting the correct content type
 * etc.
 */
public class ServletInputOutputStream
        extends InputOutputStream {
        protected byte[] sessionID = null;
        protected URL servlet = null;
        protected URLConnection conn = null;
        protected String url;

        /**
         * This constructor stores the address of the servlet.
         *
         * @param URL contains the connection address, the whole URL string.
         * @throws MalformedURLException when the Object URL that the string points to is bad.
         */
        public ServletInputOutputStream ( String URL )
                throws MalformedURLException {
                // No streams yet; the output connection is opened lazily by the first write.
                super(null, null);
                url = URL;
                servlet = new URL ( url );
        }

        /**
         * Closes the InputStream and OutputStream
         *
         * @throws IOException if not able to close streams
         */
        public void close()
                throws IOException {
                if ( in != null )
                        in.close();
                if ( out != null )
                        out.close();
        }

        /**
         * Closes the InputStream and OutputStream
         *
         * @throws IOException if not able to close streams
         */
        public void commandDone()
                throws IOException {
                // Closing and leaving out non-null would make the next prepareRead flush a closed
                // stream; each command is one HTTP request and response.
                if ( in != null )
                        in.close();
                if ( out != null ) {
                        out.close();
                        out = null;
                }
        }

        public void mark ( int readlimit ) {
                // this is not supported 
        }

        public boolean markSupported () {
                // this is not supported
                return false;
        }

        public int available()
                throws IOException {
                if ( in == null )
                        return 0;
                return in.available();
        }

        public int read()
                throws IOException {
                prepareRead ();
                checkEOS();
                int n = in.read ();
                // The available() result is discarded.
                in.available (); 
                return n;
        }

        /**
         * Calls the super classes implementation, but checks at beginning
         * for eos.
         *
         * @param b the array of bytes to write in
         * @throws IOException thrown by some function.
         */
        public int read( byte[] b )
                throws IOException {
                prepareRead ();
                checkEOS();
                int n = super.read ( b );
                in.available (); 
                return n;
        }

        /**
         * Calls the super classes implementation, but checks at beginning
         * for eos.
         *
         * @param b the array of bytes to write in
         * @param off the index at where to start writing
         * @param len the amount of bytes read
         * @throws IOException thrown by some function.
         */
        public int read( byte[] b, int off, int len )
                throws IOException {
                prepareRead ();
                checkEOS();
                int n = super.read ( b, off, len );
                in.available (); 
                return n;
        }

        /**
         * Data is sent only when the first read ends the request, so flushing here would do
         * nothing useful.
         */
        public void flush()
                throws IOException {
                // the output is flushed in the prepareRead function
        }

        /**
         * Prepares the connection if needed and writes the given data
         * to the output stream.
         *
         * @param b the array of bytes to write out
         * @throws IOException there is an error in writing out.
         */
        public void write ( byte b[] )
                throws IOException {
                prepareWrite ();
                out.write ( b );
        }

        /**
         * Prepares the connection if needed and writes the given data
         * to the output stream, given a length of bytes.
         *
         * @param b the array of bytes to write in
         * @param off the index at where to start writing
         * @param len the amount of bytes to write in
         * @throws IOException exception.
         */
        public void write ( byte b[], int off, int len )
                throws IOException {
                prepareWrite ();
                out.write ( b, off, len );
        }

        /**
         * Prepares the connection if needed and writes the given byte
         * to the output stream.
         *
         * @param b an integer.
         * @throws IOException thrown by some function.
         */
        public void write ( int b )
                throws IOException {
                prepareWrite ();
                out.write ( b );
        }

        /**
         * Hook for checking the end of the stream; does nothing.
         *
         * @exception IOException thrown caught from some inner function.
         */
        private void checkEOS ()
                throws IOException {
        }

        /**
         * Instantiates the connection.
         *
         * @throws IOException there was a problem with the connection
         */
        protected void prepareWrite ()
                throws IOException {
                // Opens a new connection only when no request is in progress; out is reset to null
                // after each request is sent.
                if ( out == null ) {
                        conn = servlet.openConnection ();
                        conn.setDoInput ( true );
                        conn.setDoOutput ( true );
                        conn.setRequestProperty ( "Connection", "Keep-Alive" );
                        conn.setUseCaches ( false );
                        conn.setRequestProperty ( "Content-Type", "java-internal/bytearray" );
                        out = conn.getOutputStream();
                        //Send session ID as first 4 bytes.
                        if ( sessionID == null ) {
                                sessionID = new byte[4];
                                for ( byte i = 0; i < 4; i++ )
                                        sessionID[i] = 0;
                        }
                        out.write(sessionID);
                }
        }

        /**
         * If output is pending, finishes the request and
         * instantiates the input stream.
         *
         * @throws IOException if there is an error with the streams.
         */
        protected void prepareRead()
                throws IOException {
                // On the first read after writing, finishes the request body and switches to the
                // response; later reads skip this block.
                if( out != null ) {
                        out.flush();
                        out.close();
                        in = conn.getInputStream();
                        //Read session ID from first 4 bytes
                        if(isZero(sessionID)) {
                                // This is the first communication, so init session id.
                                checkEOS();
                                // A short read here leaves zero bytes in place, so the next check
                                // treats it as no session granted.
                                in.read(sessionID, 0, 4);
                                in.available();
                                if ( isZero(sessionID) )
                                        throw new NoMoreFreeSessionsException();
                        }
                        // Marks the request as done so later reads do not reopen the response.
                        out = null;
                }
        }

        /**
         * Expects at least four bytes; a shorter array from setSessionID throws
         * ArrayIndexOutOfBoundsException.
         */
        protected boolean isZero(byte[] b) {
                return b[0] == 0 && b[1] == 0 && b[2] == 0 && b[3] == 0;
        }

        public byte[] getSessionID() {
                return sessionID;
        }

        public void setSessionID(byte[] id) {
                // Copies the array, so later changes by the caller do not alter the stored ID.
                sessionID = new byte[id.length];
                System.arraycopy ( id, 0, sessionID, 0, id.length );
        }
}
