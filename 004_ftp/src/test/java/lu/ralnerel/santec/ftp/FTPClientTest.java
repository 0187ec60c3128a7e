/*
 * Starts one embedded FTP server for the whole class on a loopback address, with a single user
 * whose home is a JUnit temporary folder, and gives each test a freshly connected passive-mode
 * client. Tests write or inspect files directly in that home folder on disk and compare them with
 * what the client lists or transfers, so the server's view and the local file system must be the
 * same directory. The tests cover login and refusal, listing with type and name filters, binary
 * and ASCII transfers in memory and to files, a download name that climbs out of its folder,
 * renaming and deleting.
 */
package lu.ralnerel.santec.ftp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs FTPClient against Apache FtpServer embedded on 127.0.0.1. */
class FTPClientTest
{
	/**
	 * Static so that startServer can use it as the user's home. Every test in the class therefore
	 * shares one folder, and each test uses its own file names.
	 */
	@TempDir
	static File home;

	static FtpServer server;
	/**
	 * Holds the port the listener really bound to, read back after start.
	 */
	static int port;
	/**
	 * Backs the user manager and is kept so that stopServer can delete it.
	 */
	static File usersFile;

	/**
	 * Replaced before each test by connect and closed by disconnect, so no test reuses another
	 * test's session.
	 */
	FTPClient client;

	@BeforeAll
	static void startServer() throws Exception
	{
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("127.0.0.1");
		// Port 0 lets the system choose a free port, so parallel runs cannot collide on a fixed
		// number.
		listenerFactory.setPort(0);
		serverFactory.addListener("default", listenerFactory.createListener());
		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		usersFile = File.createTempFile("ftpusers", ".properties");
		users.setFile(usersFile);
		BaseUser user = new BaseUser();
		user.setName("alice");
		user.setPassword("secret");
		user.setHomeDirectory(home.getAbsolutePath());
		List<Authority> authorities = new ArrayList<Authority>();
		// Without WritePermission the server would refuse the uploads, renames and deletes the
		// tests perform.
		authorities.add(new WritePermission());
		user.setAuthorities(authorities);
		serverFactory.setUserManager(users.createUserManager());
		// The user is saved only after the user manager is installed on the factory, so it goes
		// into the manager the server authenticates against.
		serverFactory.getUserManager().save(user);
		server = serverFactory.createServer();
		server.start();
		port = serverFactory.getListener("default").getPort();
	}

	@AfterAll
	static void stopServer()
	{
		server.stop();
		usersFile.delete();
	}

	@BeforeEach
	void connect() throws Exception
	{
		client = new FTPClient(false);
		client.setPort(port);
		client.setPassiveMode(true);
		client.connectToServer("127.0.0.1", "alice", "secret");
	}

	@AfterEach
	void disconnect()
	{
		// Also runs after connectsAndRefusesAWrongPassword has already disconnected, so a second
		// disconnectFromServer call must not throw.
		client.disconnectFromServer();
	}

	@Test
	void connectsAndRefusesAWrongPassword()
	{
		assertTrue(client.isConnected());
		client.disconnectFromServer();
		assertFalse(client.isConnected());

		FTPClient other = new FTPClient(false);
		other.setPort(port);
		other.setPassiveMode(true);
		// A refused login throws FTPClientException with the plain text FTPClient:ConnectFailed
		// from both message getters, and the failed client stays disconnected.
		FTPClientException e = assertThrows(FTPClientException.class,
				() -> other.connectToServer("127.0.0.1", "alice", "wrong"));
		assertEquals("FTPClient:ConnectFailed", e.getMessage());
		assertEquals("FTPClient:ConnectFailed", e.getLocalizedMessage());
		assertFalse(other.isConnected());
	}

	@Test
	void listsAFolderFilteredByTypeAndName() throws Exception
	{
		File folder = new File(home, "list");
		new File(folder, "sub").mkdirs();
		// 1234 bytes give a size the listing must report exactly. The upper-case TXT still matches
		// the lower-case pattern below, so name matching ignores case.
		Files.write(new File(folder, "report.TXT").toPath(), new byte[1234]);
		Files.write(new File(folder, "data.bin").toPath(), new byte[10]);
		// Seconds and milliseconds are cleared so that a date read back at minute precision can
		// still equal the set time exactly.
		Calendar noon = Calendar.getInstance();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 30);
		noon.set(Calendar.SECOND, 0);
		noon.set(Calendar.MILLISECOND, 0);
		new File(folder, "report.TXT").setLastModified(noon.getTimeInMillis());

		client.buildFileList("list");
		client.setFileMatchPattern(".*\\.txt");
		// Filtering by file type drops the sub folder, and data.bin fails the pattern, which
		// leaves one entry.
		List<FTPFileDescriptor> files = client.getFilteredList(FTPFileDescriptor.c_File);
		assertEquals(1, files.size());
		FTPFileDescriptor report = files.get(0);
		assertEquals("report.TXT", report.getFileName());
		assertEquals(FTPFileDescriptor.c_File, report.getFileType());
		assertEquals(1234, report.getFileSize());
		assertEquals(noon.getTime(), report.getFileDate());
		assertTrue(report.getFilePermission().startsWith("-r"), report.getFilePermission());

		// The only directory returned is sub, not the home's list folder, so a null folder lists
		// the folder used by the previous call. A null pattern lets every name through.
		client.buildFileList(null);
		client.setFileMatchPattern(null);
		// Each call returns the next entry of the given type, and null once none is left.
		FTPFileDescriptor sub = client.getNextFileDescriptor(FTPFileDescriptor.c_Directory);
		assertEquals("sub", sub.getFileName());
		assertNull(client.getNextFileDescriptor(FTPFileDescriptor.c_Directory));

		// Listing a folder that does not exist throws FTPClientException.
		assertThrows(FTPClientException.class, () -> client.buildFileList("missing"));
	}

	@Test
	void transfersDataAndFilesInBothModes(@TempDir File local) throws Exception
	{
		// CR, LF and 0xff are included so that any line-ending conversion or high-byte change in
		// binary mode would fail the comparison.
		byte[] binary = { 0, 13, 10, (byte) 0xff, 10 };
		client.putData("blob.bin", binary, FTPClient.c_Binary);
		assertArrayEquals(binary, client.fetchData("blob.bin", FTPClient.c_Binary));
		// Reading the server's copy on disk, and not just the round trip, keeps matching changes
		// in both directions from cancelling out.
		assertArrayEquals(binary, Files.readAllBytes(new File(home, "blob.bin").toPath()));

		// In ASCII mode, LF-only text must round-trip unchanged.
		client.putData("notes.txt", "one\ntwo\n".getBytes(), FTPClient.c_ASCII);
		assertEquals("one\ntwo\n", new String(client.fetchData("notes.txt", FTPClient.c_ASCII)));

		// The downloaded file is written into the local folder under the remote name.
		client.downloadFile("blob.bin", local.getPath(), FTPClient.c_Binary);
		assertArrayEquals(binary, Files.readAllBytes(new File(local, "blob.bin").toPath()));
		// A remote name containing .. is refused with DownloadFailed, and nothing is written in
		// the local folder's parent.
		FTPClientException outside = assertThrows(FTPClientException.class,
				() -> client.downloadFile("../escape.bin", local.getPath(), FTPClient.c_Binary));
		assertEquals("FTPClient:DownloadFailed", outside.getMessage());
		assertFalse(new File(local.getParentFile(), "escape.bin").exists());

		Files.write(new File(local, "up.bin").toPath(), new byte[3000]);
		// Reads up.bin from the local folder and stores it under the same name in the server home.
		client.uploadFile("up.bin", local.getPath(), FTPClient.c_Binary);
		assertEquals(3000, new File(home, "up.bin").length());

		// Fetching a remote file that does not exist throws.
		assertThrows(FTPClientException.class, () -> client.fetchData("absent.bin", FTPClient.c_Binary));
	}

	@Test
	void renamesAndDeletesFiles() throws Exception
	{
		Files.write(new File(home, "old.txt").toPath(), "x".getBytes());
		client.renameFile("old.txt", "new.txt");
		assertFalse(new File(home, "old.txt").exists());
		assertTrue(new File(home, "new.txt").exists());
		// The old name is gone after the rename, so renaming it again throws.
		assertThrows(FTPClientException.class, () -> client.renameFile("old.txt", "other.txt"));

		client.deleteFile("new.txt");
		assertFalse(new File(home, "new.txt").exists());
		// a refused delete is ignored
		client.deleteFile("new.txt");
	}
}
