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
import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Zip;
import lu.ralnerel.santec.gecamed.core.gui.GECAMedLists;
import lu.ralnerel.santec.i18n.Translatrix;

/**
 * Edits a ZIP code: the code, its locality and street.
 */
public class ZipEditDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	private final JTextField m_Code = new JTextField(6);
	private final JComboBox<Locality> m_Locality = new JComboBox<Locality>();
	private final JTextField m_Street = new JTextField(20);
	private Zip m_Zip;
	private int m_Result;

	public ZipEditDialog(Frame owner)
	{
		super(owner, Translatrix.getTranslationString("AddressImportPanel.ZIPDialogTitle"), true);
		JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
		fields.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		fields.add(new JLabel(Translatrix.getTranslationString("AddressImportPanel.ZIPColumn")));
		fields.add(m_Code);
		fields.add(new JLabel(Translatrix.getTranslationString("AddressImportPanel.LocalityColumn")));
		fields.add(m_Locality);
		fields.add(new JLabel(Translatrix.getTranslationString("AddressImportPanel.StreetColumn")));
		fields.add(m_Street);
		getContentPane().add(fields, BorderLayout.CENTER);
		JButton ok = new JButton(Translatrix.getTranslationString("core.ok"));
		JButton cancel = new JButton(Translatrix.getTranslationString("core.cancel"));
		ok.addActionListener(e -> {
			try
			{
				m_Zip.setZip(Integer.valueOf(m_Code.getText().trim()));
			}
			catch (NumberFormatException ex)
			{
				m_Code.requestFocus();
				return;
			}
			Locality locality = (Locality) m_Locality.getSelectedItem();
			m_Zip.setLocalityId(locality == null ? null : locality.getId());
			m_Zip.setStreet(m_Street.getText().trim());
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
	 * Shows the ZIP code for editing and waits.
	 *
	 * @return 0 when the user confirmed, 1 when he cancelled
	 */
	@SuppressWarnings("unchecked")
	public Integer editZip(Zip zip)
	{
		m_Zip = zip;
		m_Result = 1;
		m_Code.setText(zip.getZip() == null ? "" : zip.getZip().toString());
		m_Street.setText(zip.getStreet() == null ? "" : zip.getStreet());
		m_Locality.removeAllItems();
		for (Locality locality : (List<Locality>) GECAMedLists.getListReference(Locality.class))
		{
			m_Locality.addItem(locality);
			if (locality.getId().equals(zip.getLocalityId()))
				m_Locality.setSelectedItem(locality);
		}
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
		return Integer.valueOf(m_Result);
	}

	public Zip getZip()
	{
		return m_Zip;
	}
}
