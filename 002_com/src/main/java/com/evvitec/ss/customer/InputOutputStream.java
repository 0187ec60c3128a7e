package com.evvitec.ss.customer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *  This class provides an input and output stream that is used for communication with a Signing Service server.  The
 *  simplest possible implementation of this is based on the java.io.InputStream and java.io.OutputStream class and
 *  wraps those two to provide the input and output stream.
 *
 */
public class InputOutputStream {

        protected OutputStream	out = null;
        protected InputStream		in = null;

        /**
         * Writes n as four bytes, most significant first; 0x01020304 goes out as 01 02 03 04, the
         * order readInt expects.
         */
        public void writeInt ( int n ) throws IOException {
                write ( ( n >>> 24 ) & 0xFF );
                write ( ( n >>> 16 ) & 0xFF );
                write ( ( n >>>   8 ) & 0xFF );
                write ( n & 0xFF );
        }

        /**
         * The length prefix is the char count, and each char is sent through write(int), which
         * keeps only its low 8 bits, so characters above 0xFF do not round-trip.
         */
        public void writeString ( String s ) throws IOException {
                int i, numBytes = s.length();
                writeInt ( numBytes );
                char[] ch = s.toCharArray();
                for ( i = 0; i < numBytes; i++ )
                        write ( ch[i] );
        }

        /**
         * Reads a 4-byte length then that many bytes, mapping each byte to the char with the same
         * value 0 to 255.
         */
        public String readString () throws IOException {
                int numBytes = readInt();
                // A negative length would make the array allocation throw, so it is reported as an
                // IOException instead.
                if ( numBytes < 0 )
                        throw new IOException ( "Invalid length of string: " + numBytes );
                byte[] b = new byte[numBytes];
                int bytesRead = fillBuffer ( b, 0, numBytes );
                // fillBuffer returns fewer bytes only when the stream ended early.
                if ( bytesRead != numBytes )
                        throw new IOException ( "End of stream." );
                char[] ch = new char[numBytes];
                for ( int i = 0; i < numBytes; i++ ) {
                        ch[i] = (char)b[i];
                        // Masking undoes sign extension from the byte cast: byte 0xE9 becomes char
                        // 0xE9, not 0xFFE9.
                        ch[i] = (char)(0x0FF & (int)ch[i]);
                }
                return new String ( ch );
        }

        /**
         * Reads four bytes big-endian; any end of stream within them throws rather than returning
         * a partial value.
         */
        public int readInt () throws IOException {
                int i, n = 0, ch;
                for ( i = 0; i < 4; i++ ) {
                        ch = read();
                        if ( ch == -1 )
                                throw new IOException ( "End of stream reached." );
                        n |= ( ( ch & 0xFF ) << ( 24 - 8 * i ) );
                }
                return n;
        }

        /**
         *  This method is called to obtain the session id (if any) being used by this stream.
         *
         *  @return The current session id.  This should be an empty byte array when there is no currently active
         *          session.
         */
        public byte[] getSessionID() {return new byte[0];}

        /**
         *  This method is called to set the session id.
         *
         *  @param sessionID - The session id to use for successive communications based on this stream.
         */
        public void   setSessionID(byte[] sessionID) {}


        //----------------------------------------------------------------------------------------------------------


        /**
         *  This is the default constructor and creates an InputOutputStream wrapper around the given input and output
         *  streams given.
         *
         *  @param iStr - The input stream to wrap.
         *  @param oStr - The output stream to wrap.
         */
        public InputOutputStream ( InputStream iStr, OutputStream oStr ) {
                in = iStr;
                out = oStr;
        }

        /**
         *  The default behaviour of this method is to do nothing.  However, for some streams this method may need to
         *  perform tasks to ensure that the communication is finished and correctly terminated.  It is up to the
         *  particular implementation to provide this functionality.
         */
        public void commandDone() throws IOException {
                //The plain wrapping stream does not need to do anything more.
        }

        /**
         *  This method closes the input and output stream wrapped by this InputOutputStream.
         */
        public void close() throws IOException {
                // If in.close throws, out is not closed.
                in.close();
                out.close();
        }

        public int available() throws IOException {
                return in.available();
        }

        public void mark ( int readlimit ) {
                in.mark(readlimit);
        }

        public boolean markSupported () {
                return in.markSupported();
        }

        public int read () throws IOException {
                return in.read();
        }

        public int read ( byte[] b ) throws IOException {
                // Unlike InputStream.read, this blocks until the whole array is filled or the
                // stream ends.
                return fillBuffer ( b, 0, b.length );
        }

        public int read ( byte[] b, int offset, int len ) throws IOException {
                return fillBuffer ( b, offset, len );
        }

        /**
         * Loops because a single read may return fewer bytes than asked. Returns the count
         * gathered, which is below len only at end of stream; with len 0 it returns 0 without
         * reading.
         */
        private int fillBuffer(byte b[], int off, int len) throws IOException {
                int total;
                for ( total = 0; total < len; ) {
                        int n = in.read (b, off + total, len - total);
                        if ( n >= 0 )
                                total += n;
                        else {
                                //Exit when we see the end of the stream.
                                return total;
                        }
                }
                return total;
        }

        public void reset () throws IOException {
                in.reset();
        }

        public long skip ( long n ) throws IOException {
                return in.skip(n);
        }

        public void flush() throws IOException {
                out.flush();
        }

        public void write ( byte b[] ) throws IOException {
                out.write(b);
        }

        public void write ( byte b[], int off, int len ) throws IOException {
                out.write(b, off, len);
        }

        public void write ( int b ) throws IOException {
                out.write(b);
        }

}
