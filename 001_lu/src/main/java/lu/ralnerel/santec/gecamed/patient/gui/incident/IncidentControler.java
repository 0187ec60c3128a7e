/*
 * Swing controller for the consultation view: a caption, a drug/text switch and an EditorControler
 * for the current consultation's prescriptions, plus a list of the patient's earlier prescriptions
 * on the right. setPatient clears the consultation and fills that list. newIncident stores a
 * consultation at once and loads its prescriptions into the editor. Print, save, cancel and
 * print-copy each rebuild the earlier list from the server afterwards, so it reflects what is
 * stored. Remote managers are looked up anew on every call through ManagerFactory.
 */
package lu.ralnerel.santec.gecamed.patient.gui.incident;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import lu.ralnerel.santec.gecamed.core.gui.MainFrame;
import lu.ralnerel.santec.gecamed.core.utils.ManagerFactory;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Incident;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Patient;
import lu.ralnerel.santec.gecamed.patient.ejb.session.beans.IncidentManagerBean;
import lu.ralnerel.santec.gecamed.patient.ejb.session.interfaces.IncidentManager;
import lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans.Prescription;
import lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans.PrescriptionTemplate;
import lu.ralnerel.santec.gecamed.prescription.ejb.session.beans.PrescriptionManagerBean;
import lu.ralnerel.santec.gecamed.prescription.ejb.session.interfaces.PrescriptionManager;
import lu.ralnerel.santec.gecamed.prescription.gui.widgets.editor.EditorControler;
import lu.ralnerel.santec.gecamed.prescription.gui.widgets.editor.EditorModel;
import lu.ralnerel.santec.i18n.Translatrix;

/**
 * The consultation view: the current consultation of the patient with its prescription editor
 * (drug or text prescriptions, templates, print), and the patient's earlier prescriptions to
 * represcribe, modify or print a copy of.
 */
public class IncidentControler
{
	/**
	 * Created with this controller as its owner and kept for the controller's whole life;
	 * setPatient and newIncident reset it rather than replacing it.
	 */
	private final EditorControler m_Editor;
	private final JPanel m_Panel = new JPanel(new BorderLayout());
	private final JLabel m_Caption = new JLabel();
	private final JCheckBox m_TextType = new JCheckBox(Translatrix.getTranslationString("patient.incident.textType"));
	/**
	 * Backing model of the earlier-prescriptions list; showEarlierPrescriptions always clears and
	 * refills it as a whole.
	 */
	private final DefaultListModel<Prescription> m_Earlier = new DefaultListModel<Prescription>();
	private final JList<Prescription> m_EarlierList = new JList<Prescription>(m_Earlier);
	private Patient m_Patient;
	/**
	 * Null until newIncident stores a consultation, and reset to null by setPatient; print and
	 * save hand this value to the editor as it is.
	 */
	private Incident m_Incident;

	public IncidentControler()
	{
		m_Editor = new EditorControler(this);
		// The editor starts in drug mode, matching the unticked text checkbox.
		m_Editor.switchType(EditorModel.c_DrugType);
		JPanel top = new JPanel(new BorderLayout());
		top.add(m_Caption, BorderLayout.CENTER);
		top.add(m_TextType, BorderLayout.EAST);
		m_Panel.add(top, BorderLayout.NORTH);
		m_Panel.add(m_Editor.getPanel(), BorderLayout.CENTER);
		m_Panel.add(earlierPrescriptions(), BorderLayout.EAST);
		// The checkbox is the only switch between drug and text prescriptions: ticked selects the
		// text type, unticked the drug type.
		m_TextType.addActionListener(e -> m_Editor.switchType(m_TextType.isSelected() ? EditorModel.c_TextType : EditorModel.c_DrugType));
		m_Editor.getPrintButton().addActionListener(e -> {
			// Printing goes first and the list is rebuilt afterwards, so the list reflects the
			// stored state after the print.
			m_Editor.printPrescription(m_Incident);
			showEarlierPrescriptions();
		});
		m_Editor.getTemplateButton().addActionListener(e -> chooseTemplate());
		// Modify edits the listed prescription itself; after a cancel the stored one is listed again.
		m_Editor.getCancelButton().addActionListener(e -> showEarlierPrescriptions());
	}

	private JPanel earlierPrescriptions()
	{
		// The renderer replaces each Prescription with the text from describe before the default
		// label rendering.
		m_EarlierList.setCellRenderer(new DefaultListCellRenderer()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus)
			{
				return super.getListCellRendererComponent(list, describe((Prescription) value), index, selected, focus);
			}
		});
		JPanel buttons = new JPanel(new GridLayout(1, 0));
		// Every selected earlier prescription is passed in selection order; with none selected an
		// empty array is passed.
		buttons.add(button("patient.incident.represcribe", () -> m_Editor.represcribe(m_EarlierList.getSelectedValuesList().toArray())));
		buttons.add(button("patient.incident.modify", () -> m_Editor.modifyPrescription(m_EarlierList.getSelectedValuesList().toArray())));
		buttons.add(button("patient.incident.printCopy", () -> {
			// A copy is printed for each selected prescription, and the list is then reloaded from
			// the server.
			for (Prescription p : m_EarlierList.getSelectedValuesList())
				EditorControler.printCopy(p);
			showEarlierPrescriptions();
		}));
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(Translatrix.getTranslationString("patient.incident.earlier")));
		JScrollPane list = new JScrollPane(m_EarlierList);
		// A width of 320 with height 0 fixes the column's width and lets BorderLayout set its
		// height.
		list.setPreferredSize(new Dimension(320, 0));
		panel.add(list, BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.SOUTH);
		return panel;
	}

	private static JButton button(String key, Runnable action)
	{
		JButton button = new JButton(Translatrix.getTranslationString(key));
		button.addActionListener(e -> action.run());
		return button;
	}

	/** The prescription's date and its drugs, or its text. */
	private static String describe(Prescription p)
	{
		// Drug names win over the text whenever the drug set is non-empty. For example, drugs A
		// and B give "A, B". A null text without drugs shows as "null" through String.valueOf.
		String content = p.getPrescriptionDrugs() != null && !p.getPrescriptionDrugs().isEmpty()
				? p.getPrescriptionDrugs().stream().map(d -> d.getName()).collect(Collectors.joining(", "))
				: String.valueOf(p.getTextContent());
		// The date uses the default locale's date format, so the label reads like "<date>: A, B".
		return DateFormat.getDateInstance().format(p.getPrescriptionDate()) + ": " + content;
	}

	/** Offers the stored templates and hands the chosen one to the editor. */
	private void chooseTemplate()
	{
		List<PrescriptionTemplate> templates = prescriptions().getTemplates();
		// The names array follows the template list's order, which is what maps the chosen name
		// back to its template.
		String[] names = templates.stream().map(PrescriptionTemplate::getName).toArray(String[]::new);
		Object chosen = JOptionPane.showInputDialog(m_Panel, null, Translatrix.getTranslationString("prescription.core.template"),
				JOptionPane.PLAIN_MESSAGE, null, names, null);
		// A cancelled dialog returns null and changes nothing. When two templates share a name,
		// indexOf maps the choice to the first of them.
		if (chosen != null)
			m_Editor.receiveTemplate(templates.get(Arrays.asList(names).indexOf(chosen)));
	}

	private static IncidentManager incidents()
	{
		return (IncidentManager) ManagerFactory.getRemote(IncidentManagerBean.class);
	}

	private static PrescriptionManager prescriptions()
	{
		return (PrescriptionManager) ManagerFactory.getRemote(PrescriptionManagerBean.class);
	}

	/** Lists the prescriptions of the patient's consultations, newest consultation first. */
	private void showEarlierPrescriptions()
	{
		// The list is cleared before the null check, so with no patient it is left empty.
		m_Earlier.clear();
		if (m_Patient == null)
			return;
		// One remote call per consultation fetches its prescriptions, and the list keeps the order
		// of the consultations as returned.
		for (Incident incident : incidents().getIncidents(m_Patient.getId()))
			for (Prescription p : prescriptions().getPrescriptionByIncidentId(incident.getId()))
				m_Earlier.addElement(p);
	}

	public JPanel getPanel()
	{
		return m_Panel;
	}

	public EditorControler getEditorControler()
	{
		return m_Editor;
	}

	public Incident getIncident()
	{
		return m_Incident;
	}

	/** Empties the consultation view, until a new consultation, and lists the patient's prescriptions. */
	public void setPatient(Patient patient)
	{
		m_Patient = patient;
		// The consultation is dropped, so print and save get null until newIncident runs again.
		m_Incident = null;
		m_Caption.setText("");
		m_Editor.setPatient(patient);
		// The editor gets the new patient before being reset, so it is emptied for that patient.
		m_Editor.reset();
		showEarlierPrescriptions();
	}

	/** Starts a new consultation of the patient, stored at once, and shows its prescriptions. */
	public Incident newIncident(Patient patient)
	{
		Incident incident = new Incident();
		incident.setPatientId(patient.getId());
		// The physician is the user logged into the main frame, and the date is the current time.
		incident.setPhysicianId(MainFrame.getCurrentUserId());
		incident.setIncidentDate(new Date());
		// The consultation is stored before the editor is touched; the returned instance supplies
		// the id used to load prescriptions and the date shown in the caption.
		m_Incident = incidents().saveIncident(incident);
		m_Patient = patient;
		m_Editor.setPatient(patient);
		m_Editor.reset();
		m_Editor.loadPrescriptions(m_Incident.getId());
		m_Caption.setText(Translatrix.getTranslationString("patient.incident.caption", new String[] { patient.toString(),
				DateFormat.getDateInstance().format(m_Incident.getIncidentDate()) }));
		return m_Incident;
	}

	/** Saves the prescriptions written for the consultation. */
	public void save()
	{
		// The list is refreshed after saving so the newly stored prescriptions show up among the
		// earlier ones.
		m_Editor.saveData(m_Incident);
		showEarlierPrescriptions();
	}
}
