package lu.ralnerel.santec.gecamed.address.gui.addressmanagement;

import java.util.List;

import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Locality;
import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Zip;

/**
 * A table of ZIP codes: id, code, locality and street.
 */
public class ZIPListBox extends AddressListBox<Zip>
{
	private static final long serialVersionUID = 1L;

	public ZIPListBox()
	{
		// Rows are named after localities; four columns, in the order of getValue.
		super(Locality.class, "AddressImportPanel.IdColumn", "AddressImportPanel.ZIPColumn",
				"AddressImportPanel.LocalityColumn", "AddressImportPanel.StreetColumn");
	}

	@Override
	protected Object getValue(Zip zip, int column)
	{
		switch (column)
		{
		case 0:
			return zip.getId();
		case 1:
			return zip.getZip();
		case 2:
			return getNameOf(zip.getLocalityId());
		default:
			// Last column: the street, empty or null for the whole locality.
			return zip.getStreet();
		}
	}

	/** @return the ZIP code of the selected row, or null */
	public Zip getSelectedZip()
	{
		return getSelected();
	}

	public void setZIPs(List<Zip> zips)
	{
		setRows(zips);
	}

	public void removeAllZIPs()
	{
		removeAllRows();
	}
}
