/*
 * Gives the library's name and version as one string, "SydaRen Signing Library 3.0.0".
 */
package com.evvitec.sydaren;

/**
 * Version of the signing library.
 */
public class Version {
	private static final String NAME = "SydaRen Signing Library";
	private static final String VERSION = "3.0.0";

	public static String getFullVersion() {
		return NAME + " " + VERSION;
	}
}
