package lu.ralnerel.santec.gecamed.address.gui.addressmanagement;

import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Locality;
import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Zip;
import lu.ralnerel.santec.gecamed.core.gui.GECAMedLists;
import lu.ralnerel.santec.i18n.Translatrix;

/**
 * A table of ZIP codes: id, code, locality and street.
 */
public class ZIPListBox extends JScrollPane
{
	private static final long serialVersionUID = 1L;

	private final List<Zip> m_Zips = new ArrayList<Zip>();
	private final Map<Integer, String> m_Localities = new HashMap<Integer, String>();
	private final AbstractTableModel m_Model = new AbstractTableModel()
	{
		private static final long serialVersionUID = 1L;

		private final String[] c_Columns = { "AddressImportPanel.IdColumn", "AddressImportPanel.ZIPColumn",
				"AddressImportPanel.LocalityColumn", "AddressImportPanel.StreetColumn" };

		public int getRowCount()
		{
			return m_Zips.size();
		}

		public int getColumnCount()
		{
			return c_Columns.length;
		}

		@Override
		public String getColumnName(int column)
		{
			return Translatrix.getTranslationString(c_Columns[column]);
		}

		public Object getValueAt(int row, int column)
		{
			Zip zip = m_Zips.get(row);
			switch (column)
			{
			case 0:
				return zip.getId();
			case 1:
				return zip.getZip();
			case 2:
				return m_Localities.get(zip.getLocalityId());
			default:
				return zip.getStreet();
			}
		}
	};
	private final JTable m_Table = new JTable(m_Model);

	public ZIPListBox()
	{
		m_Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setViewportView(m_Table);
	}

	/** Mouse listeners follow the clicks on the rows. */
	@Override
	public synchronized void addMouseListener(MouseListener listener)
	{
		m_Table.addMouseListener(listener);
	}

	/** @param widths the preferred widths of the columns, in order */
	public void setColumnWidths(int[] widths)
	{
		for (int i = 0; i < Math.min(widths.length, m_Table.getColumnCount()); i++)
			m_Table.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
	}

	/** Widens each column to its widest value. */
	public void packColumns()
	{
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

	/** @return the ZIP code of the selected row, or null */
	public Zip getSelectedZip()
	{
		int row = m_Table.getSelectedRow();
		return row < 0 ? null : m_Zips.get(m_Table.convertRowIndexToModel(row));
	}

	@SuppressWarnings("unchecked")
	public void setZIPs(List<Zip> zips)
	{
		Map<Integer, String> names = new HashMap<Integer, String>();
		for (Locality locality : (List<Locality>) GECAMedLists.getListReference(Locality.class))
			names.put(locality.getId(), locality.getName());
		List<Zip> copy = new ArrayList<Zip>(zips);
		SwingUtilities.invokeLater(() -> {
			m_Localities.clear();
			m_Localities.putAll(names);
			m_Zips.clear();
			m_Zips.addAll(copy);
			m_Model.fireTableDataChanged();
		});
	}

	public void removeAllZIPs()
	{
		SwingUtilities.invokeLater(() -> {
			m_Zips.clear();
			m_Model.fireTableDataChanged();
		});
	}
}
