/*
 * Registers a test bundle and checks that one key resolves differently per locale, that an array
 * of fill-ins (one with an apostrophe) is merged into the text, and that an unknown key comes back
 * unchanged. The locale is global static state, so it is restored in finally.
 */
package lu.ralnerel.santec.i18n;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class TranslatrixTest
{
	@Test
	void translatesForTheLocaleWithFillInsAndFallsBackToTheKey()
	{
		Locale old = Translatrix.getLocale();
		try
		{
			Translatrix.addBundle("lu.ralnerel.santec.i18n.TestBundle");
			Translatrix.setLocale(Locale.ENGLISH);
			assertEquals("Hello", Translatrix.getTranslationString("greeting"));
			Translatrix.setLocale(Locale.FRENCH);
			assertEquals("Bonjour", Translatrix.getTranslationString("greeting"));
			assertEquals("Created on 12/12 by Ann's desk",
					Translatrix.getTranslationString("created", new String[] { "12/12", "Ann's desk" }));
			assertEquals("no.such.key", Translatrix.getTranslationString("no.such.key"));
		}
		finally
		{
			Translatrix.setLocale(old);
		}
	}
}
