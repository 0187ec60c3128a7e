/*
 * Remote contract for listing a patient's memos, implemented by PatientMemoManagerBean.
 */
package lu.ralnerel.santec.gecamed.patient.ejb.session.interfaces;

import java.util.Collection;

import javax.ejb.Remote;

import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.PatientMemo;

/**
 * The memos about the patients.
 */
@Remote
public interface PatientMemoInterface
{
	public Collection<PatientMemo> getMemosByPatientID(Integer patientId);
}
