/*
 * Base64 conversion of byte arrays via java.util.Base64.
 */
package com.evvitec.ss.customer;

/**
 * Base64 text of byte arrays.
 */
public class Base64 {
	public static String encodeBytes(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text) {
		// The MIME decoder ignores line breaks and other characters outside the Base64 alphabet.
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}
