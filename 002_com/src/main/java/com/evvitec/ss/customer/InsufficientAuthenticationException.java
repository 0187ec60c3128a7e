/*
 * Turns a server error message made of whitespace-separated decimal integers into a list of
 * four-byte arrays, one per integer, which getAuthSpec returns in message order.
 */
package com.evvitec.ss.customer;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class InsufficientAuthenticationException extends ServerErrorException {

        private Vector auth_spec = new Vector ();

        public InsufficientAuthenticationException ( String msg ) {
                super ( msg );
                StringTokenizer st = new StringTokenizer ( msg );
                while ( st.hasMoreTokens() ) {
                // A token that is not a decimal integer makes the Integer constructor throw
                // NumberFormatException.
                int num = new Integer ( st.nextToken() ).intValue();
                byte[] temp = new byte[4];
                for ( int i = 0; i < 4; i++ ) {
                        // Bytes are filled from high to low, so the token 258 gives {0, 0, 1, 2}.
                        int bitshift = ( 3 - i ) * 8;
                        temp[i] = new Integer ( num >> bitshift ).byteValue();
                                num -= ( ((int)temp[i]) << bitshift );
                }
                auth_spec.add ( temp );
                }
        }

        public Enumeration getAuthSpec () {
                return auth_spec.elements();
        }
}
