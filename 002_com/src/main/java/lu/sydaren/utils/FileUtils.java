package lu.sydaren.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	/**
	 * This method copies a local file into a destination directory, under a
	 * free name built from the source file name and the given extension
	 * 
	 * @param source
	 *            - The source file
	 * @param dest
	 *            - The directory in which the copy must be done
	 * @param extension
	 *            - The extension appended to the name of the copy
	 * @return the path of the destination directory joined with the source
	 *         file name, or null if dest is no directory, source is no file or
	 *         the copy failed
	 */
	public static String copy(File source, File dest, String extension) {
		File cpDestFile = null;
		try {
			if (dest.isDirectory() && source.isFile()) {
				cpDestFile = new File(getPossibleFileName(dest.getPath() + File.separator + source.getName(), extension));
			} else return null;
			BufferedInputStream br = new BufferedInputStream(new FileInputStream(source));
			BufferedOutputStream bw = new BufferedOutputStream(new FileOutputStream(cpDestFile));
			int read = 0;
			// Copies one byte at a time, so the copy is byte for byte the same.
			while ((read = br.read()) != -1) {
				bw.write(read);
			}
			br.close();
			bw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return dest.getPath() + File.separator + source.getName();
	}

	/**
	 * The counter starts at 0 and rises until a name is free. For example, "a.txt" with "bak"
	 * gives "a.txt_0.bak", then "a.txt_1.bak". The name is checked as given, so copy() passes
	 * the path in its target directory.
	 */
	public static String getPossibleFileName(String rootName, String extension) {
		int counter = 0;
		String fileLocation;
		fileLocation = rootName + "_" + counter + "." + extension;
		while (new File(fileLocation).exists()) {
			fileLocation = rootName + "_" + ++counter + "." + extension;
		}
		return fileLocation;
	}

}
