package lu.sydaren.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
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
	 *         file name
	 */
	public static String copy(File source, File dest, String extension) {
		File cpDestFile = null;
		try {
			if (dest.isDirectory() && source.isFile()) {
				cpDestFile = new File(dest.getPath() + File.separator + getPossibleFileName(source.getName(), extension));
			}
			BufferedReader br = new BufferedReader(new FileReader(source));
			BufferedWriter bw = new BufferedWriter(new FileWriter(cpDestFile));
			int read = 0;
			// Copies one character at a time through a reader and writer, so the content is
			// decoded and re-encoded with the platform default charset.
			while ((read = br.read()) != -1) {
				bw.write(read);
			}
			br.close();
			bw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dest.getPath() + File.separator + source.getName();
	}

	/**
	 * The counter starts at 0 and rises until a name is free. For example, "a.txt" with "bak"
	 * gives "a.txt_0.bak", then "a.txt_1.bak". The name is checked relative to the working
	 * directory, not to any target directory.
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
