/*
 * Concatenates the text files of a directory into one target file, starting at a named file and
 * continuing through every later file in sorted path order. Each file is decoded with the source
 * encoding, its lines are written with a configurable line separator, and a script separator
 * follows each file. A UTF-8 BOM is stripped from each source file. main parses the command line
 * into the settings, then calls appendFile, which validates the paths, collects files through the
 * shared file filter, writes them with append and finally reports via checkBOM. The filter and
 * append read the instance settings at call time, so setters must run before appendFile.
 */
package lu.ralnerel.santec.utils.fileappender;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is a tool to append all files in a folder into a target file. All
 * containing data is just appended, except of the fact, that a separator is
 * added between the files.
 * <p/>
 * This tool was realized as a command-line tool and as part of this also as a
 * normal java tool.
 * 
 * </p>
 */
public class FileAppender {

	// //////////////////////////////////////////////////////////////////////////////
	// Final variables
	// //////////////////////////////////////////////////////////////////////////////
	/** <p>
	 * The UTF8 Byte-Order-Mark.
	 * </p> */
	private final static String UTF8BOM = "\uFEFF";

	/** <p>
	 * The help pattern.
	 * </p> */
	private final static Pattern HELP_PATTERN = Pattern.compile("\\s*(-){0,2}h(elp)?\\s*");

	/** <p>
	 * Pattern for standard options.
	 * </p> */
	private final static Pattern OPTION_PATTERN = Pattern.compile("\\s*(-)(d|t|p|e|E|l|s)\\s*");

	/** <p>
	 * The UTF8 encoding pattern.
	 * </p> */
	private static final Pattern UFT8_ENCODING_PATTERN = Pattern.compile("UTF-?8",
			Pattern.CASE_INSENSITIVE);

	// //////////////////////////////////////////////////////////////////////////////
	// Variables
	// //////////////////////////////////////////////////////////////////////////////
	/** <p>
	 * Source encoding.
	 * </p> */
	private String sourceEncoding = "UTF8";

	/** <p>
	 * Target encoding.
	 * </p> */
	private String targetEncoding = "UTF8";

	/** <p>
	 * The line separator.
	 * </p>
	 * <p>
	 * Default system line separator.
	 * </p> */
	private String lineSeparator = System.getProperty("line.separator");

	/** <p>
	 * The script separator, used between the scripts.
	 * </p>
	 * <p>
	 * Default two times the system line separator.
	 * </p> */
	private String scriptSeperator = System.getProperty("line.separator") + System.getProperty("line.separator");

	/** <p>
	 * The optional pattern to filter the files to append.
	 * </p>
	 * <p>
	 * Null ist the default, which means, all files are used for appending.
	 * </p> */
	private Pattern filterPattern = null;

	/** <p>
	 * The file filter to determine which files to merge.
	 * </p> */
	private FileFilter fileFilter = null;
	
	/**
	 * When true, the file filter accepts directories so collectFiles descends into them; main
	 * always passes false.
	 */
	private boolean recursive = false;

	// //////////////////////////////////////////////////////////////////////////////
	// Constructor and setter and getter
	// //////////////////////////////////////////////////////////////////////////////
	public FileAppender() {
		// The filter reads recursive and filterPattern on every call, so setter changes apply to
		// the next appendFile. The pattern must match the whole name: ".*\\.sql" accepts "a.sql"
		// but rejects "a.sql.bak".
		this.fileFilter = new FileFilter() {
			public boolean accept(File pathname) {
				if (pathname.isDirectory()) {
					return recursive;
				}
				if (filterPattern == null) {
					return true;
				} else {
					return filterPattern.matcher(pathname.getName()).matches();
				}
			}
		};
	}

	public boolean isRecursive() {
		return this.recursive;
	}

	public void setRecursive(boolean value) {
		this.recursive = value;
	}


	public String getFileNamePattern() {
		return this.filterPattern == null ? null : this.filterPattern.pattern();
	}

	/**
	 * Null clears the filter so every file is accepted; a malformed regex throws
	 * PatternSyntaxException from Pattern.compile.
	 */
	public void setFileNamePattern(String value) {
		if (value == null) {
			this.filterPattern = null;
		} else {
			this.filterPattern = Pattern.compile(value);
		}
	}

	public String getScriptSeperator() {
		return this.scriptSeperator;
	}

	/**
	 * Written once after every file, including the last; main passes the -s value doubled.
	 */
	public void setScriptSeperator(String value) {
		this.scriptSeperator = value;
	}

	public String getLineSeparator() {
		return this.lineSeparator;
	}

	public void setLineSeparator(String value) {
		this.lineSeparator = value;
	}

	public String getTargetEncoding() {
		return this.targetEncoding;
	}

	public void setTargetEncoding(String value) {
		this.targetEncoding = value;
	}

	public String getSourceEncoding() {
		return this.sourceEncoding;
	}

	public void setSourceEncoding(String value) {
		this.sourceEncoding = value;
	}

	
	// //////////////////////////////////////////////////////////////////////////////
	// Methods
	// //////////////////////////////////////////////////////////////////////////////

	
	public void appendFile(String sourcePath, String targetPath, String startFileName) {
		// A TreeSet orders files by File's natural path comparison and drops duplicates; this
		// order decides which files follow the start file.
		Set<File> files = new TreeSet<File>();
		File sourceDir = new File(sourcePath);
		File targetFile = new File(targetPath);
		Writer out = null;
		// Used by collectFiles to skip the running tool's own jar when it sits among the sources.
		File appenderJar = getJarFile();
		boolean startFileFound = false;

		// new File("") does not exist, so an empty path is replaced by its absolute form, the
		// working directory, before the existence checks.
		if (sourcePath == null || sourcePath.trim().length() == 0) {
			sourceDir = new File(sourceDir.getAbsolutePath());
		}
		if (!sourceDir.exists()) {
			System.err.println("The sourceDir (\"" + sourceDir.getAbsolutePath() + "\") does not exist.");
			return;
		}
		if (!sourceDir.isDirectory()) {
			System.err.println("The sourceDir (\"" + sourceDir.getAbsolutePath() + "\") is not a directory.");
			return;
		}
		// The target is deleted before collecting and recreated after, so an old target inside the
		// source directory is never collected and appended into itself.
		if (targetFile.exists()) {
			if (!targetFile.delete()) {
				System.err.println("The target file (\"" + targetFile.getAbsolutePath()
						+ "\") does already exist and cannot be deleted.");
				return;
			}
		}

		collectFiles(sourceDir, files, appenderJar);

		try {
			if (!targetFile.createNewFile()) {
				System.err.println("The target file (\"" + targetFile.getAbsolutePath() + "\") could NOT be created.");
				return;
			}
		} catch (IOException ioe) {
			// A failure here is only printed; the method still goes on to open the stream.
			System.err.println("Error while trying to create the target file (\"" + targetFile.getAbsolutePath()
					+ "\").");
			ioe.printStackTrace();
		}

		try {
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(targetFile), getTargetEncoding()));
			// Files are skipped until one whose plain name equals startFileName; from then on
			// every remaining file is appended. If none matches, the target stays empty.
			for (File f : files) {
				if (!startFileFound) {
					if (f.getName().equals(startFileName)) {
						startFileFound = true;
					} else {
						continue;
					}
				}
				append(f, out);
			}
			// Errors while reading a file are caught inside append, so a bad file may be partly
			// written while the loop continues with the next one.
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		if (!startFileFound) {
			System.err.println("FAILED! Couldn't find the start file \"" + startFileName
					+ "\" in the source directory \"" + sourceDir.getAbsolutePath() + "\".");
			return;
		}
		System.out.println("All scripts written into file: " + targetFile.getAbsolutePath());
		//
		// Check the if the target file is UTF8 and contains the BOM.
		checkBOM(targetFile);
		System.out.println("Done!");
	}

	private void collectFiles(File dir, Set<File> files, File appenderJar) {
		// listFiles returns null when the directory cannot be read, which ends this branch
		// quietly.
		File[] list = dir.listFiles(fileFilter);
		if (list == null) {
			return;
		}
		for (File f : list) {
			if (f.isDirectory()) {
				collectFiles(f, files, appenderJar);
			// the jar of this tool itself is never appended
			} else if (appenderJar == null || !appenderJar.equals(f.getAbsoluteFile())) {
				files.add(f);
			}
		}
	}

	/**
	 * <p>
	 * Helper method to append the content of the file to the given writer.
	 * </p>
	 * 
	 * @param f
	 * @param out
	 */
	private void append(File f, Writer out) {
		BufferedReader br = null;
		String str;
		boolean firstLine = false;

		System.out.println("Appending file " + f.getAbsolutePath());
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(f), getSourceEncoding()));
			// Java's UTF-8 decoder keeps a leading BOM as the character U+FEFF, so BOM stripping
			// is enabled when the source encoding matches, e.g. "UTF8" or "utf-8" but not "UTF_8".
			if (UFT8_ENCODING_PATTERN.matcher(this.getSourceEncoding()).matches()) {
				firstLine = true;
			}
			// readLine drops the original line endings, so every line, including a last line
			// without a newline, ends with the configured separator.
			while ((str = br.readLine()) != null) {
				// The flag stays set until a line starting with the BOM is found, so at most one
				// BOM is removed per file.
				if (firstLine && str.startsWith(UTF8BOM)) {
					str = str.substring(1);
					firstLine = false;
				}
				out.write(str);
				out.write(getLineSeparator());
			}
			out.write(getScriptSeperator());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * <p>
	 * Determines if the given arguments contains any help option.
	 * </p>
	 * 
	 * @param args
	 * @return
	 */
	private static boolean containsHelpOption(String[] args) {
		for (String a : args) {
			// Any argument counts, so "-h", "--help", "help" or even an option value spelled "h"
			// triggers the help output.
			if (FileAppender.HELP_PATTERN.matcher(a).matches()) {
				return true;
			}
		}
		return false;
	}

	private static File getJarFile() {
		File result = null;
		try {
			// The code source location is the jar when run from a jar, otherwise the classes
			// directory.
			result = new File(FileAppender.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		} catch (Exception e) {
			try {
				// Fallback: take the package's resource directory and cut off the package path.
				// For example, "/work/classes/lu/ralnerel/santec/utils/fileappender" becomes
				// "/work/classes/".
				result = new File(FileAppender.class.getResource(".").toURI());
				String packagePath = FileAppender.class.getPackage().getName().replace(".", File.separator);
				String classPath = result.getPath();
				String jarPath = classPath.substring(0, classPath.indexOf(packagePath));
				result = new File(jarPath);
			} catch (URISyntaxException e1) {
				e1.printStackTrace();
				return null;
			}
		}
		if (result == null) {
			return null;
		}
		// A directory means the classes were not loaded from a jar, so there is nothing to
		// exclude.
		if (result.isDirectory()) {
			return null;
		}
		return result;
	}

	/**
	 * <p>
	 * Checks if the target file contains the UTF8-BOM.
	 * </p>
	 * 
	 * @param file
	 *            The target file.
	 */
	private void checkBOM(File file) {
		// Only a target encoding matching the UTF-8 pattern is inspected; any other encoding just
		// gets a message.
		if (!UFT8_ENCODING_PATTERN.matcher(getTargetEncoding()).matches()) {
			System.out.println("The file \"" + file.getAbsolutePath() + "\" is not UTF8.");
			return;
		}
		BufferedReader br = null;
		String str;
		try {
			// Only the first line is read, because a BOM can appear only at the very start of the
			// file.
			br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			str = br.readLine();
			if (str != null && str.startsWith(UTF8BOM)) {
				System.out.println("The file \"" + file.getAbsolutePath() + "\" is UTF8 with BOM.");
			} else {
				System.out.println("The file \"" + file.getAbsolutePath() + "\" is UTF8 without BOM.");
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (Exception ioe) {
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * <p>
	 * Print the help message.
	 * </p>
	 */
	private static void printHelp() {
		String helpStr = "The FileAppender tool can be used to automatically append the content of text file located in a\n"
				+ "directory into another file.\n"
				+ "You must define, from which file to start the appending. This file and all following files\n"
				+ "(alphabetical order) will be "
				+ "written into the target file.\n\n"
				+ "Please use this tool as follows:\n"
				+ "java -jar FileAppender [OPTIONS]* startFileName\n\n"
				+ "OPTIONS:\n"
				+ "  -d <<DIR>>       Directory with the files to append.\n"
				+ "                   The default is the current directory.\n"
				+ "  -t <<FILE>>      Target file, to write into.\n"
				+ "                   The default is  \"all_sql_updates.sql\" in the current directoyr.\n"
				+ "  -p <<PATTERN>>   The file name regex pattern, to decide, which files are appended\n"
				+ "                   By default all files are appended.\n"
				+ "  -e <<ENCODING>>  The file encoding of the source files.\n"
				+ "                   The default is UTF-8.\n\n"
				+ "  -E <<ENCODING>>  The file encoding of the target file.\n"
				+ "                   The default is UTF-8.\n\n"
				+ "  -l <<CHAR>>      The line separator to use for the target file.\n"
				+ "                   The default is the system line seperator.\n\n"
				+ "  -s <<FILE>>      The script separator used between the files.\n"
				+ "                   The default is the system line seperator.\n\n"
				+ " \"startFileName\" defines the file, from which to start the appending (in alphabetical order).\n";
		System.out.println(helpStr);
	}

	public static void main(String[] args) {
		int index;
		String sourceDir = "";
		// Relative, so it resolves against the working directory; the empty sourceDir default also
		// means the working directory.
		String targetFile = "all_sql_updates.sql";
		String startFileName = null;
		String sourceEncoding = null;
		String targetEncoding = null;
		String lineSeparator = null;
		String scriptSeperator = null;
		String filenamePattern = null;
		boolean recursive = false;
		Matcher m;

		// With no arguments the start file name is missing, so help is printed instead.
		if (args.length < 1 || containsHelpOption(args)) {
			printHelp();
			return;
		}

		FileAppender fa = new FileAppender();

		// Each option consumes the following argument as its value. For example, "-d sql -p
		// .*\\.sql 001.sql" sets sourceDir "sql", the pattern ".*\\.sql" and startFileName
		// "001.sql".
		for (index = 0; index < args.length; index++) {
			m = FileAppender.OPTION_PATTERN.matcher(args[index]);
			if (m.matches()) {
				// an option needs a following value
				if (args.length <= index + 1) {
					System.err.println("Invalid use.");
					printHelp();
					return;
				}
				String option = m.group(2);
				if (option == null || option.length() != 1) {
					System.err.println("Illegal option: " + args[index]);
					printHelp();
					return;
				}
				switch (option.charAt(0)) {
				case 'd':
					index++;
					sourceDir = args[index];
					break;
				case 't':
					index++;
					targetFile = args[index];
					break;
				case 'e':
					index++;
					sourceEncoding = args[index];
					break;
				case 'p':
					index++;
					filenamePattern = args[index];
					break;
				case 'E':
					index++;
					targetEncoding = args[index];
					break;
				case 'l':
					index++;
					lineSeparator = args[index];
					break;
				case 's':
					index++;
					scriptSeperator = args[index];
					break;
				default:
					System.err.println("Unsupported option: " + args[index - 1]);
					return;
				}
			} else {
				// A non-option argument is accepted only as the last one; "a.sql -d x" is rejected
				// here.
				if (args.length != index + 1) {
					System.err.println("Invalid use");
					printHelp();
					return;
				}
				startFileName = args[index];
			}
		}
		if (startFileName == null) {
			System.err.println("startFileName is missing.");
			printHelp();
			return;
		}
		// Null means the option was absent, so the instance default is kept.
		if (sourceEncoding != null) {
			fa.setSourceEncoding(sourceEncoding);
		}
		if (targetEncoding != null) {
			fa.setTargetEncoding(targetEncoding);
		}
		if (lineSeparator != null) {
			fa.setLineSeparator(lineSeparator);
		}
		if (scriptSeperator != null) {
			// Doubled, as with the default of two line separators; "-s ;" writes ";;" between
			// files.
			fa.setScriptSeperator(scriptSeperator + scriptSeperator);
		}
		if (filenamePattern != null) {
			fa.setFileNamePattern(filenamePattern);
		}
		fa.setRecursive(recursive);
		fa.appendFile(sourceDir, targetFile, startFileName);
	}
}
