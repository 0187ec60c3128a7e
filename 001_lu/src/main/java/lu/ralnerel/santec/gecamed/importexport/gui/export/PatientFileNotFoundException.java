package lu.ralnerel.santec.gecamed.importexport.gui.export;

import java.util.Map;

/**
 * Thrown when files of a patient could not be exported: the name of each, with what went wrong.
 */
public class PatientFileNotFoundException extends Exception
{
	private static final long serialVersionUID = 1L;

	public enum ErrorStates
	{
		FILE_NOT_FOUND, IO_EXCEPTION
	}

	/**
	 * Kept as given, not copied, so later changes to the caller's map show through getFileErrors.
	 */
	private final Map<String, ErrorStates> fileErrors;

	public PatientFileNotFoundException(Map<String, ErrorStates> fileErrors)
	{
		// The whole map is written into the message through its toString.
		super("Files not exported: " + fileErrors);
		this.fileErrors = fileErrors;
	}

	/** @return the files that could not be exported, by name */
	public Map<String, ErrorStates> getFileErrors()
	{
		return fileErrors;
	}
}
