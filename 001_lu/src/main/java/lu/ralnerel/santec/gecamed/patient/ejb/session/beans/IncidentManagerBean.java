/*
 * Stateless remote session bean that stores a consultation and lists a patient's consultations
 * through a named query.
 */
package lu.ralnerel.santec.gecamed.patient.ejb.session.beans;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

import lu.ralnerel.santec.gecamed.core.ejb.session.beans.GECAMedSessionBean;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Incident;
import lu.ralnerel.santec.gecamed.patient.ejb.session.interfaces.IncidentManager;

/**
 * Stores the consultations of patients.
 */
@Stateless
@Remote(IncidentManager.class)
public class IncidentManagerBean extends GECAMedSessionBean implements IncidentManager
{
	public Incident saveIncident(Incident incident)
	{
		// merge hands back the managed instance rather than the argument, and the caller keeps
		// that instance; IncidentControler reads the new consultation's id from it.
		return m_EntityManager.merge(incident);
	}

	@SuppressWarnings("unchecked")
	public List<Incident> getIncidents(Integer patientId)
	{
		// The filter and sort order come from the named query defined on Incident; only the
		// patientId parameter is bound here.
		return m_EntityManager.createNamedQuery(Incident.findIncidentsByPatientId).setParameter("patientId", patientId).getResultList();
	}
}
