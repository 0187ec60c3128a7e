package lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A drug of a prescription and its posology.
 */
@Entity
@Table(name = "prescription_drug", schema = "prescription")
public class PrescriptionDrug extends DrugBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** @return an unsaved drug with the same values */
	public PrescriptionDrug copy()
	{
		// Same as toPrescriptionDrug: the drug values are copied, inherited fields are left unset,
		// and saving the copy adds a new row.
		return toPrescriptionDrug();
	}
}
