package lu.ralnerel.santec.gecamed.address.gui.addressmanagement;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;
import lu.ralnerel.santec.gecamed.core.gui.GECAMedLists;
import lu.ralnerel.santec.i18n.Translatrix;

/**
 * A modal dialog that edits an address entry in labelled fields, with OK and cancel; the
 * subclasses give the fields.
 */
public abstract class AddressEditDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * Any number of rows and two columns: each addField adds a label, then its field, so each pair
	 * fills one row.
	 */
	private final JPanel m_Fields = new JPanel(new GridLayout(0, 2, 5, 5));
	private int m_Result;

	/** @param titleKey the translation key of the title */
	protected AddressEditDialog(Frame owner, String titleKey)
	{
		// Modal, so setVisible(true) in showAndWait blocks until the dialog is hidden.
		super(owner, Translatrix.getTranslationString(titleKey), true);
		m_Fields.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		getContentPane().add(m_Fields, BorderLayout.CENTER);
		JButton ok = new JButton(Translatrix.getTranslationString("core.ok"));
		JButton cancel = new JButton(Translatrix.getTranslationString("core.cancel"));
		ok.addActionListener(e -> {
			// takeFields writes into the edited entry; on false the dialog stays open and the
			// result stays 1.
			if (!takeFields())
				return;
			m_Result = 0;
			setVisible(false);
		});
		cancel.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	/** Adds a field under the label of that translation key. */
	protected void addField(String labelKey, JComponent field)
	{
		m_Fields.add(new JLabel(Translatrix.getTranslationString(labelKey)));
		m_Fields.add(field);
	}

	/** Adds the current list of a class to a choice, selecting the entry with that id. */
	@SuppressWarnings("unchecked")
	protected static <E extends GECAMedEntityBean> void addChoices(JComboBox<E> choice, Class<E> listClass, Integer selectedId)
	{
		for (E entry : (List<E>) GECAMedLists.getListReference(listClass))
		{
			choice.addItem(entry);
			// When no entry has the id, the selection stays as the combo box had it.
			if (entry.getId().equals(selectedId))
				choice.setSelectedItem(entry);
		}
	}

	/**
	 * Writes the fields into the edited entry (on OK).
	 *
	 * @return false when a field is not valid: the dialog stays open
	 */
	protected abstract boolean takeFields();

	/**
	 * Shows the dialog and waits.
	 *
	 * @return 0 when the user confirmed, 1 when he cancelled
	 */
	protected Integer showAndWait()
	{
		// Set before showing, so cancel and closing the window both give 1; only OK with valid
		// fields sets 0.
		m_Result = 1;
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
		return Integer.valueOf(m_Result);
	}
}
