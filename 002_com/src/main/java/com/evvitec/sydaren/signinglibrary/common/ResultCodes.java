/*
 * Integer codes that a Result carries to report the outcome of a library call: 0 for success, and
 * a positive code naming the failure.
 */
package com.evvitec.sydaren.signinglibrary.common;

/**
 * Result codes of the signing library.
 */
public class ResultCodes {
	/**
	 * Result(int) sets an empty description, so callers should branch on the code, not the text.
	 */
	public static final int OK = 0;
	public static final int ERROR_UNKNOWN_PROBLEM = 1;
	public static final int ERROR_BAD_PARAMETER = 2;
	public static final int ERROR_CONNECTION = 3;
	public static final int ERROR_INVALID_URL = 4;
	public static final int ERROR_INCORRECT_AUTHENTICATION = 5;
	public static final int ERROR_INSUFFICIENT_AUTHENTICATION = 6;
	public static final int ERROR_USER_SUSPENDED = 7;
	public static final int ERROR_PASSWORD_MUST_BE_RENEWED = 8;
	public static final int ERROR_NO_CERTIFICATE_FOUND = 9;
	public static final int ERROR_NOT_LOGGED_IN = 10;
	public static final int ERROR_SIGNER_CONNECTION_NOT_INITIALISED = 11;
	public static final int ERROR_LIBRARY_NOT_INITIALISED = 12;
	public static final int ERROR_SIGNING_IN_PROGRESS = 13;
	public static final int ERROR_SIGNING_NOT_INITIALISED = 14;
	public static final int ERROR_SMS_NOTIFICATION_FAILED = 15;
	/**
	 * The codes run from 0 to 16 without gaps; a new code takes the next free number so that
	 * existing values keep their meaning.
	 */
	public static final int ERROR_CREATING_PKCS7_SIGNATURE = 16;
}
