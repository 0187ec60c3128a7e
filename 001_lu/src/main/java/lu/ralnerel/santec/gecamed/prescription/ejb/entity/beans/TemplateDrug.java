package lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * A drug of a prescription template.
 */
@Entity
@Table(name = "template_drug", schema = "prescription")
public class TemplateDrug extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String posology;
	private Integer drugId;
	private String form;
	private Integer drugListId;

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
}
