package lu.ralnerel.santec.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Translates keys through the resource bundles added to it, for the current locale.
 */
public class Translatrix
{
	/**
	 * Base names in the order added; the first bundle that holds a key wins, so order decides
	 * between bundles.
	 */
	private static final List<String> bundles = new ArrayList<String>();

	/**
	 * Shared by every caller; setLocale changes it for all later lookups.
	 */
	private static Locale locale = Locale.getDefault();

	private static final List<Locale> supportedLocales = new ArrayList<Locale>();

	/**
	 * Reads the supported locales from the properties resource of the base name (keys such as
	 * "en_GB" or "fr_FR").
	 */
	public static void loadSupportedLocales(String baseName)
	{
		Properties properties = new Properties();
		try (InputStream in = Translatrix.class.getResourceAsStream("/" + baseName.replace('.', '/') + ".properties"))
		{
			if (in != null)
				properties.load(in);
		}
		catch (IOException e)
		{
			// no list: none added
		}
		synchronized (supportedLocales)
		{
			for (String name : properties.stringPropertyNames())
			{
				String[] parts = name.split("_");
				// "en_GB" gives language "en" and country "GB"; a name without "_" gives a
				// language-only locale; further parts are dropped.
				Locale supported = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
				if (!supportedLocales.contains(supported))
					supportedLocales.add(supported);
			}
		}
	}

	/**
	 * Adds a bundle, by its base name, to those searched for translations.
	 */
	public static void addBundle(String name)
	{
		synchronized (bundles)
		{
			if (!bundles.contains(name))
				bundles.add(name);
		}
	}

	public static Locale getLocale()
	{
		return locale;
	}

	public static void setLocale(Locale newLocale)
	{
		locale = newLocale;
	}

	/**
	 * @return the key's text from the first added bundle that has it, or the key itself
	 */
	public static String getTranslationString(String key)
	{
		synchronized (bundles)
		{
			for (String name : bundles)
			{
				try
				{
					// getBundle falls back through parent locales, so a key can come from a less
					// specific bundle of the same name.
					return ResourceBundle.getBundle(name, locale).getString(key);
				}
				catch (MissingResourceException e)
				{
					// not in this bundle
				}
			}
		}
		// An unknown key comes back unchanged, so missing text shows as its key.
		return key;
	}

	/**
	 * @return the key's text with the fill-in values placed at {0}, {1}...
	 */
	public static String getTranslationString(String key, String[] fillIns)
	{
		String text = getTranslationString(key);
		// Quotes are doubled first because MessageFormat reads ' as a quote; otherwise "Ann's"
		// loses its apostrophe and the placeholders after it are not filled.
		return fillIns == null ? text : MessageFormat.format(text.replace("'", "''"), (Object[]) fillIns);
	}
}
