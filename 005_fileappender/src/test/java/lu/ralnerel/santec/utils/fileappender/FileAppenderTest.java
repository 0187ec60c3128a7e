/*
 * Drives FileAppender through its command line and directly. It writes source files into a
 * temporary folder and reads the target back as raw bytes, so encoding and separators can be
 * checked exactly.
 */
package lu.ralnerel.santec.utils.fileappender;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileAppenderTest
{
	@TempDir
	File dir;

	private void write(String name, String text, String encoding) throws Exception
	{
		Files.write(new File(dir, name).toPath(), text.getBytes(encoding));
	}

	@Test
	void appendsTheStartFileAndLaterMatchingFilesInNameOrder() throws Exception
	{
		// Only the start file and the later .sql names are appended. 01_old comes before the start
		// file and 03_skip fails the pattern, so the expected text holds only 02 and 04.
		write("01_old.sql", "old\n", "UTF-8");
		// The leading byte-order mark must not reach the target, because the expected output
		// begins with start.
		write("02_start.sql", "\uFEFFstart\n", "UTF-8");
		write("03_skip.txt", "skip\n", "UTF-8");
		write("04_next.sql", "caf\u00e9\nend\n", "UTF-8");
		// The target lies beside the folder and not inside it, so it cannot be picked up as a
		// matching .sql file.
		File target = new File(dir.getParentFile(), dir.getName() + "-all.sql");
		target.deleteOnExit();

		FileAppender.main(new String[] { "-d", dir.getPath(), "-t", target.getPath(), "-p", ".*\\.sql",
				"-E", "ISO-8859-1", "-l", "\n", "-s", "--\n", "02_start.sql" });

		// Each appended file is followed by two -- lines. The é read from UTF-8 must come out as
		// ISO-8859-1 as -E asks, which is why the bytes are decoded with that charset.
		assertEquals("start\n--\n--\ncaf\u00e9\nend\n--\n--\n",
				new String(Files.readAllBytes(target.toPath()), StandardCharsets.ISO_8859_1));
	}

	@Test
	void missingStartFileLeavesAnEmptyTargetAndHelpNeedsNoWork() throws Exception
	{
		write("a.sql", "a\n", "UTF-8");
		File target = new File(dir, "out.sql");
		FileAppender appender = new FileAppender();
		// When the start name is not in the folder, nothing is appended and the target's length
		// stays 0.
		appender.appendFile(dir.getPath(), target.getPath(), "zz.sql");
		assertEquals(0, target.length());

		PrintStream old = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try
		{
			FileAppender.main(new String[0]);
			// Both runs print the usage containing OPTIONS:, and with -h the named target stays
			// empty, so help does its work before any appending.
			FileAppender.main(new String[] { "-h", "-t", target.getPath(), "a.sql" });
		}
		finally
		{
			System.setOut(old);
		}
		assertTrue(buffer.toString().contains("OPTIONS:"));
		assertEquals(0, target.length());
	}
}
