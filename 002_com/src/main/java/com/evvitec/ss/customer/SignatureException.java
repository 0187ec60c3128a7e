package com.evvitec.ss.customer;

/**
 * This class represents an exception related to signing in the Signing Service.
 */
public class SignatureException extends CustCommException {

        /**
         * Carries the message describing the signing failure.
         */
        public SignatureException ( String msg ) {
                super ( msg );
        }
}
