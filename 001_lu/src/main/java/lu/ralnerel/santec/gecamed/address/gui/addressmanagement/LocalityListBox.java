/*
 * Shows localities in three columns: id, name, and municipality name. The municipality name is
 * looked up by id among the names the base table builds from the shared municipality list.
 */
package lu.ralnerel.santec.gecamed.address.gui.addressmanagement;

import java.util.Collection;

import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Locality;
import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Municipality;

/**
 * A table of localities: id, name and municipality.
 */
public class LocalityListBox extends AddressListBox<Locality>
{
	private static final long serialVersionUID = 1L;

	public LocalityListBox()
	{
		super(Municipality.class, "AddressImportPanel.IdColumn", "AddressImportPanel.LocalityColumn",
				"AddressImportPanel.MunicipalityColumn");
	}

	@Override
	protected Object getValue(Locality locality, int column)
	{
		switch (column)
		{
		case 0:
			return locality.getId();
		case 1:
			return locality.getName();
		default:
			// Also serves any column index above 2. A null or unknown municipality id gives a
			// null, empty cell.
			return getNameOf(locality.getMunicipalityId());
		}
	}

	/** @return the locality of the selected row, or null */
	public Locality getSelectedLocality()
	{
		return getSelected();
	}

	public void setLocalitys(Collection<Locality> localities)
	{
		// The rows are replaced later on the event thread, not before this call returns.
		setRows(localities);
	}

	public void removeAllLocalitys()
	{
		removeAllRows();
	}
}
