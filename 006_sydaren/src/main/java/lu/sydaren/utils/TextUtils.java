package lu.sydaren.utils;

import java.util.regex.Pattern;

/**
 * Text helpers.
 */
public class TextUtils {

	/**
	 * @return true when the whole text matches the regular expression; false for a null text or
	 *         regular expression
	 */
	public static boolean matchRegEx(String text, String regex) {
		if (text == null || regex == null) {
			return false;
		}
		// The whole text must match: "ab" against "a" is false.
		return Pattern.matches(regex, text);
	}
}
