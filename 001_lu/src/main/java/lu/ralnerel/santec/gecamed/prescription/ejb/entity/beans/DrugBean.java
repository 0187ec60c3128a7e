package lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * Base of the drugs of prescriptions and of their templates: the drug and its posology; the drug
 * may come from a drug list (its id, list and form) or be typed in.
 */
@MappedSuperclass
public class DrugBean extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String posology;
	private Integer drugId;
	private String form;
	private Integer drugListId;

	/**
	 * As a mapped superclass, these columns live in each subclass entity's own table, for example
	 * prescription_drug.
	 */
	@Column(name = "name")
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Column(name = "posology")
	public String getPosology()
	{
		return posology;
	}

	public void setPosology(String posology)
	{
		this.posology = posology;
	}

	@Column(name = "drug_id")
	public Integer getDrugId()
	{
		return drugId;
	}

	public void setDrugId(Integer drugId)
	{
		this.drugId = drugId;
	}

	@Column(name = "form")
	public String getForm()
	{
		return form;
	}

	public void setForm(String form)
	{
		this.form = form;
	}

	@Column(name = "drug_list_id")
	public Integer getDrugListId()
	{
		return drugListId;
	}

	public void setDrugListId(Integer drugListId)
	{
		this.drugListId = drugListId;
	}

	/** @return an unsaved prescription drug with the same values */
	public PrescriptionDrug toPrescriptionDrug()
	{
		// Only the five drug values are copied; inherited fields keep their defaults, so the copy
		// is unsaved.
		PrescriptionDrug drug = new PrescriptionDrug();
		drug.setName(name);
		drug.setPosology(posology);
		drug.setDrugId(drugId);
		drug.setForm(form);
		drug.setDrugListId(drugListId);
		return drug;
	}
}
