package lu.ralnerel.santec.gecamed.prescription.gui.widgets.editor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Incident;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Patient;
import lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans.Prescription;
import lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans.PrescriptionTemplate;

/**
 * The prescription being written (its type, text and chronic flag; its drugs are in the
 * controller's drug table) and the prescriptions of the consultation.
 */
public class EditorModel
{
	/** The type whose prescriptions are drug lists; the others are texts. */
	public static final String c_DrugType = "medicin";
	/** The type of text prescriptions. */
	public static final String c_TextType = "text";

	private final EditorControler m_Controler;
	private final List<Runnable> m_Listeners = new ArrayList<Runnable>();
	/**
	 * New prescriptions start as drug lists.
	 */
	private String m_Type = c_DrugType;
	private Prescription m_Prescription;
	private List<Prescription> m_Prescriptions = new ArrayList<Prescription>();
	/**
	 * True once the text changed since the last reset or setPrescription; drug changes are tracked
	 * by the drug table model instead.
	 */
	private boolean m_Modified;

	public EditorModel(EditorControler controler)
	{
		m_Controler = controler;
		m_Prescription = newPrescription();
	}

	private Prescription newPrescription()
	{
		Prescription p = new Prescription();
		p.setPrescriptionTypeId(typeId(m_Type));
		p.setPrescriptionDate(new Date());
		return p;
	}

	private static Integer typeId(String type)
	{
		// Any type name other than the drug type, including "text" and null, gives 2.
		return c_DrugType.equals(type) ? 1 : 2;
	}

	/** Calls the listener after each change. */
	public void addModelListener(Runnable listener)
	{
		m_Listeners.add(listener);
	}

	/**
	 * Listeners run in the order added, on the calling thread.
	 */
	public void fireModelChanged()
	{
		for (Runnable listener : m_Listeners)
			listener.run();
	}

	public boolean isModified()
	{
		return m_Modified;
	}

	public void switchType(String type)
	{
		m_Type = type;
		// Only the current prescription's type id changes, and its text and drugs stay; later
		// resets keep the new type.
		m_Prescription.setPrescriptionTypeId(typeId(type));
	}

	public String getType()
	{
		return m_Type;
	}

	/** A new, empty prescription of the current type. */
	public void reset()
	{
		// Keeps the current type; the date is the time of the reset.
		m_Prescription = newPrescription();
		m_Modified = false;
		fireModelChanged();
	}

	/** Appends the template's text. */
	public void addTemplate(PrescriptionTemplate template)
	{
		// A null or empty template text changes nothing and fires no event; e.g. text "A" plus
		// template "B" gives "A\nB".
		if (template.getTextContent() != null && !template.getTextContent().isEmpty())
		{
			String text = getTextContent();
			setTextContent(text.isEmpty() ? template.getTextContent() : text + "\n" + template.getTextContent());
			fireModelChanged();
		}
	}

	public String getTextContent()
	{
		return m_Prescription.getTextContent() == null ? "" : m_Prescription.getTextContent();
	}

	public void setTextContent(String text)
	{
		// Setting the same text again leaves the modified flag as it was.
		if (!text.equals(getTextContent()))
			m_Modified = true;
		// text must not be null, since equals is called on it above.
		m_Prescription.setTextContent(text);
	}

	public Prescription getPrescription()
	{
		return m_Prescription;
	}

	/**
	 * The given prescription counts as unmodified until edited; no listener is fired.
	 */
	public void setPrescription(Prescription prescription)
	{
		m_Prescription = prescription;
		m_Modified = false;
	}

	public List<Prescription> getPrescriptions()
	{
		return m_Prescriptions;
	}

	public void setPrescriptions(List<Prescription> prescriptions)
	{
		// Copied, so later changes to the caller's list don't reach the model.
		m_Prescriptions = new ArrayList<Prescription>(prescriptions);
	}

	/** @return the prescription being written, filled for the patient, or null when it is empty */
	public Prescription getCurrentPrescriptionForPrint(Patient patient)
	{
		// Returns null only when neither text nor drugs changed and the text is empty; unchanged
		// text that is not empty still prints.
		if (!m_Modified && !m_Controler.drugTableModel.isModified() && getTextContent().isEmpty())
			return null;
		return fill(patient);
	}

	/**
	 * @return the prescription being written, for the consultation, when there is one; a modified
	 *         earlier prescription keeps its own consultation
	 */
	public List<Prescription> getModifiedPrescriptions(Incident incident, Patient patient)
	{
		List<Prescription> modified = new ArrayList<Prescription>();
		// Unlike printing, unchanged text alone is not saved.
		if (m_Modified || m_Controler.drugTableModel.isModified())
		{
			Prescription p = fill(patient);
			// An earlier prescription keeps its consultation id; only a new one gets this
			// incident's id.
			if (p.getIncidentId() == null)
				p.setIncidentId(incident.getId());
			modified.add(p);
		}
		return modified;
	}

	/** Fills in the patient, the prescriber (the consultation's physician) and the drugs. */
	private Prescription fill(Patient patient)
	{
		// Fills in place: the returned object is the model's own prescription.
		Prescription p = m_Prescription;
		if (patient != null)
			p.setPatientId(patient.getId());
		Incident consultation = m_Controler.incidentControler.getIncident();
		// The physician is set once, from the consultation open in the controller, and never
		// overwritten.
		if (p.getPhysicianId() == null && consultation != null)
			p.setPhysicianId(consultation.getPhysicianId());
		if (p.getCreationDate() == null)
			p.setCreationDate(new Date());
		// Only drug prescriptions get their drugs replaced by a set built from the table; text
		// prescriptions keep theirs.
		if (c_DrugType.equals(m_Type))
			p.setPrescriptionDrugs(new HashSet<>(m_Controler.drugTableModel.getAllDrugs()));
		return p;
	}
}
