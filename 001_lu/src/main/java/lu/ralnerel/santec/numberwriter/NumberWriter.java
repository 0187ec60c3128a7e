package lu.ralnerel.santec.numberwriter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

import com.ibm.icu.text.RuleBasedNumberFormat;

/**
 * Writes amounts out in words, e.g. 123.45 in French with " euro " as "cent vingt-trois euro
 * quarante-cinq".
 */
public class NumberWriter
{
	/**
	 * @param number - the amount
	 * @param locale - the language of the words
	 * @param currency - what stands between the whole part and the decimals
	 * @param decimals - how many decimals are written (as a whole number, left out when zero)
	 */
	public static String writeNumber(double number, Locale locale, String currency, int decimals)
	{
		RuleBasedNumberFormat words = new RuleBasedNumberFormat(locale, RuleBasedNumberFormat.SPELLOUT);
		// Rounded half up before splitting, e.g. 2.005 with 2 decimals gives 2.01; with 0 decimals
		// 1.5 gives 2.
		BigDecimal amount = BigDecimal.valueOf(number).setScale(decimals, RoundingMode.HALF_UP);
		long whole = amount.longValue();
		// The decimals as a whole number: 123.45 with 2 gives 45, and 1.05 gives 5, written as
		// five. abs keeps any minus sign on the whole part only.
		long fraction = amount.subtract(BigDecimal.valueOf(whole)).movePointRight(decimals).abs().longValue();
		String text = words.format(whole) + currency;
		if (fraction != 0)
			text += words.format(fraction);
		// trim drops the currency's spaces when no decimals follow, e.g. "cent euro".
		return text.trim();
	}
}
