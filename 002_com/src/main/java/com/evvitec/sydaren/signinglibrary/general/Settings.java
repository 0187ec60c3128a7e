package com.evvitec.sydaren.signinglibrary.general;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the signing library, from the classpath file /settings.signer.selector.properties;
 * a system property of the same name overrides each key.
 */
public class Settings {
	public static final String RESOURCE = "/settings.signer.selector.properties";
	public static final String SIGNER_URL = "signer.url";
	public static final String ENCRYPT_RESULT = "signer.encryptResult";

	private final Properties properties = new Properties();

	public Settings() {
		try (InputStream in = Settings.class.getResourceAsStream(RESOURCE)) {
			if (in != null) properties.load(in);
		} catch (IOException e) {
			// no file: the defaults and system properties apply
		}
	}

	private String get(String key) {
		return System.getProperty(key, properties.getProperty(key));
	}

	public String getSignerURL() {
		return get(SIGNER_URL);
	}

	/** Whether the server is asked to encrypt its results. */
	public boolean encryptResult() {
		return Boolean.parseBoolean(get(ENCRYPT_RESULT));
	}
}
