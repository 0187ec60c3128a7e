/*
 * A Swing view of the prescription editor. A card layout switches between a text area and a drug
 * table, with a row of buttons below. Typed text flows into the model through a document listener,
 * and model changes flow back through showModel, which the model calls as a listener. A flag keeps
 * that back-flow from being written into the model again. The buttons and the check box are
 * package-visible and get no actions here.
 */
package lu.ralnerel.santec.gecamed.prescription.gui.widgets.editor;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import lu.ralnerel.santec.gecamed.core.gui.GECAMedModule;
import lu.ralnerel.santec.i18n.Translatrix;

/**
 * The prescription editor: a text area, or for drug prescriptions a table of drugs and
 * posologies; the chronic box and the cancel, template and print buttons.
 */
public class EditorPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Card names; switchType picks one of them from the model's type.
	 */
	private static final String c_Text = "text";
	private static final String c_Drugs = "drugs";

	final JButton cancelButton = new JButton();
	final JButton printButton = new JButton(Translatrix.getTranslationString("prescription.core.print"), GECAMedModule.getSmallIcon("print.png"));
	final JButton templateButton = new JButton(Translatrix.getTranslationString("prescription.core.template"),
			GECAMedModule.getSmallIcon("template.png"));
	final JCheckBox chronicalCheckBox = new JCheckBox(Translatrix.getTranslationString("prescription.core.chronic"));

	private final EditorModel m_Model;
	private final JTextArea m_Text = new JTextArea(8, 40);
	private final JTable m_Drugs;
	private final CardLayout m_Cards = new CardLayout();
	private final JPanel m_Editor = new JPanel(m_Cards);
	/**
	 * True while showModel writes the model's text into the area, so the document events this
	 * causes are not copied back into the model.
	 */
	private boolean m_Updating;

	public EditorPanel(EditorModel model, EditorDrugTableModel drugTableModel)
	{
		super(new BorderLayout());
		m_Model = model;
		m_Drugs = new JTable(drugTableModel);
		// Without a header the table shows only its rows.
		m_Drugs.setTableHeader(null);
		m_Editor.add(new JScrollPane(m_Text), c_Text);
		m_Editor.add(new JScrollPane(m_Drugs), c_Drugs);
		add(m_Editor, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(chronicalCheckBox);
		buttons.add(templateButton);
		buttons.add(printButton);
		buttons.add(cancelButton);
		add(buttons, BorderLayout.SOUTH);
		// The cancel button stays hidden until setCancelButtonVisible(true) is called.
		cancelButton.setVisible(false);
		m_Text.getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				changed();
			}

			public void removeUpdate(DocumentEvent e)
			{
				changed();
			}

			public void changedUpdate(DocumentEvent e)
			{
				changed();
			}
		});
		// The listener is registered, but showModel is not called here, so the area stays empty
		// until the model fires or reset is called.
		model.addModelListener(this::showModel);
		switchType(model.getType());
	}

	private void changed()
	{
		// Each edit copies the whole text into the model, which marks itself modified only when
		// the text differs from what it holds.
		if (!m_Updating)
			m_Model.setTextContent(m_Text.getText());
	}

	private void showModel()
	{
		// The flag must be set before setText, because setText fires remove and insert events
		// synchronously.
		m_Updating = true;
		m_Text.setText(m_Model.getTextContent());
		m_Updating = false;
		// A null chronic flag shows as unchecked.
		chronicalCheckBox.setSelected(Boolean.TRUE.equals(m_Model.getPrescription().getIsChronic()));
	}

	/** Shows the drug table for drug prescriptions, else the text. */
	public void switchType(String type)
	{
		// Any type other than the drug type shows the text area.
		m_Cards.show(m_Editor, EditorModel.c_DrugType.equals(type) ? c_Drugs : c_Text);
	}

	public void reset()
	{
		// Reloads the text and the check box from the model without firing the model's listeners.
		showModel();
	}

	public void setCancelButtonVisible(boolean visible)
	{
		cancelButton.setVisible(visible);
	}

	public void setEditorBackground(Color color)
	{
		m_Text.setBackground(color);
		m_Drugs.setBackground(color);
	}
}
