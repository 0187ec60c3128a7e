/*
 * Maps a contact person's name and phone to table contact in schema labo, with the column mappings
 * on the getters; rows are tied to a result through the result_id column that Result's mapping
 * owns.
 */
package lu.ralnerel.santec.gecamed.labo.ejb.entity.beans;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * A person of the laboratory to contact about a result.
 */
@Entity
@Table(name = "contact", schema = "labo")
public class Contact extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String phone;

	@Column(name = "name")
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Column(name = "phone")
	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}
}
