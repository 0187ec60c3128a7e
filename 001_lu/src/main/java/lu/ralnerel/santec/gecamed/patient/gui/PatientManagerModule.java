/*
 * Swing module holding the current patient, picked from a combo box of stored patients, with a
 * consultation view below it. The toolbar buttons act on that patient: starting a consultation,
 * saving its prescriptions, viewing the latest lab result as HTML and saving it as PDF, and
 * exporting all the patient's data to XML. Changing the combo selection goes through
 * setCurrentPatient, which resets the IncidentControler only when the patient really changes. A
 * static instance lets other code read the current patient without holding a reference to the
 * module.
 */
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
import lu.ralnerel.santec.gecamed.importexport.gui.export.PatientFileNotFoundException;
import lu.ralnerel.santec.gecamed.importexport.gui.export.XMLExporter;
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

	/**
	 * Set by the constructor, so the most recently constructed module is the one getCurrentPatient
	 * reads; before any construction that method returns null.
	 */
	private static PatientManagerModule c_Instance;

	/**
	 * Its action listener drives setCurrentPatient, so any change of selection, including one made
	 * by reloadPatients, updates the current patient.
	 */
	private final JComboBox<Patient> m_Patients = new JComboBox<Patient>();
	private final IncidentControler m_IncidentControler;
	/**
	 * Toolbar shared with other modules through addAction, so buttons they add appear after the
	 * built-in ones.
	 */
	private final JPanel m_Actions = new JPanel(new FlowLayout(FlowLayout.LEFT));
	/**
	 * Null until a patient is selected; the consultation, lab-result and export actions all check
	 * or depend on it.
	 */
	private Patient m_Patient;

	/** Every part of a patient's data (the export options combined). */
	private static final int c_AllExportOptions = XMLExporter.INCLUDE_EXTENDED_MASTER_DATA | XMLExporter.INCLUDE_CONSULTATIONS
			| XMLExporter.INCLUDE_INVOICES | XMLExporter.INCLUDE_PRESCRIPTIONS | XMLExporter.INCLUDE_FORMS | XMLExporter.INCLUDE_ACTIVE_PROBLEMS
			| XMLExporter.INCLUDE_ALLERGIES | XMLExporter.INCLUDE_ANTECEDENTS | XMLExporter.INCLUDE_CHRONICAL_TREATMENTS
			| XMLExporter.INCLUDE_FILE | XMLExporter.INCLUDE_LETTERS;

	public PatientManagerModule()
	{
		super();
		c_Instance = this;
		// The bundle must be registered before any of the translation keys below are looked up.
		Translatrix.addBundle("lu.ralnerel.santec.gecamed.patient.gui.resources.PatientResources");
		m_IncidentControler = new IncidentControler();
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
		JButton exportXml = new JButton(Translatrix.getTranslationString("patient.module.exportXml"));
		m_Actions.add(exportXml);
		exportXml.addActionListener(e -> exportToXML());
		add(m_Actions, BorderLayout.NORTH);
		add(m_IncidentControler.getPanel(), BorderLayout.CENTER);
		// This listener is registered before reloadPatients runs at the end of the constructor, so
		// filling the combo box already sets the first stored patient as current.
		m_Patients.addActionListener(e -> setCurrentPatient((Patient) m_Patients.getSelectedItem()));
		consultation.addActionListener(e -> {
			// With no patient chosen the button does nothing, because a consultation needs the
			// patient's id.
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
		// The cached patient list is reset first, so the combo box shows the stored patients
		// rather than a stale copy.
		GECAMedLists.resetListAndNotifyListener(Patient.class);
		// Emptying and refilling the combo box changes its selection and fires its action
		// listener, so a reload can switch the current patient, to the first stored one when the
		// list is not empty.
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
		// Keeps the result with the latest resultDate among the current patient's results. On
		// equal dates the first one met stays, because after is strict.
		Result result = null;
		GECAMedLists.resetListAndNotifyListener(Result.class);
		// With no current patient no result matches, and the method ends with the "no lab result"
		// message.
		for (Result stored : (List<Result>) GECAMedLists.getListReference(Result.class))
			if (m_Patient != null && m_Patient.equals(stored.getPatient())
					&& (result == null || stored.getResultDate().after(result.getResultDate())))
				result = stored;
		if (result == null)
		{
			JOptionPane.showMessageDialog(this, Translatrix.getTranslationString("patient.module.noLabResult"));
			return;
		}
		ResultRenderer renderer = new ResultRenderer(result);
		List<Office> offices = (List<Office>) GECAMedLists.getListReference(Office.class);
		// The renderer gets the first stored office when one exists; otherwise it renders without
		// one.
		if (!offices.isEmpty())
			renderer.setOffice(offices.get(0));
		renderer.setTemplate(ResultRenderer.c_HTMLFormat);
		JEditorPane html = new JEditorPane();
		html.setContentType("text/html");
		// the page is already decoded: its charset META must not make the kit reload it
		html.getDocument().putProperty("IgnoreCharsetDirective", Boolean.TRUE);
		// renderAsHTML returns bytes, which are decoded as UTF-8 here before being given to the
		// editor pane.
		html.setText(new String(renderer.renderAsHTML(), StandardCharsets.UTF_8));
		html.setEditable(false);
		JScrollPane view = new JScrollPane(html);
		view.setPreferredSize(new Dimension(600, 500));
		String savePdf = Translatrix.getTranslationString("patient.module.savePdf");
		String close = Translatrix.getTranslationString("patient.module.close");
		// Option index 0 is "save as PDF". Closing the dialog returns -1 and "close" returns 1,
		// and both end the method.
		if (JOptionPane.showOptionDialog(this, view, result.getReference(), JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null,
				new Object[] { savePdf, close }, close) != 0)
			return;
		JFileChooser chooser = new JFileChooser();
		// The proposed file name is the result's reference plus ".pdf"; the user can change it.
		chooser.setSelectedFile(new File(result.getReference() + ".pdf"));
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		// The renderer switches to the PDF template only now, after the HTML preview, since the
		// same renderer produced that preview.
		renderer.setTemplate(ResultRenderer.c_PDFFormat);
		try
		{
			Files.write(chooser.getSelectedFile().toPath(), renderer.renderAsPDF());
		}
		catch (IOException e)
		{
			// Only IOException is reported to the user, with its message; other exceptions from
			// rendering propagate.
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/**
	 * Exports all the current patient's data to XML (and his files to a zip beside it) in a
	 * folder the user chooses; files that are missing are left out if the user agrees.
	 */
	public void exportToXML()
	{
		// Without a current patient the export silently does nothing.
		if (m_Patient == null)
			return;
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		File exported;
		try
		{
			// The first attempt runs without the force flag, so missing patient files raise
			// PatientFileNotFoundException instead of being skipped.
			exported = XMLExporter.generateXMLForPatient(m_Patient, c_AllExportOptions, chooser.getSelectedFile());
		}
		catch (PatientFileNotFoundException e)
		{
			// The dialog lists the keys of the file errors; anything but Yes cancels the export.
			if (JOptionPane.showConfirmDialog(this, Translatrix.getTranslationString("patient.module.filesMissing",
					new String[] { e.getFileErrors().keySet().toString() }), null, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return;
			try
			{
				// The retry passes true so missing files are left out. If it still throws, the
				// export is abandoned without a message.
				exported = XMLExporter.generateXMLForPatient(m_Patient, c_AllExportOptions, chooser.getSelectedFile(), true);
			}
			catch (PatientFileNotFoundException notThrownWithForce)
			{
				return;
			}
		}
		// The confirmation is shown only when the exporter returned a file, and it shows that
		// file's path.
		if (exported != null)
			JOptionPane.showMessageDialog(this, Translatrix.getTranslationString("patient.module.exported",
					new String[] { exported.getPath() }));
	}

	/** Another patient's choice empties the consultation view until a new consultation. */
	public void setCurrentPatient(Patient patient)
	{
		// Reselecting the same patient keeps the consultation in progress; only a different
		// patient, or null, resets the IncidentControler.
		if (!java.util.Objects.equals(patient, m_Patient))
			m_IncidentControler.setPatient(patient);
		m_Patient = patient;
		// Selecting the patient in the combo box fires its listener and re-enters this method. The
		// equality check stops that loop on the second pass, because the patient is then already
		// selected.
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
		// The button is appended after the existing toolbar buttons.
		m_Actions.add(action);
	}
}
