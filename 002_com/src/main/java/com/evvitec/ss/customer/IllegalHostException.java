package com.evvitec.ss.customer;

/**
 * Exception thrown when the server does not allow the user to connect from the current host.
 *
 *
 */
public class IllegalHostException extends CustCommException {
    private int m_IP;
    /**
     * Creates a new <code>IllegalHostException</code> with the specified message. The IP address is stored for later
     * retrieval.
     */
    public IllegalHostException(String message, int IP) {
        // The address is the server-reported client IP, or 0 when the response carried none.
        super(message);
        m_IP=IP;
    }
    /**
     * Returns the IP as an integer value.
     */
    public int getIP() {
        return m_IP;
    }
    /**
     * Returns the IP as a String in the format "0.0.0.0". This will turn the integer IP value into a String so it is
     * recommended that the user should cache the result to speed up subsequent calls.
     * @see getIP
     */
    public String getIPAsString() {
        return ""+((m_IP>>24)&255)+"."+((m_IP>>16)&255)+"."+((m_IP>>8)&255)+"."+(m_IP&255);
    }
}
