/*
 * The remote contract for the prescription session service: finding a consultation's
 * prescriptions, saving one or many, and listing the stored templates.
 */
package lu.ralnerel.santec.gecamed.prescription.ejb.session.interfaces;

import java.util.List;

import javax.ejb.Remote;

import lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans.Prescription;
import lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans.PrescriptionTemplate;

/**
 * Stores the prescriptions of consultations.
 */
@Remote
public interface PrescriptionManager
{
	public List<Prescription> getPrescriptionByIncidentId(Integer incidentId);

	/**
	 * Callers should carry on with the returned prescription rather than the one they passed in.
	 */
	public Prescription savePrescription(Prescription prescription);

	public List<Prescription> savePrescription(List<Prescription> prescriptions);

	/** @return the stored prescription templates, by name */
	public List<PrescriptionTemplate> getTemplates();
}
