package com.evvitec.ss.customer;

/**
 * This class represents an exception related to protection requests in the Signing Service.
 */
public class ProtectionException extends Exception {

        /**
         * Thrown with a message describing the failed protection request.
         */
        public 	ProtectionException ( String msg ) {
                super ( msg );
        }
}
