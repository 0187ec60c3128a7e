/*
 * Starts Apache FtpServer on the loopback address, with the port, home folder, user name and
 * password taken from the arguments in that order. The single user is given write permission.
 * Users are kept in a temporary properties file that is deleted when the JVM exits.
 */
package examples;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * The host's part for the FTP example: starts Apache FtpServer on 127.0.0.1.
 * Arguments: port folder user password
 */
public class FtpServerHost
{
	public static void main(String[] args) throws Exception
	{
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(Integer.parseInt(args[0]));
		serverFactory.addListener("default", listener.createListener());

		File users = File.createTempFile("ftpusers", ".properties");
		// The user store exists only for this run and is removed at JVM exit.
		users.deleteOnExit();
		PropertiesUserManagerFactory userManager = new PropertiesUserManagerFactory();
		userManager.setFile(users);
		// The user manager is installed before the user is saved, so the save reaches the manager
		// the server uses.
		serverFactory.setUserManager(userManager.createUserManager());
		BaseUser user = new BaseUser();
		user.setHomeDirectory(new File(args[1]).getAbsolutePath());
		user.setName(args[2]);
		user.setPassword(args[3]);
		// Without WritePermission the user could not upload, rename or delete in the home folder.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		serverFactory.getUserManager().save(user);

		FtpServer server = serverFactory.createServer();
		server.start();
		System.out.println("FTP server on 127.0.0.1:" + args[0] + " over " + args[1]);
	}
}
