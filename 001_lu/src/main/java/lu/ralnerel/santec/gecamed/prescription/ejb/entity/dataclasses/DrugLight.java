/*
 * A plain serializable holder for a drug's id, name, form and list id, with a display text built
 * from the name and the form.
 */
package lu.ralnerel.santec.gecamed.prescription.ejb.entity.dataclasses;

import java.io.Serializable;

/**
 * A drug as a drug list names it: its id, name, form and list.
 */
public class DrugLight implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Integer drugId;
	private String name;
	private String form;
	private Integer listId;

	public Integer getDrugId()
	{
		return drugId;
	}

	public void setDrugId(Integer drugId)
	{
		this.drugId = drugId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getForm()
	{
		return form;
	}

	public void setForm(String form)
	{
		this.form = form;
	}

	public Integer getListId()
	{
		return listId;
	}

	public void setListId(Integer listId)
	{
		this.listId = listId;
	}

	@Override
	public String toString()
	{
		// The result is empty whenever the name is null, whatever the form; for example, name
		// Paracetamol with form tablet gives "Paracetamol (tablet)", and a null form gives just
		// "Paracetamol".
		return name == null ? "" : name + (form == null ? "" : " (" + form + ")");
	}
}
