/*
 * A stateless remote session service that reads a consultation's prescriptions through a named
 * query, stores prescriptions by merging them into the persistence context, and lists templates
 * sorted by name. Saving a list saves each prescription in turn through the single-prescription
 * save, so both paths share the same setup of the print records' back reference.
 */
package lu.ralnerel.santec.gecamed.prescription.ejb.session.beans;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

import lu.ralnerel.santec.gecamed.core.ejb.session.beans.GECAMedSessionBean;
import lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans.Prescription;
import lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans.PrescriptionTemplate;
import lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans.PrintPrescription;
import lu.ralnerel.santec.gecamed.prescription.ejb.session.interfaces.PrescriptionManager;

/**
 * Stores the prescriptions of consultations.
 */
@Stateless
@Remote(PrescriptionManager.class)
public class PrescriptionManagerBean extends GECAMedSessionBean implements PrescriptionManager
{
	@SuppressWarnings("unchecked")
	public List<Prescription> getPrescriptionByIncidentId(Integer incidentId)
	{
		// The incident id is bound to the named query's incidentId parameter; an id with no
		// prescriptions gives an empty list.
		return m_EntityManager.createNamedQuery(Prescription.findPrescriptionsByIncidentId).setParameter("incidentId", incidentId)
				.getResultList();
	}

	public Prescription savePrescription(Prescription prescription)
	{
		// Before the merge, each print record is pointed back to this prescription; a null print
		// set is skipped.
		if (prescription.getPrintPrescriptions() != null)
		{
			for (PrintPrescription print : prescription.getPrintPrescriptions())
				print.setPrescription(prescription);
		}
		// merge returns the managed copy, which is the object callers should keep using, not the
		// argument.
		return m_EntityManager.merge(prescription);
	}

	public List<Prescription> savePrescription(List<Prescription> prescriptions)
	{
		List<Prescription> saved = new ArrayList<Prescription>();
		// The saved copies keep the input order; a null list throws before anything is saved.
		for (Prescription prescription : prescriptions)
			saved.add(savePrescription(prescription));
		return saved;
	}

	@SuppressWarnings("unchecked")
	public List<PrescriptionTemplate> getTemplates()
	{
		// Sorted by template name through the query itself.
		return m_EntityManager.createQuery("SELECT o FROM PrescriptionTemplate o ORDER BY o.name").getResultList();
	}
}
