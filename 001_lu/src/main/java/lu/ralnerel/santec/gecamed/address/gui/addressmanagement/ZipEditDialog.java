/*
 * Modal dialog that edits a Zip in place. editZip fills the code, locality and street fields from
 * it, and on OK takeFields writes them back into the same object. Locality choices come from the
 * shared locality list. A code that is not a number keeps the dialog open.
 */
package lu.ralnerel.santec.gecamed.address.gui.addressmanagement;

import java.awt.Frame;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Locality;
import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Zip;

/**
 * Edits a ZIP code: the code, its locality and street.
 */
public class ZipEditDialog extends AddressEditDialog
{
	private static final long serialVersionUID = 1L;

	private final JTextField m_Code = new JTextField(6);
	private final JComboBox<Locality> m_Locality = new JComboBox<Locality>();
	private final JTextField m_Street = new JTextField(20);
	private Zip m_Zip;

	public ZipEditDialog(Frame owner)
	{
		super(owner, "AddressImportPanel.ZIPDialogTitle");
		addField("AddressImportPanel.ZIPColumn", m_Code);
		addField("AddressImportPanel.LocalityColumn", m_Locality);
		addField("AddressImportPanel.StreetColumn", m_Street);
	}

	@Override
	protected boolean takeFields()
	{
		try
		{
			// " 1234 " is stored as 1234. Text such as "12a" fails, focuses the code field and
			// returns false, leaving the zip unchanged.
			m_Zip.setZip(Integer.valueOf(m_Code.getText().trim()));
		}
		catch (NumberFormatException ex)
		{
			m_Code.requestFocus();
			return false;
		}
		Locality locality = (Locality) m_Locality.getSelectedItem();
		m_Zip.setLocalityId(locality == null ? null : locality.getId());
		// Trimmed, so a blank street becomes "", which stands for the whole locality.
		m_Zip.setStreet(m_Street.getText().trim());
		return true;
	}

	/**
	 * Shows the ZIP code for editing and waits.
	 *
	 * @return 0 when the user confirmed, 1 when he cancelled
	 */
	public Integer editZip(Zip zip)
	{
		m_Zip = zip;
		m_Code.setText(zip.getZip() == null ? "" : zip.getZip().toString());
		m_Street.setText(zip.getStreet() == null ? "" : zip.getStreet());
		m_Locality.removeAllItems();
		// No null entry, unlike the locality dialog: the first locality added is selected
		// automatically, so when the zip's locality id matches none, OK assigns that first
		// locality.
		addChoices(m_Locality, Locality.class, zip.getLocalityId());
		return showAndWait();
	}

	public Zip getZip()
	{
		return m_Zip;
	}
}
