package listener;

import com.izforge.izpack.Pack;
import com.izforge.izpack.PackFile;
import com.izforge.izpack.event.InstallerListener;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.AbstractUIProgressHandler;
import com.izforge.izpack.util.StringTool;

import java.io.File;

/**
 * Installer hooks that store the install path with '/' separators, default the data and backup
 * folders, and help create directories on Windows.
 */
public class ChangeInstallPathListener implements InstallerListener {

	private static final String NEW_INSTALL_PATH = "NEW_INSTALL_PATH";
	private static final String GECAMED_BACKUP_FOLDER = "gecamed.backupfolder";
	private static final String GECAMED_DATA_FOLDER = "gecamed.datafolder";

	/**
	 * The afterPacks notifies the listener that all packs were installed.
	 * 
	 * @param idata
	 *            The installation data
	 * @param handler
	 *            The handler to notify the progress to
	 * @exception Exception
	 *                An error occured
	 */
	public void afterPacks(AutomatedInstallData idata,
			AbstractUIProgressHandler handler) throws Exception {

	}

	/**
	 * The afterInstallerInitialization method notifies the installer listener
	 * that the installer was initialized.
	 * 
	 * @param idata
	 *            The installation data
	 * @exception Exception
	 *                Description of the Exception
	 */
	public void afterInstallerInitialization(AutomatedInstallData idata)
			throws Exception {
		try {
			// rundll32 with url.dll opens the user guide in the default Windows browser; if that
			// fails, the error is ignored and installation goes on.
			String[] cmd = { "rundll32", "url.dll,FileProtocolHandler",
					"http://userguide.example/de/project/gecamed/userguide/installation/windows" };
			Runtime.getRuntime().exec(cmd);
		} catch (Throwable t) {
			// Ignore
		}
	}

	/**
	 * The afterDir notifies the listener about unpacking a directory from an
	 * archive.
	 * 
	 * @param dir
	 *            The dir.
	 * @param pf
	 *            The PackFile corresponding to the installed file.
	 * @exception Exception
	 *                Description of the Exception
	 */
	public void afterDir(File dir, PackFile pf) throws Exception {

	}

	/**
	 * The method is called just after the installation of a file each time it
	 * has been called before the install of the file .
	 * 
	 * @param file
	 *            The file.
	 * @param pf
	 *            The PackFile corresponding to the installed file.
	 * @exception Exception
	 *                Description of the Exception
	 */
	public void afterFile(File file, PackFile pf) throws Exception {

	}

	/**
	 * The afterPack notifies the listener that a pack installation was
	 * completed.
	 * 
	 * @param pack
	 *            The pack just installed
	 * @param i
	 *            The pack number
	 * @param handler
	 *            The UI handler to notify the progress to
	 * @exception Exception
	 *                An error occured
	 */
	public void afterPack(Pack pack, Integer i,
			AbstractUIProgressHandler handler) throws Exception {

	}

	/**
	 * The beforeDir notifies the listener about unpacking a directory from an
	 * archive.
	 * 
	 * @param dir
	 *            The dir.
	 * @param pf
	 *            The PackFile corresponding to the installed file.
	 */
	public void beforeDir(File dir, PackFile pf) throws Exception {
		try {
			// The unpacker creates the directory itself right after this call and fails on one that
			// already exists, so the directory is only probed here: made and removed again. Where
			// it cannot be made, the system call creates it.
			if (dir.mkdirs()) {
				dir.delete();
			} else {
				if (System.getProperty("os.name").toLowerCase().contains("windows")) {
					System.out
							.println("Creating GECAMed dir failed. Trying with system call.");
					Runtime runtime = Runtime.getRuntime();
					// The batch file is resolved next to this class and run with the directory
					// path; exec does not wait, so the directory may appear after this method
					// returns.
					runtime.exec(new String[] { ChangeInstallPathListener.class
							.getResource("createdir_adminshortcut.bat")
							.getFile(), dir.getAbsolutePath() });
				}
			}
		} catch (Exception ex) {
			// Failures are only printed, and installation continues.
			ex.printStackTrace();
		}
	}

	public void beforeFile(File file, PackFile pf) throws Exception {

	}

	public void beforePack(Pack pack, Integer i,
			AbstractUIProgressHandler handler) throws Exception {

	}

	/**
	 * The beforePacks notifies the listener that the installer is about to
	 * install packs.
	 * 
	 * @param idata
	 *            the installation data
	 * @param packs
	 *            the packs which will be installed
	 * @param handler
	 *            The installation progress handler ( UI or command line)
	 * 
	 * @exception Exception
	 *                Description of the Exception
	 */
	public void beforePacks(AutomatedInstallData idata, Integer packs,
			AbstractUIProgressHandler handler) throws Exception {

		String path = idata.getInstallPath();
		// Example: "C:\GECAMed" becomes "C:/GECAMed".
		path = StringTool.normalizePath(path, "/");
		idata.setVariable(NEW_INSTALL_PATH, path);

		// Create a default data folder if none was set
		String gecamedDataFolder = idata.getVariable(GECAMED_DATA_FOLDER);
		// Only a missing variable gets the default, e.g. "C:/GECAMed/gecamed_data"; an empty value
		// is kept.
		if (gecamedDataFolder == null) {
			gecamedDataFolder = path + "/gecamed_data";
		}
		// User-entered folders are normalized too, so every stored path uses '/'.
		gecamedDataFolder = StringTool.normalizePath(gecamedDataFolder, "/");
		idata.setVariable(GECAMED_DATA_FOLDER, gecamedDataFolder);

		// Create a default backup folder if none was set
		String gecamedBackupFolder = idata.getVariable(GECAMED_BACKUP_FOLDER);
		if (gecamedBackupFolder == null) {
			gecamedBackupFolder = path + "/gecamed_backup";
		}
		gecamedBackupFolder = StringTool.normalizePath(gecamedBackupFolder, "/");
		idata.setVariable(GECAMED_BACKUP_FOLDER, gecamedBackupFolder);
	}

	/**
	 * Returns true so the installer calls the per-directory and per-file hooks such as beforeDir.
	 */
	public boolean isFileListener() {
		return true;
	}

}
