package com.evvitec.sydaren.signinglibrary.general;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Asks the signing server for its version.
 */
public class VersionWebServiceUtil {
	/** @return the trimmed text an HTTP GET of the URL answers */
	public static String getVersionFromWebService(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			// The whole body is read as UTF-8, and surrounding whitespace such as a trailing
			// newline is trimmed.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		}
	}
}
