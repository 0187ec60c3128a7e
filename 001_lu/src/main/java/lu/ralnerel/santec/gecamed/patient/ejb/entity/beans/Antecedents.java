/*
 * Persists one antecedent in patient.antecedents, with a short title and a long description stored
 * in separate columns. It is linked to its patient only by the bare patient_id column.
 */
package lu.ralnerel.santec.gecamed.patient.ejb.entity.beans;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * An antecedent of a patient: a shortcut (its title) and a description.
 */
@Entity
@Table(name = "antecedents", schema = "patient")
public class Antecedents extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Bare key of the owning patient, not a mapped relation, so antecedents are looked up by this
	 * value.
	 */
	private Integer patientId;
	private String shortcut;
	private String description;

	@Column(name = "patient_id")
	public Integer getPatientId()
	{
		return patientId;
	}

	public void setPatientId(Integer patientId)
	{
		this.patientId = patientId;
	}

	@Column(name = "shortcut")
	public String getShortcut()
	{
		return shortcut;
	}

	public void setShortcut(String shortcut)
	{
		this.shortcut = shortcut;
	}

	/**
	 * The column is sized to 4000 characters, and the setter does not check the length.
	 */
	@Column(name = "description", length = 4000)
	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}
}
