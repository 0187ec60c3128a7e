package com.evvitec.ss.customer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;

/**
 * The response input stream handles the deserialisation of server responses. 
 * Unwrapping of the error code and error string is done at creation.
 */
public class ResponseInputStream extends ByteArrayInputStream {
        private int errorCode = -1;
        private String errorString = null;

        /**
         * This method will read 4 bytes from the current stream and
         * return an integer value.
         *
         * @return the integer value of the 4 bytes read.
         */
        public int readInt ()
                throws IOException {
                return Utils.readInt ( this );
        }

        /**
         * This method will read a string from the current stream.
         *
         * @return the string read.
         */
        public String readString ()
                throws IOException {
                return Utils.readString ( this );
        }

        /**
         * This method will read a byte array from the current stream.
         *
         * @return the byte array read.
         */
        public byte[] readByteArray ()
                throws IOException {
                return Utils.readByteArray ( this );
        }

        /**
         * This method will read a Date from this stream and return it.
         *
         * @return the Date read.
         */
        public Date readDate () 
                throws IOException {
                return Utils.readDate ( this );
        }

        /**
         * This method will read Userinfo from this stream, construct
         * a UserInfo object using that values and return it.
         *
         * @return the Userinfo read.
         */
        public UserInfo readUserInfo () 
                throws IOException {
                UserInfo ui = new UserInfo ();
                // The field tags run from 44 to 63; a 0 tag ends the record.
                int t = -99;
                // readTag returns -1 at end of buffer, which is not 0, so a record without its 0
                // terminator ends in the "Unexpected tag" exception.
                while ( ( t = readTag () ) != 0 ) {
                        if ( 44 == t )
                                ui.firstName = readString ();
                        else if ( 45 == t )
                                ui.middleName = readString ();
                        else if ( 46 == t )
                                ui.surName = readString ();
                        else if ( 47 == t )
                                ui.commonName = readString ();
                        else if ( 48 == t )
                                ui.org = readString ();
                        else if ( 49 == t )
                                ui.orgUnit = readString ();
                        else if ( 50 == t )
                                ui.businessCategory = readString ();
                        else if ( 51 == t )
                                ui.title = readString ();
                        else if ( 52 == t )
                                ui.country = readString ();
                        else if ( 53 == t )
                                ui.state = readString ();
                        else if ( 54 == t )
                                ui.locality = readString ();
                        else if ( 55 == t )
                                ui.postalCode = readString ();
                        else if ( 56 == t )
                                ui.street = readString ();
                        else if ( 57 == t )
                                ui.streetNo = readString ();
                        else if ( 58 == t )
                                ui.floor = readString ();
                        else if ( 59 == t )
                                ui.mobilePhone1 = readString ();
                        else if ( 60 == t )
                                ui.fixedPhone1 = readString ();
                        else if ( 61 == t )
                                ui.mobilePhone2 = readString ();
                        else if ( 62 == t )
                                ui.fixedPhone2 = readString ();
                        else if ( 63 == t )
                                ui.email = readString ();
                        else throw new IOException ( "Unexpected tag = " + t + " encountered when deserialising response" );
                }
                return ui;
        }

        /**
         * This method will read a byte value from this stream, return it.
         *
         * @return the tag read from the stream.
         */
        public int readTag ()  {
                // ByteArrayInputStream.read never throws and gives -1 once the buffer is used up.
                return read ();
        }

        /**
         * This method will read a set of tag value pairs from the incoming
         * response to determine if an error has occured. It checks for
         * error code tag values in the stream
         *
         * @exception IOException there was a range of exceptions that could occur.
         * @exception CustCommException there was an error at the server
         */
        private void unpackErrorCode () 
                throws IOException, CustCommException {
                // An empty response is treated as a server failure.
                if ( pos == count )
                        throw new CustCommException ( "Server encountered an error" );
                int t;
                // Consumes tag/value pairs up to a 0 tag, leaving the stream positioned at the
                // response body.
                while ( ( t = readTag () ) != 0 ) {
                        if ( 1 == t )
                                errorCode = readInt ();
                        else if ( 2 == t )
                                errorString = readString ();
                        else 
                                throw new CustCommException 
                                ( "Unexpected tag encountered when unpacking error codes" );
                }
        }

        /**
         * This method will extract a server error code integer if it exists.
         * A value of -1 indicates there is no error code.
         *
         * @return the error code extracted from the server response
         */
        public int getErrorCode () {
                // Stays -1 when the response carried no tag 1.
                return errorCode;
        }

        /**
         * This method will extract a server error string if it exists.
         * A value of null indicates there is no error string.
         *
         * @return the error string extracted from the server response
         */
        public String getErrorString () {
                return errorString;
        }

        /**
         * The error header is parsed during construction, so callers read the body right after it.
         */
        public ResponseInputStream ( byte[] buf )
                throws IOException, CustCommException {
                super ( buf );
                AuthUtils.printByteArray ( "incoming", buf );
                unpackErrorCode ();
        }
}
