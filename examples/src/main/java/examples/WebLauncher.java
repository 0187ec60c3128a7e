package examples;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * The host's part for 001_lu's servlets: embedded Jetty on a port, context /gecamed over a web
 * folder (which holds GECAMed.jnlp.orig), with JNLPServlet at /GECAMed.jnlp and ClientServlet at
 * /GECAMedClient.zip. The client zip is cut from ServerConfig.JBOSS_DIR/server/default/deploy/
 * gecamed.war (system property jboss.home.dir).
 * Arguments: port [web folder, default 001_lu/src/main/webapp]
 */
public class WebLauncher
{
	/**
	 * Port 0 lets the system pick a free port, which the caller reads back from the connector.
	 */
	public static Server start(String host, int port, String webFolder) throws Exception
	{
		Server server = new Server(new java.net.InetSocketAddress(host, port));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
		context.setContextPath("/gecamed");
		context.setResourceBase(webFolder);
		// the servlets sit in the default package, so they are named by class name
		context.addServlet("JNLPServlet", "/GECAMed.jnlp");
		context.addServlet("ClientServlet", "/GECAMedClient.zip");
		// DefaultServlet at "/" serves the other files of the web folder; the two exact paths
		// above take precedence over it.
		context.addServlet(DefaultServlet.class, "/");
		server.setHandler(context);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception
	{
		Server server = start("0.0.0.0", Integer.parseInt(args[0]), args.length > 1 ? args[1] : "001_lu/src/main/webapp");
		System.out.println("GECAMed web launcher on port " + args[0] + ": /gecamed/GECAMed.jnlp and /gecamed/GECAMedClient.zip");
		// join blocks until the server stops, keeping main alive.
		server.join();
	}
}
