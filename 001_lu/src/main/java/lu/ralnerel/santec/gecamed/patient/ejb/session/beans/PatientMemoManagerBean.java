/*
 * Stateless remote session bean that lists the memos written about a patient.
 */
package lu.ralnerel.santec.gecamed.patient.ejb.session.beans;

import java.util.ArrayList;
import java.util.Collection;

import javax.ejb.Remote;
import javax.ejb.Stateless;

import lu.ralnerel.santec.gecamed.core.ejb.session.beans.GECAMedSessionBean;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.PatientMemo;
import lu.ralnerel.santec.gecamed.patient.ejb.session.interfaces.PatientMemoInterface;

/**
 * The memos about the patients.
 */
@Stateless
@Remote(PatientMemoInterface.class)
public class PatientMemoManagerBean extends GECAMedSessionBean implements PatientMemoInterface
{
	public Collection<PatientMemo> getMemosByPatientID(Integer patientId)
	{
		// Memos come oldest first, by creationDate ascending, and are copied into a new ArrayList
		// before being returned to the remote caller.
		return new ArrayList<PatientMemo>(m_EntityManager.createQuery("SELECT OBJECT(o) FROM PatientMemo o WHERE o.patientId = :patientId"
				+ " ORDER BY o.creationDate", PatientMemo.class).setParameter("patientId", patientId).getResultList());
	}
}
