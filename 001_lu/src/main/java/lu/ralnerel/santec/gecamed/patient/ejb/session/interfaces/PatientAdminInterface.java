/*
 * Remote contract for fetching a single patient by id, implemented by PatientAdminBean.
 */
package lu.ralnerel.santec.gecamed.patient.ejb.session.interfaces;

import javax.ejb.Remote;

import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Patient;

/**
 * The administration of the patients.
 */
@Remote
public interface PatientAdminInterface
{
	public Patient getPatient(Integer id);
}
