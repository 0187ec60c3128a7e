/*
 * Stateless remote session bean that loads one patient by primary key.
 */
package lu.ralnerel.santec.gecamed.patient.ejb.session.beans;

import javax.ejb.Remote;
import javax.ejb.Stateless;

import lu.ralnerel.santec.gecamed.core.ejb.session.beans.GECAMedSessionBean;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Patient;
import lu.ralnerel.santec.gecamed.patient.ejb.session.interfaces.PatientAdminInterface;

/**
 * The administration of the patients.
 */
@Stateless
@Remote(PatientAdminInterface.class)
public class PatientAdminBean extends GECAMedSessionBean implements PatientAdminInterface
{
	public Patient getPatient(Integer id)
	{
		// EntityManager.find returns null when no patient has this id.
		return m_EntityManager.find(Patient.class, id);
	}
}
