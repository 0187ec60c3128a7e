package listener;

import com.izforge.izpack.Pack;
import com.izforge.izpack.PackFile;
import com.izforge.izpack.event.InstallerListener;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.AbstractUIProgressHandler;

import java.io.File;
import java.security.SecureRandom;

/**
 * Fills the SQL password variables with random codes when the user left them empty.
 */
public class PasswordGeneratorListener implements InstallerListener {

	private static String SQL_SYSTEM_USER_PASSWORD = "sql.systemuser.password";
	private static String SQL_GECAMED_PASSWORD = "sql.gecamed.user.password";

	private static final SecureRandom RANDOM = new SecureRandom();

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
	public void afterPacks(AutomatedInstallData idata, AbstractUIProgressHandler handler) throws Exception {
	}

	/**
	 * The afterInstallerInitialization method notifies the installer listener that the installer was initialized.
	 * 
	 * @param idata
	 *            The installation data
	 * @exception Exception
	 *                Description of the Exception
	 */
	public void afterInstallerInitialization(AutomatedInstallData idata) throws Exception {
	}

	/**
	 * Returns digits characters drawn from SecureRandom; zero or less gives "". Each draw in [0,
	 * 1000) is kept only inside the open ranges and truncated, e.g. 50.7 becomes '2'. Output is
	 * '0'-'8', 'A'-'Y' or 'a'-'y'; '9', 'Z' and 'z' never occur. About 5.9% of draws are kept, so
	 * 12 characters take roughly 200 draws.
	 */
	private String generateCode(int digits) {
		StringBuffer buff = new StringBuffer();
		double r = 31;
		int count = 0;
		while (count < digits) {
			r = RANDOM.nextDouble() * 1000;
			if (r > 48 && r < 57 || r > 65 && r < 90 || r > 97 && r < 122) {
				buff.append((char) r);
				count++;
			}
		}
		return buff.toString();
	}

	/**
	 * The afterDir notifies the listener about unpacking a directory from an archive.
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
	 * The method is called just after the installation of a file each time it has been called before the install of the file .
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
	 * The afterPack notifies the listener that a pack installation was completed.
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
	public void afterPack(Pack pack, Integer i, AbstractUIProgressHandler handler) throws Exception {
	}

	/**
	 * The beforeDir notifies the listener about unpacking a directory from an archive.
	 * 
	 * @param dir
	 *            The dir.
	 * @param pf
	 *            The PackFile corresponding to the installed file.
	 */
	public void beforeDir(File dir, PackFile pf) throws Exception {
	}

	public void beforeFile(File file, PackFile pf) throws Exception {
	}

	public void beforePack(Pack pack, Integer i, AbstractUIProgressHandler handler) throws Exception {
		System.out.println("before Pack");
	}

	/**
	 * The beforePacks notifies the listener that the installer is about to install packs.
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
	public void beforePacks(AutomatedInstallData idata, Integer packs, AbstractUIProgressHandler handler) throws Exception {

		// Null or whitespace-only values are replaced, and any other entered value is kept. The
		// gecamed user gets 12 characters.
		if ((idata.getVariable(SQL_GECAMED_PASSWORD) == null) ||
			 ("".equals(idata.getVariable(SQL_GECAMED_PASSWORD).trim ()))) {			
				idata.setVariable(SQL_GECAMED_PASSWORD, generateCode(12));
		}
		if ((idata.getVariable(SQL_SYSTEM_USER_PASSWORD) == null) ||
			("".equals(idata.getVariable(SQL_SYSTEM_USER_PASSWORD).trim ()))) {
				// The system user gets 11 characters.
				idata.setVariable(SQL_SYSTEM_USER_PASSWORD, generateCode(11));
		}
		System.out.println("before Packs");
	}

	/**
	 * Returns false because only the pack-level hooks are needed, not the per-file ones.
	 */
	public boolean isFileListener() {
		return false;
	}

}
