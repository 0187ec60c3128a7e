package lu.ralnerel.santec.gecamed.address.gui.addressmanagement;

import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;
import lu.ralnerel.santec.gecamed.core.gui.GECAMedLists;
import lu.ralnerel.santec.i18n.Translatrix;

/**
 * A table of address entries, one a row, with the names of the entries they belong to (the
 * municipality of a locality, the locality of a ZIP code); the subclasses give the columns.
 */
public abstract class AddressListBox<T> extends JScrollPane
{
	private static final long serialVersionUID = 1L;

	private final List<T> m_Rows = new ArrayList<T>();
	/**
	 * Id of a named entry to its name, for the column that shows what a row belongs to.
	 */
	private final Map<Integer, String> m_Names = new HashMap<Integer, String>();
	private final Class<? extends GECAMedEntityBean> m_NamedClass;
	private final String[] m_Columns;
	/**
	 * Reads m_Rows and m_Names, which are only changed inside invokeLater, on the event thread the
	 * table reads from.
	 */
	private final AbstractTableModel m_Model = new AbstractTableModel()
	{
		private static final long serialVersionUID = 1L;

		public int getRowCount()
		{
			return m_Rows.size();
		}

		public int getColumnCount()
		{
			return m_Columns.length;
		}

		@Override
		public String getColumnName(int column)
		{
			return Translatrix.getTranslationString(m_Columns[column]);
		}

		public Object getValueAt(int row, int column)
		{
			return getValue(m_Rows.get(row), column);
		}
	};
	private final JTable m_Table;

	/**
	 * @param namedClass the class of the entries the rows belong to (its list names them)
	 * @param columns the translation keys of the column titles
	 */
	protected AddressListBox(Class<? extends GECAMedEntityBean> namedClass, String... columns)
	{
		m_NamedClass = namedClass;
		m_Columns = columns;
		m_Table = new JTable(m_Model);
		m_Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setViewportView(m_Table);
	}

	/** @return the value of a row's column */
	protected abstract Object getValue(T row, int column);

	/** @return the name of the entry (of the named class) with that id */
	protected String getNameOf(Integer id)
	{
		// Null when the id is null or no entry of the named class has it.
		return m_Names.get(id);
	}

	/** Mouse listeners follow the clicks on the rows. */
	@Override
	public synchronized void addMouseListener(MouseListener listener)
	{
		// Passed to the table instead of the scroll pane, so listeners get the clicks on the rows.
		m_Table.addMouseListener(listener);
	}

	/** @param widths the preferred widths of the columns, in order */
	public void setColumnWidths(int[] widths)
	{
		// Extra widths are ignored; columns past the given widths keep theirs.
		for (int i = 0; i < Math.min(widths.length, m_Table.getColumnCount()); i++)
			m_Table.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
	}

	/** Widens each column to its widest value. */
	public void packColumns()
	{
		// Queued after earlier updates, so it measures the rows of a preceding setRows.
		SwingUtilities.invokeLater(() -> {
			for (int c = 0; c < m_Table.getColumnCount(); c++)
			{
				TableColumn column = m_Table.getColumnModel().getColumn(c);
				int width = column.getPreferredWidth();
				for (int r = 0; r < m_Table.getRowCount(); r++)
					width = Math.max(width, m_Table.prepareRenderer(m_Table.getCellRenderer(r, c), r, c).getPreferredSize().width + 4);
				column.setPreferredWidth(width);
			}
		});
	}

	/** @return the entry of the selected row, or null */
	protected T getSelected()
	{
		int row = m_Table.getSelectedRow();
		// The view row is turned into a model row, so a sorted view still returns the right entry.
		return row < 0 ? null : m_Rows.get(m_Table.convertRowIndexToModel(row));
	}

	/** Shows the entries, named after the current list of the named class. */
	@SuppressWarnings("unchecked")
	protected void setRows(Collection<T> rows)
	{
		Map<Integer, String> names = new HashMap<Integer, String>();
		// Names are gathered on the calling thread and the rows copied, so later changes to the
		// caller's collection do not reach the table.
		for (GECAMedEntityBean named : (List<GECAMedEntityBean>) GECAMedLists.getListReference(m_NamedClass))
			names.put(named.getId(), named.toString());
		List<T> copy = new ArrayList<T>(rows);
		// Names and rows change together on the event thread, before the table is told.
		SwingUtilities.invokeLater(() -> {
			m_Names.clear();
			m_Names.putAll(names);
			m_Rows.clear();
			m_Rows.addAll(copy);
			m_Model.fireTableDataChanged();
		});
	}

	/** Empties the table. */
	protected void removeAllRows()
	{
		// The names stay; the next setRows replaces them.
		SwingUtilities.invokeLater(() -> {
			m_Rows.clear();
			m_Model.fireTableDataChanged();
		});
	}
}
