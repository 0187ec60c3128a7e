/*
 * Stateless remote session bean that answers read-only history lookups for one patient. Every
 * public method goes through one generic JPQL helper and differs only in the entity class and sort
 * order it passes. It then copies the rows into the collection type its interface returns.
 */
package lu.ralnerel.santec.gecamed.patient.ejb.session.beans;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.ejb.Remote;
import javax.ejb.Stateless;

import lu.ralnerel.santec.gecamed.core.ejb.session.beans.GECAMedSessionBean;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Allergies;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Antecedents;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Incident;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.PatientDatas;
import lu.ralnerel.santec.gecamed.patient.ejb.session.interfaces.HistoryManager;

/**
 * The medical history of the patients.
 */
@Stateless
@Remote(HistoryManager.class)
public class HistoryManagerBean extends GECAMedSessionBean implements HistoryManager
{
	private <T> List<T> ofPatient(Class<T> type, Integer patientId, String order)
	{
		// The entity name in the query is the class's simple name, so each type passed here must
		// be mapped under that name and have a patientId attribute. The order text is appended
		// verbatim as the ORDER BY clause, so callers pass fixed JPQL such as o.id.
		return m_EntityManager.createQuery("SELECT OBJECT(o) FROM " + type.getSimpleName() + " o WHERE o.patientId = :patientId ORDER BY "
				+ order, type).setParameter("patientId", patientId).getResultList();
	}

	public Vector<Allergies> getAllergies(Integer patientId)
	{
		return new Vector<Allergies>(ofPatient(Allergies.class, patientId, "o.id"));
	}

	public Collection<Antecedents> getAntecedentsByPatientID(Integer patientId)
	{
		return new ArrayList<Antecedents>(ofPatient(Antecedents.class, patientId, "o.id"));
	}

	public Collection<Incident> getPatientIncidents(Integer patientId)
	{
		return new ArrayList<Incident>(ofPatient(Incident.class, patientId, "o.incidentDate DESC"));
	}

	public PatientDatas getPatientDatas(Integer patientId)
	{
		List<PatientDatas> datas = ofPatient(PatientDatas.class, patientId, "o.id");
		// No row gives null. With several rows the one with the lowest id wins, since the query
		// sorts by o.id ascending.
		return datas.isEmpty() ? null : datas.get(0);
	}
}
