package lu.ralnerel.santec.gecamed.patient.ejb.session.interfaces;

import java.util.Collection;
import java.util.Vector;

import javax.ejb.Remote;

import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Allergies;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Antecedents;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Incident;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.PatientDatas;

/**
 * The medical history of the patients: allergies, antecedents, incidents and the summary.
 */
@Remote
public interface HistoryManager
{
	/**
	 * The patient's allergies in id order; the Vector is empty when there are none.
	 */
	public Vector<Allergies> getAllergies(Integer patientId);

	/**
	 * The patient's antecedents in id order; empty when there are none.
	 */
	public Collection<Antecedents> getAntecedentsByPatientID(Integer patientId);

	/** @return the patient's incidents with their entries and measurements, latest first */
	public Collection<Incident> getPatientIncidents(Integer patientId);

	/** @return the patient's summary, null when there is none */
	public PatientDatas getPatientDatas(Integer patientId);
}
