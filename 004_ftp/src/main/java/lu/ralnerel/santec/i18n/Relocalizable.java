package lu.ralnerel.santec.i18n;

/**
 * A part of the program that shows text and can show it again in the current locale.
 */
public interface Relocalizable
{
	/**
	 * Shows this part's text again in the locale now current.
	 */
	public void relocalize();
}
