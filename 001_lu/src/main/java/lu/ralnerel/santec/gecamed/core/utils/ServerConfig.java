package lu.ralnerel.santec.gecamed.core.utils;

/**
 * Settings of the server.
 */
public class ServerConfig
{
	/** The server's home folder: system property jboss.home.dir, else the working folder. */
	public static String JBOSS_DIR = System.getProperty("jboss.home.dir", System.getProperty("user.dir"));
}
