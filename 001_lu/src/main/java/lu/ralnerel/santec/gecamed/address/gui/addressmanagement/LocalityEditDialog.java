package lu.ralnerel.santec.gecamed.address.gui.addressmanagement;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Locality;
import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Municipality;
import lu.ralnerel.santec.gecamed.core.gui.GECAMedLists;
import lu.ralnerel.santec.i18n.Translatrix;

/**
 * Edits a locality: its name and municipality.
 */
public class LocalityEditDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	private final JTextField m_Name = new JTextField(20);
	private final JComboBox<Municipality> m_Municipality = new JComboBox<Municipality>();
	private Locality m_Locality;
	private int m_Result;

	public LocalityEditDialog(Frame owner)
	{
		super(owner, Translatrix.getTranslationString("AddressImportPanel.LocalityDialogTitle"), true);
		JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
		fields.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		fields.add(new JLabel(Translatrix.getTranslationString("AddressImportPanel.LocalityColumn")));
		fields.add(m_Name);
		fields.add(new JLabel(Translatrix.getTranslationString("AddressImportPanel.MunicipalityColumn")));
		fields.add(m_Municipality);
		getContentPane().add(fields, BorderLayout.CENTER);
		JButton ok = new JButton(Translatrix.getTranslationString("core.ok"));
		JButton cancel = new JButton(Translatrix.getTranslationString("core.cancel"));
		ok.addActionListener(e -> {
			m_Locality.setName(m_Name.getText().trim());
			Municipality municipality = (Municipality) m_Municipality.getSelectedItem();
			m_Locality.setMunicipalityId(municipality == null ? null : municipality.getId());
			m_Result = 0;
			setVisible(false);
		});
		cancel.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Shows the locality for editing and waits.
	 *
	 * @return 0 when the user confirmed, 1 when he cancelled
	 */
	@SuppressWarnings("unchecked")
	public Integer editLocality(Locality locality)
	{
		m_Locality = locality;
		m_Result = 1;
		m_Name.setText(locality.getName() == null ? "" : locality.getName());
		m_Municipality.removeAllItems();
		m_Municipality.addItem(null);
		for (Municipality municipality : (List<Municipality>) GECAMedLists.getListReference(Municipality.class))
		{
			m_Municipality.addItem(municipality);
			if (municipality.getId().equals(locality.getMunicipalityId()))
				m_Municipality.setSelectedItem(municipality);
		}
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
		return Integer.valueOf(m_Result);
	}

	public Locality getLocality()
	{
		return m_Locality;
	}
}
