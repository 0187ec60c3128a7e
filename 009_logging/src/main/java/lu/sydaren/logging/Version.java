/*
 * Exposes the library's fixed build identifier through a static getter.
 */
package lu.sydaren.logging;

public class Version
{
	private static final String VERSION = "1.6 Build 1"; 
	
	public static String getVersion()
	{
		return VERSION;
	}
}
