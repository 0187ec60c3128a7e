package lu.ralnerel.santec.gecamed.patient.ejb.session.interfaces;

import java.util.List;

import javax.ejb.Remote;

import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Incident;

/**
 * Stores the consultations of patients.
 */
@Remote
public interface IncidentManager
{
	/**
	 * Stores a new consultation or updates a stored one. Use the returned instance: it carries the
	 * id.
	 */
	public Incident saveIncident(Incident incident);

	/** @return the patient's consultations, newest first */
	public List<Incident> getIncidents(Integer patientId);
}
