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
	 * This method copies a file to a directory 
	 * It does not modify the initial file
	 * @param source : file to be copied
	 * @param dest : destination of the file
	 * @param extension : extension used to build the name of the copy
	 * @return : String made of the destination path and the source file name
	 */
	public static String copy(File source, File dest, String extension) {
		BufferedReader br;
		BufferedWriter bw;
		File cpDestFile = null;
		try {
			if (dest.isDirectory() && source.isFile()) {
			cpDestFile = new File(dest.getPath() + File.separator + getPossibleFileName(source.getName(),extension));
			}
			br = new BufferedReader(new FileReader(source));
			bw = new BufferedWriter(new FileWriter(cpDestFile));
			int read = 0;
			// Copies one character at a time through a Reader, so the bytes are decoded and
			// re-encoded with the platform default charset.
			while ( ( read = br.read() ) != -1)  {
				bw.write(read);
			}
			// The streams are closed only when the whole copy succeeds.
			br.close();
			bw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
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
		// The bare name is checked for existence, so it resolves against the working directory
		// rather than any destination directory.
		while (new File(fileLocation).exists()){
			fileLocation = new StringBuffer().append(rootName).append("_").append(++counter).append(".").append(extension).toString();
		}
		
		return fileLocation;
	}
	
	
}
