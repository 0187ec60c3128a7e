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

import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Locality;
import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Municipality;
import lu.ralnerel.santec.gecamed.core.gui.GECAMedLists;
import lu.ralnerel.santec.i18n.Translatrix;

/**
 * A table of localities: id, name and municipality.
 */
public class LocalityListBox extends JScrollPane
{
	private static final long serialVersionUID = 1L;

	private final List<Locality> m_Localities = new ArrayList<Locality>();
	private final Map<Integer, String> m_Municipalities = new HashMap<Integer, String>();
	private final AbstractTableModel m_Model = new AbstractTableModel()
	{
		private static final long serialVersionUID = 1L;

		private final String[] c_Columns = { "AddressImportPanel.IdColumn", "AddressImportPanel.LocalityColumn",
				"AddressImportPanel.MunicipalityColumn" };

		public int getRowCount()
		{
			return m_Localities.size();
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
			Locality locality = m_Localities.get(row);
			switch (column)
			{
			case 0:
				return locality.getId();
			case 1:
				return locality.getName();
			default:
				return m_Municipalities.get(locality.getMunicipalityId());
			}
		}
	};
	private final JTable m_Table = new JTable(m_Model);

	public LocalityListBox()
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

	/** @return the locality of the selected row, or null */
	public Locality getSelectedLocality()
	{
		int row = m_Table.getSelectedRow();
		return row < 0 ? null : m_Localities.get(m_Table.convertRowIndexToModel(row));
	}

	@SuppressWarnings("unchecked")
	public void setLocalitys(Collection<Locality> localities)
	{
		Map<Integer, String> names = new HashMap<Integer, String>();
		for (Municipality municipality : (List<Municipality>) GECAMedLists.getListReference(Municipality.class))
			names.put(municipality.getId(), municipality.getName());
		List<Locality> copy = new ArrayList<Locality>(localities);
		SwingUtilities.invokeLater(() -> {
			m_Municipalities.clear();
			m_Municipalities.putAll(names);
			m_Localities.clear();
			m_Localities.addAll(copy);
			m_Model.fireTableDataChanged();
		});
	}

	public void removeAllLocalitys()
	{
		SwingUtilities.invokeLater(() -> {
			m_Localities.clear();
			m_Model.fireTableDataChanged();
		});
	}
}
