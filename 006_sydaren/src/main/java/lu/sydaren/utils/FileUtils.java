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
	 * This method copies a file to a directory 
	 * It does not modify the initial file
	 * @param source : file to be copied
	 * @param dest : destination of the file
	 * @param extension : extension used to build the name of the copy
	 * @return : String made of the destination path and the source file name, or null if
	 * dest is no directory, source is no file or the copy failed
	 */
	public static String copy(File source, File dest, String extension) {
		BufferedInputStream br;
		BufferedOutputStream bw;
		File cpDestFile = null;
		try {
			if (dest.isDirectory() && source.isFile()) {
			cpDestFile = new File(getPossibleFileName(dest.getPath() + File.separator + source.getName(),extension));
			} else return null;
			br = new BufferedInputStream(new FileInputStream(source));
			bw = new BufferedOutputStream(new FileOutputStream(cpDestFile));
			int read = 0;
			// Copies one byte at a time, so the copy is byte for byte the same.
			while ( ( read = br.read() ) != -1)  {
				bw.write(read);
			}
			// The streams are closed only when the whole copy succeeds.
			br.close();
			bw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return new StringBuffer().append(dest.getPath()).append(File.separator).append(source.getName()).toString();
	}
	
	
	/**
	 * Returns the first name of the form rootName_N.extension (N counting up from 0)
	 * for which no file exists yet.
	 */
	public static String getPossibleFileName(String rootName,String extension){
		String fileLocation;
		int counter = 0;
		// For rootName "report" and extension "txt", this tries report_0.txt first, then
		// report_1.txt, and so on.
		fileLocation = new StringBuffer().append(rootName).append("_").append(counter).append(".").append(extension).toString();
		// The name is checked as given, so copy() passes the path in the destination directory.
		while (new File(fileLocation).exists()){
			fileLocation = new StringBuffer().append(rootName).append("_").append(++counter).append(".").append(extension).toString();
		}
		
		return fileLocation;
	}
	
	
}
