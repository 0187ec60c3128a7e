package lu.ralnerel.santec.gecamed.core.gui.widgets;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lu.ralnerel.santec.i18n.Translatrix;

/**
 * A file name field with a button that opens a file chooser. A chosen file is announced as the
 * property change "FileSelectionChanged" with the File as new value.
 */
public class FileSelectorPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	public static final String c_FileSelectionChanged = "FileSelectionChanged";

	private final Frame m_Owner;
	private final JTextField m_Path = new JTextField();
	private final JButton m_Browse = new JButton("...");
	/**
	 * Null at first, so the chooser opens in the user's default folder.
	 */
	private File m_Dir;
	private File m_File;

	/**
	 * @param labelKey the translation key of the chooser's title
	 * @param mode 1, what the program asks for: the chooser opens a file
	 */
	public FileSelectorPanel(Frame owner, String labelKey, int mode)
	{
		super(new BorderLayout(3, 0));
		m_Owner = owner;
		// Read-only: the path changes only through the chooser or setFile.
		m_Path.setEditable(false);
		add(m_Path, BorderLayout.CENTER);
		add(m_Browse, BorderLayout.EAST);
		m_Browse.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser(m_Dir);
			chooser.setDialogTitle(Translatrix.getTranslationString(labelKey));
			// Cancelling or closing the chooser keeps the file chosen before.
			if (chooser.showOpenDialog(m_Owner) == JFileChooser.APPROVE_OPTION)
				setFile(chooser.getSelectedFile());
		});
	}

	/** Takes the file as chosen. */
	public void setFile(File file)
	{
		File old = m_File;
		m_File = file;
		m_Path.setText(file == null ? "" : file.getPath());
		// A file without a parent leaves the chooser's folder unchanged.
		if (file != null && file.getParentFile() != null)
			m_Dir = file.getParentFile();
		// A property change is fired only when the old and new values differ, so choosing the same
		// file again is not announced.
		firePropertyChange(c_FileSelectionChanged, old, file);
	}

	/** Forgets the chosen file. */
	public void forgetFile()
	{
		// Unlike setFile, this fires no change and keeps the chooser's folder.
		m_File = null;
		m_Path.setText("");
	}

	/** The folder the chooser opens in. */
	public void setDir(File dir)
	{
		m_Dir = dir;
	}

	public String getFilePath()
	{
		return m_File == null ? null : m_File.getPath();
	}

	public void setEditable(boolean editable)
	{
		// Only the button is affected; the path field is always read-only.
		m_Browse.setEnabled(editable);
	}
}
