package com.evvitec.sydaren.signinglibrary.general;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the signing library, from the classpath file /settings.signer.selector.properties.
 */
public class Settings {
	public static final String RESOURCE = "/settings.signer.selector.properties";
	public static final String SIGNER_URL = "signer.url";
	public static final String ENCRYPT_RESULT = "signer.encryptResult";

	private final Properties properties = new Properties();

	public Settings() {
		try (InputStream in = Settings.class.getResourceAsStream(RESOURCE)) {
			// A missing resource leaves every setting unset: getSignerURL gives null and
			// encryptResult gives false.
			if (in != null) properties.load(in);
		} catch (IOException e) {
			// an unreadable file leaves no settings
		}
	}

	public String getSignerURL() {
		return properties.getProperty(SIGNER_URL);
	}

	/** Whether the server is asked to encrypt its results. */
	public boolean encryptResult() {
		// Only "true", in any case, enables this; a missing or other value gives false.
		return Boolean.parseBoolean(properties.getProperty(ENCRYPT_RESULT));
	}
}
