/*
 * Modal dialog that edits a Locality in place. editLocality fills the name field and municipality
 * choice from it, and on OK takeFields writes them back into the same object. Nothing is saved
 * here: the caller persists the locality when the result is 0.
 */
package lu.ralnerel.santec.gecamed.address.gui.addressmanagement;

import java.awt.Frame;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Locality;
import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Municipality;

/**
 * Edits a locality: its name and municipality.
 */
public class LocalityEditDialog extends AddressEditDialog
{
	private static final long serialVersionUID = 1L;

	private final JTextField m_Name = new JTextField(20);
	private final JComboBox<Municipality> m_Municipality = new JComboBox<Municipality>();
	private Locality m_Locality;

	public LocalityEditDialog(Frame owner)
	{
		super(owner, "AddressImportPanel.LocalityDialogTitle");
		addField("AddressImportPanel.LocalityColumn", m_Name);
		addField("AddressImportPanel.MunicipalityColumn", m_Municipality);
	}

	@Override
	protected boolean takeFields()
	{
		// The name is trimmed, and an empty name is accepted, because this method returns true for
		// any input.
		m_Locality.setName(m_Name.getText().trim());
		Municipality municipality = (Municipality) m_Municipality.getSelectedItem();
		m_Locality.setMunicipalityId(municipality == null ? null : municipality.getId());
		return true;
	}

	/**
	 * Shows the locality for editing and waits.
	 *
	 * @return 0 when the user confirmed, 1 when he cancelled
	 */
	public Integer editLocality(Locality locality)
	{
		m_Locality = locality;
		m_Name.setText(locality.getName() == null ? "" : locality.getName());
		m_Municipality.removeAllItems();
		// The null entry comes first and is not auto-selected, so when the locality's municipality
		// id matches no listed municipality the selection stays null and OK clears the
		// municipality.
		m_Municipality.addItem(null);
		addChoices(m_Municipality, Municipality.class, locality.getMunicipalityId());
		return showAndWait();
	}

	public Locality getLocality()
	{
		return m_Locality;
	}
}
