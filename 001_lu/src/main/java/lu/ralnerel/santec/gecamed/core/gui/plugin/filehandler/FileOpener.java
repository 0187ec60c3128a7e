package lu.ralnerel.santec.gecamed.core.gui.plugin.filehandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import lu.ralnerel.santec.gecamed.core.ejb.session.beans.ListManagerBean;
import lu.ralnerel.santec.gecamed.core.ejb.session.interfaces.ListManagerInterface;
import lu.ralnerel.santec.gecamed.core.utils.ManagerFactory;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.IncidentEntry;

/**
 * Opens the files stored with the patients' incidents, in the server's file folder
 * (GECAMED_DIR/files, under each entry's file name).
 */
public class FileOpener
{
	/** @return the bytes of the entry's stored file */
	public static byte[] loadBinary(IncidentEntry entry) throws IOException
	{
		// The folder is asked from the server on every call, e.g. GECAMED_DIR /srv/gecamed gives
		// /srv/gecamed/files.
		File folder = new File((String) ((ListManagerInterface) ManagerFactory.getRemote(ListManagerBean.class)).getServerInfos().get("GECAMED_DIR"), "files");
		// Reads the whole file into memory. A missing file throws NoSuchFileException, an
		// IOException.
		return Files.readAllBytes(new File(folder, entry.getFileName()).toPath());
	}
}
