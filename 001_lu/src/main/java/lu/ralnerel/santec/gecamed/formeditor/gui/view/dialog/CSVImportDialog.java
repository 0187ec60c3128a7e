package lu.ralnerel.santec.gecamed.formeditor.gui.view.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import lu.ralnerel.santec.gecamed.core.gui.utils.GECAMedGuiUtils;
import lu.ralnerel.santec.gecamed.formeditor.gui.model.ComboBoxElement;
import lu.ralnerel.santec.i18n.Translatrix;

/**
 * Imports CSV text (pasted or read from a file; columns separated by ";"): the user picks the
 * CSV column of each value asked for.
 */
public class CSVImportDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	private final JTextArea csv = new JTextArea(12, 40);
	private boolean accepted;

	public CSVImportDialog(Component owner, String title)
	{
		// Application-modal, so setVisible(true) in showDialog blocks until OK or Cancel hides the
		// dialog.
		super(SwingUtilities.getWindowAncestor(owner), title, ModalityType.APPLICATION_MODAL);
	}

	/**
	 * @param columns - the values asked for, by label, each with the class its cells are read as
	 *            (Date, Double or String)
	 * @return null when cancelled; else a first row with, at each CSV column, the label of the
	 *         value it gives ("" for none), then a row for each CSV line whose chosen cells read
	 *         as their classes
	 */
	public Vector<Vector<ComboBoxElement<Object>>> showDialog(Vector<ComboBoxElement<Class<?>>> columns)
	{
		JPanel mapping = new JPanel(new FlowLayout(FlowLayout.LEFT));
		Vector<JComboBox<Integer>> choosers = new Vector<JComboBox<Integer>>();
		for (int i = 0; i < columns.size(); i++)
		{
			// Only columns 1 to 9 can be chosen. Value i starts at column i + 1, so more than nine
			// values make setSelectedIndex throw.
			JComboBox<Integer> chooser = new JComboBox<Integer>(new Integer[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 });
			chooser.setSelectedIndex(i);
			choosers.add(chooser);
			mapping.add(new JLabel(columns.get(i) + ":"));
			mapping.add(chooser);
		}
		JButton open = new JButton(Translatrix.getTranslationString("formeditor.openFile"));
		open.addActionListener(e -> {
			JFileChooser fileChooser = new JFileChooser();
			if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
				try
				{
					// The file is read as UTF-8.
					csv.setText(new String(Files.readAllBytes(fileChooser.getSelectedFile().toPath()), StandardCharsets.UTF_8));
				}
				catch (IOException exception)
				{
					// On a read error its message replaces the text and is parsed like CSV if
					// accepted.
					csv.setText(exception.getMessage());
				}
		});
		JButton ok = new JButton(Translatrix.getTranslationString("core.ok"));
		ok.addActionListener(e -> {
			accepted = true;
			setVisible(false);
		});
		JButton cancel = new JButton(Translatrix.getTranslationString("core.cancel"));
		cancel.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(open);
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mapping, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(csv), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(getOwner());
		// Reset before showing, so closing the window without OK returns null.
		accepted = false;
		setVisible(true);
		if (!accepted)
			return null;

		// Rows are as wide as the highest column chosen. With choices 2 and 5, each row has 5
		// cells and columns 1, 3 and 4 are kept as raw text.
		int width = 0;
		for (JComboBox<Integer> chooser : choosers)
			width = Math.max(width, (Integer) chooser.getSelectedItem());
		Vector<Vector<ComboBoxElement<Object>>> rows = new Vector<Vector<ComboBoxElement<Object>>>();
		Vector<ComboBoxElement<Object>> header = new Vector<ComboBoxElement<Object>>();
		for (int column = 0; column < width; column++)
			header.add(new ComboBoxElement<Object>("", new Object[] { null }));
		// If two values choose the same column, the later one takes it.
		for (int i = 0; i < columns.size(); i++)
			header.set((Integer) choosers.get(i).getSelectedItem() - 1, new ComboBoxElement<Object>(columns.get(i).toString(),
					new Object[] { columns.get(i).getValue() }));
		rows.add(header);
		// Splits on LF or CRLF. Trailing empty lines are dropped by split.
		for (String line : csv.getText().split("\r?\n"))
		{
			// split drops trailing empty cells, and missing cells read as "".
			String[] cells = line.split(";");
			Vector<ComboBoxElement<Object>> row = new Vector<ComboBoxElement<Object>>();
			for (int column = 0; column < width; column++)
			{
				String cell = column < cells.length ? cells[column].trim() : "";
				Object value = read(cell, (Class<?>) header.get(column).getValue());
				// A row is dropped when a chosen cell does not read as its class. Unchosen columns
				// never drop it.
				if (value == null && header.get(column).getValue() != null)
				{
					row = null;
					break;
				}
				row.add(new ComboBoxElement<Object>(cell, new Object[] { value }));
			}
			if (row != null)
				rows.add(row);
		}
		return rows;
	}

	/** @return the cell read as the class (dates in the client's formats), null when it is none */
	private static Object read(String cell, Class<?> type)
	{
		try
		{
			if (type == Double.class)
				return Double.valueOf(cell.replace(',', '.'));
			if (type == Date.class)
				return cell.length() > GECAMedGuiUtils.DATE_FORMAT.length() ? new SimpleDateFormat(GECAMedGuiUtils.DATE_TIME_FORMAT)
						.parse(cell) : new SimpleDateFormat(GECAMedGuiUtils.DATE_FORMAT).parse(cell);
			return cell;
		}
		catch (NumberFormatException | ParseException e)
		{
			return null;
		}
	}
}
