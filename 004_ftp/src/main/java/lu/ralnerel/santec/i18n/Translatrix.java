package lu.ralnerel.santec.i18n;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Translates keys through the resource bundles added to it, for the current locale.
 */
public class Translatrix
{
	private static final List<String> bundles = new ArrayList<String>();

	private static Locale locale = Locale.getDefault();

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
					return ResourceBundle.getBundle(name, locale).getString(key);
				}
				catch (MissingResourceException e)
				{
					// not in this bundle
				}
			}
		}
		return key;
	}
}
