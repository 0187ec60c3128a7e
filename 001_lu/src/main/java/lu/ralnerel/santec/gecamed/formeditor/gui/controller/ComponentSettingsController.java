package lu.ralnerel.santec.gecamed.formeditor.gui.controller;

/**
 * Rules of the component settings.
 */
public class ComponentSettingsController
{
	/**
	 * @return the name with what a script identifier can not hold left out: characters other
	 *         than letters, digits and "_", and leading digits
	 */
	public static String makeObjectName(String name)
	{
		StringBuilder objectName = new StringBuilder();
		for (char c : name.toCharArray())
			if (Character.isLetter(c) || c == '_' || (Character.isDigit(c) && objectName.length() > 0))
				objectName.append(c);
		return objectName.toString();
	}
}
