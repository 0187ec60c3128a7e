package lu.ralnerel.santec.gecamed.patient.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import lu.ralnerel.santec.gecamed.core.gui.GECAMedLists;
import lu.ralnerel.santec.gecamed.core.gui.GECAMedModule;
import lu.ralnerel.santec.gecamed.labo.ejb.entity.beans.Result;
import lu.ralnerel.santec.gecamed.labo.utils.ResultRenderer;
import lu.ralnerel.santec.gecamed.office.ejb.entity.beans.Office;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Patient;
import lu.ralnerel.santec.gecamed.patient.gui.incident.IncidentControler;
import lu.ralnerel.santec.i18n.Translatrix;

/**
 * The patient module: the current patient, chosen among the stored ones, and the consultation
 * view with its prescription editor.
 */
public class PatientManagerModule extends GECAMedModule
{
	private static final long serialVersionUID = 1L;

	private static PatientManagerModule c_Instance;

	private final JComboBox<Patient> m_Patients = new JComboBox<Patient>();
	private final IncidentControler m_IncidentControler = new IncidentControler();
	private final JPanel m_Actions = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private Patient m_Patient;

	public PatientManagerModule()
	{
		super();
		c_Instance = this;
		Translatrix.addBundle("lu.ralnerel.santec.gecamed.patient.gui.resources.PatientResources");
		setTitle(Translatrix.getTranslationString("patient.module.title"));
		setIcon(getSmallIcon("patient.png"));
		setLayout(new BorderLayout());
		JButton consultation = new JButton(Translatrix.getTranslationString("patient.module.newIncident"));
		JButton save = new JButton(Translatrix.getTranslationString("patient.module.save"));
		m_Actions.add(new JLabel(Translatrix.getTranslationString("patient.module.patient")));
		m_Actions.add(m_Patients);
		m_Actions.add(consultation);
		m_Actions.add(save);
		JButton labResult = new JButton(Translatrix.getTranslationString("patient.module.labResult"));
		m_Actions.add(labResult);
		labResult.addActionListener(e -> showLabResult());
		add(m_Actions, BorderLayout.NORTH);
		add(m_IncidentControler.getPanel(), BorderLayout.CENTER);
		m_Patients.addActionListener(e -> setCurrentPatient((Patient) m_Patients.getSelectedItem()));
		consultation.addActionListener(e -> {
			if (m_Patient != null)
				m_IncidentControler.newIncident(m_Patient);
		});
		save.addActionListener(e -> m_IncidentControler.save());
		reloadPatients();
	}

	/** Fills the patient choice from the stored patients. */
	@SuppressWarnings("unchecked")
	public void reloadPatients()
	{
		GECAMedLists.resetListAndNotifyListener(Patient.class);
		m_Patients.removeAllItems();
		for (Patient patient : (List<Patient>) GECAMedLists.getListReference(Patient.class))
			m_Patients.addItem(patient);
	}

	/**
	 * Shows the current patient's latest lab result as HTML and offers to save it as PDF.
	 */
	@SuppressWarnings("unchecked")
	public void showLabResult()
	{
		Result result = null;
		GECAMedLists.resetListAndNotifyListener(Result.class);
		for (Result stored : (List<Result>) GECAMedLists.getListReference(Result.class))
			if (m_Patient != null && m_Patient.equals(stored.getPatient()))
				result = stored;
		if (result == null)
		{
			JOptionPane.showMessageDialog(this, Translatrix.getTranslationString("patient.module.noLabResult"));
			return;
		}
		ResultRenderer renderer = new ResultRenderer(result);
		List<Office> offices = (List<Office>) GECAMedLists.getListReference(Office.class);
		if (!offices.isEmpty())
			renderer.setOffice(offices.get(0));
		renderer.setTemplate(ResultRenderer.c_HTMLFormat);
		JEditorPane html = new JEditorPane();
		html.setContentType("text/html");
		// the page is already decoded: its charset META must not make the kit reload it
		html.getDocument().putProperty("IgnoreCharsetDirective", Boolean.TRUE);
		html.setText(new String(renderer.renderAsHTML(), StandardCharsets.UTF_8));
		html.setEditable(false);
		JScrollPane view = new JScrollPane(html);
		view.setPreferredSize(new Dimension(600, 500));
		String savePdf = Translatrix.getTranslationString("patient.module.savePdf");
		String close = Translatrix.getTranslationString("patient.module.close");
		if (JOptionPane.showOptionDialog(this, view, result.getReference(), JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null,
				new Object[] { savePdf, close }, close) != 0)
			return;
		JFileChooser chooser = new JFileChooser();
		chooser.setSelectedFile(new File(result.getReference() + ".pdf"));
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		renderer.setTemplate(ResultRenderer.c_PDFFormat);
		try
		{
			Files.write(chooser.getSelectedFile().toPath(), renderer.renderAsPDF());
		}
		catch (IOException e)
		{
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	public void setCurrentPatient(Patient patient)
	{
		m_Patient = patient;
		if (patient != null && !patient.equals(m_Patients.getSelectedItem()))
			m_Patients.setSelectedItem(patient);
	}

	/** @return the patient the module shows */
	public static Patient getCurrentPatient()
	{
		return c_Instance == null ? null : c_Instance.m_Patient;
	}

	public IncidentControler getIncidentControler()
	{
		return m_IncidentControler;
	}

	/** Adds an action button for the current patient (other modules' actions). */
	public void addAction(JButton action)
	{
		m_Actions.add(action);
	}
}
