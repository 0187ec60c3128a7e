/*
 * Accepts a path typed into an installer field only when it points at an existing installation.
 * The folder itself, its install and java subfolders, the server conf folder and the
 * gecamed_server.properties file inside that folder must all exist.
 */
package listener;

import com.izforge.izpack.panels.ProcessingClient;
import com.izforge.izpack.panels.RuleInputField;
import com.izforge.izpack.panels.Validator;

import java.io.File;

public class CheckGECAMedDirValidator implements Validator {
	//check if gecamed structure exists in the selected dir
	//at least there must be install, java, jboss-4.0.5.GA/server/default/conf
	public boolean validate(ProcessingClient processClient) {
		RuleInputField fInput = (RuleInputField) processClient;
		String selectedPath = fInput.getText();
		String installFolder = "install";
		String javaFolder = "java";
		String jbossConf = "jboss-4.0.5.GA"+File.separator+"server"+File.separator+"default"+File.separator+"conf";
		String confFile = "gecamed_server.properties";
		try {
			// The checks run in order and stop at the first failure. A path that does not exist
			// fails here, because isDirectory is false for it.
			if( !checkFolder(selectedPath,null) ) return false;
			if( !checkFolder(selectedPath, installFolder) ) return false;
			if( !checkFolder(selectedPath, javaFolder) ) return false;			
			if( !checkFolder(selectedPath, jbossConf) ) return false;
			if( ! checkFile(selectedPath + File.separator + jbossConf, confFile) ) return false;
		}
		catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * With a null subPath the root itself is tested; otherwise root and subPath are joined with
	 * the platform separator.
	 */
	private boolean checkFolder(String root,String subPath)
	{
		try {
			File folder = null;
			if (subPath != null) {
				folder = new File(root + File.separator + subPath);
			}
			else {
				folder = new File(root);
			}
			
			return folder.isDirectory();
		}
		catch ( Exception e) {
			return false;
		}
	}
	
	private boolean checkFile(String root,String file)
	{
		try {
			File folder = null;
			if (file != null) {
				folder = new File(root + File.separator + file);
			}
			else {
				folder = new File(root);
			}
			
			// isFile is false for a directory, so a folder named gecamed_server.properties does
			// not pass.
			return folder.isFile();
		}
		catch ( Exception e) {
			return false;
		}
	}

}
