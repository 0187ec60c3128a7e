package lu.ralnerel.santec.gecamed.patient.gui.incident;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;

import lu.ralnerel.santec.gecamed.core.gui.MainFrame;
import lu.ralnerel.santec.gecamed.core.utils.ManagerFactory;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Incident;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Patient;
import lu.ralnerel.santec.gecamed.patient.ejb.session.beans.IncidentManagerBean;
import lu.ralnerel.santec.gecamed.patient.ejb.session.interfaces.IncidentManager;
import lu.ralnerel.santec.gecamed.prescription.gui.widgets.editor.EditorControler;
import lu.ralnerel.santec.i18n.Translatrix;

/**
 * The consultation view: the current consultation of the patient and its prescription editor.
 */
public class IncidentControler
{
	private final EditorControler m_Editor;
	private final JPanel m_Panel = new JPanel(new BorderLayout());
	private final JLabel m_Caption = new JLabel();
	private Incident m_Incident;

	public IncidentControler()
	{
		m_Editor = new EditorControler(this);
		m_Editor.switchType("medicin");
		m_Panel.add(m_Caption, BorderLayout.NORTH);
		m_Panel.add(m_Editor.getPanel(), BorderLayout.CENTER);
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

	/** Starts a new consultation of the patient, stored at once, and shows its prescriptions. */
	public Incident newIncident(Patient patient)
	{
		Incident incident = new Incident();
		incident.setPatientId(patient.getId());
		incident.setPhysicianId(MainFrame.getCurrentUserId());
		incident.setIncidentDate(new Date());
		m_Incident = ((IncidentManager) ManagerFactory.getRemote(IncidentManagerBean.class)).saveIncident(incident);
		m_Editor.setPatient(patient);
		m_Editor.reset();
		m_Editor.loadPrescriptions(m_Incident.getId());
		m_Caption.setText(Translatrix.getTranslationString("patient.incident.caption", new String[] { patient.toString(),
				java.text.DateFormat.getDateInstance().format(m_Incident.getIncidentDate()) }));
		return m_Incident;
	}

	/** Saves the prescriptions written for the consultation. */
	public void save()
	{
		m_Editor.saveData(m_Incident);
	}
}
