import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Serves the JNLP file with its codebase rewritten to an address the client can reach.
 */
public class JNLPServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	private static final String LOCALHOST = "localhost";

	/**
	 * These patterns are compiled on first use and then reused.
	 */
	private static Pattern IPV4_PATTERN = null;
	private static Pattern IPV4_LOCALHOST_PATTERN = null;
	private static Pattern IPV6_LOCALHOST_PATTERN = null;

	private static Logger logger = Logger.getLogger(JNLPServlet.class.getName());

	private String WEB_CONTEXT = "gecamed";

	public JNLPServlet() {
		super();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		// =======================
		// Display PrintWriter for replacements
		// =======================

		response.setContentType("application/x-java-jnlp-file");
		PrintWriter out = response.getWriter();

		int webPort = request.getServerPort();
		String hostAddress = getHostIP(request, response);
		logger.info("JNLP generation for client: " + request.getRemoteAddr() + " -> with address: " + hostAddress);
		
		String newCodebase = "http://" + hostAddress + ":" + webPort + "/"
				+ WEB_CONTEXT + "/";

		// Process Template, and display results
		URL jnlpURL = new URL (newCodebase + "GECAMed.jnlp.orig");
		try {
			URLConnection con = jnlpURL.openConnection();  
			// Clients see the template's modification time, not the time the file was generated.
			response.setDateHeader("Last-Modified", con.getLastModified());
			InputStream in = con.getInputStream();
			BufferedReader dis = new BufferedReader(new InputStreamReader(in));
			String line = null;
			while ((line = dis.readLine()) != null) {
				// Only the first codebase attribute on each line changes; the lazy match stops at
				// the first closing quote.
				out.println(line.replaceFirst("codebase=\".+?\"", "codebase=\"" + newCodebase + "\""));
			}
			dis.close();
			in.close();
		} catch (IOException e) {
			logger.error("Error while creating JNLP file.", e);
		}

		// Generate response
		out.flush();
		out.close();
	}

	/**
	 * Search for a valid accessible IP address
	 * <p>
	 * The order of search is first the IP bind address, then the request local
	 * address and at the end the server address
	 * <p>
	 * <ul>
	 * <li>If the valid address is the localhost address, then this method
	 * return "localhost"</li>
	 * <li>If this request comes from localhost. Then this method return
	 * "localhost"</li>
	 * <li>If this method didn't find any valid IP address, then this method
	 * return "localhost" by default</li>
	 * </ul>
	 * 
	 * @param request
	 *            a request comes from the servlet container
	 * @param response
	 *            a response comes from the servlet container
	 * @return an ip address or "localhost"
	 * @throws UnknownHostException
	 */
	public static String getHostIP(HttpServletRequest request,
			HttpServletResponse response) throws UnknownHostException {
		String hostAddress = LOCALHOST;
		// ============
		// get the usable IP
		// ============
		InetAddress localaddr = InetAddress.getLocalHost();
		String serverAddress = localaddr.getHostAddress();
		String remoteAddress = request.getRemoteAddr();
		String localAddress = request.getLocalAddr();
		String bindAddress = System.getProperty("bind.address");
		// Passing null means the remote address scores 1 only when it is itself a loopback
		// address.
		int remoteAddressCheck = isLocalhost(remoteAddress, null);
		// The other addresses are compared with the remote address, so one equal to the client's
		// also scores 1.
		int bindAddressCheck = isLocalhost(bindAddress, remoteAddress);
		int serverAddressCheck = isLocalhost(serverAddress, remoteAddress);
		int localAddressCheck = isLocalhost(localAddress, remoteAddress);

		logger.info("Request Network parameter: " + "ServerAddr: "
				+ serverAddress + " | RemoteAddr: " + remoteAddress
				+ " | LocalAddr: " + localAddress + " | LocalPort: "
				+ request.getLocalPort() + " | bind.address: "
				+ (bindAddress == null ? "" : bindAddress));

		/*
		 * serverAddress : adresse de la machine qui fait tourner la JVM -
		 * localAddress : l'adresse locale de la connexion - remoteAddress :
		 * l'adresse distante, coté client. Si localAddress == remoteAddress
		 * on est sur localhost et il faut créer le jnlp pour localhost.
		 */
		if (bindAddressCheck > 0) {
			// Any usable bind.address wins, including "localhost" or a 127.x address, since both
			// score 1.
			hostAddress = bindAddress;
			logger.info("JBoss bind to \"bind.address\" " + hostAddress);
		} else if (remoteAddressCheck == 1 || localAddressCheck == 1) {
			// A loopback client, or a local address equal to the client's, means the client runs
			// on this machine.
			hostAddress = LOCALHOST;
			logger.info("request from localhost...");
		} else if (localAddressCheck > 1) {
			hostAddress = localAddress;
			logger.info("request from external host...");
		} else if (serverAddressCheck == 1) {
			// The server address is consulted only when the local address scored 0 or -1.
			hostAddress = LOCALHOST;
			logger.info("request from localhost...");
		} else if (serverAddressCheck > 1) {
			hostAddress = serverAddress;
			logger.info("request from external host...");
		} else {
			hostAddress = LOCALHOST;
			logger
					.warn("Couldn't find the valid IP address. Therefore trying \"localhost\"");
		}
		return hostAddress;
	}

	/**
	 * Test if the given IP address is a valid IPv4 address
	 * 
	 * @param ipAddress
	 *            the IP address to be tested
	 * @return true if the given IP address string is a valid IPv4 address
	 */
	private static boolean isIPv4(String ipAddress) {

		try {
			if (IPV4_PATTERN == null)
				IPV4_PATTERN = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");
			return IPV4_PATTERN.matcher(ipAddress).matches();
		} catch (Throwable ex) {
			logger.error("Problem to test if IP address \"" + ipAddress
					+ "\" is IPv4. " + "Will return false ...", ex);
			return false;
		}
	}

	/**
	 * Determine if an IP address is a localhost address
	 * <p>
	 * <ul>
	 * <li>0 means not a usable address</li>
	 * <li>1 means localhost address or the request address</li>
	 * <li>2 means a valid accessible non-localhost address</li>
	 * <li>-1 means problem to determine</li>
	 * </ul>
	 * 
	 * @param ipAddress
	 *            an ip address
	 * @param requestIpAddress
	 *            the remote address from the servlet container
	 * @return 0,1,2 or -1
	 */
	private static int isLocalhost(String ipAddress, String requestIpAddress) {
		try {
			if (ipAddress == null)
				return 0;
			if (ipAddress.equalsIgnoreCase(LOCALHOST))
				return 1;
			if (isIPv4(ipAddress)) {
				// The wildcard address cannot serve as a codebase host.
				if (ipAddress.equals("0.0.0.0"))
					return 0;
				if (IPV4_LOCALHOST_PATTERN == null)
					IPV4_LOCALHOST_PATTERN = Pattern.compile("127(\\.\\d{1,3}){3}");
				// Parsed as (loopback || equal to request) ? 1 : 2.
				return IPV4_LOCALHOST_PATTERN.matcher(ipAddress).matches()
						|| ipAddress.equals(requestIpAddress) ? 1 : 2;
			}
			// A non-IPv4 address scores 1 for loopback forms such as "::1" or "0:0:0:0:0:0:0:1",
			// otherwise 0, never 2.
			if (IPV6_LOCALHOST_PATTERN == null)
				IPV6_LOCALHOST_PATTERN = Pattern.compile("(::)?(0{1,4}:){0,7}1");
			return IPV6_LOCALHOST_PATTERN.matcher(ipAddress).matches() ? 1 : 0;
		} catch (Throwable ex) {
			logger.error("Problem to test if IP address \"" + ipAddress
					+ "\" is localhost. Will return false ...", ex);
			// getHostIP treats -1 like 0, since -1 passes none of its checks.
			return -1;
		}
	}

}
