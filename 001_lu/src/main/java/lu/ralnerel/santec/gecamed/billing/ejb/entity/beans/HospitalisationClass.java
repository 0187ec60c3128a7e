/*
 * Maps a hospitalisation class row, an acronym with a name; Invoice refers to it through
 * hospitalisation_class_id.
 */
package lu.ralnerel.santec.gecamed.billing.ejb.entity.beans;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * The class of a hospital stay (1 or 2), by its acronym.
 */
@Entity
@Table(name = "hospitalisation_class", schema = "billing")
public class HospitalisationClass extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Act keeps its own hospitalisation class as a plain string column and not as a reference to
	 * this entity.
	 */
	private String acronym;
	private String name;

	@Column(name = "acronym")
	public String getAcronym()
	{
		return acronym;
	}

	public void setAcronym(String acronym)
	{
		this.acronym = acronym;
	}

	@Column(name = "name")
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
