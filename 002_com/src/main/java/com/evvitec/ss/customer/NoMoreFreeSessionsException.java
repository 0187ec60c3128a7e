package com.evvitec.ss.customer;

import java.io.IOException;

/**
 * This exception is thrown by the {@link com.evvitec.ss.customer.ServletInputOutputStream} framework when
 * initialising a new session and the servlet responds with a zero session id.
 */
public class NoMoreFreeSessionsException extends IOException {
}
