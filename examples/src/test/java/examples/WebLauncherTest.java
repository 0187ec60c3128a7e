package examples;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lu.ralnerel.santec.gecamed.core.utils.ServerConfig;

/** 001_lu's servlets through the launcher on 127.0.0.1. */
class WebLauncherTest
{
	/**
	 * Static, so JUnit makes one folder for the whole class and the JBOSS_DIR setting that points
	 * at it stays valid for every test.
	 */
	@TempDir
	static File home;

	static Server server;
	static int port;

	@BeforeAll
	static void start() throws Exception
	{
		server = WebLauncher.start("127.0.0.1", 0, new File("../001_lu/src/main/webapp").getAbsolutePath());
		// Port 0 lets the system choose a free port. The connector that Server builds from the
		// InetSocketAddress is the first one, so its local port is where requests must go.
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterAll
	static void stop() throws Exception
	{
		server.stop();
	}

	private static HttpURLConnection get(String path) throws Exception
	{
		// Each call opens a new connection, and the request is only sent when a method such as
		// getResponseCode first needs the response.
		return (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/gecamed/" + path).openConnection();
	}

	@Test
	void jnlpComesBackWithTheCodebaseOfThisServer() throws Exception
	{
		HttpURLConnection connection = get("GECAMed.jnlp");
		assertEquals(200, connection.getResponseCode());
		assertTrue(connection.getContentType().startsWith("application/x-java-jnlp-file"));
		String jnlp = new String(connection.getInputStream().readAllBytes());
		// The codebase must name localhost and this server's port, although the request went to
		// 127.0.0.1. The JNLP text is passed as the failure message.
		assertTrue(jnlp.contains("codebase=\"http://localhost:" + port + "/gecamed/\""), jnlp);
		assertTrue(jnlp.contains("GECAMedClient.jar"));
	}

	private static void entry(ZipOutputStream zip, String name, byte[] data) throws Exception
	{
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	@Test
	void zipHoldsTheClientFilesOfTheWarAndFailsWithoutIt() throws Exception
	{
		ServerConfig.JBOSS_DIR = home.getAbsolutePath();
		// This must run before the war is written below, because it checks the failure when the
		// deploy folder holds nothing.
		assertEquals(500, get("GECAMedClient.zip").getResponseCode());

		File deploy = new File(home, "server/default/deploy");
		deploy.mkdirs();
		// The nested jar holds one .dll and one .so, but the expected zip keeps only twain.dll
		// under native_libs.
		ByteArrayOutputStream nested = new ByteArrayOutputStream();
		try (ZipOutputStream natives = new ZipOutputStream(nested))
		{
			entry(natives, "twain.dll", new byte[] { 9 });
			entry(natives, "libtwain.so", new byte[] { 8 });
		}
		try (ZipOutputStream war = new ZipOutputStream(new FileOutputStream(new File(deploy, "gecamed.war"))))
		{
			entry(war, "lib/forms.jar", new byte[] { 1 });
			entry(war, "GECAMedClient.jar", new byte[] { 2 });
			entry(war, "startGECAMedClient.sh", new byte[] { 3 });
			entry(war, "icon.png", new byte[] { 4 });
			entry(war, "native_libs.jar", nested.toByteArray());
			// WEB-INF/web.xml goes into the war but not into the expected set, so it must stay out
			// of the client zip.
			entry(war, "WEB-INF/web.xml", new byte[] { 5 });
		}

		HttpURLConnection connection = get("GECAMedClient.zip");
		assertEquals(200, connection.getResponseCode());
		Map<String, byte[]> entries = new HashMap<String, byte[]>();
		try (ZipInputStream zip = new ZipInputStream(connection.getInputStream()))
		{
			ZipEntry e;
			while ((e = zip.getNextEntry()) != null)
				entries.put(e.getName(), zip.readAllBytes());
		}
		// The client files move under GECAMedClient/, native_libs.jar is unpacked into
		// native_libs/, and hostaddress.txt is added. Comparing whole sets makes any extra or
		// missing entry fail.
		assertEquals(java.util.Set.of("GECAMedClient/lib/forms.jar", "GECAMedClient/GECAMedClient.jar",
				"GECAMedClient/startGECAMedClient.sh", "GECAMedClient/icon.png", "GECAMedClient/native_libs/twain.dll",
				"GECAMedClient/hostaddress.txt"), entries.keySet());
		assertArrayEquals(new byte[] { 9 }, entries.get("GECAMedClient/native_libs/twain.dll"));
		// The exact match means the file holds only "localhost", with no trailing line break.
		assertEquals("localhost", new String(entries.get("GECAMedClient/hostaddress.txt")));
	}
}
