/*
 * Checks FileUtils.copy. Each copy into a directory gets the first free name of the form source
 * name, underscore, counter from 0, dot extension. A target that is not a directory, or a source
 * that does not exist, gives null.
 */
package lu.sydaren.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest
{
	@TempDir
	File dir;

	@Test
	void copiesBytesUnderAFreeNameInTheTargetAndRefusesANonDirectory() throws Exception
	{
		File source = new File(dir, "data.bin");
		// Filling the file with the values 0 to 255 means every byte value must survive the copy.
		byte[] bytes = new byte[256];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) i;
		Files.write(source.toPath(), bytes);
		File target = new File(dir, "target");
		target.mkdir();

		assertNotNull(FileUtils.copy(source, target, "bak"));
		assertNotNull(FileUtils.copy(source, target, "bak"));
		assertArrayEquals(bytes, Files.readAllBytes(new File(target, "data.bin_0.bak").toPath()));
		assertArrayEquals(bytes, Files.readAllBytes(new File(target, "data.bin_1.bak").toPath()));

		assertNull(FileUtils.copy(source, source, "bak"));
		assertNull(FileUtils.copy(new File(dir, "missing.bin"), target, "bak"));
	}
}
